/*
 * Converts between the fastble library's BleDevice and the app's WDConnectDevInfo in both
 * directions.
 */
package com.veldevan.wearable.core.bl.impl.telvelia.bean;

import com.veldevan.wearable.core.bl.bean.ITransformBean;
import com.veldevan.wearable.core.bl.bean.WDConnectDevInfo;
import com.clj.fastble.data.BleDevice;

public class IMIBleDeviceTransform implements ITransformBean<BleDevice> {

    /**
     * Copies the name, MAC address, signal strength and underlying Android device; the scan record
     * and timestamp that from reads are not set here.
     */
    @Override
    public WDConnectDevInfo to(BleDevice bleDevice) {
        WDConnectDevInfo wdConnectDevInfo = new WDConnectDevInfo(bleDevice.getName(),bleDevice.getMac(), bleDevice.getRssi());
        wdConnectDevInfo.setDevice(bleDevice.getDevice());
        return wdConnectDevInfo;
    }

    @Override
    public BleDevice from(WDConnectDevInfo info) {
        return new BleDevice(info.getDevice(),info.getRssi(),info.getScanRecord(),info.getTimestampNanos());
    }
}
