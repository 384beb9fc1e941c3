/*
 * Delegates the local-hotspot check to the shared regex helper, so the updater's code stays within
 * its own package.
 */
package com.veldevan.rn.core.utils;

import com.veldevan.comm.util.RegexUtils;

/**
 * Text checks of the plug-in updater.
 */
public class StringUtils {

    /**
     * True when ssid is a camera's own hotspot (the phone is on the device's local network, with
     * no internet to update plug-ins from).
     */
    public static boolean checkLocalSSID(String ssid) {
        return RegexUtils.checkLocalSSID(ssid);
    }
}
