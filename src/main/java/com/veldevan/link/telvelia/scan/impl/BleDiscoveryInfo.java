/*
 * Parcelable holder for a single BLE scan hit: the device, its signal strength and an address
 * string. writeToParcel and the Parcel constructor both use the order device, rssi, address.
 */
package com.veldevan.link.telvelia.scan.impl;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class BleDiscoveryInfo implements Parcelable {

    private BluetoothDevice mDevice;

    /**
     * Stored exactly as the caller passes it, with no range check.
     */
    private int rssi;

    private String address;

    public BleDiscoveryInfo(BluetoothDevice device, int rssi, String address) {
        this.mDevice = device;
        this.rssi = rssi;
        this.address = address;
    }

    public BleDiscoveryInfo(Parcel in) {
        // The read order mirrors writeToParcel; changing one without the other misreads the
        // fields.
        mDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        rssi = in.readInt();
        address = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mDevice, flags);
        dest.writeInt(rssi);
        dest.writeString(address);
    }

    public static final Parcelable.Creator<BleDiscoveryInfo> CREATOR = new Parcelable.Creator<BleDiscoveryInfo>() {
        @Override
        public BleDiscoveryInfo createFromParcel(Parcel in) {
            return new BleDiscoveryInfo(in);
        }

        @Override
        public BleDiscoveryInfo[] newArray(int size) {
            return new BleDiscoveryInfo[size];
        }
    };

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public String getAddress() {
        // Returns "" in place of a null address.
        return address == null ? "" : address;
    }
}
