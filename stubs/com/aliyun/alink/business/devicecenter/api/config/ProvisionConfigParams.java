// Stand-in for the Aliyun IoT device-center SDK (device provisioning and LAN discovery); not served by
// any registry. Written from the app's calls: it provisions over UDP to the device's access point and
// listens for the devices' LAN announcements, as the real SDK does, with no canned answers.
package com.aliyun.alink.business.devicecenter.api.config;

import java.util.List;

/**
 * Options of a provisioning: which hotspot names are devices, and whether the phone's Wi-Fi is
 * left alone after a soft-AP provisioning.
 */
public class ProvisionConfigParams {
    public List<String> deviceApPrefixList;
    public boolean ignoreSoftAPRecoverWiFi;
    public boolean enableGlobalCloudToken = true;
}
