/*
 * Scans through the FastBle BleManager singleton. startScan checks that the manager is initialised
 * and Bluetooth is on, turns the IBluetoothFilter's platform filters into a FastBle scan rule with
 * the timeout, checks the scan permission on Android 12 and later, and then starts the scan. Each
 * device seen goes to the listener as an ILBlePeripheral carrying the platform device and scan
 * record, and when the scan ends the whole result list goes to onFinish. Failures before scanning
 * are reported through onError and end startScan.
 */
package com.fentaria.link;

import android.Manifest;
import android.bluetooth.le.ScanFilter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.veldevan.common.application.BaseApp;
import com.veldevan.link.constant.BleErrorConst;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.protocol.IBluetoothDevScanner;
import com.veldevan.wearable.core.bl.IBluetoothFilter;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LegacyBleDeviceScanner implements IBluetoothDevScanner {

    public static final String TAG = "IMIBluetoothScanner";
    public final Context context;
    public IBluetoothDevListener listener;

    public LegacyBleDeviceScanner(Context context) {
        this.context = context;
    }


    @Override
    public void releaseScanner() {
        // Devices are disconnected before destroy tears the manager down; the scan callbacks use
        // the listener passed to startScan, so clearing this field does not silence them.
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
        listener = null;
    }

    @Override
    public void startScan(IBluetoothFilter filter, long timeout, IBluetoothDevListener listener) {
        this.listener = listener;
        Log.d(TAG, "startScan: ");
        if (!BleManager.getInstance().isInit()) {
            listener.onError(BleErrorConst.EXC_NOT_INIT.errorCode, BleErrorConst.EXC_NOT_INIT.getMessage());
            return;
        }
        if (!BleManager.getInstance().isBlueEnable()) {
            listener.onError(BleErrorConst.EXC_BLE_CHECK_BLE_ENABLE_FAIL.errorCode, BleErrorConst.EXC_BLE_CHECK_BLE_ENABLE_FAIL.getMessage());
            return;
        }
        UUID[] serviceUuids = null;
        String deviceMac = null;

        List<ScanFilter> scanFilterList = filter.getScanFilterList();
        // Later filters override earlier ones: deviceMac takes the address of the last filter,
        // even a null one, and serviceUuids keeps only the UUID of the last filter that has one;
        // filters (mac A, uuid U) then (no mac, no uuid) give no MAC and U.
        for (ScanFilter filterSet : scanFilterList) {
            filterSet.getManufacturerData();
            deviceMac = filterSet.getDeviceAddress();
            ParcelUuid serviceUuid = filterSet.getServiceUuid();
            if (serviceUuid != null) {
                serviceUuids = new UUID[]{serviceUuid.getUuid()};
            }
        }

        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(serviceUuids)
                .setDeviceMac(deviceMac).setScanTimeOut(timeout)
                .build();
        // The rule is installed before the permission check, so it stays set on the manager even
        // when startScan returns for lack of permission.
        BleManager.getInstance().initScanRule(scanRuleConfig);

        // On API 31 and later a missing BLUETOOTH_SCAN grant is reported as code -99 before any
        // scan call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(BaseApp.getContext(), Manifest.permission.BLUETOOTH_SCAN)
                != PackageManager.PERMISSION_GRANTED) {
            listener.onError(-99, "not  BLUETOOTH_CONNECT Permission");
            return;
        }
        BleManager.getInstance().scan(new BleScanCallback() {

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanStarted(boolean success, int failCode) {
                // A failed start maps code -318 to the Bluetooth-enable error and -317 to the
                // not-initialised error; any other code is passed on with its number in the
                // message.
                if (!success) {
                    if (failCode == -318) {
                        listener.onError(BleErrorConst.EXC_BLE_CHECK_BLE_ENABLE_FAIL.errorCode, BleErrorConst.EXC_BLE_CHECK_BLE_ENABLE_FAIL.getMessage());
                    } else if (failCode == -317) {
                        listener.onError(BleErrorConst.EXC_NOT_INIT.errorCode, BleErrorConst.EXC_NOT_INIT.getMessage());
                    } else {
                        listener.onError(failCode, "ble state error " + failCode);
                    }
                }
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // Each sighting goes to onScanData straight away, with the platform device and
                // scan record attached so the peripheral carries more than name, MAC and RSSI.
                Ilog.d(TAG, "onScanning serviceData: " + bleDevice.toString());
                ILBlePeripheral iLPeripheral = new ILBlePeripheral(bleDevice.getName(), bleDevice.getMac(), bleDevice.getRssi());
                iLPeripheral.setDevice(bleDevice.getDevice());
                iLPeripheral.setScanRecord(bleDevice.getScanRecord());
                listener.onScanData(iLPeripheral);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                Ilog.d(TAG, "onScanFinished scanResultList: " + scanResultList.size());
                // Builds the same kind of peripheral for each device in the final list and hands
                // the whole list to onFinish; an empty list still calls onFinish.
                List<ILBlePeripheral> result = new ArrayList<>();
                for (BleDevice item : scanResultList) {
                    ILBlePeripheral iLPeripheral = new ILBlePeripheral(item.getName(), item.getMac(), item.getRssi());
                    iLPeripheral.setDevice(item.getDevice());
                    iLPeripheral.setScanRecord(item.getScanRecord());
                    result.add(iLPeripheral);
                }
                listener.onFinish(result);
            }
        });
    }

    @Override
    public boolean stopScan() {
        // On Android 12 and later, cancelling needs BLUETOOTH_SCAN. Without it nothing happens,
        // yet the method still returns true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || ContextCompat.checkSelfPermission(BaseApp.getContext(), Manifest.permission.BLUETOOTH_SCAN)
                == PackageManager.PERMISSION_GRANTED) {
            BleManager.getInstance().cancelScan();
        }
        return true;
    }

}
