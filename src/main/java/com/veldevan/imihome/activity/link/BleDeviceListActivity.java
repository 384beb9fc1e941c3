/*
 * Adds only a createIntent that puts the DeviceInfo under "key_device_deviceinfo". Everything else
 * is inherited unchanged from BleDeviceListActivityV2.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;

import com.veldevan.common.model.DeviceInfo;

/**
 * The BLE add-device list for products linked over BLE; it runs the same flow as the list of
 * BLE_1 products.
 */
public class BleDeviceListActivity extends BleDeviceListActivityV2 {

    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, BleDeviceListActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }
}
