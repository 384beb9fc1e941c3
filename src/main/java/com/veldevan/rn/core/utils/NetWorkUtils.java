/*
 * Forwards the Wi-Fi name lookup to the app's shared network helper, so updater code depends only
 * on this package.
 */
package com.veldevan.rn.core.utils;

import android.content.Context;

/**
 * Network facts the plug-in updater needs; the app's own network helper answers them.
 */
public class NetWorkUtils {

    /**
     * The name of the Wi-Fi the phone is on, "" when none.
     */
    public static String getSSID(Context context) {
        return com.veldevan.comm.network.utils.NetWorkUtils.getSSID(context);
    }
}
