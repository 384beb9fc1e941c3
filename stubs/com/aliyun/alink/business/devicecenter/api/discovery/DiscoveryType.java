// Stand-in for the Aliyun IoT device-center SDK (device provisioning and LAN discovery); not served by
// any registry. Written from the app's calls: it provisions over UDP to the device's access point and
// listens for the devices' LAN announcements, as the real SDK does, with no canned answers.
package com.aliyun.alink.business.devicecenter.api.discovery;

/**
 * Kinds of device the LAN discovery reports.
 */
public enum DiscoveryType {
    LOCAL_ONLINE_DEVICE,
    CLOUD_ENROLLEE_DEVICE,
    SOFT_AP_DEVICE,
    BLE_ENROLLEE_DEVICE
}
