/*
 * Gives JavaScript the current device's details as module constants and forwards device server
 * requests to the host API. getConstants reads the current DeviceInfo from IMIRnRuntime and
 * flattens it through createDeviceInfoMap into a map with fixed keys. The two request methods
 * parse a JSON parameter string and send it to the host API under a device id. They resolve the
 * promise with the result's text, or reject with an empty code and a common error map. The
 * lifecycle overrides only write debug logs.
 */
package com.veldevan.rn.core.iotkit.module;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.base.ImiBaseDevice;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sdk.ImiSDKManager;
import com.veldevan.rn.core.IMIBaseJavaModule;
import com.veldevan.rn.core.IMIRnRuntime;
import com.veldevan.rn.core.rnutils.RnCallbackMapUtil;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.fentaria.loglib.Ilog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * 设备交互模块
 */
@SuppressWarnings("unused")
public class IMIDeviceModule extends IMIBaseJavaModule implements LifecycleEventListener {

    /**
     * JavaScript finds the module under this name, which getName returns.
     */
    public static final String MODULE_NAME = "IMIDevice";

    public IMIDeviceModule(@Nonnull ReactApplicationContext context) {
        super(context);

    }

    @Override
    public void initialize() {
        // The base class setup runs first, and this override adds only a debug log.
        super.initialize();


        Log.d("ReactNative", getName() + " initialize:+++++++++++++++++++++++++++++++ ");

    }

    @Override
    public void onCatalystInstanceDestroy() {
        // The base class teardown runs before the log line.
        super.onCatalystInstanceDestroy();
        Log.d("ReactNative", getName() + " onCatalystInstanceDestroy:+++++++++++++++++++++++++++++++ ");

    }


    /**
     * The host lifecycle callbacks only log, and they change no state.
     */
    @Override
    public void onHostResume() {
        Log.d("ReactNative", getName() + " onHostResume:+++++++++++++++++++++++++++++++ ");
    }

    @Override
    public void onHostPause() {

        Log.d("ReactNative", getName() + " onHostPause:+++++++++++++++++++++++++++++++ ");

    }

    @Override
    public void onHostDestroy() {

        Log.d("ReactNative", getName() + "onHostDestroy:+++++++++++++++++++++++++++++++ ");

    }

    public void result() {
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // When no current device is set, this method returns null, so JavaScript receives no
        // device constants from this module.
        DeviceInfo currentDeviceInfo = IMIRnRuntime.getInstance().getCurDeviceInfo();
        Ilog.d(getName(), "getConstants:+++++++++++++++++++++++++++++++ start " + currentDeviceInfo);
        if (currentDeviceInfo == null) return null;

        Ilog.d(getName(), "getConstants: currentDeviceInfo   " + currentDeviceInfo.toString());

        return createDeviceInfoMap(currentDeviceInfo);
    }

    /**
     * Copies seven DeviceInfo fields under the keys JavaScript reads: did, model, nickName,
     * isShareUser, isOnline, category and isAL. A null device gives an empty map, not null, so
     * callers can always use the result.
     */
    public static HashMap<String, Object> createDeviceInfoMap(DeviceInfo deviceInfo) {
        HashMap<String, Object> data = new HashMap<>();
        if (deviceInfo == null) return data;

        data.put("did", deviceInfo.getDeviceId());
        data.put("model", deviceInfo.getModel());
        data.put("nickName", deviceInfo.getNickName());
        data.put("isShareUser", deviceInfo.getShare());
        data.put("isOnline", deviceInfo.getOnline());
        data.put("category", deviceInfo.getCategoryKey());
        data.put("isAL", deviceInfo.isAli());
        return data;

    }

    @ReactMethod
    public void sendDeviceServerRequestWithDid(String did, String server, String serverMap, final Promise promise) {
        // serverMap must be JSON object text; it is parsed into a fastjson JSONObject before the
        // host API receives it.
        JSONObject serverPara = JSON.parseObject(serverMap);
        ImiSDKManager.getInstance().getHostApi().sendDeviceServerRequest(did, server, serverPara, new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                // JavaScript receives the result's toString text, not a structured object.
                promise.resolve(object.toString());
            }

            @Override
            public void onFailed(int code, String msg) {
                // The error code slot is left empty; the real code and message travel inside the
                // map built by RnCallbackMapUtil.
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(code, msg));
            }
        });
    }

    @ReactMethod
    public void sendDeviceServerRequest(String server, String serverMap, final Promise promise) {
        JSONObject serverPara = JSON.parseObject(serverMap);

        // This works the same as sendDeviceServerRequestWithDid, except that the device id comes
        // from ImiBaseDevice.getRecentDeviceID() instead of the caller.
        ImiSDKManager.getInstance().getHostApi().sendDeviceServerRequest(ImiBaseDevice.getRecentDeviceID(), server, serverPara, new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                promise.resolve(object.toString());
            }

            @Override
            public void onFailed(int code, String msg) {
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(code, msg));
            }
        });
    }


    /**
     * Groups event name strings. SOURCE retention drops the annotation at compile time, so only
     * the string constants are used.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceEvents {

        //事件变更
        String EVENT_ON_EVENT_CHANGE = "deviceEventChangeListener";
        //信息变更
        String EVENT_ON_INFO_CHANGE = "onInfoChange";

    }


    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
