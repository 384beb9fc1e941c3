/*
 * Reads connectivity and Wi-Fi state from the system services on every call, with nothing cached.
 * Each method returns false or "" instead of failing when the context or service is missing.
 */
package com.veldevan.comm.network.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.veldevan.common.application.BaseApp;

/**
 * Network state of the phone.
 */
public class NetWorkUtils {

    /**
     * The placeholder SSID the platform reports when the app may not see the real network name.
     */
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    public static boolean isNetWorkAvailable() {
        // Uses the app-wide context from BaseApp; a null context gives false.
        return isNetWorkAvailable(BaseApp.getContext());
    }

    public static boolean isNetWorkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Being connected on a non-Wi-Fi network, such as mobile data, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Name of the Wi-Fi network the phone is on, without quotes; "" when it is on none (or the
     * name is hidden from the app).
     */
    public static String getSSID(Context context) {
        if (context == null) {
            return "";
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return "";
        }
        // The SSID arrives wrapped in double quotes, so a reported "HomeNet" with its quotes
        // becomes HomeNet. Every quote character is removed, not only the outer pair.
        String ssid = info.getSSID().replace("\"", "");
        // The placeholder is mapped to "", so callers see the same value as when there is no Wi-Fi
        // connection.
        return UNKNOWN_SSID.equals(ssid) ? "" : ssid;
    }
}
