package com.veldevan.comm.util;

/**
 * Keys shared between the host and the device plugins.
 */
public class Constants {

    /** Intent extra: how a plugin page is started ("standard" or a launch-mode tag). */
    public static final String INTENT_KEY_START_MODE_TAG = "intent_key_start_mode_tag";
}
