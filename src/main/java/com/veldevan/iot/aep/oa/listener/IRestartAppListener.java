/*
 * A single callback with no arguments; implementers are given no reason for the restart.
 */
package com.veldevan.iot.aep.oa.listener;

/**
 * Told when the app must start over from its first screen (IMILogoutManager.notifyRestartApp).
 */
public interface IRestartAppListener {
    void onRestartApp();
}
