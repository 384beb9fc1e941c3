/*
 * Supplies the Android BLE scan filters applied when a scan starts.
 */
package com.veldevan.wearable.core.bl;

import android.bluetooth.le.ScanFilter;

import java.util.List;

public interface IBluetoothFilter {

    List<ScanFilter> getScanFilterList();
}
