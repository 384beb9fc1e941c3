/*
 * Defines one callback that receives a device and three flat lists of UUID strings in a single
 * call, together with an isNeedSave flag.
 */
package com.veldevan.independent.blemanager;

import com.veldevan.independent.blemanager.itemunit.BLEDeviceItem;

import java.util.List;

/**
 * Told when a connected device's whole GATT table is known: its services, characteristics and
 * descriptors (UUIDs).
 */
public interface OnBLEDiscoveredListener {
    void onDiscovered(BLEDeviceItem deviceItem, List<String> serviceUUIDs, List<String> characteristicUuids,
                      List<String> descriptorUuids, boolean isNeedSave);
}
