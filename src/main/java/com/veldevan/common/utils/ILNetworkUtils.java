/*
 * Answers questions about the active network from ConnectivityManager and rewrites URLs so they go
 * through the CMWAP proxy. Every check goes through activeNetwork, so a null context, a missing
 * service or no active network all read as false.
 */
package com.veldevan.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URL;

/**
 * Network state checks.
 */
public class ILNetworkUtils {

    /** The proxy that CMWAP access points route HTTP through. */
    private static final String CMWAP_PROXY = "http://10.0.0.172:80";

    /**
     * This is the shared lookup for the three checks. It returns null instead of throwing when the
     * context or the connectivity service is missing.
     */
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Wi-Fi counts only while it is connected, so a Wi-Fi network that is still connecting
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when the phone is online through a mobile CMWAP access point, which needs requests
     * sent through its proxy.
     */
    public static boolean isCmwap(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                && "cmwap".equalsIgnoreCase(info.getExtraInfo());
    }

    /**
     * The URL rewritten to go through the CMWAP proxy; the caller sends the original host in the
     * X-Online-Host header.
     */
    public static String getCMWapUrl(URL url) {
        // Only the path and query are kept after the proxy prefix, so a URL with path /a/b and
        // query x=1 becomes the proxy prefix followed by /a/b?x=1.
        StringBuilder builder = new StringBuilder(CMWAP_PROXY).append(url.getPath());
        if (url.getQuery() != null) {
            builder.append('?').append(url.getQuery());
        }
        return builder.toString();
    }

    /**
     * Text that is not a valid URL, null included, comes back unchanged instead of throwing.
     */
    public static String getCMWapUrl(String url) {
        try {
            return getCMWapUrl(new URL(url));
        } catch (Exception e) {
            return url;
        }
    }
}
