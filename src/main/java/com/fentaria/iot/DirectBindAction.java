/*
 * Completes a bind at once: action reports success for the given device and then clears the
 * callback. Each notify method delivers at most one result per callback, because it nulls the
 * callback after use. Later success or error calls are dropped until setBindDeviceCallback is
 * called again.
 */
package com.fentaria.iot;

import android.util.Log;

import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.link.protocol.IDevBindAction;

/**
 * 直接绑定生效
 */
public class DirectBindAction implements IDevBindAction {

    public static final String TAG = "t";
    public IDeviceLinkManager.IBindDeviceCallback callback;


    @Override
    public void action(DeviceInfo deviceInfo) {
        // Success must go out before stop, since stop clears the callback and the result would be
        // lost.
        notifyBindSuccess(deviceInfo);
        stop();
    }

    @Override
    public void notifyBindError(ILBindError error) {
        if (callback != null) {
            callback.onBindError(error);
            callback = null;
        }
    }

    @Override
    public void notifyBindSuccess(DeviceInfo deviceInfo) {
        Log.i(TAG, "notifyBindSuccess: " + deviceInfo.toString() + " mBindDeviceCallback " + callback);
        if (callback != null) {
            callback.onBindSuccess(deviceInfo);
            callback = null;
        }
    }

    @Override
    public void setBindDeviceCallback(IDeviceLinkManager.IBindDeviceCallback bindDeviceCallback) {
        this.callback = bindDeviceCallback;
    }

    @Override
    public void stop() {
        callback = null;
    }

}
