package com.veldevan.link.telvelia.blemanager;

import com.veldevan.link.telvelia.blemanager.itemunit.BLEDeviceItem;

/**
 * Everything the BLE manager reports: devices found, services, characteristics and descriptors
 * discovered, values changed, adapter and connection state, errors.
 */
public interface OnBLEListener {

    void bleDevicesDiscovered(BLEDeviceItem item, Object[] serviceUUIDs, boolean complete);

    void bleServicesDiscovered(String identifier, Object[] serviceUUIDs, boolean complete);

    void bleCharacteristicDiscovered(String identifier, String serviceUUID, Object[] characteristicUUIDs, boolean complete);

    void bleDescriptorsDiscovered(String identifier, String serviceUUID, String characteristicUUID, Object[] descriptorUUIDs, boolean complete);

    void bleCharacteristicValueChanged(String identifier, String serviceUUID, String characteristicUUID, String error, String value);

    void bleDescriptorValueChanged(String identifier, String serviceUUID, String characteristicUUID, String descriptorUUID, String error, String value);

    void bleStatusChanged(int status);

    void bleConnectStatusChanged(String identifier, int status, int errorCode);

    void onError(int code, String msg);
}
