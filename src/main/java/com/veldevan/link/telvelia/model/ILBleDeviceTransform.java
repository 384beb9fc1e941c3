/*
 * Translates between ILBlePeripheral and FastBle's BleDevice, copying name, MAC, RSSI and the
 * platform device in one direction and RSSI, scan record and timestamp in the other.
 */
package com.veldevan.link.telvelia.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.clj.fastble.data.BleDevice;

/**
 * Converts between the app's BLE peripheral and FastBle's device.
 */
public class ILBleDeviceTransform {

    public ILBlePeripheral to(BleDevice bleDevice) {
        // Name, MAC and RSSI go to the constructor and the platform device is set afterwards; scan
        // record and timestamp are not copied.
        ILBlePeripheral peripheral = new ILBlePeripheral(bleDevice.getName(), bleDevice.getMac(), bleDevice.getRssi());
        peripheral.setDevice(bleDevice.getDevice());
        return peripheral;
    }

    /**
     * A peripheral known only by its address gets the adapter's device for that address.
     */
    public BleDevice from(ILBlePeripheral peripheral) {
        BluetoothDevice device = peripheral.getDevice();
        if (device == null && peripheral.getDevMac() != null) {
            // Uses the default adapter; with no adapter or no MAC, device stays null and is passed
            // to BleDevice as is.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                device = adapter.getRemoteDevice(peripheral.getDevMac());
            }
        }
        // The timestamp is in nanoseconds and, like RSSI and the scan record, passes through
        // unchanged.
        return new BleDevice(device, peripheral.getRssi(), peripheral.getScanRecord(), peripheral.getTimestampNanos());
    }
}
