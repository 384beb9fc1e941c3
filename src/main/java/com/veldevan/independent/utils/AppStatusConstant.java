/*
 * Defines one string key and two groups of int codes: actions use 6 to 8 and statuses use 1 to 5
 * plus -1, so no action value equals a status value.
 */
package com.veldevan.independent.utils;

public class AppStatusConstant {
    public static final String KEY_HOME_ACTION = "key_home_action";

    public static final int ACTION_BACK_TO_HOME = 6;
    public static final int ACTION_RESTART_APP = 7;
    public static final int ACTION_KICK_OUT = 8;

    public static final int STATUS_KICK_OUT = 1;
    public static final int STATUS_NORMAL = 2;
    public static final int STATUS_LOGOUT = 3;
    public static final int STATUS_OFFLINE = 4;
    public static final int STATUS_ONLINE = 5;
    public static final int STATUS_FORCE_KILLED = -1;

}
