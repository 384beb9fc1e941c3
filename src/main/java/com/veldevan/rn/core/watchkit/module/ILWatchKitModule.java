/*
 * Exposes a watch connection to React Native JavaScript as the WatchKit module. JavaScript calls
 * go to the connection object that ILWDManager returns for the application context. This module is
 * passed in as the listener, so connection, data and watch-face transfer callbacks return here and
 * are emitted to JavaScript as named events. devInfo, set by connectDevice, is shared with the
 * main-thread handler and with sendClockDialData, so connectDevice has to run before those paths
 * use it.
 */
package com.veldevan.rn.core.watchkit.module;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.veldevan.common.utils.ILFileUtils;
import com.veldevan.common.utils.ILToastUtil;
import com.veldevan.link.telvelia.ILWDManager;
import com.veldevan.link.telvelia.callback.IWDConnection;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.wearable.core.bl.bean.UserInfo;
import com.veldevan.rn.core.ReactNativeDataUtils;
import com.veldevan.rn.core.rnutils.RnCallbackMapUtil;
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

public class ILWatchKitModule extends ReactContextBaseJavaModule implements IWDConnection.WDConnectListener, IWDConnection.WDDataCallBack, IWDConnection.DialPanCallBack {
    public static final String MODULE_NAME = "WatchKit";
    private final Context mContext;
    /**
     * Peripheral from the latest connectDevice call; it is null until then and is read by the
     * toast messages and by sendClockDialData.
     */
    private ILBlePeripheral devInfo;
    private static final int RE_CONNECT_MSG = 1001;
    private static final int CONNECT_SUCCESS_MSG = 1002;
    private static final int DISCONNECT_MSG = 1003;
    private static final int CONNECT_FAILED_MSG = 1004;
    private static final int DATA_SYNC_MSG = 1005;
    /**
     * Runs on the main looper, so toasts can be shown from callbacks arriving on any thread.
     * DISCONNECT and CONNECT_FAILED each queue RE_CONNECT at once, so reconnect attempts repeat,
     * with no delay in this handler, for as long as failures keep arriving.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case RE_CONNECT_MSG:
                    ILWDManager.getInstance().getWDConnection(mContext).reConnect();
                    break;
                case DISCONNECT_MSG:
                    mHandler.sendEmptyMessage(RE_CONNECT_MSG);
                    break;
                case CONNECT_FAILED_MSG:
                    ILToastUtil.showLongToast(mContext, "手表连接失败:" + devInfo.getDevName() + ",正在重连");
                    mHandler.sendEmptyMessage(RE_CONNECT_MSG);
                    break;
                case CONNECT_SUCCESS_MSG:
                    break;
                case DATA_SYNC_MSG:
                    ILToastUtil.showLongToast(mContext, "数据同步更新成功:" + devInfo.getDevName());
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    public ILWatchKitModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        // The application context is what every connection lookup, cache path and toast in this
        // module uses.
        mContext = reactContext.getApplicationContext();
    }

    /**
     * Resolves with the adapter's enabled state. The permission is checked only when the adapter
     * is off. With BLUETOOTH_CONNECT granted, enable() only starts switching on, so the value read
     * straight afterwards may still be false. Without the permission, the promise is rejected with
     * error code -99.
     */
    @ReactMethod
    public void checkBluetoothEnable(Promise promise) {
        BluetoothAdapter manager = BluetoothAdapter.getDefaultAdapter();
        if (!manager.isEnabled()) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                manager.enable();
            } else {
                Log.e(getName(), "not  BLUETOOTH_CONNECT Permission");
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-99, "not  BLUETOOTH_CONNECT Permission"));
                return;
            }
        }
        promise.resolve(manager.isEnabled());
    }

    @ReactMethod
    public void connectDevice(String devName, String devAddress) {
        Log.v(MODULE_NAME, "connectDevice:" + devName + "  " + devAddress);
        // A fresh peripheral replaces any earlier one; the outcome arrives through onConnected,
        // onFailed or onDisConnected rather than through a promise.
        devInfo = new ILBlePeripheral(devName, devAddress, 0);
        ILWDManager.getInstance().getWDConnection(mContext).startConnect(devInfo, this);
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // Adds no constants of its own.
        return super.getConstants();
    }

    @ReactMethod
    public void getLocalHeartDataList(String userId, Promise promise) {
        String[] list = ILWDManager.getInstance().getWDConnection(mContext).getLocalHeartDataList(userId);
        Log.v(MODULE_NAME, "getLocalHeartDataList:" + list);
        // A null list from storage resolves as JavaScript null, not an empty array; otherwise
        // entries keep their order.
        if (list == null) {
            promise.resolve(null);
            return;
        } else {
            WritableArray array = Arguments.createArray();
            for (String entry : list) {
                array.pushString(entry);
            }
            promise.resolve(array);
        }
    }

    @ReactMethod
    public void getLocalMotionDataList(String userId, Promise promise) {
        String[] result = ILWDManager.getInstance().getWDConnection(mContext).getLocalMotionDataList(userId);
        Log.v(MODULE_NAME, "getLocalMotionDataList:" + userId + "   " + result);
        if (result == null) {
            promise.resolve(null);
            return;
        } else {
            WritableArray array = Arguments.createArray();
            for (String entry : result) {
                array.pushString(entry);
            }
            promise.resolve(array);
        }
    }

    @ReactMethod
    public void getLocalPanFilePathList(String userId, String viewId, Promise promise) {
        String cacheDir = ILFileUtils.getDiskCacheDir(mContext);
        // Example: cache dir /c, user u1 and view v2 give /c/u1/v2/watchPan; if that directory is
        // missing, the promise resolves null.
        File path = new File(cacheDir + "/" + userId + "/" + viewId + "/watchPan");
        Log.v(MODULE_NAME, "getLocalPanFilePathList== path:" + path.getAbsolutePath());
        if (!path.exists()) {
            promise.resolve(null);
            return;
        }
        File[] files = path.listFiles();
        WritableArray array = Arguments.createArray();
        for (File file : files) {
            // Only non-empty files ending in .bin are returned, as absolute paths; their order
            // follows File.listFiles and is unspecified.
            if (file.length() > 0 && file.getName().endsWith(".bin")) {
                array.pushString(file.getAbsolutePath());
            }

        }
        promise.resolve(array);
    }

    @ReactMethod
    public void getLocalSleepDataList(String userId, Promise promise) {
        String[] result = ILWDManager.getInstance().getWDConnection(mContext).getLocalSleepDataList(userId);
        Log.v(MODULE_NAME, "getLocalSleepDataList:" + result);
        if (result == null) {
            promise.resolve(null);
            return;
        } else {
            WritableArray array = Arguments.createArray();
            for (String entry : result) {
                array.pushString(entry);
            }
            promise.resolve(array);
        }
    }

    @ReactMethod
    public void getUserInfo(String userId, Promise promise) {
        UserInfo result = ILWDManager.getInstance().getWDConnection(mContext).getUserInfo(userId);
        Log.v(MODULE_NAME, "getUserInfo:" + result);
        if (result == null) {
            promise.resolve(null);
            return;
        }
        // The user record crosses the bridge as a fastjson string, so JavaScript has to parse it.
        promise.resolve(JSON.toJSONString(result));
    }


    /**
     * Each connection callback first queues its handler message and then emits its event with an
     * empty string payload.
     */
    @Override
    public void onConnected() {

        Log.d(MODULE_NAME, "===onConnected===");
        mHandler.sendEmptyMessage(CONNECT_SUCCESS_MSG);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "onConnect", "");
    }

    @Override
    public void onDisConnected() {
        Log.d(MODULE_NAME, "===onDisConnected===");
        mHandler.sendEmptyMessage(DISCONNECT_MSG);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "onDisConnect", "");
    }

    @Override
    public void onFailed() {
        Log.d(MODULE_NAME, "===onFailed===");
        mHandler.sendEmptyMessage(CONNECT_FAILED_MSG);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "onConnectFailed", "");
    }

    /**
     * Event payload is {result, msg}, carrying the watch's result code and reason unchanged.
     */
    @Override
    public void onFinishSetDialPan(int result, String reason) {
        Log.v(MODULE_NAME, "onFinishSetDialPan:" + result + "  " + reason);
        WritableMap map = Arguments.createMap();
        map.putInt("result", result);
        map.putString("msg", reason);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "onFinishSetDialPan", map);
    }

    @Override
    public void onHeartData(String dataStr) {
        Log.v(MODULE_NAME, "onHeartData:" + dataStr);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "onHeartData", dataStr);
    }

    @Override
    public void onMotionData(String dataStr) {
        Log.v(MODULE_NAME, "onMotionData:" + dataStr);
        // Only motion data triggers the sync-success toast; heart and sleep data are just
        // forwarded.
        mHandler.sendEmptyMessage(DATA_SYNC_MSG);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "onMotionData", dataStr);
    }

    @Override
    public void onSleepData(String data) {
        Log.v(MODULE_NAME, "onSleepData:" + data);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "onSleepData", data);
    }

    @Override
    public void onStartSetDialPan() {
        Log.v(MODULE_NAME, "onStartSetDialPan:");
        ReactNativeDataUtils.emit(getReactApplicationContext(), "onStartSetDialPan", "");
    }

    /**
     * Progress is reported as packets sent out of the total; e.g. 3 of 10 lets JavaScript show 30
     * percent.
     */
    @Override
    public void onTransformDialPan(int currentPackage, int total) {
        Log.v(MODULE_NAME, "onTransformDialPan:" + currentPackage + "  " + total);
        WritableMap map = Arguments.createMap();
        map.putInt("progress", currentPackage);
        map.putInt("max", total);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "onTransformDialPan", map);
    }

    @ReactMethod
    public void release() {
        ILWDManager.getInstance().release();
    }

    @ReactMethod
    public void requestAllData() {
        Log.v(MODULE_NAME, "requestAllData:");
        // Passes this module, which implements all three callback interfaces, as the callback.
        ILWDManager.getInstance().getWDConnection(mContext).syncTime(this);
    }

    /**
     * A path not already under the disk cache directory gets it prepended by plain concatenation,
     * so it should start with a slash, e.g. /c plus /u1/a.bin gives /c/u1/a.bin. Nothing is sent
     * if the file is missing or there is no connection to devInfo. Otherwise the whole file is
     * read into memory and handed to the connection, with progress reported through the dial-pan
     * callbacks.
     */
    @ReactMethod
    public void sendClockDialData(String filePath) {
        // Connection state is taken before the file is checked, and it refers to the device from
        // the last connectDevice.
        boolean isConnected = ILWDManager.getInstance().getWDConnection(mContext).isConnect(devInfo);
        String cacheDir = ILFileUtils.getDiskCacheDir(mContext);
        if (!filePath.startsWith(cacheDir)) {
            filePath = cacheDir + filePath;
        }
        File file = new File(filePath);
        Log.v(MODULE_NAME, "sendClockDialData isConnected:" + isConnected + "  filePath:" + file.getAbsolutePath() + "  " + file.exists());
        if (!file.exists()) {
            return;
        }
        if (isConnected) {
            RandomAccessFile randomFile = null;
            byte[] panData = null;
            try {
                randomFile = new RandomAccessFile(file, "r");
                // The length is cast to int, so the file has to fit in a single array.
                panData = new byte[(int) randomFile.length()];
                randomFile.readFully(panData);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (randomFile != null) {
                    try {
                        randomFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            ILWDManager.getInstance().getWDConnection(mContext).sendClockDialData(panData, this);
        }
    }

    @ReactMethod
    public void setLocalHeartDataList(String userId, ReadableArray data) {
        // Elements are converted with toString. JavaScript numbers arrive as Double, so 5 is
        // stored as "5.0", while strings pass through unchanged.
        ArrayList<Object> items = data.toArrayList();
        int size = items.size();
        String[] list = new String[size];
        for (int i = 0; i < size; i++) {
            list[i] = items.get(i).toString();
        }
        Log.v(MODULE_NAME, "setLocalHeartDataList:" + size);
        ILWDManager.getInstance().getWDConnection(mContext).setLocalHeartDataList(userId, list);
    }

    @ReactMethod
    public void setLocalMotionDataList(String userId, ReadableArray data) {
        // Same conversion as the heart list: each element's toString, in order, before the array
        // goes to storage.
        ArrayList<Object> items = data.toArrayList();
        int size = items.size();
        String[] list = new String[size];
        for (int i = 0; i < size; i++) {
            list[i] = items.get(i).toString();
        }
        Log.v(MODULE_NAME, "setLocalMotionDataList:" + size);
        ILWDManager.getInstance().getWDConnection(mContext).setLocalMotionDataList(userId, list);
    }

    @ReactMethod
    public void setLocalSleepDataList(String userId, ReadableArray data) {
        // Same conversion as setLocalHeartDataList.
        ArrayList<Object> items = data.toArrayList();
        int size = items.size();
        String[] list = new String[size];
        for (int i = 0; i < size; i++) {
            list[i] = items.get(i).toString();
        }
        Log.v(MODULE_NAME, "setLocalSleepDataList:" + size);
        ILWDManager.getInstance().getWDConnection(mContext).setLocalSleepDataList(userId, list);
    }

    /**
     * Resolves 1 as soon as setUserInfo returns, without any result from the connection. Target
     * step and unit are set after construction, since the constructor takes only the four body
     * values.
     */
    @ReactMethod
    public void setUserInfo(String userId, int age, int gender, int weight, int height, int targetStep, int unit, Promise promise) {
        Log.v(MODULE_NAME, "setUserInfo:" + userId + "  " + age + " " + gender + "  " + weight + "  " + height + "  " + targetStep + "  " + unit);
        UserInfo info = new UserInfo(age, gender, weight, height);
        info.setTargetStep(targetStep);
        info.setUnit(unit);
        ILWDManager.getInstance().getWDConnection(mContext).setUserInfo(userId, info);
        promise.resolve(1);
    }

    @Nonnull
    @Override
    public String getName() {
        // JavaScript reaches this module as NativeModules.WatchKit.
        return MODULE_NAME;
    }
}
