/*
 * Notified when a device is added to or removed from the known devices.
 */
package com.veldevan.comm.lancomm.inter;

import com.veldevan.link.lancomm.data.Device;

public interface DeviceListener {
    void onDeviceAdd(Device device);

    void onDeviceRemove(Device device);
}
