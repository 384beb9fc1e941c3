package com.veldevan.link.protocol;

import android.bluetooth.le.ScanFilter;

import java.util.List;

/**
 * The scan filters a BLE scan is started with.
 */
public interface IBluetoothFilter {

    List<ScanFilter> getScanFilterList();
}
