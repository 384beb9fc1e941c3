/*
 * Base class for add-device flows: a screen subclasses it and overrides only the events it needs,
 * from link-step states and errors through access-point choice and LAN discovery to the final
 * result.
 */
package com.veldevan.link.telvelia.callback;

import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.common.iot.protocol.listener.IApDeviceInfoCallback;
import com.veldevan.common.model.DeviceInfo;

import java.util.List;

/**
 * What a screen hears while a device is added: bind states and errors from the link step, the
 * access points to choose from, a device found on the LAN, and the final add to the account.
 * Every method does nothing unless overridden.
 */
public abstract class ILBindCallback {

    public void onBindState(int state) {
    }

    public void onBindError(ILBindError error) {
    }

    /**
     * The user's choice is handed back through callback to continue the flow.
     */
    public void onBindApSelect(List<ApDeviceInfo> list, IApDeviceInfoCallback callback) {
    }

    public void onConnectLocalDevice(DeviceInfo deviceInfo) {
    }

    /**
     * Reports a device bound on its own, identified only by its id; onAddDeviceSuccess also
     * carries the DeviceInfo.
     */
    public void onBindStandAloneSuccess(String deviceId) {
    }

    public void onAddDeviceSuccess(String deviceId, DeviceInfo deviceInfo) {
    }

    public void onAddDeviceFailed(ILBindError error, DeviceInfo deviceInfo) {
    }
}
