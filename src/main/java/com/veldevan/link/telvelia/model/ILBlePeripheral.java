/*
 * Bind model for a scanned Bluetooth LE device that adds the Android device handle, the scan
 * record, the scan time, the name, the MAC and the RSSI. It is Parcelable so it can pass between
 * Android components. writeToParcel writes the device, timestamp, name, MAC and RSSI in that
 * order, and the Parcel constructor reads them back in that same order, so the two must change
 * together. The scan record and the inherited bind fields are not parceled and come back null.
 * Equality and hashing depend on the MAC alone.
 */
package com.veldevan.link.telvelia.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Objects;

public class ILBlePeripheral extends ILBindDeviceModel implements Parcelable {
    /**
     * 扫描到的蓝牙设备
     */
    private BluetoothDevice mDevice;
    private ScanRecord mScanRecord;
    /**
     * 扫描到的device的时间
     */
    private long mTimestampNanos;
    private String devName;
    private String devMac;
    private int rssi;

    /**
     * Reads must follow the field order of writeToParcel; the device is unparceled with
     * BluetoothDevice's class loader.
     */
    public ILBlePeripheral(Parcel in) {
        this.mDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.mTimestampNanos = in.readLong();
        this.devName = in.readString();
        this.devMac = in.readString();
        this.rssi = in.readInt();
    }

    public ILBlePeripheral(String devName, String devMac, int rssi) {
        Log.d("IMIBlePeripheral", "IMIBlePeripheral: devName" + devName);
        this.devName = devName;
        this.devMac = devMac;
        this.rssi = rssi;
    }

    public ILBlePeripheral() {

    }

    /**
     * Builds a peripheral from a connection's device, RSSI and MAC; the name, scan record and
     * timestamp stay unset.
     */
    public static ILBlePeripheral connectDeviceInfo(BluetoothDevice device, int rssi, String mac) {
        final ILBlePeripheral peripheral = new ILBlePeripheral();
        peripheral.setDevice(device);
        peripheral.setRssi(rssi);
        peripheral.setDevMac(mac);
        return peripheral;
    }

    public static ILBlePeripheral connectDeviceInfo(BluetoothDevice device, ScanRecord scanRecord, int rssi, String mac) {
        final ILBlePeripheral peripheral = new ILBlePeripheral();
        peripheral.setDevice(device);
        peripheral.setRssi(rssi);
        peripheral.setDevMac(mac);
        return peripheral;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mDevice, flags);
        dest.writeLong(this.mTimestampNanos);
        dest.writeString(this.devName);
        dest.writeString(this.devMac);
        dest.writeInt(this.rssi);
    }

    /**
     * Peripherals are equal by MAC; hashCode follows the MAC too, so hash sets and maps match
     * equal peripherals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ILBlePeripheral peripheral = (ILBlePeripheral) o;
        // Two peripherals whose MAC is null compare equal, because Objects.equals treats two nulls
        // as equal.
        return Objects.equals(devMac, peripheral.devMac);
    }

    @Override
    public int hashCode() {
        // A null MAC hashes to 0, which keeps hashCode consistent with equals.
        return Objects.hashCode(devMac);
    }

    public String getDevMac() {
        return devMac;
    }

    public String getDevName() {
        return devName;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public int getRssi() {
        return rssi;
    }

    public ScanRecord getScanRecord() {
        return mScanRecord;
    }

    public long getTimestampNanos() {
        return mTimestampNanos;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public void setDevice(BluetoothDevice device) {
        mDevice = device;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setScanRecord(ScanRecord scanRecord) {
        mScanRecord = scanRecord;
    }

    public void setTimestampNanos(long timestampNanos) {
        mTimestampNanos = timestampNanos;
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor, so it picks up
     * the same field order.
     */
    public static final Creator<ILBlePeripheral> CREATOR = new Creator<ILBlePeripheral>() {
        @Override
        public ILBlePeripheral createFromParcel(Parcel in) {
            return new ILBlePeripheral(in);
        }

        @Override
        public ILBlePeripheral[] newArray(int size) {
            return new ILBlePeripheral[size];
        }
    };

    @Override
    public String toString() {
        return "IMIBlePeripheral{" +
                "mDevice=" + mDevice +
                ", mScanRecord=" + mScanRecord +
                ", mTimestampNanos=" + mTimestampNanos +
                ", devName='" + devName + '\'' +
                ", devMac='" + devMac + '\'' +
                ", rssi=" + rssi +
                ", extData=" + extData +
                '}';
    }

}
