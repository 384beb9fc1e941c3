/*
 * Converts a device found by the Aliyun provisioning scan into a DiscoveryDeviceInfo tagged
 * AL_DEVICE, or returns null when the device carries a token. Name and product key are copied, and
 * the address is normalized from the MAC or the access-point BSSID. A lookup of the SSID through
 * Utils can then override the model and the address.
 */
package com.veldevan.iotplan.aliyun.iot;

import android.text.TextUtils;
import android.util.Log;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.veldevan.independent.bean.IDeviceTransformBean;
import com.veldevan.independent.iot.bind.IMIDiscoveryType;
import com.veldevan.independent.iot.bind.imiimpl.DiscoveryDeviceInfo;
import com.veldevan.iotplan.aliyun.iot.bind.Utils;

public class ALScanDeviceTransform implements IDeviceTransformBean<DeviceInfo> {

    private static final String TAG = "ALScanDeviceTransform";
    /**
     * Model assigned when the SSID lookup returns a record with an empty product key.
     */
    public static final String IPC031_CAMERA     = "a1MZkl613tF";

    @Override
    public com.veldevan.comm.bean.DeviceInfo doTransform(DeviceInfo deviceInfo) {

        Log.d(TAG, "doTransform: " + deviceInfo.toString());
        // not support bind device;
        if (!TextUtils.isEmpty(deviceInfo.token)) {
            return null;
        }
        DiscoveryDeviceInfo discoveryDeviceInfo = new DiscoveryDeviceInfo(IMIDiscoveryType.AL_DEVICE);
        discoveryDeviceInfo.setDeviceName(deviceInfo.deviceName);
        discoveryDeviceInfo.setModel(deviceInfo.productKey);

        String mac = deviceInfo.mac;

        String ssid = (String) deviceInfo.getExtraDeviceInfo("apSsid");

        String bssid = (String) deviceInfo.getExtraDeviceInfo("apBssid");

        // When the new discovery object has no address yet, a non-empty BSSID is used in place of
        // the reported MAC.
        String address = discoveryDeviceInfo.getAddress();
        if (TextUtils.isEmpty(address)) {
            if (!TextUtils.isEmpty(bssid)) {
                mac = bssid;
            }
        }
        // Colons are stripped and letters upper-cased, so "aa:bb:cc:dd:ee:ff" becomes
        // "AABBCCDDEEFF". A null MAC with no BSSID leaves the address null.
        discoveryDeviceInfo.setAddress(mac == null ? null : mac.replace(":", "").toUpperCase());
        if (!TextUtils.isEmpty(ssid)) {
            Utils.DevSsidInfo devInfoBySSID = Utils.getPKMACForSSID(ssid);
            if (devInfoBySSID != null) {
                // Only SSID records with an empty product key override the result, and the
                // record's mac then replaces the normalized address as it is.
                if (TextUtils.isEmpty(devInfoBySSID.productKey)) {
                    discoveryDeviceInfo.setModel(IPC031_CAMERA);
                    discoveryDeviceInfo.setAddress(devInfoBySSID.mac);
                }
            }
        }

        return discoveryDeviceInfo;
    }
}
