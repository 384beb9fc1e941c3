/*
 * Passed to OnWifiStateChangeListener; DISABLING and ENABLING mark a switch in progress.
 */
package com.veldevan.link.telvelia.wifimanager;

/**
 * States of the Wi-Fi radio, as BaseWifiManager reports them.
 */
public enum State {
    DISABLED, DISABLING, ENABLED, ENABLING, UNKNOWN
}
