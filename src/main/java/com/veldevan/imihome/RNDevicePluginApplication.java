/*
 * Plugin entry for MZCameraDevice that decides which screen to open for a device and then opens
 * it. getIntent and handleAlPushIntent each write a "key_start_page_value" extra into the incoming
 * intent, one from its "identifier" and "value" fields, the other from the push JSON.
 * doHandleStartMessage later reads that extra: "cloud" opens ALAlarmPlayerActivity, and any other
 * non-empty value goes through checkRNUpdate to the React Native device page. Before routing,
 * doHandleStartMessage registers the inherited deviceInfo as the host's current device and asks
 * for a cloud property update.
 */
package com.veldevan.imihome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.veldevan.camera.func.ALSettingBusiness;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.framwork.plugin.BasePluginApplication;
import com.veldevan.framwork.plugin.LoadingBusiness;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.JsonUtils;
import com.veldevan.rn.ILRnKit;
import com.veldevan.rn.core.plugin.ReactNativeBaseActivity;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.alibaba.ui.alarm.ALAlarmPlayerActivity;
import com.melvenex.cameralib.device.CameraDeviceI;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraManagerSDK;

import org.json.JSONObject;

public class RNDevicePluginApplication extends BasePluginApplication<MZCameraDevice> {
    public static final String TAG = "RNDevicePluginApplication";
    public static final String DOORBELL_EVENT = "DoorBellEvent";
    public static final String DOORBELL_CALL_EVENT = "DoorBellCall";

    /**
     * Copies the start page value and its extra bundle from the intent under
     * ReactNativeBaseActivity's keys; either can be null when the intent lacks it, and it is
     * passed on as null.
     */
    private void checkRNUpdate(Context context, DeviceInfo devInfo, Intent intent) {
        //处理ReactNative业务
        String startPageValue = intent.getStringExtra("key_start_page_value");
        Bundle startPageExtra = intent.getBundleExtra("key_start_page_extra");

        Bundle extrasBundle = new Bundle();
        extrasBundle.putString(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_TAG, startPageValue);// mPlugPageEvent
        extrasBundle.putBundle(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_EXTRA, startPageExtra);
        ILRnKit.startReactDevicePage(context, devInfo, extrasBundle);
    }

    @Override
    public MZCameraDevice getDevice() {
        // The cast assumes CameraDeviceI returns an MZCameraDevice for this deviceInfo; any other
        // type throws ClassCastException.
        return (MZCameraDevice) CameraDeviceI.getDevice(deviceInfo);
    }

    @Override
    public void loadingListener(Context context, Intent data, com.veldevan.framwork.plugin.BasePluginApplication.ILoadingListener loadingListener) {
        //后台数据加载处理并返回
        LoadingBusiness initDevStatusHelper = new ALSettingBusiness(context, deviceInfo);
        // The business is set as its own next step before actionSuccess is called with the
        // caller's listener.
        initDevStatusHelper.setNextLoadingBusiness(initDevStatusHelper);
        initDevStatusHelper.actionSuccess(loadingListener);
    }

    @Override
    public Intent getIntent(Intent data) {
        // 根据identifier补充RN页面所需的intent信息
        JSONObject jSon = JsonUtils.generationIntent2JSon(data);
        String identifier = jSon.optString("identifier");

        // With no identifier the method returns null, not the unchanged intent.
        if (TextUtils.isEmpty(identifier)) {
            return null;
        }

        // Any other identifier returns data with no start page added.
        switch (identifier) {
            case DOORBELL_CALL_EVENT:
                data.putExtra("key_start_page_value", "bellcall");
                break;
            case DOORBELL_EVENT:
                // optJSONObject gives null when "value" is missing or not an object, and that
                // case is treated as NeedCall 0.
                JSONObject jSonObject = jSon.optJSONObject("value");
                // Example: value {"NeedCall":1,"VoiceType":2,"DateTime":"…"} sets start page
                // "bellcall", VoiceType 2 and the DateTime string; NeedCall 0 adds nothing.
                int needcall = jSonObject != null ? jSonObject.optInt("NeedCall") : 0;
                if (needcall == 1) {
                    // jSonObject cannot be null here, because needcall is 1 only when the object
                    // was present.
                    int voicetype = jSonObject.optInt("VoiceType");
                    String datetime = jSonObject.optString("DateTime");
                    data.putExtra("key_start_page_value", "bellcall");
                    data.putExtra("VoiceType", voicetype);
                    data.putExtra("DateTime", datetime);
                }
                break;
        }
        return data;
    }

    @Override
    public Intent handleAlPushIntent(Intent data) {
        // A missing or empty push payload returns null.
        String jsonStr = data.getStringExtra("key_push_event_message_ali");
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        // Any non-empty strongReminder field sends the user to LAUNCHER, whatever the eventType
        // is.
        if (!TextUtils.isEmpty(JsonUtils.parseJsonString(jsonStr, "strongReminder"))) {
            data.putExtra("key_start_page_value", "LAUNCHER");
            return data;
        }
        // Event type 1 maps to "alarm", 2 maps to "cloud", and any other value maps to "LAUNCHER";
        // for example {"eventType":2} gives "cloud".
        int iEventType = JsonUtils.parseJsonInt(jsonStr, AlPushMessageReceiver.EVENT_TYPE);

        //type=1:告警
        if (1 == iEventType) {
            JsonUtils.parseJsonInt(jsonStr, AlPushMessageReceiver.ALARM_TYPE);
            data.putExtra("key_start_page_value", "alarm");
        } else if (2 == iEventType) { //type=2:云端
            data.putExtra("key_start_page_value", "cloud");
        } else {
            data.putExtra("key_start_page_value", "LAUNCHER");
            return data;
        }
        return data;
    }

    @Override
    public void doHandleStartMessage(Intent data, Context context, View rootView) {
        if (data == null) {
            return;
        }
        Ilog.i(TAG, "doHandleStartMessage mDeviceInfo " + (deviceInfo != null ? deviceInfo.toString() : ""));
        // The device is registered with the host API and the property update is requested before
        // the empty-page check, so both happen even when no page opens.
        IndependentHelper.getImiHostApi().setCurrentDeviceInfo(deviceInfo);

        CameraManagerSDK.getCameraDeviceProperties(deviceInfo).updatePropertyCloud(null);

        String startPageValue = data.getStringExtra("key_start_page_value");
        if (TextUtils.isEmpty(startPageValue)) {
            return;
        }
        Ilog.d(TAG, "doHandleStartMessage: mPlugPageEvent " + startPageValue);
        String pushEvtMsg = data.getStringExtra("key_push_event_message_ali");
        // The push payload replaces deviceInfo.extrainfo only when it is non-empty; otherwise the
        // earlier value stays.
        if (!TextUtils.isEmpty(pushEvtMsg)) {
            deviceInfo.extrainfo = pushEvtMsg;
        }

        switch (startPageValue) {
            case "cloud":
                Intent intent = ALAlarmPlayerActivity.createIntent(context, 102);
                // NEW_TASK lets a non-Activity context start the activity; CLEAR_TOP reuses an
                // existing instance in the task by removing the activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                break;
            case "alarm":
            case "LAUNCHER":
            default:
                // "alarm", "LAUNCHER" and unknown values all open the React Native page; they
                // differ only by the start page tag it receives.
                checkRNUpdate(context, deviceInfo, data);
                break;
        }
    }

    @Override
    public void doHandleExitMessage(Intent data, Context context) {

    }

    @Override
    public boolean doHandlePushMessage(Intent data, Context context) {
        // Always reports that the push was not handled here.
        return false;
    }
}
