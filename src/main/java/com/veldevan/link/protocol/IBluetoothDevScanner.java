/*
 * Contract for a timed BLE scan: a filter picks the peripherals, and the listener hears them one
 * by one, then the full list or an error code with text.
 */
package com.veldevan.link.protocol;

import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.wearable.core.bl.IBluetoothFilter;

import java.util.List;

/**
 * Scans for BLE peripherals for at most maxScanTime ms, reporting each one found and the whole
 * list at the end.
 */
public interface IBluetoothDevScanner {

    void startScan(IBluetoothFilter filter, long maxScanTime, IBluetoothDevListener listener);

    boolean stopScan();

    void releaseScanner();

    interface IBluetoothDevListener {
        void onScanData(ILBlePeripheral peripheral);

        void onFinish(List<ILBlePeripheral> peripherals);

        void onError(int resultCode, String resultStr);
    }
}
