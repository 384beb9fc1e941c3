/*
 * Pairs a start call taking the device with two outcome notifications, success with a DeviceInfo
 * and failure with an ILBindError, plus a stop call.
 */
package com.veldevan.link.protocol;

import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.model.DeviceInfo;

/**
 * One way of bringing a device onto the network and the account (BLE, access point, LAN, QR
 * code, sub-device...). The link manager sets the callback, starts it with the device, and stops
 * it when the user leaves.
 */
public interface IDevBindAction {

    void action(DeviceInfo deviceInfo);

    void notifyBindError(ILBindError error);

    void notifyBindSuccess(DeviceInfo deviceInfo);

    void setBindDeviceCallback(IDeviceLinkManager.IBindDeviceCallback bindDeviceCallback);

    void stop();
}
