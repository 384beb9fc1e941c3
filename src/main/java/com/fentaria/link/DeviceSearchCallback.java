/*
 * Receives the results of a device search: single devices, a map of devices, and completion.
 */
package com.fentaria.link;

import com.veldevan.link.lancomm.data.Device;

import java.util.HashMap;

public interface DeviceSearchCallback {
    void onDeviceFound(Device device);

    void onDevicesFound(HashMap<String, Device> deviceMap);

    void onSearchFinished();
}
