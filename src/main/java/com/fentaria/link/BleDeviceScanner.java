/*
 * Adapts the BLEManager2 singleton to the IBluetoothDevScanner contract. startScan stores the
 * caller's listener, registers this object as the manager's OnBLEListener and starts a scan. Each
 * device the manager reports through bleDevicesDiscovered is passed on as an ILBlePeripheral. A
 * delayed Handler message ends the scan through stopScan, which tells the listener the scan
 * finished with an empty list because results were already delivered one at a time. Manager errors
 * are forwarded to the listener, and releaseScanner frees the manager and drops the listener so
 * later callbacks skip it.
 */
package com.fentaria.link;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import com.veldevan.link.telvelia.blemanager.BLEManager2;
import com.veldevan.independent.blemanager.OnBLEListener;
import com.veldevan.independent.blemanager.itemunit.BLEDeviceItem;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.protocol.IBluetoothDevScanner;
import com.veldevan.wearable.core.bl.IBluetoothFilter;
import com.fentaria.loglib.Ilog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BleDeviceScanner implements IBluetoothDevScanner, OnBLEListener {

    public static final String TAG = "IMIBluetoothScanner";
    /**
     * Bound to the Looper of the thread that constructs the scanner, so construction needs a
     * thread with a Looper; it only carries the delayed stop message.
     */
    public final Handler handler;
    public static final int MSG_STOP_SCAN = 1;
    public final Context context;
    /**
     * Logs each service-data entry of a platform scan result as hex, then reports the device name,
     * address and RSSI; nothing is reported while no listener is set.
     */
    public final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            Log.v(TAG, "onBatchScanResults:" + results.size());
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.v(TAG, "onScanFailed:" + errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (listener != null) {
                Map<ParcelUuid, byte[]> serviceData = result.getScanRecord().getServiceData();
                Log.v(TAG, "onScanResult serviceData :" + serviceData);

                Iterator<ParcelUuid> tKeySet = serviceData.keySet().iterator();
                Log.v(TAG, "onScanResultbytesToHexString start :" + serviceData.size());

                BluetoothDevice bluetoothDevice = result.getDevice();
                while (tKeySet.hasNext()) {
                    ParcelUuid key = tKeySet.next();
                    byte[] bytes = serviceData.get(key);
                    String bytesToHexString = bytesToHex(bytes);
                    Log.v(TAG, bluetoothDevice.getAddress() + " ==== onScanResultbytesToHexString :"
                            + bytesToHexString);
                }

                Log.v(TAG, "onScanResult:"
                        + bluetoothDevice.getName() + "  "
                        + bluetoothDevice.getAddress() + "  "
                        + result.getRssi()
                );

                listener.onScanData(new ILBlePeripheral(bluetoothDevice.getName(), bluetoothDevice.getAddress(), result.getRssi()));
            }
        }
    };
    /**
     * Set by startScan and cleared by releaseScanner; each callback that uses it checks it for
     * null first.
     */
    public IBluetoothDevListener listener;

    public BleDeviceScanner(Context context) {
        handler = new Handler(this::handleStopMessage);
        this.context = context;
    }

    /**
     * Returning false leaves the message unhandled, so the Handler's own handleMessage, which does
     * nothing in the base class, still runs after stopScan.
     */
    private boolean handleStopMessage(Message message) {
        if (message.what == MSG_STOP_SCAN) {
            stopScan();
        }
        return false;
    }

    /**
     * 将字节转换为16进制string
     *
     * @param in 字节数组
     * @return 16进制字符串，输入为空时返回null
     */
    public String bytesToHex(byte[] in) {
        StringBuilder builder = new StringBuilder("");
        if (in == null || in.length <= 0) {
            return null;
        }
        for (int i = 0; i < in.length; i++) {
            // Masking with 0xFF turns negative bytes into 0 to 255, and a single hex digit gets a
            // leading zero; for {0x0A, (byte) 0xFF} the output is "0A FF " with a trailing space.
            int value = in[i] & 0xFF;
            String hv = Integer.toHexString(value);
            if (hv.length() < 2) {
                builder.append(0);
            }
            builder.append(hv.toUpperCase());
            builder.append(" ");
        }
        return builder.toString();
    }

    @Override
    public void bleCharacteristicDiscovered(String identifier, String serviceUUIDs, Object[] characteristicUUID, boolean error) {
        Ilog.i(TAG, "bleCharacteristicDiscovered  identifier" + identifier + " serviceUUIDs " + Arrays.toString(characteristicUUID));
        Collections.singletonList(Arrays.toString(characteristicUUID));
    }

    @Override
    public void bleCharacteristicValueChanged(String identifier, String serviceUUIDs, String characteristicUUID, String value, String result) {
        Ilog.i(TAG, "bleCharacteristicValueChanged  identifier" + identifier + " serviceUUIDs " + result);
    }

    @Override
    public void bleConnectStatusChanged(String identifier, int status, int reason) {

    }

    @Override
    public void bleDescriptorValueChanged(String identifier, String serviceUUIDs, String characteristicUUID, String descriptors, String value, String result) {
        Ilog.i(TAG, "bleDescriptorValueChanged  identifier" + identifier + " serviceUUIDs " + result);

    }

    @Override
    public void bleDescriptorsDiscovered(String identifier, String serviceUUIDs, String characteristicUUIDs, Object[] descriptors, boolean error) {
        Collections.singletonList(Arrays.toString(descriptors));
    }


    @Override
    public void bleDevicesDiscovered(BLEDeviceItem bleDevice, Object[] ts, boolean error) {
        Ilog.i(TAG, "bleDevicesDiscovered  " + bleDevice.toString() + " JSON.toJSONString(bleDevices) " + Arrays.toString(ts));
        // This is the path by which devices found by BLEManager2 reach the listener, because
        // startScan registered this object as the manager's listener.
        if (listener == null) return;
        listener.onScanData(new ILBlePeripheral(bleDevice.name
                , bleDevice.mac
                , bleDevice.rssi));
    }

    @Override
    public void bleServicesDiscovered(String id, Object[] ts, boolean error) {
        Ilog.i(TAG, "bleServicesDiscovered  identifier" + id + " serviceUUIDs " + Arrays.toString(ts));
        Collections.singletonList(Arrays.toString(ts));

    }

    @Override
    public void bleStatusChanged(int status) {

    }

    @Override
    public void onError(int code, String errorMsg) {
        if (listener != null) {
            listener.onError(code, errorMsg);
        }
    }

    @Override
    public void releaseScanner() {
        // A stop message still pending after release runs stopScan, but with the listener already
        // null it sends no onFinish.
        BLEManager2.getInstance(context).release();
        listener = null;
    }

    @Override
    public void startScan(IBluetoothFilter bluetoothFilter, long timeout, IBluetoothDevListener listener) {
        // The listener is stored before the scan starts so results delivered straight away already
        // find it.
        this.listener = listener;
        List<ScanFilter> filterList = bluetoothFilter.getScanFilterList();
        BLEManager2.getInstance(context)
                .setOnBLEListener(this)
                .scanBle(timeout, filterList);
        // Clearing a stop message left from an earlier scan keeps it from cutting this one short;
        // with a timeout of 0 or below no stop is scheduled here.
        handler.removeMessages(MSG_STOP_SCAN);
        if (timeout > 0) {
            handler.sendEmptyMessageDelayed(MSG_STOP_SCAN, timeout);
        }
    }

    @Override
    public boolean stopScan() {
        Log.v(TAG, "stopScan...");
        // Removing the pending message first means a manual stop is not followed by a second timed
        // stop and a second onFinish.
        handler.removeMessages(MSG_STOP_SCAN);
        boolean success = false;
        BLEManager2.getInstance(context).stopScan();
        if (listener != null) {
            Log.v(TAG, "scan finish by stop");
            // The list is empty because discovered devices were already sent one by one through
            // onScanData.
            listener.onFinish(Collections.emptyList());
        }
        return success;
    }

}
