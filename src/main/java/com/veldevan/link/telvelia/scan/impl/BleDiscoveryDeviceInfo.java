/*
 * Extends DiscoveryDeviceInfo with the BluetoothDevice that was found, a timestamp in nanoseconds
 * and a device name, all carried through a Parcel. The parcel layout is the superclass fields
 * first, then device, timestamp and name. The Parcel constructor reads them back in that same
 * order, so both sides must change together. Outside that constructor, the timestamp stays 0 and
 * devName stays null.
 */
package com.veldevan.link.telvelia.scan.impl;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.veldevan.common.iot.model.enums.ILDiscoveryType;

public class BleDiscoveryDeviceInfo extends DiscoveryDeviceInfo {

    private BluetoothDevice mDevice;
    private long mTimestampNanos;

    private String devName;


    /**
     * This CREATOR builds the subclass. Reading with DiscoveryDeviceInfo.CREATOR would produce a
     * base object and leave these trailing fields unread.
     */
    public static final Parcelable.Creator<BleDiscoveryDeviceInfo> CREATOR = new Parcelable.Creator<BleDiscoveryDeviceInfo>() {
        @Override
        public BleDiscoveryDeviceInfo createFromParcel(Parcel in) {
            return new BleDiscoveryDeviceInfo(in);
        }

        @Override
        public BleDiscoveryDeviceInfo[] newArray(int size) {
            return new BleDiscoveryDeviceInfo[size];
        }
    };

    /**
     * Returns the same field as getDevice().
     */
    public BluetoothDevice getBluetoothDevice() {
        return mDevice;
    }

    /**
     * Returns "" in place of null, so callers never receive null.
     */
    public String getDevName() {
        return devName == null ? "" : devName;
    }

    public BleDiscoveryDeviceInfo(Parcel in) {
        // super(in) must come first, because writeToParcel writes the superclass part before this
        // class's fields.
        super(in);
        this.mDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        mTimestampNanos = in.readLong();
        this.devName = in.readString();
    }


    /**
     * Only the device is set here; the timestamp stays 0 and getDevName() returns "".
     */
    public BleDiscoveryDeviceInfo(ILDiscoveryType discoveryType, BluetoothDevice device) {
        super(discoveryType);
        this.mDevice = device;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public long getTimestampNanos() {
        return mTimestampNanos;
    }

    @Override
    public String toString() {
        return "BleDiscoveryDeviceInfo{" +
                "mDevice=" + mDevice +
                ", mTimestampNanos=" + mTimestampNanos +
                ", devName='" + devName + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mDevice, flags);
        dest.writeLong(mTimestampNanos);
        dest.writeString(devName);
    }
}
