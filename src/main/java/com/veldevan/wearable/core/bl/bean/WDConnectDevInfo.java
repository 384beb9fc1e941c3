/*
 * Parcelable record of one discovered BLE device: name, MAC, RSSI, scan timestamp, the platform
 * BluetoothDevice, an optional ScanRecord and a free-form extData slot. Identity rests on the MAC
 * alone, because equals and hashCode read only devMac, so sets and maps merge repeated sightings
 * of one device. Only the device, timestamp, name, MAC and RSSI cross a Parcel, so the scan record
 * and extData are lost after unparceling.
 */
package com.veldevan.wearable.core.bl.bean;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Objects;

public class WDConnectDevInfo implements Parcelable {


    private BluetoothDevice mDevice;

    private ScanRecord mScanRecord;

    /**
     * Public and also reachable through getExtData/setExtData; it is not written to the Parcel, so
     * it is null in any copy rebuilt by CREATOR.
     */
    public Object extData;

    private long mTimestampNanos;

    private String devName;
    private String devMac;

    private int rssi;

    /**
     * Sets only the device, RSSI and MAC, so devName stays null and the ScanRecord argument is not
     * stored.
     */
    public static WDConnectDevInfo connectDeviceInfo(BluetoothDevice dev, ScanRecord scanRecord, int rssi, String address) {
        WDConnectDevInfo devInfo = new WDConnectDevInfo();
        devInfo.setDevice(dev);
        devInfo.setRssi(rssi);
        devInfo.setDevMac(address);
        return devInfo;
    }

    /**
     * Every field other than these three stays at its default (null or 0).
     */
    public WDConnectDevInfo(String devName, String devMac, int rssi) {
        Log.d("WDConnectDevInfo", "WDConnectDevInfo: devName" + devName);
        this.devName = devName;
        this.devMac = devMac;
        this.rssi = rssi;
    }

    public WDConnectDevInfo() {

    }

    /**
     * Reads exactly what writeToParcel writes; mScanRecord and extData are not in the Parcel, so
     * both stay null here.
     */
    protected WDConnectDevInfo(Parcel in) {
        mDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        mTimestampNanos = in.readLong();

        devName = in.readString();
        devMac = in.readString();
        rssi = in.readInt();
    }

    /**
     * Write order must match the read order in the Parcel constructor (device, timestamp, name,
     * MAC, RSSI); reordering or adding a field on one side only shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mDevice, flags);
        dest.writeLong(mTimestampNanos);

        dest.writeString(devName);
        dest.writeString(devMac);
        dest.writeInt(rssi);
    }

    public Object getExtData() {
        return extData;
    }

    public void setExtData(Object extData) {
        this.extData = extData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WDConnectDevInfo> CREATOR = new Creator<WDConnectDevInfo>() {
        @Override
        public WDConnectDevInfo createFromParcel(Parcel in) {
            return new WDConnectDevInfo(in);
        }

        @Override
        public WDConnectDevInfo[] newArray(int size) {
            return new WDConnectDevInfo[size];
        }
    };

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public void setDevice(BluetoothDevice device) {
        mDevice = device;
    }

    public ScanRecord getScanRecord() {
        return mScanRecord;
    }

    public void setScanRecord(ScanRecord scanRecord) {
        mScanRecord = scanRecord;
    }

    public long getTimestampNanos() {
        return mTimestampNanos;
    }

    public void setTimestampNanos(long timestampNanos) {
        mTimestampNanos = timestampNanos;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * Two instances with the same MAC are equal even if name, RSSI or device differ, and two
     * instances whose MAC is null are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WDConnectDevInfo that = (WDConnectDevInfo) o;
        return Objects.equals(devMac, that.devMac);
    }

    /**
     * Hashes the same single field that equals compares, keeping the two consistent for hash-based
     * collections.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(devMac);
    }

    /**
     * Includes the scan record but not extData.
     */
    @Override
    public String toString() {
        return "WDConnectDevInfo{" +
                "mDevice=" + mDevice +
                ", ScanRecord=" + mScanRecord +
                ", mTimestampNanos=" + mTimestampNanos +
                ", devName='" + devName + '\'' +
                ", devMac='" + devMac + '\'' +
                ", rssi=" + rssi +
                '}';
    }
}
