/*
 * Callback interface notified when a Device is added or removed.
 */
package com.fentaria.link;

import com.veldevan.link.lancomm.data.Device;

public interface DeviceListener {
    void onDeviceAdded(Device device);       // 添加设备
    void onDeviceRemoved(Device device);     // 移除设备
}
