// Stand-in for the Aliyun IoT device-center SDK (device provisioning and LAN discovery); not served by
// any registry. Written from the app's calls: it provisions over UDP to the device's access point and
// listens for the devices' LAN announcements, as the real SDK does, with no canned answers.
package com.aliyun.alink.business.devicecenter.api.discovery;

/**
 * A device's bind token.
 */
public class GetTokenResult {
    public String productKey;
    public String deviceName;
    public String token;

    @Override
    public String toString() {
        return "GetTokenResult{productKey='" + productKey + "', deviceName='" + deviceName + "', token='" + token + "'}";
    }
}
