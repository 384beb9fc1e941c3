/*
 * Converts a device record from the Aliyun device-center API into the app's own DeviceInfo, built
 * as a DiscoveryDeviceInfo tagged WIRED_DEVICE. Records that carry a token are dropped by
 * returning null. The address comes from mac, or from apBssid when mac is empty, with colons
 * removed and letters upper-cased. The AP SSID can then override both model and address.
 */
package com.veldevan.link.telvelia.scan.impl;

import android.text.TextUtils;
import android.util.Log;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.common.protocol.IDeviceTransformBean;
import com.veldevan.iotplan.aliyun.iot.bind.Utils;

public class ALScanDeviceTransform implements IDeviceTransformBean<DeviceInfo> {


    /**
     * Model value that doTransform assigns when the SSID lookup yields an empty product key.
     */
    public static final String IPC031_CAMERA = "a1MZkl613tF";

    private static final String TAG = "ALScanDeviceTransform";

    @Override
    public com.veldevan.common.model.DeviceInfo doTransform(DeviceInfo deviceInfo) {
        // toString() is called directly, so a null deviceInfo throws here.
        Log.d(TAG, "doTransform: " + deviceInfo.toString());
        //带 token 的设备不做转换
        if (!TextUtils.isEmpty(deviceInfo.token)) {
            return null;
        }
        String mac = deviceInfo.mac;
        // The extras are cast to String, so a non-String value under these keys throws
        // ClassCastException.
        String apSsid = (String) deviceInfo.getExtraDeviceInfo("apSsid");
        String apBssid = (String) deviceInfo.getExtraDeviceInfo("apBssid");
        com.veldevan.common.model.DeviceInfo iDeviceInfo = new DiscoveryDeviceInfo(ILDiscoveryType.WIRED_DEVICE);
        iDeviceInfo.setDeviceName(deviceInfo.deviceName);
        iDeviceInfo.setModel(deviceInfo.productKey);
        iDeviceInfo.setApSsid(apSsid);
        // For example, mac "" with apBssid "aa:bb:cc:01:02:03" ends as address "AABBCC010203".
        if (TextUtils.isEmpty(mac) && !TextUtils.isEmpty(apBssid)) {
            mac = apBssid;
        }
        // If both mac and apBssid are empty here, the address stays null.
        mac = mac == null ? null : mac.replace(":", "").toUpperCase();
        iDeviceInfo.setAddress(mac);

        if (!TextUtils.isEmpty(apSsid)) {
            // A null result, or one with a non-empty product key, leaves model and address as set
            // above.
            Utils.DevSsidInfo pkmacForSSID = Utils.getPKMACForSSID(apSsid);
            if (pkmacForSSID != null && TextUtils.isEmpty(pkmacForSSID.productKey)) {
                //SSID 解析出的 PK 为空时，按 IPC031 处理并使用解析出的 mac
                iDeviceInfo.setModel(IPC031_CAMERA);
                // The parsed mac is stored as returned, without the colon stripping and
                // upper-casing applied above.
                iDeviceInfo.setAddress(pkmacForSSID.mac);
            }
        }
        return iDeviceInfo;
    }
}
