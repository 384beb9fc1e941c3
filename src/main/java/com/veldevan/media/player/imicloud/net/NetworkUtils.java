/*
 * Maps the transports of the active network to a short label, and works out availability from that
 * label.
 */
package com.veldevan.media.player.imicloud.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * What network the phone is on, as text for logs and reports.
 */
public class NetworkUtils {

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // UNKNOWN means the connectivity service itself could not be obtained, unlike NONE, which
        // means there are no capabilities for an active network.
        if (cm == null) return "UNKNOWN";
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) return "NONE";
        // The checks run in this order, so a network with both Wi-Fi and cellular transports is
        // labelled WIFI, and any other transport gives OTHER.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "WIFI";
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "MOBILE";
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return "ETHERNET";
        return "OTHER";
    }

    public static boolean isNetworkAvailable(Context context) {
        // OTHER counts as available; only NONE and UNKNOWN mean no network.
        return !"NONE".equals(getNetworkType(context)) && !"UNKNOWN".equals(getNetworkType(context));
    }
}
