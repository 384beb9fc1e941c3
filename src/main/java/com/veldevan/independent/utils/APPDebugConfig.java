/*
 * Holds one global switch as a plain static field that starts off.
 */
package com.veldevan.independent.utils;

/**
 * Switches of the developer settings page.
 */
public class APPDebugConfig {

    /**
     * When set, the device region lock is checked against a test location instead of being
     * skipped for devices without a lock.
     */
    public static boolean sisTestLocation = false;

    /**
     * There are no instances; the switch is used statically.
     */
    private APPDebugConfig() {
    }
}
