/*
 * Lazily creates one shared DeviceInfoEventSource. The getter is synchronized so that concurrent
 * first calls cannot build two instances.
 */
package com.veldevan.independent.iot.api;

public class DeviceInfoChangeManager {

    private static DeviceInfoEventSource sInstance;

    public static synchronized DeviceInfoEventSource getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfoEventSource();
        }
        return sInstance;
    }

}
