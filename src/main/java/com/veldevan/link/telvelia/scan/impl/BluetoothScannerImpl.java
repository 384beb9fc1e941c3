/*
 * BLE scanner built on the platform BluetoothLeScanner. startScan stores the listener and fetches
 * the adapter or scanner again if either is missing. It finishes at once with onFinish(null) when
 * Bluetooth is off or no scanner exists. Otherwise it starts a scan with the caller's filters and
 * posts a delayed SCAN_END_MSG, whose handling calls stopScan. Each scan result is logged, with
 * its service data shown as hex, and forwarded as an ILBlePeripheral holding name, address and
 * RSSI. stopScan cancels the pending timeout, stops the scan and reports onFinish with an empty
 * list, and releaseScanner also drops the listener and the adapter.
 */
package com.veldevan.link.telvelia.scan.impl;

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
import android.os.ParcelUuid;
import android.util.Log;

import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.protocol.IBluetoothDevScanner;
import com.veldevan.wearable.core.bl.IBluetoothFilter;
import com.clj.fastble.scan.BleScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BluetoothScannerImpl implements IBluetoothDevScanner {

    private static final String TAG = "BluetoothScannerImpl";

    /**
     * Null on a device without Bluetooth; startScan tries getDefaultAdapter again.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    private Context mContext;

    /**
     * Message code of the timeout that ends a scan.
     */
    private final static int SCAN_END_MSG = 1;

    private IBluetoothDevListener mCallBack;

    /**
     * Handler(Callback) binds to the Looper of the constructing thread, so this object must be
     * created on a thread that has one. Returning false also passes the message on to
     * handleMessage, which does nothing by default.
     */
    private final Handler mHandler = new Handler(msg -> {
        switch (msg.what) {
            case SCAN_END_MSG:
                stopScan();
                break;
            default:
                break;
        }
        return false;
    });

    /**
     * For example, {0x0A, 0xFF} becomes "0A FF " with a trailing space; null or empty input
     * returns null.
     */
    public String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (byte b : src) {
            // The mask stops sign extension, so byte -1 becomes 255, "ff", and not "ffffffff".
            int v = b & 0xFF;
            String hv = Integer.toHexString(v);
            // A single hex digit gets a leading 0; for example, 10 gives "a", which becomes "0A".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv.toUpperCase()).append(" ");// 用空格分隔
        }
        return stringBuilder.toString();
    }


    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results that arrive after the listener has been cleared are dropped.
            if (mCallBack == null) {
                return;
            }
            // getScanRecord() or getServiceData() may be null for some results; those are treated
            // as having no service data.
            Map<ParcelUuid, byte[]> serviceData = result.getScanRecord() == null ? null : result.getScanRecord().getServiceData();
            Log.v(TAG, "onScanResult serviceData :" + serviceData);
            if (serviceData == null) {
                serviceData = Collections.emptyMap();
            }
            byte[] value;
            // The service data is only logged; none of it reaches the listener.
            Set<ParcelUuid> parcelUuids = serviceData.keySet();
            Iterator<ParcelUuid> iterator = parcelUuids.iterator();
            Log.v(TAG, "onScanResultbytesToHexString start :" + serviceData.size());
            BluetoothDevice device = result.getDevice();
            while (iterator.hasNext()) {
                value = serviceData.get(iterator.next());
                String s = bytesToHexString(value);
                Log.v(TAG, device.getAddress() + " ==== onScanResultbytesToHexString :" + s);
            }
            Log.v(TAG, "onScanResult:" + device.getName() + "  " + device.getAddress() + "  " + result.getRssi());
            // Nothing is de-duplicated here, so each result received is passed on, even for a
            // device already reported.
            mCallBack.onScanData(new ILBlePeripheral(device.getName(), device.getAddress(), result.getRssi()));
        }


        @Override
        public void onScanFailed(int errorCode) {
            // The pending timeout message is left in place, so stopScan still runs later and sends
            // onFinish after onError.
            super.onScanFailed(errorCode);
            Log.v(TAG, "onScanFailed:" + errorCode);
            if (mCallBack != null) {
                mCallBack.onError(errorCode, "");
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batch results are only logged and are not forwarded to the listener.
            Log.v(TAG, "onBatchScanResults:" + results.size());
        }
    };

    public BluetoothScannerImpl(Context context) {
        mContext = context;
        // With no adapter, the LE scanner stays null until startScan retries.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        }
    }

    @Override
    public void releaseScanner() {
        // stopScan runs while mCallBack is still set, so the listener gets a final onFinish before
        // it is cleared.
        stopScan();
        mCallBack = null;
        mBluetoothAdapter = null;
    }

    @Override
    public void startScan(IBluetoothFilter filter, long scanTimeoutsInMillis, IBluetoothDevListener callback) {
        Log.v(TAG, "startScan..:" + mBluetoothAdapter + "  " + mBluetoothLeScanner);
        // The listener is stored before the checks, so the early exits below can still report
        // onFinish(null).
        mCallBack = callback;
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (mBluetoothLeScanner == null) {
            if (mBluetoothAdapter != null) {
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
        }
        // The adapter can still be null after the retry above; then the scanner stays null too.
        // An adapter that is off is asked to turn on, which is asynchronous, so the scan ends here.
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
            // Both early exits pass null, unlike the empty list that stopScan passes.
            if (mCallBack != null) {
                Log.v(TAG, "scan finish by bluetooth disable");
                mCallBack.onFinish(null);
            }
            return;
        }
        if (mBluetoothLeScanner == null) {
            if (mCallBack != null) {
                Log.v(TAG, "scan finish by bluetooth disable");
                mCallBack.onFinish(null);
            }
            return;
        }
        ScanSettings.Builder setting = new ScanSettings.Builder();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above this limits results to legacy advertisements; setLegacy does not
            // exist below O.
            setting.setLegacy(true);
        }
        // filter is dereferenced directly and must not be null. A null list is replaced by an
        // empty one, which applies no filtering.
        List<ScanFilter> scanFilterList = filter.getScanFilterList();
        if (scanFilterList == null) {
            scanFilterList = new ArrayList<>();
        }
        mBluetoothLeScanner.startScan(scanFilterList, setting.build(), mScanCallback);
        //超时后发送结束扫描的消息
        mHandler.removeMessages(SCAN_END_MSG);
        // For example, 10000 makes stopScan run about 10 s later on the handler's thread, unless
        // stopScan or a new startScan comes first.
        mHandler.sendEmptyMessageDelayed(SCAN_END_MSG, scanTimeoutsInMillis);

    }

    @Override
    public boolean stopScan() {
        Log.v(TAG, "stopScan...");
        //删除待处理的结束扫描消息
        mHandler.removeMessages(SCAN_END_MSG);
        if (BleScanner.isBluetoothAvailable(mBluetoothAdapter)) {
            if (mBluetoothLeScanner != null) {
                mBluetoothLeScanner.stopScan(mScanCallback);
            }
        }
        // onFinish is sent even when the availability check above skipped stopping the LE scan.
        if (null != mCallBack) {
            Log.v(TAG, "scan finish by stop");
            mCallBack.onFinish(Collections.emptyList());
        }
        // Returns false on every path, whether or not a scan was stopped.
        return false;
    }
}
