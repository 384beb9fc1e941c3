/*
 * Scans for BLE devices with the FastBle `BleManager` singleton, which must already be
 * initialised, as `IMIBleConnection_Fast`'s constructor does. `startScan` reduces the filter list
 * to one service UUID, one MAC and one service-data value, and installs the first two as the scan
 * rule. `onScanning` reports a device through `onScanData` when its advertised service data
 * matches the filter bytes or its MAC equals the filter MAC. `onScanFinished` reports every device
 * the scan returned. Errors before or during startup go to `onError`.
 */
package com.veldevan.wearable.core.bl.impl.telvelia;

import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.wearable.core.bl.IBluetoothDevScanner;
import com.veldevan.wearable.core.bl.IBluetoothFilter;
import com.veldevan.wearable.core.bl.bean.WDConnectDevInfo;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IMIBluetoothScanner_Fast implements IBluetoothDevScanner {

    private final static String TAG = "IMIBluetoothScanner";

    /**
     * Holds the list from the most recent `onScanFinished`.
     */
    private List<BleDevice> mBleDevices;

    private final Context mContext;
    private IBluetoothDevListener mCallBack;

    public IMIBluetoothScanner_Fast(Context context) {
        mContext = context;
    }


    @Override
    public void startScan(IBluetoothFilter filterList, long timeoutMS, IBluetoothDevListener callBack) {
        mCallBack = callBack;
        UUID[] uuid = null;
        byte[] serviceData = null;
        String mac = null;
        Log.d(TAG, "startScan: ");
        // Both checks report through `onError` and return before any scan rule is installed.
        if (!BleManager.getInstance().isInit()) {
            callBack.onError(BleErrorConst.EXC_NOT_INIT.errorCode, BleErrorConst.EXC_NOT_INIT.getMessage());
            return;
        }
        if (!BleManager.getInstance().isBlueEnable()) {
            callBack.onError(BleErrorConst.EXC_BLE_CHECK_BLE_ENABLE_FAIL.errorCode, BleErrorConst.EXC_BLE_CHECK_BLE_ENABLE_FAIL.getMessage());
            return;
        }
        // Later filters overwrite earlier ones, and `mac`/`serviceData` are taken even from
        // filters without a service UUID. For example, filters `[A(mac m1, uuid u1), B(no mac, no
        // uuid)]` give `mac = null`, B's service data and `uuid = {u1}`.
        for (ScanFilter scanFilter : filterList.getScanFilterList()) {
            scanFilter.getManufacturerData();
            mac = scanFilter.getDeviceAddress();
            serviceData = scanFilter.getServiceData();
            ParcelUuid serviceUuid = scanFilter.getServiceUuid();
            if (null == serviceUuid) continue;
            uuid = new UUID[]{serviceUuid.getUuid()};
        }
        // A null UUID array or MAC leaves that part of the rule unset. `timeoutMS` is passed
        // through as the scan timeout.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(uuid)    // 只扫描指定的服务的设备，可选
                .setDeviceMac(mac)                // 只扫描指定mac的设备，可选
                .setScanTimeOut(timeoutMS)              // 扫描超时时间，可选
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);

        // Effectively final copies so the anonymous callback can capture values assigned in the
        // loop.
        byte[] finalServiceData = serviceData;
        String finalMac = mac;
        BleManager.getInstance().scan(new BleScanCallback() {

            @Override
            public void onScanStarted(boolean success, int failType) {
                if (!success) {
                    // Maps these two `failType` values to the same error constants used by the
                    // pre-checks above; any other value is passed through as the code with a
                    // generic message.
                    if (failType == -318) {
                        callBack.onError(BleErrorConst.EXC_BLE_CHECK_BLE_ENABLE_FAIL.errorCode, BleErrorConst.EXC_BLE_CHECK_BLE_ENABLE_FAIL.getMessage());
                    } else if (failType == -317) {
                        callBack.onError(BleErrorConst.EXC_NOT_INIT.errorCode, BleErrorConst.EXC_NOT_INIT.getMessage());
                    } else {
                        callBack.onError(failType, "ble state error");
                    }

                }
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice result) {
                Ilog.d(TAG, "onScanning serviceData: " + result.toString() + " finalServiceData " + finalServiceData);
                // Service-data matching applies only when the filter supplied at least one byte,
                // since bytes 0 and 1 are read below.
                if (null != finalServiceData && finalServiceData.length > 0) {
                    Map<ParcelUuid, byte[]> serviceData = result.getScanRecord().getServiceData();
                    Iterator<ParcelUuid> iterator = serviceData.keySet().iterator();
                    if (serviceData.isEmpty()) {
                        return;
                    }
                    while (iterator.hasNext()) {
                        ParcelUuid next = iterator.next();
                        byte[] dataValue = serviceData.get(next);
                        Log.d(TAG, "onScanning serviceData: " + HexUtil.printBytesToHexString(dataValue));
                        // Entries shorter than 4 bytes are skipped because indexes 2 and 3 are
                        // compared next. For filter `{0x12, 0x34}`, an advertisement `{0xAA, 0xBB,
                        // 0x12, 0x34}` matches.
                        if (dataValue.length < 4) {
                            continue;
                        }
                        // the first two filter bytes must match bytes 2 and 3 of the advertised service data
                        if (finalServiceData[0] == dataValue[2] && finalServiceData[1] == dataValue[3]) {
                            WDConnectDevInfo test = new WDConnectDevInfo(result.getName(), result.getMac(), result.getRssi());
                            test.setDevice(result.getDevice());
                            test.setScanRecord(result.getScanRecord());
                            callBack.onScanData(test);
                            // Returns after the first match so the MAC check below cannot report
                            // the same device twice. When no entry matches, control falls through
                            // to the MAC comparison.
                            return;
                        }
                    }
                }
                if (TextUtils.equals(result.getMac(), finalMac)) {
                    WDConnectDevInfo test = new WDConnectDevInfo(result.getName(), result.getMac(), result.getRssi());
                    test.setDevice(result.getDevice());
                    test.setScanRecord(result.getScanRecord());
                    callBack.onScanData(test);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // Each `BleDevice` is copied into a `WDConnectDevInfo` with its device and scan
                // record, unlike `IMIBluetoothScanner`, which passes an empty list.
                Ilog.d(TAG, "onScanFinished scanResultList: " + scanResultList.size());
                mBleDevices = scanResultList;
                List<WDConnectDevInfo> resultList = new ArrayList<>();
                for (BleDevice bleDevice : scanResultList) {
                    WDConnectDevInfo test = new WDConnectDevInfo(bleDevice.getName(), bleDevice.getMac(), bleDevice.getRssi());
                    test.setDevice(bleDevice.getDevice());
                    test.setScanRecord(bleDevice.getScanRecord());
                    resultList.add(test);
                }
                callBack.onFinish(resultList);
            }
        });
    }


    @Override
    public boolean stopScan() {
        // Returns true without waiting for the scan to stop; `onFinish` is not called directly
        // here.
        BleManager.getInstance().cancelScan();
        return true;
    }

    @Override
    public void releaseScanner() {
        // This acts on the shared singleton, so it also disconnects any device connected through
        // `IMIBleConnection_Fast` before destroying the manager.
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
        mCallBack = null;
    }


}
