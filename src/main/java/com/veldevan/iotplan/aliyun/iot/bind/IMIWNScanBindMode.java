/*
 * Reports the given device as bound at once, with no network step. action passes the same
 * DeviceInfo straight to the callback and then clears the callback, so each action reports success
 * at most once and later calls report nothing until a new callback is set.
 */
package com.veldevan.iotplan.aliyun.iot.bind;

import android.util.Log;

import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.independent.iot.ICommLinkManger;
import com.veldevan.independent.iot.bind.IDevBindAction;

/**
 * 直接通知绑定成功
 */
public class IMIWNScanBindMode implements IDevBindAction {
    private static final String TAG = "IMIWNScanBindMode";

    private ICommLinkManger.IBindDeviceCallback mBindDeviceCallback;


    @Override
    public void setBindDeviceCallback(ICommLinkManger.IBindDeviceCallback bindDeviceCallback) {
        mBindDeviceCallback = bindDeviceCallback;
    }

    @Override
    public void action(DeviceInfo userDevice) {
        //通知绑定成功
        notifyBindSuccess(userDevice);
        stop();
    }

    @Override
    public void stop() {
        mBindDeviceCallback = null;
    }


    /**
     * Logs even when no callback is set. deviceInfo must be non-null because toString is called on
     * it.
     */
    private void notifyBindSuccess(DeviceInfo deviceInfo) {
        Log.i(TAG, "notifyBindSuccess: " + deviceInfo.toString() + " mBindDeviceCallback " + mBindDeviceCallback);
        if (mBindDeviceCallback != null) {
            mBindDeviceCallback.onBindSuccess(deviceInfo);
            mBindDeviceCallback = null;
        }
    }

    private void notifyBindError(ICommLinkManger.BindError bindError) {
        if (mBindDeviceCallback != null) {
            mBindDeviceCallback.onBindError(bindError);
            mBindDeviceCallback = null;
        }
    }


}
