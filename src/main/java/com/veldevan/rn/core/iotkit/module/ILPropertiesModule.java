/*
 * Exposes device property reads and writes to React Native and turns ILThingManagerHelper and
 * ILIotKit callbacks into Promise results. Both getters share handleRNPropertyCloud. It and
 * setPropertyCloud choose a transport from the device RnRuntimeManager currently holds, not from
 * the did passed in. updateAllPropertyCloud goes through the thing manager without choosing a
 * transport. Every failure rejects with the ILException code and message, wrapped by
 * RnCallbackMapUtil.
 */
package com.veldevan.rn.core.iotkit.module;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.manager.ILThingManagerHelper;
import com.veldevan.rn.core.rnutils.RnCallbackMapUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fentaria.loglib.Ilog;
import com.fentaria.rn.RnRuntimeManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.Nonnull;

/**
 * 设备属性自定义
 */
public class ILPropertiesModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "IMIProperties";

    public ILPropertiesModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /*
     * 获取单个属性值
     * */
    private void handleRNPropertyCloud(String deviceId, String propertyName, Promise promise) {
        // A missing current device is only logged, and the lookup still goes ahead with transport
        // 1.
        DeviceInfo deviceInfo = RnRuntimeManager.getInstance().getCurDeviceInfo();
        if (deviceInfo == null) {
            Ilog.e(getName(), " sendDeviceServerRequest()#called. device info null ");
        }
        // 2: local connection, 1: cloud
        int transport = (deviceInfo != null && deviceInfo.getIsLocalConnect()) ? 2 : 1;
        // The transport comes from the current device, so a deviceId for a different device is
        // still read over the current device's connection type.
        ILThingManagerHelper.getProperty(transport, deviceId, propertyName, new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Null or empty data counts as an absent property and is rejected with code -1 and
                // the property name in the message.
                if (TextUtils.isEmpty(data)) {
                    promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-1, "prop not found -> " + propertyName));
                    return;
                }
                // The raw value is wrapped as a string field, so data 25 resolves as
                // {"value":"25"} and JS must parse both the JSON and the value.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("value", data);
                Log.d(getName(), "handleRNPropertyCloud result:" + jsonObject);
                promise.resolve(jsonObject.toString());
            }

            @Override
            public void onFailed(ILException e) {
                Log.e(getName(), "handleRNPropertyCloud failed:" + e);
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(e.getCode(), e.getMessage()));
            }
        });
    }

    @ReactMethod
    public void getAssignedPropertyCloud(String did, String key, Promise promise) {
        handleRNPropertyCloud(did, key, promise);
    }

    /**
     * Marked deprecated; behaves exactly like getAssignedPropertyCloud through the same helper.
     */
    @Deprecated
    @ReactMethod
    public void getPropertyCloud(String did, String key, Promise promise) {
        handleRNPropertyCloud(did, key, promise);
    }

    /**
     * 设置单个属性值
     */
    @ReactMethod
    public void setPropertyCloud(String did, String attr, Promise promise) {
        DeviceInfo deviceInfo = RnRuntimeManager.getInstance().getCurDeviceInfo();
        int transport = (deviceInfo != null && deviceInfo.getIsLocalConnect()) ? 2 : 1;
        // attr is forwarded as given, and the success data is resolved unchanged as a string.
        ILThingManagerHelper.updateProperty(transport, did, attr, new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Log.d(getName(), "setPropertyCloud result: " + data);
                promise.resolve(data);
            }

            @Override
            public void onFailed(ILException e) {
                Log.e(getName(), "setPropertyCloud failed: " + e);
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(e.getCode(), e.getMessage()));
            }
        });
    }

    @ReactMethod
    public void updateAllPropertyCloud(String did, Promise promise) {
        // Fetches every property for did and resolves the raw result string with no wrapping,
        // unlike the single-property getters.
        ILIotKit.getThingManager().getProperties(did, new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Log.d(getName(), "updateAllPropertyCloud result:" + data);
                promise.resolve(data);
            }

            @Override
            public void onFailed(ILException e) {
                Log.e(getName(), "updateAllPropertyCloud failed:" + e);
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(e.getCode(), e.getMessage()));
            }
        });
    }

    /**
     * 属性变化事件
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PropertiesChangeEvent {
        /**
         * 属性发生变化
         */
        String EVENT_PROPERTIES_CHANGE = "onPropertiesChange";
    }
}
