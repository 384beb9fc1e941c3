package com.veldevan.wearable.core.bl.impl.telvelia;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.annotation.NonNull;

import com.veldevan.independent.blemanager.BLEManager2;
import com.veldevan.independent.blemanager.OnBLEListener;
import com.veldevan.independent.blemanager.itemunit.BLEDeviceItem;
import com.veldevan.wearable.core.bl.IBluetoothDevScanner;
import com.veldevan.wearable.core.bl.IBluetoothFilter;
import com.veldevan.wearable.core.bl.bean.WDConnectDevInfo;
import com.fentaria.loglib.Ilog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Scanner built on BLEManager2. Results reach mCallBack through bleDevicesDiscovered;
 * mScanCallback is never registered with any scanner in this class.
 */
public class IMIBluetoothScanner implements OnBLEListener, IBluetoothDevScanner {

    private final static String TAG = "IMIBluetoothScanner";


    private final Context mContext;
    private IBluetoothDevListener mCallBack;

    /**
     * SCAN_END_MSG is posted after the timeout, and when BLEManager2 reports the scan complete;
     * BLEManager2 itself stops scanning at the timeout without telling its listener.
     */
    private static final int SCAN_END_MSG = 1;
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == SCAN_END_MSG) {
                stopScan();
            }
            // Returning false lets the Handler's own handleMessage also run.
            return false;
        }
    });

    public IMIBluetoothScanner(Context context) {
        mContext = context;
    }


    /**
     * filterList must not be null. Setting the listener each time makes this instance the
     * BLEManager2 listener and replaces any earlier one.
     */
    @Override
    public void startScan(IBluetoothFilter filterList, long timeoutMS, IBluetoothDevListener callBack) {
        mCallBack = callBack;
        List<ScanFilter> filters = filterList.getScanFilterList();
        BLEManager2.getInstance(mContext)
                .setOnBLEListener(this)
                .scanBle(timeoutMS, filters);
        mHandler.removeMessages(SCAN_END_MSG);
        if (timeoutMS > 0) {
            mHandler.sendEmptyMessageDelayed(SCAN_END_MSG, timeoutMS);
        }
    }


    /**
     * Reports finish with an empty list, so results count only through onScanData. Always returns
     * false even when the scan stopped.
     */
    @Override
    public boolean stopScan() {
        Log.v(TAG, "stopScan...");
        mHandler.removeMessages(SCAN_END_MSG);
        BLEManager2.getInstance(mContext).stopScan();
        if (mCallBack != null) {
            Log.v(TAG, "scan finish by stop");
            mCallBack.onFinish(Collections.emptyList());
        }
        return false;
    }


    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (null != mCallBack) {
                //目的一：获取设备
                Map<ParcelUuid, byte[]> serviceData = result.getScanRecord().getServiceData();
                Log.v(TAG, "onScanResult serviceData :" + serviceData);
                Iterator<ParcelUuid> iterator = serviceData.keySet().iterator();
                Log.v(TAG, "onScanResultbytesToHexString start :" + serviceData.size());


                BluetoothDevice device = result.getDevice();
                // The service data is only logged; every result is reported without filtering.
                while (iterator.hasNext()) {
                    ParcelUuid next = iterator.next();
                    byte[] bytes = serviceData.get(next);
                    String bytesToHexString = bytesToHexString(bytes);
                    Log.v(TAG, device.getAddress() + " ==== onScanResultbytesToHexString :" + bytesToHexString);

                }

                Log.v(TAG, "onScanResult:" + device.getName() + "  " + device.getAddress() + "  " + result.getRssi());
                mCallBack.onScanData(new WDConnectDevInfo(device.getName(), device.getAddress(), result.getRssi()));
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            Log.v(TAG, "onBatchScanResults:" + results.size());
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.v(TAG, "onScanFailed:" + errorCode);
        }
    };


    /**
     * Clears the callback after release, so late events from BLEManager2 are dropped.
     */
    @Override
    public void releaseScanner() {
        BLEManager2.getInstance(mContext).release();
        mCallBack = null;
    }


    /**
     * 将字节流转换成以空格分隔的大写十六进制字符串
     *
     * @param src 字节流
     * @return 十六进制字符串，src为空时返回null
     */
    public String bytesToHexString(byte[] src) {
        // Example: {0x0A, (byte)0xFF} gives "0A FF " with a trailing space; the & 0xFF keeps
        // negative bytes from turning into ffffffxx.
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
            stringBuilder.append(hv.toUpperCase()).append(" ");
        }
        return stringBuilder.toString();
    }

    @Override
    public void onError(int code, String message) {
        if (null != mCallBack) {
            mCallBack.onError(code, message);
        }
    }

    @Override
    public void bleStatusChanged(int status) {

    }

    @Override
    public void bleConnectStatusChanged(String identifier, int i, int status) {

    }

    /**
     * Searched for a device
     *
     * @param bleDevice found device
     */
    @Override
    public void bleDevicesDiscovered(BLEDeviceItem bleDevice, Object[] rssi, boolean complete) {

        Ilog.i(TAG, "bleDevicesDiscovered  " + bleDevice.toString() + " JSON.toJSONString(bleDevices) " + Arrays.toString(rssi));
        // Discoveries that arrive after releaseScanner are ignored.
        if (mCallBack == null) return;
        mCallBack.onScanData(new WDConnectDevInfo(bleDevice.name, bleDevice.mac, bleDevice.rssi));
        if (complete) {
            mHandler.sendEmptyMessage(SCAN_END_MSG);
        }
    }

    /**
     * Search for a device service
     *
     * @param identifier   The mac address of the device that found the service
     * @param serviceUUIDs service uuid
     * @param complete     Search for completion
     */
    @Override
    public void bleServicesDiscovered(String identifier, Object[] serviceUUIDs, boolean complete) {
        Ilog.i(TAG, "bleServicesDiscovered  identifier" + identifier + " serviceUUIDs " + Arrays.toString(serviceUUIDs));
        // The list built here is thrown away; the service UUIDs are only logged.
        Collections.singletonList(Arrays.toString(serviceUUIDs));
    }

    /**
     * Search for a device Characteristic
     *
     * @param identifier   The mac address of the device that found the service
     * @param serviceUUID  service uuid
     * @param serviceUUIDs char uuid
     * @param complete     Search for completion
     */
    @Override
    public void bleCharacteristicDiscovered(String identifier, String serviceUUID, Object[] serviceUUIDs, boolean complete) {
        Ilog.i(TAG, "bleCharacteristicDiscovered  identifier" + identifier + " serviceUUIDs " + Arrays.toString(serviceUUIDs));
        Collections.singletonList(Arrays.toString(serviceUUIDs));
    }

    /**
     * Search for a device Descriptors
     *
     * @param identifier         The mac address of the device that found the service
     * @param serviceUUID        service uuid
     * @param characteristicUUID char uuid
     * @param serviceUUIDs       char uuid
     * @param complete           Search for completion
     */
    @Override
    public void bleDescriptorsDiscovered(String identifier, String serviceUUID, String characteristicUUID, Object[] serviceUUIDs, boolean complete) {
        Collections.singletonList(Arrays.toString(serviceUUIDs));
    }

    /**
     * Features change notification
     *
     * @param identifier         The mac address of the device that found the service
     * @param serviceUUID        service uuid
     * @param characteristicUUID char uuid
     */
    @Override
    public void bleCharacteristicValueChanged(String identifier, String serviceUUID, String characteristicUUID, String uuid, String value) {
        Ilog.i(TAG, "bleCharacteristicValueChanged  identifier" + identifier + " serviceUUIDs " + value);
    }

    /**
     * 描述符改变通知
     *
     * @param identifier           The mac address of the device that found the service
     * @param serviceUUID          服务的uuid
     * @param characteristicUUID   特征的uuid
     * @param uuid                 描述符的uuid
     */
    @Override
    public void bleDescriptorValueChanged(String identifier, String serviceUUID, String characteristicUUID, String characteristicUUID1, String uuid, String value) {
        Ilog.i(TAG, "bleDescriptorValueChanged  identifier" + identifier + " serviceUUIDs " + value);
    }
}
