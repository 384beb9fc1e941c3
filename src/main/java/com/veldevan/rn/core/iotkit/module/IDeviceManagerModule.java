/*
 * Lets JavaScript remove, rename and update devices and query their firmware through the shared
 * device manager from IndependentHelper. Each bridge method builds the arguments the manager
 * expects and starts an asynchronous call. The callback then settles the JavaScript promise.
 * Success resolves with the manager's result, and failure rejects with the numeric code as a
 * string error code and the message as the error text. No state is kept between calls, so the
 * methods can be called in any order.
 */
package com.veldevan.rn.core.iotkit.module;

import com.alibaba.fastjson.JSON;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.bean.UpdateInfo;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.independent.iot.ICommDeviceManager;
import com.veldevan.independent.utils.IndependentHelper;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;

/**
 * 设备管理器模块
 */
public class IDeviceManagerModule extends ReactContextBaseJavaModule {

    /**
     * JavaScript finds the module under this name, which getName returns.
     */
    public static final String MODULE_NAME = "IMIDeviceManager";

    public IDeviceManagerModule(@Nonnull ReactApplicationContext context) {
        super(context);


    }

    @ReactMethod
    public void removeDevice(String deviceId, Promise promise) {
        // The manager receives a DeviceInfo that holds only the id and a fixed model value; every
        // other field keeps its default.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(deviceId);
        deviceInfo.setModel("test_model");

        IndependentHelper.getCommDeviceManager().removeDevice(deviceInfo, new ImiCallback<String>() {
            @Override
            public void onSuccess(String s) {
                promise.resolve(s);
            }

            @Override
            public void onFailed(int code, String msg) {
                // The numeric code becomes the promise's error code as text, so code 404 rejects
                // with "404".
                promise.reject(String.valueOf(code), msg);
            }
        });
    }

    @ReactMethod
    public void renameDevice(String deviceId, String deviceName, Promise promise) {
        IndependentHelper.getCommDeviceManager().renameDevice(deviceId, deviceName, new ImiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                promise.resolve(result);
            }

            @Override
            public void onFailed(int code, String msg) {
                promise.reject(String.valueOf(code), msg);
            }
        });
    }

    @ReactMethod
    public void updateFirmware(String deviceId, Promise promise) {
        // Only the device id is set here, and unlike removeDevice no model is filled in.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(deviceId);
        IndependentHelper.getCommDeviceManager().updateFirmware(deviceInfo, new ImiCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // A firmware update reports only completion, so JavaScript receives null on
                // success.
                promise.resolve(null);
            }

            @Override
            public void onFailed(int code, String msg) {
                promise.reject(String.valueOf(code), msg);
            }
        });
    }

    @ReactMethod
    public void queryFirmwareInfo(String deviceId, Promise promise) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(deviceId);
        // Firmware queries report through CheckFirmwareListener rather than ImiCallback, and
        // success arrives as an UpdateInfo object.
        IndependentHelper.getCommDeviceManager().queryFirmwareInfo(deviceInfo, new ICommDeviceManager.CheckFirmwareListener() {
            @Override
            public void onInfoSuccess(UpdateInfo updateInfo) {
                // The UpdateInfo is serialized to a JSON string with fastjson, so JavaScript gets
                // text that it must parse itself.
                promise.resolve(JSON.toJSONString(updateInfo));
            }

            @Override
            public void onFailed(int code, String msg) {
                promise.reject(String.valueOf(code), msg);
            }
        });
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
