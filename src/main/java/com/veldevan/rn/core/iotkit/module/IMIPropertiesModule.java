/*
 * Lets JavaScript write and read device properties stored in the cloud through the host API from
 * ImiSDKManager. Each method passes its arguments on and resolves the promise with the response
 * text. On failure it rejects with an empty code and an error map from RnCallbackMapUtil.
 */
package com.veldevan.rn.core.iotkit.module;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sdk.ImiSDKManager;
import com.veldevan.rn.core.rnutils.RnCallbackMapUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.Nonnull;

/**
 * 属性模块
 */
@SuppressWarnings("unused")
public class IMIPropertiesModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "IMIProperties";

    public IMIPropertiesModule(@Nonnull ReactApplicationContext context) {
        super(context);


    }

    /**
     * 设置设备属性方法
     */
    @ReactMethod
    public void setPropertyCloud(String key, String value, final Promise promise) {
        // value must be JSON object text; it is parsed before it is sent under the given key.
        JSONObject propertyJson = JSON.parseObject(value);
        ImiSDKManager.getInstance().getHostApi().updateProperty(key, propertyJson, new ImiCallback<String>() {
            @Override
            public void onSuccess(String response) {
                promise.resolve(response);
            }

            @Override
            public void onFailed(int code, String msg) {
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(code, msg));
            }
        });
    }

    /**
     * 查询设备属性方法
     */
    @ReactMethod
    public void getPropertyCloud(String value, String field, final Promise promise) {
        // The host API receives field first and value second, the reverse of this method's
        // parameter order.
        ImiSDKManager.getInstance().getHostApi().getProperty(field, value, new ImiCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // An empty or null response counts as a missing property and rejects with code -1
                // and a message naming the field.
                if (TextUtils.isEmpty(response)) {
                    promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-1, "prop not found -> " + field));
                } else {
                    // The raw response is wrapped in an object, so a response of 42 reaches
                    // JavaScript as {"value":"42"}.
                    JSONObject valueJson = new JSONObject();
                    valueJson.put("value", response);
                    promise.resolve(valueJson.toString());
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(code, msg));

            }
        });

    }

    @ReactMethod
    public void updateAllPropertyCloud(String value, final Promise promise) {

        // Fetches every property for the given value and passes the raw response text through
        // unchanged.
        ImiSDKManager.getInstance().getHostApi().getProperties(value, new ImiCallback<String>() {
            @Override
            public void onSuccess(String response) {
                promise.resolve(response);
            }

            @Override
            public void onFailed(int code, String msg) {
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(code, msg));

            }
        });

    }

    /**
     * Holds the property change event name; SOURCE retention keeps only the constant in use.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PropertiesEvents {
        //属性
        String EVENT_ON_PROPERTIES_COMMAND = "onPropertiesChange";

    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
