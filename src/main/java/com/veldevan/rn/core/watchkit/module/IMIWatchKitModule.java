/*
 * Exposes a smart-watch SDK to JavaScript as the "WatchKit" module. Each bridge method fetches the
 * connection from the WDManager singleton using the application context, then forwards the call to
 * it. The module passes itself to the SDK as connect listener, data callback and dial callback, so
 * SDK events come back through its on* methods. Those methods emit JS events through
 * ReactNativeDataUtils, and some also post codes to a main-looper Handler that triggers reconnects
 * and shows toasts. The shared devInfo is set by connectDevice and read by the handler's toasts
 * and by sendClockDialData, so those paths rely on an earlier connectDevice call.
 */
package com.veldevan.rn.core.watchkit.module;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.rn.core.ReactNativeDataUtils;
import com.veldevan.wearable.core.bl.IWDConnection;
import com.veldevan.wearable.core.bl.WDManager;
import com.veldevan.wearable.core.bl.bean.UserInfo;
import com.veldevan.wearable.core.bl.bean.WDConnectDevInfo;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * @desc 智能手表sdk插件
 */
public class IMIWatchKitModule extends ReactContextBaseJavaModule implements IWDConnection.DialPanCallBack, IWDConnection.WDConnectListener, IWDConnection.WDDataCallBack {

    /**
     * Serves both as the JS module name returned by getName and as the Log tag.
     */
    public static final String MODULE_NAME = "WatchKit";

    /**
     * 0x03E9 is 1001, so the five message codes run from 1001 to 1005; the switch only needs them
     * to be distinct.
     */
    private static final int RE_CONNECT_MSG = 0x03E9;
    private static final int CONNECT_SUCCESS_MSG = RE_CONNECT_MSG + 1;
    private static final int DISCONNECT_MSG = RE_CONNECT_MSG + 2;
    private static final int CONNECT_FAILED_MSG = RE_CONNECT_MSG + 3;
    private static final int DATA_SYNC_MSG = RE_CONNECT_MSG + 4;

    /**
     * Application context taken in the constructor; every WDManager lookup, toast and
     * cache-directory lookup uses it.
     */
    private final Context mContext;
    /**
     * Replaced on every connectDevice call; the same object is later passed to isConnect and read
     * for toast text.
     */
    private WDConnectDevInfo devInfo;
    // 断开或连接失败时自动重连
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // The handler runs on the main looper, so toasts and reconnect calls run on the UI thread
        // whichever thread the SDK callbacks arrive on.
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Codes with no case, such as CONNECT_SUCCESS_MSG, are taken off the queue and do
            // nothing.
            switch (msg.what) {
                case RE_CONNECT_MSG:
                    WDManager.getInstance().getWDConnection(mContext).reConnect();
                    break;
                case DISCONNECT_MSG:
                    // Instead of calling reConnect directly, a new RE_CONNECT_MSG is posted, so
                    // the reconnect runs as its own main-loop message once this one returns.
                    mHandler.sendEmptyMessage(RE_CONNECT_MSG);
                    break;
                case CONNECT_FAILED_MSG:
                    // The device name comes from the devInfo built by the most recent
                    // connectDevice.
                    ToastUtil.showLongToast(mContext, "手表连接失败:" + devInfo.getDevName() + ",正在重连");
                    mHandler.sendEmptyMessage(RE_CONNECT_MSG);
                    break;
                case DATA_SYNC_MSG:
                    ToastUtil.showLongToast(mContext, "数据同步更新成功:" + devInfo.getDevName());
                    break;
            }
            // Returning false lets Handler.handleMessage run as well; that default method is empty
            // for a plain Handler.
            return false;
        }
    });

    public IMIWatchKitModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext.getApplicationContext();
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Uses the base class result and adds no constants of its own.
        return super.getConstants();
    }

    @ReactMethod
    public void checkBluetoothEnable(Promise promise) {
        // BluetoothAdapter.enable() returns before the radio is actually on, so the isEnabled read
        // below can still be false, and the promise resolves with the state at that moment.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        boolean enable = bluetoothAdapter.isEnabled();
        promise.resolve(enable);
    }

    //1、连接设备
    @ReactMethod
    public void connectDevice(String uuid, String devName) {
        Log.v(MODULE_NAME, "connectDevice:" + uuid + "  " + devName);
        // The third argument is passed as 0. This module is registered as the connect listener, so
        // the result arrives through onConnected, onDisConnected or onFailed.
        devInfo = new WDConnectDevInfo(uuid, devName, 0);
        WDManager.getInstance().getWDConnection(mContext).startConnect(devInfo, this);
    }

    //2、设置当前用户信息
    @ReactMethod
    public void setUserInfo(String userId, int height, int weight, int age, int gender, int goalStep, int unit, Promise promise) {
        Log.v(MODULE_NAME, "setUserInfo:" + userId + "  " + height + " " + weight + "  " + age + "  " + gender + "  " + goalStep + "  " + unit);
        UserInfo info = new UserInfo(height, weight, age, gender);
        info.setTargetStep(goalStep);
        info.setUnit(unit);
        WDManager.getInstance().getWDConnection(mContext).setUserInfo(userId, info);
        // Resolves with 1 as soon as the SDK call returns, without checking any result from it.
        promise.resolve(1);
    }

    //3、查询当前用户信息
    @ReactMethod
    public void getUserInfo(String userId, Promise promise) {
        UserInfo userInfo = WDManager.getInstance().getWDConnection(mContext).getUserInfo(userId);
        Log.v(MODULE_NAME, "getUserInfo:" + userInfo);
        // A missing user resolves to JS null; otherwise fastjson turns the bean into a JSON
        // string, so JS receives a string, not an object.
        if (userInfo == null) {
            promise.resolve(null);
        } else {
            promise.resolve(JSONObject.toJSONString(userInfo));
        }
    }

    //获取手表数据
    @ReactMethod
    public void requestAllData() {
        Log.v(MODULE_NAME, "requestAllData:");
        // Only time sync is requested, with this module as the data callback; the data arrives
        // later through onMotionData, onSleepData and onHeartData.
        WDManager.getInstance().getWDConnection(mContext).syncTime(this);
    }


    //获取手表本地运动数据
    @ReactMethod
    public void getLocalMotionDataList(String userId, Promise promise) {
        String[] serverJ = WDManager.getInstance().getWDConnection(mContext).getLocalMotionDataList(userId);
        Log.v(MODULE_NAME, "getLocalMotionDataList:" + userId + "   " + serverJ);
        // A null SDK result resolves to null; an empty array resolves to an empty JS array.
        if (serverJ == null) {
            promise.resolve(null);
        } else {
            WritableArray writableArray = Arguments.createArray();
            for (String data : serverJ) {
                writableArray.pushString(data);
            }
            promise.resolve(writableArray);
        }
    }

    //获取手表本地睡眠数据
    @ReactMethod
    public void getLocalSleepDataList(String userId, Promise promise) {
        String[] serverJ = WDManager.getInstance().getWDConnection(mContext).getLocalSleepDataList(userId);
        Log.v(MODULE_NAME, "getLocalSleepDataList:" + serverJ);
        if (serverJ == null) {
            promise.resolve(null);
        } else {
            WritableArray writableArray = Arguments.createArray();
            for (String data : serverJ) {
                writableArray.pushString(data);
            }
            promise.resolve(writableArray);
        }
    }

    //获取手表本地心率数据
    @ReactMethod
    public void getLocalHeartDataList(String userId, Promise promise) {
        String[] serverJ = WDManager.getInstance().getWDConnection(mContext).getLocalHeartDataList(userId);
        Log.v(MODULE_NAME, "getLocalHeartDataList:" + serverJ);
        if (serverJ == null) {
            promise.resolve(null);
        } else {
            WritableArray writableArray = Arguments.createArray();
            for (String data : serverJ) {
                writableArray.pushString(data);
            }
            promise.resolve(writableArray);
        }
    }


    //6、设置本地运动数据
    @ReactMethod
    public void setLocalMotionDataList(String userId, ReadableArray json) {
        // toArrayList gives plain Java objects, and each one is turned into a string with
        // toString. Strings pass through unchanged, but a JS number 5 becomes Double 5.0 and is
        // sent as "5.0".
        ArrayList<Object> list = json.toArrayList();
        String[] data = new String[list.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = list.get(i).toString();
        }
        Log.v(MODULE_NAME, "setLocalMotionDataList:" + data.length);
        WDManager.getInstance().getWDConnection(mContext).setLocalMotionDataList(userId, data);
    }


    //8、设置本地睡眠数据
    @ReactMethod
    public void setLocalSleepDataList(String userId, ReadableArray json) {
        ArrayList<Object> list = json.toArrayList();
        String[] data = new String[list.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = list.get(i).toString();
        }
        Log.v(MODULE_NAME, "setLocalSleepDataList:" + data.length);
        WDManager.getInstance().getWDConnection(mContext).setLocalSleepDataList(userId, data);
    }


    //9、设置本地心率数据
    @ReactMethod
    public void setLocalHeartDataList(String userId, ReadableArray json) {
        ArrayList<Object> list = json.toArrayList();
        String[] data = new String[list.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = list.get(i).toString();
        }
        Log.v(MODULE_NAME, "setLocalHeartDataList:" + data.length);
        WDManager.getInstance().getWDConnection(mContext).setLocalHeartDataList(userId, data);
    }


    //获取本地表盘文件夹数据
    @ReactMethod
    public void getLocalPanFilePathList(String deviceId, String userId, Promise promise) {
        String diskCacheDir = ToolFile.getDiskCacheDir(mContext);
        // With deviceId "d1" and userId "u1", this resolves to <cacheDir>/d1/u1/watchPan.
        String path = diskCacheDir + "/" + deviceId + "/" + userId + "/watchPan";
        File file = new File(path);
        Log.v(MODULE_NAME, "getLocalPanFilePathList== path:" + file.getAbsolutePath());
        if (!file.exists()) {
            promise.resolve(null);
        } else {
            File[] files = file.listFiles();
            WritableArray array = Arguments.createArray();
            for (File item : files) {
                // Only non-empty entries whose names end in ".bin" are returned. listFiles gives
                // no fixed order, so the array order is not guaranteed.
                if (item.length() > 0 && item.getName().endsWith(".bin")) {
                    array.pushString(item.getAbsolutePath());
                }
            }
            promise.resolve(array);
        }
    }

    //设置手表表盘数据
    @ReactMethod
    public void sendClockDialData(String filePath) {
        // The connection is checked against the devInfo from the last connectDevice, not against
        // the file's device.
        boolean isConnected = WDManager.getInstance().getWDConnection(mContext).isConnect(devInfo);
        String diskCacheDir = ToolFile.getDiskCacheDir(mContext);
        // Paths not already under the cache directory are joined to it with no separator added. So
        // "/d1/u1/watchPan/a.bin" becomes <cacheDir>/d1/u1/watchPan/a.bin, and a relative path
        // needs a leading slash.
        if (!filePath.startsWith(diskCacheDir)) {
            filePath = diskCacheDir + filePath;
        }
        File file = new File(filePath);
        Log.v(MODULE_NAME, "sendClockDialData isConnected:" + isConnected + "  filePath:" + file.getAbsolutePath() + "  " + file.exists());
        if (file.exists() && isConnected) {
            RandomAccessFile accessFile = null;
            byte[] bytes = null;
            try {
                accessFile = new RandomAccessFile(file, "r");
                // The whole file is read into memory, with its length cast to int for the array
                // size.
                bytes = new byte[(int) accessFile.length()];
                accessFile.readFully(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (accessFile != null) {
                    try {
                        accessFile.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            }
            // Progress of the transfer comes back through onStartSetDialPan, onTransformDialPan
            // and onFinishSetDialPan, since this module is passed as the dial callback.
            WDManager.getInstance().getWDConnection(mContext).sendClockDialData(bytes, this);
        }
    }

    //释放手表连接资源
    @ReactMethod
    public void release() {
        // Acts on the WDManager singleton, not on the connection for this context.
        WDManager.getInstance().release();
    }

    @Override
    @Nonnull
    public String getName() {
        return MODULE_NAME;
    }

    @Override
    public void onConnected() {
        Log.d(MODULE_NAME, "===onConnected===");
        // The posted CONNECT_SUCCESS_MSG has no case in the handler, so only the "onConnect" event
        // with an empty payload has an effect.
        mHandler.sendEmptyMessage(CONNECT_SUCCESS_MSG);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "onConnect", "");
    }

    @Override
    public void onDisConnected() {
        Log.d(MODULE_NAME, "===onDisConnected===");
        // This starts the reconnect chain: DISCONNECT_MSG posts RE_CONNECT_MSG, which calls
        // reConnect. Each further disconnect starts the chain again.
        mHandler.sendEmptyMessage(DISCONNECT_MSG);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "onDisConnect", "");
    }

    @Override
    public void onFailed() {
        Log.d(MODULE_NAME, "===onFailed===");
        // Failure adds a toast naming the device before the same reconnect that a disconnect
        // triggers.
        mHandler.sendEmptyMessage(CONNECT_FAILED_MSG);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "onConnectFailed", "");
    }

    @Override
    public void onMotionData(String json) {
        Log.v(MODULE_NAME, "onMotionData:" + json);
        // Only motion data posts the sync-success toast; sleep and heart data just emit their JSON
        // to JS.
        mHandler.sendEmptyMessage(DATA_SYNC_MSG);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "onMotionData", json);
    }

    @Override
    public void onSleepData(String json) {
        Log.v(MODULE_NAME, "onSleepData:" + json);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "onSleepData", json);
    }

    @Override
    public void onHeartData(String json) {
        Log.v(MODULE_NAME, "onHeartData:" + json);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "onHeartData", json);
    }

    @Override
    public void onStartSetDialPan() {
        Log.v(MODULE_NAME, "onStartSetDialPan:");
        ReactNativeDataUtils.emit(getReactApplicationContext(), "onStartSetDialPan", "");
    }

    @Override
    public void onTransformDialPan(int progress, int max) {
        Log.v(MODULE_NAME, "onTransformDialPan:" + progress + "  " + max);
        // Both raw numbers are sent so JS can compute the fraction itself; for example, progress
        // 30 of max 120 is 25%.
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("progress", progress);
        writableMap.putInt("max", max);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "onTransformDialPan", writableMap);
    }

    @Override
    public void onFinishSetDialPan(int code, String msg) {
        Log.v(MODULE_NAME, "onFinishSetDialPan:" + code + "  " + msg);
        WritableMap writableMap = Arguments.createMap();
        // The SDK's result code and message are sent unchanged as "result" and "msg".
        writableMap.putInt("result", code);
        writableMap.putString("msg", msg);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "onFinishSetDialPan", writableMap);
    }
}
