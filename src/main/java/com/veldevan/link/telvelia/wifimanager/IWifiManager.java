/*
 * WifiManager implements this on top of BaseWifiManager. getWifi hands out a copy of the merged
 * list, and the three setters are how scan, connection and radio changes reach callers.
 */
package com.veldevan.link.telvelia.wifimanager;

import android.content.Context;

import java.util.List;

/**
 * Wi-Fi on the phone: switched on or off, scanned networks, and listeners for changes. Every
 * manager registers a receiver and must be released with destroy().
 */
public interface IWifiManager {

    boolean isOpened();

    void openWifi();

    void closeWifi();

    void scanWifi();

    List<IWifi> getWifi();

    void setOnWifiChangeListener(OnWifiChangeListener onWifiChangeListener);

    void setOnWifiConnectListener(OnWifiConnectListener onWifiConnectListener);

    void setOnWifiStateChangeListener(OnWifiStateChangeListener onWifiStateChangeListener);

    void startWIFISetting(Context activityContext);

    void destroy();
}
