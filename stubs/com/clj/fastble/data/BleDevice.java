// Stand-in for FastBle (com.clj.fastble), the BLE library the app links against; not served by any
// registry. Written from the app's calls, over Android's own Bluetooth API (Robolectric shadows it).
package com.clj.fastble.data;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

/**
 * A scanned or known BLE device with its signal and advertisement.
 */
public class BleDevice {

    private final BluetoothDevice mDevice;
    private final ScanRecord mScanRecord;
    private int mRssi;
    private long mTimestampNanos;

    public BleDevice(BluetoothDevice device) {
        this(device, 0, null, 0);
    }

    public BleDevice(BluetoothDevice device, int rssi, ScanRecord scanRecord, long timestampNanos) {
        this.mDevice = device;
        this.mRssi = rssi;
        this.mScanRecord = scanRecord;
        this.mTimestampNanos = timestampNanos;
    }

    @SuppressLint("MissingPermission")
    public String getName() {
        // Prefers the name carried in the advertisement, while FastBle reads only the
        // BluetoothDevice's own name.
        if (mScanRecord != null && mScanRecord.getDeviceName() != null) {
            return mScanRecord.getDeviceName();
        }
        return mDevice == null ? null : mDevice.getName();
    }

    public String getMac() {
        return mDevice == null ? null : mDevice.getAddress();
    }

    public String getKey() {
        // With no device this gives "nullnull", whereas FastBle returns an empty string in that
        // case.
        return getName() + getMac();
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public ScanRecord getScanRecord() {
        return mScanRecord;
    }

    public int getRssi() {
        return mRssi;
    }

    public void setRssi(int rssi) {
        this.mRssi = rssi;
    }

    public long getTimestampNanos() {
        return mTimestampNanos;
    }

    public void setTimestampNanos(long timestampNanos) {
        this.mTimestampNanos = timestampNanos;
    }

    @Override
    public String toString() {
        return "BleDevice{name=" + getName() + ", mac=" + getMac() + ", rssi=" + mRssi + "}";
    }
}
