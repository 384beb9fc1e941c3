package com.veldevan.wearable.core.bl.listener;

/**
 * Connection state of one device as it changes.
 */
public interface WDDeviceStateListener {
    void onStateChanged(int state);
}
