/*
 * Wraps the Android BLE scanner for one listener at a time. startScan looks up the adapter and
 * scanner again if they were missing, starts a legacy scan with the caller's filters and the
 * shared mScanCallback, and posts a delayed message whose handler calls stopScan when the timeout
 * ends. Each advertisement is passed on as a new WDConnectDevInfo built from name, address and
 * RSSI, while service data is only logged. stopScan reports an empty list to onFinish, whereas a
 * scan that could not start reports null, and releaseScanner stops the scan and then drops the
 * listener and adapter.
 */
package com.veldevan.wearable.core.bl.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.annotation.NonNull;

import com.veldevan.wearable.core.bl.IBluetoothDevScanner;
import com.veldevan.wearable.core.bl.IBluetoothFilter;
import com.veldevan.wearable.core.bl.bean.WDConnectDevInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/***
 * 核心扫描类
 */
public class BluetoothScannerImpl implements IBluetoothDevScanner {


    private static final String TAG = "BluetoothScannerImpl";
    /**
     * Replaced on every startScan, so a second caller takes over result delivery from the first;
     * cleared only by releaseScanner.
     */
    private IBluetoothDevListener mCallBack;

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;

    private static final int SCAN_END_MSG = 1;

    /**
     * Created through the Looper-less Handler constructor, so it binds to the constructing
     * thread's Looper; that thread must have one, and the timeout's stopScan runs on it.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case SCAN_END_MSG:
                    stopScan();
                    break;
            }
            return false;
        }
    });


    /**
     * The default adapter is null on hardware without Bluetooth, and the LE scanner is null while
     * Bluetooth is off, so both lookups are repeated in startScan.
     */
    public BluetoothScannerImpl(Context context) {
        mContext = context;

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        }
    }

    /**
     * The timeout is in milliseconds because it is passed to sendEmptyMessageDelayed;
     * bleScanFilter is dereferenced without a check and must not be null.
     */
    @Override
    public void startScan(IBluetoothFilter bleScanFilter, long timeout, IBluetoothDevListener callBack) {
        Log.v(TAG, "startScan..:" + mBluetoothAdapter + "  " + mBluetoothLeScanner);
        mCallBack = callBack;

        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (mBluetoothLeScanner == null && mBluetoothAdapter != null) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        }
        // If the adapter is off this asks to turn it on and ends the call, since turning on is
        // asynchronous and the scan cannot start yet.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
            // Neither early exit posts a timeout, and null here tells the listener that no scan
            // started, unlike the empty list from stopScan.
            if (mCallBack != null) {
                Log.v(TAG, "scan finish by bluetooth disable");
                mCallBack.onFinish(null);
            }
            return;
        }

        // Reached when there is no adapter at all, or when the adapter reports enabled but still
        // yields no LE scanner.
        if (mBluetoothLeScanner == null) {
            if (mCallBack != null) {
                Log.v(TAG, "scan finish by bluetooth disable");
                mCallBack.onFinish(null);
            }
            return;
        }

        ScanSettings.Builder settings = new ScanSettings.Builder();
        // setLegacy exists only from API 26; true limits the scan to legacy advertisements.
        if (Build.VERSION.SDK_INT >= 26) {
            settings.setLegacy(true);
        }

        List<ScanFilter> filters = bleScanFilter.getScanFilterList();

        // An empty filter list applies no filtering, so every advertisement in range is reported.
        if (filters == null) {
            filters = new ArrayList<>();
        }

        mBluetoothLeScanner.startScan(filters, settings.build(), mScanCallback);
        // Clearing any pending timeout first keeps a single timer: calling startScan with 10000
        // and again 4000 ms later stops the scan 10000 ms after the second call, not at 10000.
        mHandler.removeMessages(SCAN_END_MSG);
        mHandler.sendEmptyMessageDelayed(SCAN_END_MSG, timeout);
    }

    @Override
    public boolean stopScan() {
        Log.v(TAG, "stopScan...");
        mHandler.removeMessages(SCAN_END_MSG);
        if (mBluetoothLeScanner != null) {
            mBluetoothLeScanner.stopScan(mScanCallback);
        }
        if (mCallBack != null) {
            Log.v(TAG, "scan finish by stop");
            mCallBack.onFinish(Collections.emptyList());
        }
        return false;
    }

    /**
     * stopScan runs first so the listener still receives its final onFinish before being cleared;
     * the adapter is looked up again on the next startScan.
     */
    @Override
    public void releaseScanner() {

        stopScan();
        mCallBack = null;
        mBluetoothAdapter = null;
    }

    /**
     * One shared instance, so stopScan can unregister the same registration that startScan
     * created.
     */
    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results that arrive after releaseScanner are dropped because the listener is null.
            if (mCallBack != null) {
                // A result without a scan record or service data is treated as having no service
                // data.
                Map<ParcelUuid, byte[]> serviceData = result.getScanRecord() == null ? null : result.getScanRecord().getServiceData();
                Log.v(TAG, "onScanResult serviceData :" + serviceData);
                if (serviceData == null) {
                    serviceData = Collections.emptyMap();
                }
                Set<ParcelUuid> keys = serviceData.keySet();
                Iterator keyItea = keys.iterator();
                Log.v(TAG, "onScanResultbytesToHexString start :" + serviceData.size());

                BluetoothDevice device = result.getDevice();

                // Service data is only hex-logged per UUID; none of it reaches the
                // WDConnectDevInfo handed to the listener.
                while (keyItea.hasNext()) {
                    ParcelUuid key = (ParcelUuid) keyItea.next();
                    byte[] value = serviceData.get(key);
                    String s = bytesToHexString(value);
                    Log.v(TAG, device.getAddress() + " ==== onScanResultbytesToHexString :" + s);

                }

                Log.v(TAG, "onScanResult:" + device.getName() + "  " + device.getAddress() + "  " + result.getRssi());

                // A new object is created for every advertisement, so one device appears many
                // times; listeners can merge repeats through WDConnectDevInfo.equals, which
                // compares MAC only. The name can be null.
                mCallBack.onScanData(new WDConnectDevInfo(device.getName(), device.getAddress(), result.getRssi()));
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            Log.v(TAG, "onBatchScanResults:" + results.size());
        }

        @Override
        public void onScanFailed(int errorCode) {
            // The error code goes to the listener with an empty message; the timeout stays posted,
            // so stopScan and onFinish still follow later.
            super.onScanFailed(errorCode);
            Log.v(TAG, "onScanFailed:" + errorCode);
            if (mCallBack != null) {
                mCallBack.onError(errorCode, "");
            }
        }
    };


    /**
     * Returns null for a null or empty array; otherwise each byte is masked to 0..255 and written
     * as two uppercase hex digits plus a space, so {0x0A, (byte) 0xFF} gives "0A FF " with a
     * trailing space.
     */
    public String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv.toUpperCase());
            stringBuilder.append(" ");
        }
        return stringBuilder.toString();
    }

}
