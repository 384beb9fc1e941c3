/*
 * Forwards calls from JavaScript to the SDK host API by method name, registered with React Native
 * as DeviceHostApi. The bridge-facing callMethod accepts params as a JS object or array, converts
 * them to org.json form and hands them to the matching overload. Both overloads report back
 * through a single JS callback.
 */
package com.veldevan.rn;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sdk.ImiSDKManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableType;

import org.json.JSONArray;
import org.json.JSONObject;

public class NativeDeviceAppHostApiModule extends ReactContextBaseJavaModule {
    public final String RPC_NAME = "DeviceHostApi";

    public NativeDeviceAppHostApiModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return RPC_NAME;
    }

    @ReactMethod
    public void callMethod(String method, Dynamic params, final Callback callback) {
        // Only a map becomes a JSONObject; every other type, including null or a number, is read
        // with asArray().
        if (params.getType() == ReadableType.Map) {
            callMethod(method, new JSONObject(params.asMap().toHashMap()), callback);
        } else {
            callMethod(method, new JSONArray(params.asArray().toArrayList()), callback);
        }
    }

    public void callMethod(String method, JSONArray array, final Callback callback) {
        ImiSDKManager.getInstance().getHostApi().callMethod(method, array, new ImiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                String value = result.toString();
                callback.invoke(value);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                callback.invoke(errorCode, errorMsg);
            }
        });
    }

    public void callMethod(String method, JSONObject array, final Callback callback) {
        ImiSDKManager.getInstance().getHostApi().callMethod(method, array, new ImiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                String value = result.toString();
                callback.invoke(value);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                callback.invoke(errorCode, errorMsg);
            }
        });
    }
}
