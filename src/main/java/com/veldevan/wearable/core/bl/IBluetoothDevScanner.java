/*
 * Defines a device scan contract: a caller starts a filtered, time-limited scan and gets each
 * found device, then the full result list or an error, through one listener.
 */
package com.veldevan.wearable.core.bl;

import com.veldevan.wearable.core.bl.bean.WDConnectDevInfo;

import java.util.List;

public interface IBluetoothDevScanner {

    /**
     * 开始扫描设备
     */
    void startScan(IBluetoothFilter filter, long maxScanTime, IBluetoothDevListener listener);

    /**
     * 手动结束扫描
     */
    boolean stopScan();

    void releaseScanner();

    interface IBluetoothDevListener {
        void onScanData(WDConnectDevInfo scanResult);

        /**
         * 停止或结束扫描
         */
        void onFinish(List<WDConnectDevInfo> scanResult);

        void onError(int resultCode, String resultStr);

    }
}
