/*
 * Extends the discovered-device record with the BluetoothDevice found by a BLE scan and carries it
 * through Parcel. The device is written after all parent fields, so a Parcel constructor must read
 * the parent part first and then the device.
 */
package com.veldevan.independent.iot.bind.imiimpl;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.independent.iot.bind.IMIDiscoveryType;

public class BleDiscoveryDeviceInfo extends DiscoveryDeviceInfo {

    private final BluetoothDevice mDevice;

    /**
     * Used by CREATOR: the parent constructor reads the base fields and the discovery type
     * ordinal, which leaves the parcel at the device that writeToParcel appended.
     */
    public BleDiscoveryDeviceInfo(Parcel source) {
        super(source);
        mDevice = source.readParcelable(BluetoothDevice.class.getClassLoader());
    }

    public BleDiscoveryDeviceInfo(Parcel source, IMIDiscoveryType imiDiscoveryType) {
        super(source, imiDiscoveryType);
        mDevice = source.readParcelable(BluetoothDevice.class.getClassLoader());
    }

    /**
     * Reads only the base DeviceInfo fields from the parcel and takes the type and the device from
     * the arguments.
     */
    public BleDiscoveryDeviceInfo(Parcel source, IMIDiscoveryType imiDiscoveryType, BluetoothDevice bluetoothDevice) {
        super(source, imiDiscoveryType);
        mDevice = bluetoothDevice;
    }

    public BleDiscoveryDeviceInfo(IMIDiscoveryType imiDiscoveryType, BluetoothDevice bluetoothDevice) {
        super(imiDiscoveryType);
        mDevice = bluetoothDevice;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mDevice, flags);
    }

    /**
     * Declared as Creator<DeviceInfo> yet returns this subclass, so unparceling through this
     * CREATOR yields a BleDiscoveryDeviceInfo that still holds its device.
     */
    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        @Override
        public BleDiscoveryDeviceInfo createFromParcel(Parcel source) {
            return new BleDiscoveryDeviceInfo(source);
        }

        @Override
        public BleDiscoveryDeviceInfo[] newArray(int size) {
            return new BleDiscoveryDeviceInfo[size];
        }
    };

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    @Override
    public String toString() {
        return "BleDiscoveryDeviceInfo{" +
                "mDevice=" + mDevice +
                '}';
    }
}
