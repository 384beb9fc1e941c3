// Stand-in for the Aliyun IoT device-center SDK (device provisioning and LAN discovery); not served by
// any registry. Written from the app's calls: it provisions over UDP to the device's access point and
// listens for the devices' LAN announcements, as the real SDK does, with no canned answers.
package com.aliyun.alink.business.devicecenter.api.discovery;

/**
 * Which device's bind token to wait for, polling every interval ms for at most timeout ms.
 */
public class GetTokenParams {
    public String productKey;
    public String deviceName;
    public int interval = 3000;
    public int timeout = 60000;
}
