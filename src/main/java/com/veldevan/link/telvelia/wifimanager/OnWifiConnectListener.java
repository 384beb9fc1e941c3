/*
 * Set through IWifiManager.setOnWifiConnectListener; true means joined, false means left.
 */
package com.veldevan.link.telvelia.wifimanager;

/**
 * Told when the phone joins or leaves a Wi-Fi network.
 */
public interface OnWifiConnectListener {
    void onConnectChanged(boolean status);
}
