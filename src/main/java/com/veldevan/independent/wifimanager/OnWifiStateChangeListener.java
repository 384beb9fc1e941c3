package com.veldevan.independent.wifimanager;

/**
 * Told when the Wi-Fi radio is switched.
 */
public interface OnWifiStateChangeListener {
    void onStateChanged(State state);
}
