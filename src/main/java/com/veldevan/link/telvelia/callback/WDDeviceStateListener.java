package com.veldevan.link.telvelia.callback;

/**
 * Connection state of one device as it changes.
 */
public interface WDDeviceStateListener {
    void onStateChanged(int state);
}
