/*
 * Exposes device adding, removal, renaming and firmware calls to React Native, and settles each
 * call's Promise from an SDK callback. Adding binds the runtime's current device through the bind
 * center. It then polls every 2 s until the device reports online. Once online, it sends bind
 * result 0 to that device id with a "CameraBinding" service call, which is retried on failure. If
 * polling gives up, result 2 is sent and the device is removed. Removal and renaming take a local
 * path when the thing manager reports a LAN connection, and the cloud path otherwise. The counters
 * onlineCount and mSendToDevCount are instance fields shared by every call on this module.
 */
package com.veldevan.rn.core.iotkit.module;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.ArrayMap;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.iot.protocol.ICommDeviceManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.constant.ILDeviceBindHomeConfig;
import com.veldevan.iot.link.local.ILLocalDevicePool;
import com.veldevan.iot.manager.ILBindCenter;
import com.veldevan.iot.manager.ILDeviceManager;
import com.veldevan.iot.manager.ILThingManager;
import com.veldevan.iot.manager.ILThingManagerHelper;
import com.veldevan.link.telvelia.callback.ILBindCallback;
import com.veldevan.rn.core.rnutils.RnCallbackMapUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fentaria.loglib.Ilog;
import com.fentaria.rn.RnRuntimeManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * 设备管理模块，包括添加删除、设备升级等
 *
 */
public class ILDeviceManagerModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "IMIDeviceManager";

    /**
     * Bound to the main looper, so the polling runnables posted with postDelayed run on the UI
     * thread; handleMessage only defers to the default handling.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Retry counter for sendResultToDev. It is reset to 0 when the call gives up on a negative
     * code or after three retries. It is not reset on success or on code 5094.
     */
    private int mSendToDevCount;

    public ILDeviceManagerModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Poll counter for checkDeviceIsOnLine. It is reset to 0 on each successful bind in
     * addDeviceWithWindow, and a bind is failed once it reaches 20.
     */
    private int onlineCount;

    /**
     * 检查设备是否在线
     *
     * @param deviceId
     * @param info
     * @param callback
     */
    private void checkDeviceIsOnLine(String deviceId, DeviceInfo info, ILCallback<Object> callback) {
        // Both outcomes continue the same way and the returned list is ignored; deviceOnline reads
        // the status through getDev once the query has completed, even if it failed.
        ILDeviceManager.getInstance().queryDeviceList("", new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onSuccess(List<DeviceInfo> deviceInfos) {
                deviceOnline(deviceId, info, callback);
            }

            @Override
            public void onFailed(ILException error) {
                deviceOnline(deviceId, info, callback);
            }
        });
    }

    /**
     * 查询设备在线状态
     *
     * @param deviceId
     * @param info
     * @param callback
     */
    private void deviceOnline(String deviceId, DeviceInfo info, ILCallback<Object> callback) {
        DeviceInfo queryDeviceInfo = ILDeviceManager.getInstance().getDev(deviceId);
        // The limit is checked before the online flag. Example: the first check runs with count 0,
        // then each 2000 ms retry raises it by one. The check that sees 20 fails even if the
        // device has just come online, so the wait is about 40 s.
        if (onlineCount >= 20) {
            // 轮询超时 删除设备
            doAddDeviceFail(info);
            callback.onFailed(new ILException(0, "device is not online"));
            return;
        }
        // The device's own id is passed on as the parent id, so the bind result is sent to that
        // device.
        if (queryDeviceInfo != null && queryDeviceInfo.isOnline) {
            // 设备上线
            sendMsgBindSuccess(deviceId, info, callback);
        } else {
            // The counter is raised inside the delayed runnable, so it changes on the main thread
            // just before the next query.
            mHandler.postDelayed(() -> {
                onlineCount++;
                checkDeviceIsOnLine(deviceId, info, callback);
            }, 2000);
        }
    }

    /**
     * 添加设备失败
     *
     * @param info
     */
    private void doAddDeviceFail(DeviceInfo info) {
        // Result 2 is sent and the removal is started without waiting, and neither outcome changes
        // what the caller sees; the removal result is only logged.
        sendMsgBindFailed(info.getDeviceId(), info);

        ILDeviceManager.getInstance().removeDevice(info, new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Ilog.i(MODULE_NAME, "  doAddDeviceFail  removeDevice success " + data);
            }

            @Override
            public void onFailed(ILException error) {
                Ilog.e(MODULE_NAME, "  doAddDeviceFail  onFailed error " + error.toString());
            }
        });
    }

    @ReactMethod
    public void addDeviceWithWindow(String productKey, String deviceName, Promise promise) {
        // 获取当前设备信息
        DeviceInfo currentDeviceInfo = RnRuntimeManager.getInstance().getCurDeviceInfo();
        // Rejects with code "0" when the runtime has no current device. Otherwise it sets the
        // name, model and WN_QR link type on that object before binding.
        if (currentDeviceInfo == null) {
            promise.reject("0", "current device is null");
            return;
        }

        currentDeviceInfo.setDeviceName(deviceName);
        currentDeviceInfo.setModel(productKey);
        // 手动设置下链接方式？
        currentDeviceInfo.setLinkType(ILLinkType.WN_QR.info());

        // The Promise resolves with the bound DeviceInfo as JSON only after the device is online
        // and bind result 0 was delivered. The local "action_device_list_success" broadcast is
        // sent after resolving. A bind failure rejects with the SDK error code as a string.
        ILBindCenter.getDefault().addDeviceWithWindow(currentDeviceInfo, ILDeviceBindHomeConfig.ILDeviceBindHomeConfigDefault, new ILBindCallback() {
            @Override
            public void onAddDeviceSuccess(String deviceId, DeviceInfo deviceInfo) {
                deviceInfo.setDeviceId(deviceId);
                onlineCount = 0;
                checkDeviceIsOnLine(deviceId, deviceInfo, new ILCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        promise.resolve(JSON.toJSONString(deviceInfo));
                        LocalBroadcastManager.getInstance(BaseApp.getApplication()).sendBroadcast(new Intent("action_device_list_success"));
                    }

                    @Override
                    public void onFailed(ILException error) {
                        promise.reject(String.valueOf(error.getCode()), error.getMessage());
                    }
                });
            }

            @Override
            public void onAddDeviceFailed(ILBindError errorInfo, DeviceInfo deviceInfo) {
                promise.reject(String.valueOf(errorInfo.code), errorInfo.errMsg);
            }
        });
    }

    @ReactMethod
    public void removeDevice(String did, String model, Promise promise) {
        // Routes by the thing manager's LAN check; renameDevice uses the same split.
        if (ILThingManager.getInstance().isLocalConnect(did)) { // 如果是局域网设备
            removeDeviceLocal(did, promise);
        } else {
            removeDeviceCloud(did, model, promise);
        }
    }

    private void removeDeviceCloud(String did, String model, Promise promise) {
        // The cloud call needs only the id and model, so a fresh DeviceInfo carries just those two
        // fields.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(did);
        deviceInfo.setModel(model);
        ILDeviceManager.getInstance().removeDevice(deviceInfo, new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
                promise.resolve(data);
            }

            @Override
            public void onFailed(ILException error) {
                promise.reject(String.valueOf(error.getCode()), error.getMessage());
            }
        });
    }

    private void removeDeviceLocal(String did, Promise promise) {
        // The pool entry is dropped before the request is sent, so it stays removed even if
        // "DeleteDevice" fails. The request uses mode 2, the value ILDeviceModule passes for
        // locally connected devices. Its params are the string form of an empty ArrayMap.
        ILLocalDevicePool.getInstance().removeLocalDevice(did);
        ILThingManagerHelper.sendDeviceServerRequest(2, did, "DeleteDevice", new ArrayMap() + "",
                new ILCallback<Object>() {
                    @Override
                    public void onFailed(ILException error) {
                        // Local failures reject with an empty code and a common error map in place
                        // of the message, unlike the cloud path.
                        promise.reject("", RnCallbackMapUtil.getCommonErrorMap(error.getCode(), error.getMessage()));
                    }

                    @Override
                    public void onSuccess(Object object) {
                        Log.i(getName(), "removeDeviceLocal onSuccess: result " + object);
                        promise.resolve(object.toString());
                    }
                });
    }

    @ReactMethod
    public void renameDevice(String did, String nickName, Promise promise) {
        if (ILThingManager.getInstance().isLocalConnect(did)) { // 如果是局域网设备
            renameDeviceLocal(did, nickName, promise);
        } else {
            renameDeviceCloud(did, nickName, promise);
        }
    }

    private void renameDeviceCloud(String did, String nickName, Promise promise) {
        ILDeviceManager.getInstance().renameDevice(did, nickName, new ILCallback<String>() {
            @Override
            public void onSuccess(String message) {
                promise.resolve(message);
            }

            @Override
            public void onFailed(ILException error) {
                promise.reject(String.valueOf(error.getCode()), error.getMessage());
            }
        });
    }

    private void renameDeviceLocal(String did, String nickName, Promise promise) {
        // Local renaming only updates the stored pool entry and sends nothing to the device. It
        // rejects with code "0" when the id is not in the pool.
        DeviceInfo deviceInfo = ILLocalDevicePool.getInstance().getLocalDevice(did);
        if (deviceInfo == null) {
            promise.reject("0","local device not exist");
            return;
        }
        deviceInfo.setNickName(nickName);
        ILLocalDevicePool.getInstance().updateDeviceToLocal(deviceInfo);
        promise.resolve("rename device success");
    }

    /**
     * 查询固件信息
     *
     * @param did
     */
    @ReactMethod
    public void queryFirmwareInfo(String did, Promise promise) {
        // The firmware query needs only the device id. On success the Promise gets the UpdateInfo
        // serialized by fastjson, and the listener's numeric code is turned into a string on
        // failure.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(did);
        ILIotKit.getDeviceManager().queryFirmwareInfo(deviceInfo, new ICommDeviceManager.CheckFirmwareListener() {

            @Override
            public void onInfoSuccess(UpdateInfo updateInfo) {
                promise.resolve(JSON.toJSONString(updateInfo));
            }

            @Override
            public void onFailed(int code, String message) {
                promise.reject(String.valueOf(code), message);
            }
        });
    }

    /**
     * 升级固件
     *
     * @param did
     */
    @ReactMethod
    public void updateFirmware(String did, Promise promise) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId(did);
        // Resolves with null on success, since the callback carries no data.
        ILIotKit.getDeviceManager().updateFirmware(deviceInfo, new ILCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                promise.resolve(null);
            }

            @Override
            public void onFailed(ILException error) {
                promise.reject(String.valueOf(error.getCode()), error.getMessage());
            }
        });
    }

    /**
     * 通知设备 绑定结果
     *
     * @param result         0 绑定成功，2绑定失败
     * @param parentDeviceId 父设备
     * @param deviceInfo     子设备
     * @param callback       回调接口
     */
    private void sendResultToDev(int result, String parentDeviceId, DeviceInfo deviceInfo, ILCallback<Object> callback) {
        // The payload is cmd 1, product_key taken from the model, device_name, and result, which
        // is 0 for success or 2 for failure.
        Map<String, Object> data = new HashMap<>();
        data.put("cmd", 1);
        data.put("product_key", deviceInfo.getModel());
        data.put("device_name", deviceInfo.getDeviceName());
        data.put("result", result);
        Ilog.d(MODULE_NAME, "sendResultToDev parentDevID " + parentDeviceId + " param " + data);

        // 父设备
        ILThingManager.getInstance().invokeService(parentDeviceId, "CameraBinding", data, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                Ilog.i(MODULE_NAME, " sendResultToDev  onSuccess data " + data);
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(ILException errorInfo) {
                Ilog.i(MODULE_NAME, " sendResultToDev  onFailed errorInfo " + errorInfo.getDisplayMsg());
                // Code 5094 fails at once and leaves the counter unchanged. Negative codes fail
                // and reset it.
                if (errorInfo.getCode() == 5094) {
                    callback.onFailed(errorInfo);
                    return;
                }
                if (errorInfo.getCode() < 0) {
                    callback.onFailed(errorInfo);
                    mSendToDevCount = 0;
                    return;
                }
                // Positive codes are retried while the counter is below 3. Example: starting at 0,
                // failures raise it to 1, 2 and 3, so the fourth failure fails the callback and
                // resets it to 0. That makes at most four attempts 2 s apart.
                if (mSendToDevCount >= 3) {
                    callback.onFailed(errorInfo);
                    mSendToDevCount = 0;
                    return;
                }
                // Re-issues the whole call after 2000 ms with the same arguments and callback, so
                // the caller's callback fires once, on the final outcome.
                ThreadPool.MainThreadHandler.getInstance().post(() -> {
                    mSendToDevCount++;
                    sendResultToDev(result, parentDeviceId, deviceInfo, callback);
                }, 2000);
            }
        });
    }

    /**
     * 添加设备 成功
     */
    private void sendMsgBindSuccess(String deviceId, DeviceInfo deviceInfo, ILCallback<Object> callback) {
        // Sends result 0 and passes both outcomes to the caller's callback unchanged.
        sendResultToDev(0,
                deviceId,
                deviceInfo,
                new ILCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailed(ILException errorInfo) {
                        callback.onFailed(errorInfo);
                    }
                });
    }

    /**
     * 添加设备 失败
     */
    private void sendMsgBindFailed(String deviceId, DeviceInfo deviceInfo) {
        // Sends result 2, and its callbacks are empty, so the outcome is discarded after the
        // retries in sendResultToDev.
        sendResultToDev(2,
                deviceId,
                deviceInfo,
                new ILCallback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                    }

                    @Override
                    public void onFailed(ILException errorInfo) {
                    }
                });
    }
}
