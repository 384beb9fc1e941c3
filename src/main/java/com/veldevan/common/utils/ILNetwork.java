/*
 * Reads the network state through ILNetworkUtils with BaseApp's context, so callers need no
 * Context of their own.
 */
package com.veldevan.common.utils;

import com.veldevan.common.application.BaseApp;

/**
 * Network state of the app's context (see ILNetworkUtils).
 */
public class ILNetwork {

    public static boolean isNetworkAvailable() {
        return ILNetworkUtils.isNetworkAvailable(BaseApp.getContext());
    }

    public static boolean isWifi() {
        return ILNetworkUtils.isWifi(BaseApp.getContext());
    }

    /**
     * True for a frequency (MHz) in the 5 GHz band.
     */
    public static boolean is5GHz(int frequency) {
        // Both bounds are exclusive: 5180 MHz gives true, 2412 MHz gives false, and exactly 4900
        // or 5900 also gives false.
        return frequency > 4900 && frequency < 5900;
    }
}
