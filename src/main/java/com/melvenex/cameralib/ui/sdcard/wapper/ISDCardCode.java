/*
 * Each method returns the number that a model uses for one card state, so callers compare a status
 * they read against these values.
 */
package com.melvenex.cameralib.ui.sdcard.wapper;

/**
 * The SD-card status codes of a camera model (its SD-card status property). Models report
 * different numbers, so the SD-card page asks the model's codes (SDCardCodeFactory) instead of
 * comparing numbers itself. stateOut is the "ejected" state the app sets after a successful
 * eject.
 */
public interface ISDCardCode {

    /**
     * The card is present and usable.
     */
    int stateNormal();

    /** No card inserted. */
    int stateNo();

    /** The card is not formatted / unreadable and must be formatted. */
    int stateNeedFormat();

    /** Formatting is in progress. */
    int stateForming();

    /** The card was ejected (popped out) by the app. */
    int stateOut();

    /** The card is full. */
    int stateFull();
}
