package com.veldevan.independent.wifimanager.connect;

/**
 * Progress of joining a network: status 2 connected, 3 disconnected, -1 no Wi-Fi on the phone,
 * -2 the join failed, -3 the network was already configured; onConnect once the phone is on a
 * network, with that network.
 */
public interface OnWifiConnectStatusChangeListener {

    void onStatusChange(boolean isSuccess, int statusCode);

    void onConnect(WifiInfo wifiInfo);
}
