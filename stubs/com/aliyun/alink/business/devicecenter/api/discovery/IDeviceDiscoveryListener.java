// Stand-in for the Aliyun IoT device-center SDK (device provisioning and LAN discovery); not served by
// any registry. Written from the app's calls: it provisions over UDP to the device's access point and
// listens for the devices' LAN announcements, as the real SDK does, with no canned answers.
package com.aliyun.alink.business.devicecenter.api.discovery;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;

import java.util.List;

/**
 * The devices of one kind found so far.
 */
public interface IDeviceDiscoveryListener {
    void onDeviceFound(DiscoveryType type, List<DeviceInfo> deviceInfos);
}
