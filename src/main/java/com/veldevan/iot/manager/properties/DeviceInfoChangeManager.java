/*
 * Hands out one DeviceInfoEventSource per device ID, creating it on the first request and
 * returning the same object afterwards. getInstance is synchronized, so two concurrent first calls
 * cannot create two sources.
 */
package com.veldevan.iot.manager.properties;

import android.util.ArrayMap;

/**
 * 按设备 ID 缓存设备信息事件源
 */
public class DeviceInfoChangeManager {

    private static final ArrayMap<String, DeviceInfoEventSource> INSTANCE_LIST = new ArrayMap<>();

    public static synchronized DeviceInfoEventSource getInstance(String deviceId) {
        DeviceInfoEventSource eventSource = INSTANCE_LIST.get(deviceId);
        if(eventSource == null){
            eventSource = new DeviceInfoEventSource(deviceId);
            INSTANCE_LIST.put(deviceId,eventSource);
        }
        return eventSource;
    }
}
