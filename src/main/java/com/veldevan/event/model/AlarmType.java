package com.veldevan.event.model;

/**
 * Alarm type codes as plain ints. Values 0 through 15 are contiguous, 16 to 19 are unassigned, so
 * code must not assume an unbroken range.
 */
public interface AlarmType {

    /**
     * COMMON
     */
    int COMMON = 0;

    /**
     * MOVE
     */
    int MOVE = 1;

    /**
     * VOICE
     */
    int VOICE = 2;

    /**
     * PEOPLE
     */
    int PEOPLE = 3;

    /**
     * PET
     */
    int PET = 4;

    /**
     * OVER_AREA
     */
    int OVER_AREA = 5;

    /**
     * CROSSING
     */
    int CROSSING = 6;

    /**
     * FALL
     */
    int FALL = 7;

    /**
     * FACE
     */
    int FACE = 8;

    /**
     * KEY_AREA
     */
    int KEY_AREA = 9;

    /**
     * SOUND
     */
    int SOUND = 10;

    /**
     * CRY
     */
    int CRY = 11;

    /**
     * LAUGHTER
     */
    int LAUGHTER = 12;

    /**
     * STAY
     */
    int STAY = 13;

    /**
     * VEHICLE
     */
    int VEHICLE = 14;

    /**
     * BELL
     */
    int BELL = 15;

    /**
     * NOBODY
     */
    int NOBODY = 20;

    /**
     * WARN
     */
    int WARN = 21;


}
