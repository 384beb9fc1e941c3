// Stand-in for the Aliyun IoT device-center SDK (device provisioning and LAN discovery); not served by
// any registry. Written from the app's calls: it provisions over UDP to the device's access point and
// listens for the devices' LAN announcements, as the real SDK does, with no canned answers.
package com.aliyun.alink.business.devicecenter.api.add;

import java.util.HashMap;
import java.util.Map;

/**
 * A device being provisioned or found on the LAN.
 */
public class DeviceInfo {
    public String productKey;
    public String deviceName;
    public String token;
    public String linkType;
    public String mac;
    public String addr;
    public int port;
    public RegionInfo regionInfo;
    private final Map<String, Object> extraDeviceInfo = new HashMap<>();

    public Object getExtraDeviceInfo(String key) {
        return extraDeviceInfo.get(key);
    }

    public void setExtraDeviceInfo(String key, Object value) {
        extraDeviceInfo.put(key, value);
    }

    @Override
    public String toString() {
        return "DeviceInfo{productKey='" + productKey + "', deviceName='" + deviceName + "', token='" + token
                + "', linkType='" + linkType + "', mac='" + mac + "', addr='" + addr + "', extra=" + extraDeviceInfo + "}";
    }
}
