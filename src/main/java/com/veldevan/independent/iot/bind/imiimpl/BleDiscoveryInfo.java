/*
 * Parcelable snapshot of one BLE scan hit: the device, its signal strength and an address string.
 */
package com.veldevan.independent.iot.bind.imiimpl;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class BleDiscoveryInfo implements Parcelable {

    private BluetoothDevice mDevice;

    private int rssi;

    private String address;

    public int getRssi() {
        return rssi;
    }

    public BleDiscoveryInfo(BluetoothDevice device, int rssi, String address) {
        mDevice = device;
        this.rssi = rssi;
        this.address = address;
    }

    /**
     * Must read in the same order that writeToParcel writes (device, rssi, address). Changing one
     * side alone misaligns every later field.
     */
    public BleDiscoveryInfo(Parcel source) {
        mDevice = source.readParcelable(BluetoothDevice.class.getClassLoader());
        rssi = source.readInt();
        address = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mDevice, flags);
        dest.writeInt(rssi);
        dest.writeString(address);
    }

    public static final Creator<BleDiscoveryInfo> CREATOR = new Creator<BleDiscoveryInfo>() {
        @Override
        public BleDiscoveryInfo createFromParcel(Parcel source) {
            return new BleDiscoveryInfo(source);
        }

        @Override
        public BleDiscoveryInfo[] newArray(int size) {
            return new BleDiscoveryInfo[size];
        }
    };

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /**
     * Never returns null: a missing address comes back as an empty string, so callers can compare
     * or concatenate without a null check.
     */
    public String getAddress() {
        return address == null ? "" : address;
    }
}
