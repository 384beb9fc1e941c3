/*
 * Exposes the runtime's current device to React Native. getConstants turns the current DeviceInfo
 * into a map. The methods look up a device's room name, send service requests through the cloud or
 * local link, or send a command to the local camera client on its IOCtrl channel. Each method
 * settles its Promise from the SDK callback, and most rejections carry an empty code with a common
 * error map. The lifecycle hooks only log.
 */
package com.veldevan.rn.core.iotkit.module;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILOEMUtils;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.manager.ILDeviceManager;
import com.veldevan.iot.manager.ILThingManagerHelper;
import com.veldevan.localdevkit.client.ILCommClient;
import com.veldevan.localdevkit.client.bean.ILClientMessage;
import com.veldevan.localdevkit.client.bean.ILResponse;
import com.veldevan.localdevkit.client.camea.ILLocalASyncCameraClient;
import com.veldevan.localdevkit.client.utils.ILLocalCameraUtils;
import com.veldevan.rn.core.ILBaseJavaModule;
import com.veldevan.rn.core.rnutils.RnCallbackMapUtil;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.fentaria.loglib.Ilog;
import com.fentaria.rn.RnRuntimeManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * 设备模块，提供当前设备信息及设备服务请求
 *
 */
public class ILDeviceModule extends ILBaseJavaModule implements LifecycleEventListener {

    public static final String MODULE_NAME = "IMIDevice";

    public ILDeviceModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public @Nullable Map<String, Object> getConstants() {
        // Returns null when no device is current, so JS sees no constants; otherwise it returns
        // the map from createDeviceInfoMap.
        DeviceInfo currentDeviceInfo = RnRuntimeManager.getInstance().getCurDeviceInfo();
        Ilog.d(getName(), "IMIRnRuntimeManager getConstants:+++++++++++++++++++++++++++++++ start " + currentDeviceInfo);
        if (currentDeviceInfo == null) {
            return null;
        }

        Ilog.d(getName(), "getConstants: currentDeviceInfo   " + currentDeviceInfo.toString());

        return createDeviceInfoMap(currentDeviceInfo);
    }

    /**
     * 将设备信息转换为RN使用的Map
     */
    public static HashMap<String, Object> createDeviceInfoMap(DeviceInfo deviceInfo) {
        // A null device yields an empty map.
        HashMap<String, Object> map = new HashMap<>();
        if (deviceInfo == null) {
            return map;
        }
        map.put("did", deviceInfo.getDeviceId());
        map.put("model", deviceInfo.getModel());
        map.put("nickName", deviceInfo.getNickName());
        map.put("isShareUser", deviceInfo.getShare());
        map.put("isOnline", deviceInfo.getOnline()); // 在线状态
        map.put("category", deviceInfo.getCategoryKey());
        map.put("isAL", deviceInfo.isAli());
        map.put("roomName", deviceInfo.getRoomName());
        map.put("isLocalDevice", deviceInfo.getIsLocalConnect());
        String deviceName = deviceInfo.getDeviceName();
        // Fallback name for devices without one whose id ends in "000000": the last six characters
        // are cut off, so "ABC123000000" becomes "ABC123". The id is dereferenced here, so an
        // empty name needs a non-null id.
        if (TextUtils.isEmpty(deviceName) && deviceInfo.getDeviceId().endsWith("000000")) {
            deviceName = deviceInfo.getDeviceId().substring(0, deviceInfo.getDeviceId().length() - 6);
        }
        map.put("deviceName", deviceName);
        map.put("checkFirmware", deviceInfo.getIsCheckFirmware()); // 此设备是否支持升级操作
        return map;
    }

    @ReactMethod
    public void getDeviceRoomNameAsync(String did, Promise promise) {
        // Rejects with -1 when no id is given or when the OEM setup has rooms turned off, before
        // any network call.
        if (TextUtils.isEmpty(did)) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-1, "deviceId can not be null !!"));
            return;
        }
        if (!ILOEMUtils.getOemUtils().isOpenRoom()) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-1, "app not open room!!"));
            return;
        }
        // Searches the list linearly for the matching mDeviceId. It resolves with a JSON string
        // holding only roomName, and rejects with "device not found" when no entry matches.
        ILDeviceManager.getInstance().queryDeviceList("roomForImi", new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onSuccess(List<DeviceInfo> devices) {
                for (DeviceInfo device : devices) {
                    if (TextUtils.equals(did, device.mDeviceId)) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("roomName", device.getRoomName());
                        promise.resolve(jsonObject.toString());
                        return;
                    }
                }
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-1, "device not found"));
            }

            @Override
            public void onFailed(ILException error) {
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(error.getCode(), error.getMessage()));
            }
        });
    }


    @Override
    public void initialize() {
        super.initialize();
        Log.d("ReactNative", getName() + " initialize:+++++++++++++++++++++++++++++++ ");
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        Log.d("ReactNative", getName() + " onCatalystInstanceDestroy:+++++++++++++++++++++++++++++++ ");
    }


    @Override
    public void onHostDestroy() {
        Log.d("ReactNative", getName() + "onHostDestroy:+++++++++++++++++++++++++++++++ ");
    }

    @Override
    public void onHostPause() {
        Log.d("ReactNative", getName() + " onHostPause:+++++++++++++++++++++++++++++++ ");
    }

    @Override
    public void onHostResume() {
        Log.d("ReactNative", getName() + " onHostResume:+++++++++++++++++++++++++++++++ ");
    }


    // 发送服务请求
    @ReactMethod
    public void sendDeviceServerRequest(String service, String json, Promise promise) {
        // Targets the current device rather than a did parameter. It uses mode 2 when that device
        // is locally connected and 1 otherwise, and resolves with the result's toString.
        DeviceInfo deviceInfo = RnRuntimeManager.getInstance().getCurDeviceInfo();
        if (deviceInfo == null) {
            Ilog.e(getName(), " sendDeviceServerRequest()#called. device info null ");
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-1, "device info null"));
            return;
        }
        ILThingManagerHelper.sendDeviceServerRequest(
                deviceInfo.getIsLocalConnect() ? 2 : 1,
                deviceInfo.getDeviceId(),
                service, json,
                new ILCallback<Object>() {
                    @Override
                    public void onFailed(ILException error) {
                        promise.reject("", RnCallbackMapUtil.getCommonErrorMap(error.getCode(), error.getMessage()));
                    }

                    @Override
                    public void onSuccess(Object object) {
                        Log.i(getName(), "sendDeviceServerRequest onSuccess: result " + object);
                        promise.resolve(object.toString());
                    }
                });
    }


    @ReactMethod
    public void sendDeviceServerRequestWithDid(String did, String service, String json, Promise promise) {
        // The JSON string is parsed before the call and the invocation goes to the thing manager
        // from ILIotKit, with no local or cloud choice made here.
        JSONObject jsonObject = JSON.parseObject(json);

        ILIotKit.getThingManager().invokeService(did, service, jsonObject, new ILCallback<Object>() {
            @Override
            public void onFailed(ILException error) {
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(error.getCode(), error.getMessage()));
            }

            @Override
            public void onSuccess(Object object) {
                promise.resolve(object.toString());
            }
        });
    }

    @ReactMethod
    public void sendLocalDeviceCommand(String did, int commandId, String reqMode, String params, Promise promise) {
        // The current device only gates the call; the target id comes from did and goes into the
        // payload's identifier field.
        DeviceInfo deviceInfo = RnRuntimeManager.getInstance().getCurDeviceInfo();
        if (deviceInfo == null) {
            Ilog.e(getName(), " sendDeviceServerRequest()#called. device info null ");
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-1, "device info null"));
            return;
        }

        JSONObject param = new JSONObject();
        param.put("identifier", did);
        param.put("params", params);
        param.put("reqMode", reqMode);

        // The packed command JSON is sent as UTF-8 bytes. A reply is decoded with the platform
        // default charset. A null reply rejects with -1, and onResult rejects with its errCode and
        // an empty message.
        ILClientMessage request = ILClientMessage.create(0, ILLocalCameraUtils.createPackCommandDataJson(commandId, param).toString().getBytes(StandardCharsets.UTF_8), new ILResponse() {
            @Override
            public void onResponse(int errCode, byte[] data) {
                if (data == null) {
                    promise.reject(new ILException(-1, "data is null."));
                    return;
                }
                String result = new String(data);
                Log.i("IMIDevice", "onResponse: " + result);
                promise.resolve(result);
            }


            @Override
            public void onResult(int errCode) {
                promise.reject(new ILException(errCode, ""));
            }
        });
        // Sent through the shared async camera client instance on its IOCtrl channel.
        ILLocalASyncCameraClient client = ILLocalASyncCameraClient.getInstance();
        client.sendCommandMessage(ILCommClient.Channel.IOCtrl, request);
    }


    /**
     * Source retention keeps this annotation out of the class file, but its two event-name
     * constants can still be referenced from Java code.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ILDeviceEventNames {
        String ON_INFO_CHANGE = "onInfoChange";
        String DEVICE_EVENT_CHANGE_LISTENER = "deviceEventChangeListener";
    }

    /**
     * Has an empty body and performs no action.
     */
    public void result() {

    }


}
