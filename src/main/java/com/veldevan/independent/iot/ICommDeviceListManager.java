/*
 * Contract for querying and reading DeviceInfo lists and single devices. The query methods report
 * through listeners or callbacks, while the get methods return values directly.
 */
package com.veldevan.independent.iot;

import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.independent.iot.listener.IControlCallback;
import com.veldevan.independent.iot.listener.IDeviceListListener;

import java.util.List;

/**
 * The account's device list of the older comm layer: query it from the cloud, then read the
 * cached devices, gateways and sub-devices.
 */
public interface ICommDeviceListManager {

    void queryDeviceList(IDeviceListListener<List<DeviceInfo>> listener);

    /**
     * Sub-devices are asked for by the parent's deviceId.
     */
    void querySubDeviceList(String deviceId, IDeviceListListener<List<DeviceInfo>> listener);

    DeviceInfo getDev(String deviceId);

    List<DeviceInfo> getSubDevList(String deviceId);

    List<DeviceInfo> geOWDevList();

    /**
     * Filters by the given type string.
     */
    List<DeviceInfo> geOWGateWayDevList(String type);

    void queryDev(String deviceId, IControlCallback callback);

    /**
     * Unlike queryDev, no callback is given, so nothing reports the outcome to the caller.
     */
    void queryDevice(String deviceId);

    void updateDev(DeviceInfo dev);

    List<DeviceInfo> getDevList();
}
