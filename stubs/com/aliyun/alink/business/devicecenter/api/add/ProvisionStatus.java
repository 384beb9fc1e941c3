// Stand-in for the Aliyun IoT device-center SDK (device provisioning and LAN discovery); not served by
// any registry. Written from the app's calls: it provisions over UDP to the device's access point and
// listens for the devices' LAN announcements, as the real SDK does, with no canned answers.
package com.aliyun.alink.business.devicecenter.api.add;

/**
 * Steps of a provisioning the app must act on.
 */
public enum ProvisionStatus {
    SAP_NEED_USER_TO_CONNECT_DEVICE_AP,
    SAP_NEED_USER_TO_RECOVER_WIFI,
    PROVISION_APP_TOKEN,
    PROVISION_SENDING_WIFI_INFO
}
