/*
 * Events that both BLE managers post on the main thread. Scan hits come one at a time with
 * complete set to false, and discovery lists come with complete set to true. Values are hex text,
 * and error is null on success.
 */
package com.veldevan.independent.blemanager;

import com.veldevan.independent.blemanager.itemunit.BLEDeviceItem;

/**
 * What the BLE managers report: devices found, services, characteristics and descriptors
 * discovered, values changed, the adapter's state, connection changes and errors.
 */
public interface OnBLEListener {

    void bleDevicesDiscovered(BLEDeviceItem item, Object[] serviceUUIDs, boolean complete);

    void bleServicesDiscovered(String identifier, Object[] serviceUUIDs, boolean complete);

    void bleCharacteristicDiscovered(String identifier, String serviceUUID, Object[] characteristicUUIDs, boolean complete);

    void bleDescriptorsDiscovered(String identifier, String serviceUUID, String characteristicUUID, Object[] descriptorUUIDs, boolean complete);

    void bleCharacteristicValueChanged(String identifier, String serviceUUID, String characteristicUUID, String value, String error);

    void bleDescriptorValueChanged(String identifier, String serviceUUID, String characteristicUUID, String descriptorUUID, String value, String error);

    void bleStatusChanged(int status);

    /**
     * errorCode comes before connectState. BLEManager sends 0 on success, -1 on its own timeout,
     * and otherwise the GATT status.
     */
    void bleConnectStatusChanged(String identifier, int errorCode, int connectState);

    void onError(int code, String msg);
}
