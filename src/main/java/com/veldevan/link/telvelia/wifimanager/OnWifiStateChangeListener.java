/*
 * Set through IWifiManager.setOnWifiStateChangeListener; receives one State value.
 */
package com.veldevan.link.telvelia.wifimanager;

/**
 * Told when the Wi-Fi radio is switched.
 */
public interface OnWifiStateChangeListener {
    void onStateChanged(State state);
}
