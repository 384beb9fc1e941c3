/*
 * Syncs a camera's time zone and alarm interval as a loading step. performLoading hands the
 * listener to bindResultTimeZone. For non-shared devices, that method starts a device property
 * read and a push time-zone registration, then reports success without waiting for either. The
 * property result is posted to a main-looper Handler, which writes the phone's time zone to the
 * device. If an alarm frequency level is present, the Handler turns it into seconds in
 * alarmFrequency and fetches the server's event interval, whose response returns through the same
 * Handler. timeZoneEnum and alarmFrequency are written only inside that Handler.
 */
package com.veldevan.camera.func;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILAlTimeZone;
import com.veldevan.framwork.plugin.BasePluginApplication;
import com.veldevan.framwork.plugin.LoadingBusiness;
import com.veldevan.iot.ILIotKit;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.sdk.ImiSDKManager;
import com.fentaria.loglib.Ilog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ALSettingBusiness extends LoadingBusiness {
    private static final String TAG = "ALSettingBusiness";

    private static final int MSG_GET_ALL = 101;
    private static final int MSG_ALARM_FREQUENCY = 102;

    /**
     * Alarm interval in minutes for each frequency level; the device reports the level as an
     * index, so level 0 means 3 minutes and level 3 means 30.
     */
    private final int[] frequencyArray = new int[]{3, 5, 10, 30};
    private final DeviceInfo mDeviceInfo;
    private final String mIotId;

    /**
     * Runs on the main looper, so the network and SDK callbacks that post here have their results
     * read, and the shared fields written, on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GET_ALL:
                    String result = (String) msg.obj;
                    // An empty property payload stops handling here, so neither the time zone nor
                    // the alarm interval is touched.
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }
                    // The time zone is taken from the phone at handling time and written to the
                    // device before the alarm level is examined, so it is sent even when the level
                    // is missing or unparsable.
                    timeZoneEnum = ILAlTimeZone.getTimeZoneEnum();
                    setDeviceTimeZone();

                    try {
                        String frequencyLevel = handleProperties("AlarmFrequencyLevel", result);
                        Ilog.d(TAG, " handleMessage alarmFrequencyLevel : " + frequencyLevel);
                        if (!TextUtils.isEmpty(frequencyLevel)) {

                            // Level "2" gives index 2, which means 10 minutes and alarmFrequency
                            // 600 seconds; a non-numeric or negative level throws, ending in the
                            // catch below with no request.
                            int indexof = Integer.parseInt(frequencyLevel);
                            if (indexof < frequencyArray.length) {
                                alarmFrequency = frequencyArray[indexof] * 60;
                                // Only a valid level starts the server lookup, so alarmFrequency
                                // is already set whenever MSG_ALARM_FREQUENCY is handled.
                                checkALInterval();
                            } else {
                                Ilog.d(TAG, " handleMessage indexof frequencyLevel :" + indexof);
                            }

                        }


                    } catch (Exception e) {
                        Log.e(TAG, " handleMessage MSG_GET_ALL : " + e);
                    }

                    break;


                case MSG_ALARM_FREQUENCY:

                    int time;
                    int alarmType;
                    // Null when the response failed to parse; getInt then throws and the catch
                    // skips the update.
                    JSONObject object = (JSONObject) msg.obj;
                    try {
                        time = object.getInt("eventInterval");
                        alarmType = object.getInt("alarmType");
                        // The server's eventInterval is compared with the device-derived seconds;
                        // for example, server 300 against device 600 leads to setInterval(600,
                        // -1), pushing the device value.
                        if (alarmFrequency != time) {
                            setInterval(alarmFrequency, -1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    private XQProgressDialog mXQProgressDialog;

    /**
     * Both stay -1 until the Handler fills them from the phone's time zone and the device's alarm
     * level.
     */
    private int timeZoneEnum = -1;
    private int alarmFrequency = -1;

    public ALSettingBusiness(Context context, DeviceInfo deviceInfo) {
        super(context);
        this.mDeviceInfo = deviceInfo;
        mIotId = mDeviceInfo.getDeviceId();
    }


    /**
     * 绑定结果，设置时区
     */
    private void bindResultTimeZone(BasePluginApplication.ILoadingListener loadingListener) {
        // Shared devices are not synced; the loading step succeeds at once.
        if (mDeviceInfo.isShare) {
            loadingListener.onSuccess();
            return;
        }
        handleDeviceProperty();
        configPushTimezone();
        // Success is reported right after both requests are issued; their results arrive later and
        // do not change the loading outcome.
        loadingListener.onSuccess();
    }


    /**
     * 获取报警时间
     */
    private void checkALInterval() {
        ArrayMap<String, Object> param = new ArrayMap<>();
        // Uses the same eventType and iotId as setInterval, so the get and the set address the
        // same config entry.
        param.put("eventType", 1);
        param.put("iotId", mIotId);
        ILNetItem request = new ILNetItem.Builder()
                .apiUrl("/vision/customer/bizevent/config/get")
                .apiVersion("1.0.1")
                .model(ILNetModel.MODEL_2)
                .params(param)
                .create();

        ILNetKit.getDefault().request(request, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "checkALInterval onFailure" + e.toString());
            }

            @Override
            public void onResponse(String result) {
                Ilog.d(TAG, "checkALInterval onResponse  result " + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Ilog.e(TAG, "checkALInterval parse json exception:" + e);

                }

                // The parsed response goes to the Handler rather than being used here, so the
                // comparison with alarmFrequency runs on the main thread.
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_ALARM_FREQUENCY;
                msg.obj = jsonObject;
                msg.sendToTarget();

            }
        });
    }

    /**
     * 配置时区
     */
    private void configPushTimezone() {
        Date dt = new Date();
        Calendar cal = Calendar.getInstance();
        TimeZone timeZone = cal.getTimeZone();
        timeZone.inDaylightTime(dt);
        // Short display name of the phone's default zone, choosing the daylight variant when
        // daylight time is in effect now.
        String timeZoneId = timeZone.getDisplayName(
                timeZone.inDaylightTime(dt), TimeZone.SHORT);

        List<String> iotIdList = new ArrayList<>();
        iotIdList.add(mIotId);
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("timeZone", timeZoneId);
        params.put("iotIdList", iotIdList);
        ILNetItem request = new ILNetItem.Builder()
                .apiUrl("/message/center/timezone/add")
                .apiVersion("1.0.0")
                .model(ILNetModel.MODEL_2)
                .params(params)
                .create();
        ILNetKit.getDefault().request(request, new ILRequestCallback() {

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "setTimeZone onFailure  result " + e.toString());
            }

            @Override
            public void onResponse(String result) {
                Ilog.d(TAG, "setTimeZone onResponse  result " + result);
            }
        });

    }


    /**
     * Returns the "value" string of the object stored under key. For example,
     * {"AlarmFrequencyLevel":{"value":"1"}} gives "1". The result is null when the key is absent
     * or the JSON is invalid, and an empty string when the object has no value.
     */
    private String handleProperties(String key, String result) {
        String value = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject deviceTimeZoneObject = jsonObject.optJSONObject(key);
            if (deviceTimeZoneObject != null) {
                value = deviceTimeZoneObject.optString("value");
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return value;
    }

    /**
     * 设备设置时区
     */
    private void setDeviceTimeZone() {

        // Two independent property writes, the zone enum and then the zone ID; neither waits for
        // the other's result.
        updateTimeZone();
        updateTimeZoneID();
    }


    /**
     * Writes the event interval for this device; when alarmType is -1, the alarmType field is left
     * out of the request.
     */
    private void setInterval(int interval, int alarmType) {
        ArrayMap<String, Object> param = new ArrayMap<>();
        param.put("eventType", 1);
        param.put("eventInterval", interval);
        param.put("iotId", mIotId);
        if (alarmType != -1) {
            param.put("alarmType", alarmType);
        }

        ILNetItem request =
                new ILNetItem.Builder()
                        .apiVersion("1.0.1")
                        .apiUrl("/vision/customer/bizevent/config/set")
                        .model(ILNetModel.MODEL_2)
                        .params(param)
                        .create();
        ILNetKit.getDefault().request(request, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "setInterval  onFailure " + e.toString());
            }

            @Override
            public void onSuccess(String result) {
                Ilog.d(TAG, "setInterval  onSucess " + result);
                // After a first call with alarmType -1 succeeds, a second request follows with
                // interval 1 and alarmType 12; since that call's alarmType is not -1, the chain
                // stops there.
                if (alarmType == -1) {
                    setInterval(1, 12);
                }
            }
        });
    }


    /**
     * 设置时区
     */
    private void updateTimeZone() {
        Ilog.i(TAG, "getTimeZone timeZoneEnum => " + timeZoneEnum);
        Map<String, Object> map = new HashMap<>();
        map.put("DeviceTimeZone", timeZoneEnum);
        ImiSDKManager.getInstance().getHostApi().updateProperty(mIotId, map, new ImiCallback<String>() {
            @Override
            public void onFailed(int code, String message) {
                Ilog.reqErrorLogForamt(TAG + "updateTimeZone onFailed", code, message);
            }

            @Override
            public void onSuccess(String result) {
                Ilog.d(TAG, "updateTimeZone onSuccess  result " + result);
            }
        });
    }


    /**
     * 设置时区ID
     */
    private void updateTimeZoneID() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DeviceTimeZoneID", ILAlTimeZone.getTimeZoneID());
        ImiSDKManager.getInstance().getHostApi().updateProperty(mIotId, map,new ImiCallback<String>() {
            @Override
            public void onFailed(int code, String message) {
                Ilog.reqErrorLogForamt(TAG + "updateTimeZoneID onFailed", code, message);
            }

            @Override
            public void onSuccess(String result) {
                Ilog.d(TAG, "updateTimeZoneID onSuccess  result " + result);
            }
        });
    }

    @Override
    protected void performLoading(BasePluginApplication.ILoadingListener loadingListener) {
        bindResultTimeZone(loadingListener);
    }


    /**
     * 关闭加载弹框
     */
    public void cancelXqProgressDialog() {
        // Does nothing when no dialog is held; clearing the field lets a later
        // showXqProgressDialog start fresh.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    /**
     * 获取设备属性
     */
    public void handleDeviceProperty() {
        ILIotKit.getThingManager().getProperties(mIotId, new ILCallback<String>() {

            @Override
            public void onFailed(ILException errorInfo) {
                Ilog.e(TAG, "getImiProperty  errorInfo " + errorInfo.toString());
            }

            @Override
            public void onSuccess(String result) {
                Ilog.d(TAG, "getImiProperty  onSuccess result" + result);
                // The raw property JSON is handed to the Handler as MSG_GET_ALL, which parses it
                // on the main thread.
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_GET_ALL;
                msg.obj = result;
                msg.sendToTarget();
            }
        });
    }

    /**
     * 显示加载弹框
     */
    public void showXqProgressDialog(String msg, Context context) {
        // No dialog is shown for a null context or an activity that is finishing.
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        // Any dialog already held is cancelled first, so the field refers to at most one dialog.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }

        mXQProgressDialog = new XQProgressDialog(context);
        // The user cannot dismiss it; it stays until cancelXqProgressDialog is called.
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(msg);
        mXQProgressDialog.show();
    }


}
