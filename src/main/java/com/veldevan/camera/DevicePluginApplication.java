/*
 * Plugin entry for camera devices that turns incoming intents and push payloads into a start-page
 * key and then opens the matching native screen or a React Native device page. getIntent and
 * handleAlPushIntent write that key into the intent under "key_start_page_value".
 * doHandleStartMessage reads the key, prepares state for the current device (host device info,
 * image loader, cloud properties, alarm config) and dispatches on it. checkRNUpdate assembles the
 * start bundle for the RN page. loadingListener chains verification and setting steps before
 * loading continues. The deviceInfo field comes from the base class.
 */
package com.veldevan.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

import com.veldevan.camera.alicip021.ALIPC021CameraPlayerActivity;
import com.veldevan.camera.alicip026.ALIPC026CameraPlayerActivity;
import com.veldevan.camera.alicip036.ALIPC036CameraPlayerActivity;
import com.veldevan.camera.alipc016.ALIPC016CameraPlayerActivity;
import com.veldevan.camera.func.ALSettingBusiness;
import com.veldevan.camera.func.LockRegionBusiness;
import com.veldevan.camera.func.VerifyPageBusiness;
import com.veldevan.comm.imagerequest.ImageLoaderConfig;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.imagerequest.LoaderEnum;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.util.Constants;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.framwork.plugin.BasePluginApplication;
import com.veldevan.framwork.plugin.LoadingBusiness;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.JsonUtils;
import com.veldevan.rn.ILRnKit;
import com.veldevan.rn.core.plugin.ReactNativeBaseActivity;
import com.veldevan.rn.core.updatekit.utils.RNUpdateHelper;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.alibaba.ui.alarm.ALAlarmPlayerActivity;
import com.melvenex.cameralib.alibaba.ui.housekeeping.AlarmPageCompat;
import com.melvenex.cameralib.device.CameraDeviceI;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.image.CameraImageLoaderStrategy;
import com.melvenex.cameralib.manager.CameraManagerSDK;

import org.json.JSONObject;

public class DevicePluginApplication extends BasePluginApplication<MZCameraDevice> {

    /**
     * Model identifiers compared with deviceInfo.getModel() to pick the native player; any other
     * model falls back to the 016 player activity.
     */
    public static final String IPC036_AL = "a1znn6t1et8";
    public static final String IPC026_AL = "a1FKrifIRwH";
    public static final String IPC021_AL = "a1Ikkj5vsiK";
    /* 共享元素过渡名称*/
    public static final String SHARE_ELEMENT_PICTURE = "share_element_picture";

    public static final String TAG = "DevicePluginApplication";
    public static final String DOORBELL_CALL_EVENT = "DoorBellCall";
    public static final String DOORBELL_EVENT = "DoorBellEvent";
    /**
     * Doorbell call events whose AlarmTime is more than 40000 ms in the past are dropped by
     * getIntent.
     */
    private final int CALL_TIMEOUT_MS = 40000;

    @Override
    public void doHandleStartMessage(Intent intent, Context context, View view) {

        // A null intent ends handling without opening any page.
        if (intent == null) {
            return;
        }
        // The guard only protects this log line from a missing device.
        String deviceInfoStr = deviceInfo != null ? deviceInfo.toString() : "";
        Ilog.i(TAG, "doHandleStartMessage mDeviceInfo " + deviceInfoStr);
        String mPlugPageEvent = intent.getStringExtra("key_start_page_value");
        // Without a start-page key there is nothing to dispatch, so the device setup below is
        // skipped as well.
        if (TextUtils.isEmpty(mPlugPageEvent)) {
            return;
        }
        Log.d(TAG, "doHandleStartMessage: mPlugPageEvent " + mPlugPageEvent);

        // Setup runs before any page opens: the device is registered with the host, the image
        // loader is configured for it, and the cloud property and alarm config requests are
        // started. Both alarm config callbacks ignore their result.
        IndependentHelper.getImiHostApi().setCurrentDeviceInfo(deviceInfo);
        ImageLoaderConfig config = new ImageLoaderConfig.Builder(LoaderEnum.IMAGE_LOADER, new CameraImageLoaderStrategy()).setObj(deviceInfo).build();
        ImageUtils.getInstance().init(config, BaseApp.getContext());
        CameraManagerSDK.getCameraDeviceProperties(deviceInfo).updatePropertyCloud(null);
        CameraManagerSDK.getALAlarmManager(deviceInfo).getAlarmConfig(new com.veldevan.comm.request.ImiCallback<com.melvenex.cameralib.ui.alarm.bean.AlarmConfig>() {
            @Override
            public void onSuccess(com.melvenex.cameralib.ui.alarm.bean.AlarmConfig config) {
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
            }
        });

        // 把推送点击信息带给启动页面
        String pushEventMsgStr = intent.getStringExtra("key_push_event_message_ali");
        // The push payload is wrapped in a bundle under the start-page extra key, which
        // checkRNUpdate later reads back as the RN page extras.
        if (!TextUtils.isEmpty(pushEventMsgStr)) {
            Bundle bundle = new Bundle();
            bundle.putString(ReactNativeBaseActivity.INTENT_KEY_PUSH_CLICK_INFO, pushEventMsgStr);
            intent.putExtra("key_start_page_extra", bundle);
        }
        String model = deviceInfo.getModel();
        // Either flag sends LAUNCHER and alarm to the RN page; cloud ignores both, and every other
        // key always goes to RN.
        boolean use_rn_core = intent.getBooleanExtra("key_start_core_rn", false);
        boolean device_use_rn_froce = SharePreUtil.getBoolean(context, "sp_key_device_use_rn_force", false);
        switch (mPlugPageEvent) {
            case "LAUNCHER":
                Intent openActivity;
                // Example: model IPC026_AL picks the 026 player, while an unrecognised model picks
                // the 016 player.
                switch (model) {
                    case IPC021_AL:
                        openActivity = ALIPC021CameraPlayerActivity.createIntent(context);
                        break;
                    case IPC036_AL:
                        openActivity = ALIPC036CameraPlayerActivity.createIntent(context);
                        break;
                    case IPC026_AL:
                        openActivity = ALIPC026CameraPlayerActivity.createIntent(context);
                        break;
                    default:
                        openActivity = ALIPC016CameraPlayerActivity.createIntent(context);
                        break;
                }
                // 按启动参数或强制配置决定是否使用 RN 页面
                if (use_rn_core || device_use_rn_froce) {
                    checkRNUpdate(context, deviceInfo, intent);
                } else {
                    openActivity.putExtra("current_device", deviceInfo);
                    // NEW_TASK lets a non-activity context start the screen; CLEAR_TOP removes any
                    // activities above an existing player instance in the task.
                    openActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (view == null) {
                        context.startActivity(openActivity);
                    } else {
                        // With a shared view, context is cast to Activity, and the view animates
                        // into the new screen under the SHARE_ELEMENT_PICTURE transition name.
                        ContextCompat.startActivity(context, openActivity, ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, view, DevicePluginApplication.SHARE_ELEMENT_PICTURE).toBundle());
                    }
                }
                break;
            case "cloud":
                Intent cloudIntent = ALAlarmPlayerActivity.createIntent(context, 102);
                cloudIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(cloudIntent);
                break;
            case "alarm":
                // 按启动参数或强制配置决定是否使用 RN 页面
                if (use_rn_core || device_use_rn_froce) {
                    checkRNUpdate(context, deviceInfo, intent);
                } else {
                    Bundle extras = intent.getExtras();
                    Intent alarmIntent;
                    // getLong returns 0 when the timestamp extra is absent, so extras without it
                    // still take the timed overload with time 0.
                    if (extras != null) {
                        long time = extras.getLong("intent_key_timestamp");
                        alarmIntent = AlarmPageCompat.createIntent(model, context, time);
                    } else {
                        alarmIntent = AlarmPageCompat.createIntent(model, context);
                    }
                    alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(alarmIntent);
                }
                break;
            default:
                // Keys with no native case here, such as setting, alarmSetting and bellcall, go to
                // the RN page.
                checkRNUpdate(context, deviceInfo, intent);
                break;
        }
    }

    /**
     * Builds the RN start bundle from the intent's page key, page extras and start mode, then
     * opens the RN device page unless the SSID and local-file check below stops it with a toast.
     */
    private void checkRNUpdate(Context context, DeviceInfo deviceInfo, Intent intent) {
        Log.i(TAG, "push msg :" + deviceInfo.extrainfo);
        String startPage = intent.getStringExtra("key_start_page_value");
        Bundle startPageExtras = intent.getBundleExtra("key_start_page_extra");
        Bundle rnStartBundle = new Bundle();
        String mainActionEvent = intent.getStringExtra("main_action_event");
        String startModeTag = intent.getStringExtra(Constants.INTENT_KEY_START_MODE_TAG);

        // An explicit start-mode extra takes priority; otherwise the main action event decides,
        // e.g. msg_ali_push gives ClickNotifyMode and any unlisted event gives ClickMode.
        if (TextUtils.isEmpty(startModeTag)) {
            // 解析启动类型
            switch (mainActionEvent) {
                case "msg_device_push":
                    startModeTag = "DeviceKeepAliveMode";
                    break;
                case "msg_ali_push":
                    startModeTag = "ClickNotifyMode";
                    break;
                default:
                    startModeTag = "ClickMode";
                    break;
            }
        }
        rnStartBundle.putString(ReactNativeBaseActivity.INTENT_KEY_START_MODE_TAG, startModeTag);
        rnStartBundle.putString(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_TAG, startPage);
        // The extras bundle may be null when no push payload was attached in doHandleStartMessage.
        rnStartBundle.putBundle(ReactNativeBaseActivity.INTENT_KEY_START_PAGE_EXTRA, startPageExtras);
        String ssid = NetWorkUtils.getSSID(BaseApp.getApplication());
        boolean local_net = RegexUtils.checkLocalSSID(ssid);
        // Both conditions must hold to stop here: the current SSID passes the local check, and a
        // valid local file exists for this plugin tag and model.
        if (local_net && RNUpdateHelper.checkLocalFileValid(context, deviceInfo.getPluginTag(), deviceInfo
                .mModel)) {
            ToastUtil.showMessage(context, R.string.comm_network_error_retry);
            return;
        }
        ILRnKit.startReactDevicePage(context, deviceInfo, rnStartBundle);
    }

    @Override
    public boolean doHandlePushMessage(Intent intent, Context context) {
        // Push messages are not handled here; this always reports false.
        return false;
    }

    @Override
    public void doHandleExitMessage(Intent intent, Context context) {

    }

    @Override
    public Intent getIntent(Intent intent) {
        // The intent is flattened to JSON, where identifier names the event and value carries its
        // fields.
        JSONObject jsonObject = JsonUtils.generationIntent2JSon(intent);
        String identifier = jsonObject.optString("identifier");
        JSONObject value = jsonObject.optJSONObject("value");
        Log.d(TAG, "getIntent: jsonObject " + jsonObject);
        // A missing identifier yields null; identifiers other than the two doorbell events return
        // the intent unchanged.
        if (TextUtils.isEmpty(identifier)) {
            return null;
        } else if (identifier.equals(DevicePluginApplication.DOORBELL_EVENT)) {
            // A doorbell event becomes a call only when NeedCall is 1; the voice type and date
            // time are forwarded as extras.
            if (value != null && value.optInt("NeedCall") == 1) {
                int voiceType = value.optInt("VoiceType");
                String dateTime = value.optString("DateTime");
                intent.putExtra("key_start_page_value", "bellcall");
                intent.putExtra("VoiceType", voiceType);
                intent.putExtra("DateTime", dateTime);
            }
        } else if (identifier.equals(DevicePluginApplication.DOORBELL_CALL_EVENT)) {
            if (value != null) {
                long alarmTime = value.optLong("AlarmTime");
                long alarmTimeTest = value.optLong("AlarmTime2");
                Log.d(TAG, "getIntent: alarmTime " + alarmTime);
                Log.d(TAG, "getIntent: alarmTimeTest " + alarmTimeTest);
                // optLong gives 0 for a missing AlarmTime, which skips the timeout check. Example:
                // an alarm 60000 ms old gives absTime 60000 > 40000 and returns null, while one
                // 10000 ms old passes.
                if (alarmTime > 0) {
                    long absTime = System.currentTimeMillis() - alarmTime;
                    Log.d(TAG, "getIntent: absTime " + absTime);
                    // 呼叫已超时则不再处理
                    if (absTime > CALL_TIMEOUT_MS) {
                        return null;
                    }
                }
            }
            // Reached when value is null or the call is still recent.
            intent.putExtra("key_start_page_value", "bellcall");
        }
        return intent;
    }


    @Override
    public Intent handleAlPushIntent(Intent intent) {
        String alPushObj = intent.getStringExtra("key_push_event_message_ali");
        // With no push payload there is nothing to map, so null is returned.
        if (TextUtils.isEmpty(alPushObj)) {
            return null;
        }
        Log.i(TAG, "handleAlPushIntent pushMsg :" + alPushObj);
        // openPath names the page to open, and getPlugPage maps it to a start-page key read by
        // doHandleStartMessage.
        String page = JsonUtils.parseJsonString(alPushObj, "openPath");
        String plugpage = getPlugPage(page);
        intent.putExtra("key_start_page_value", plugpage);
        return intent;
    }

    private String getPlugPage(String page) {
        // Page names not listed below fall back to LAUNCHER, which opens the native player or the
        // RN page depending on the flags.
        String result = "LAUNCHER";
        switch (page) {
            case "com.aliyun.iot.ilop.page.message.AlPushMsgAlarmActivity":
                result = "alarm";
                break;
            case "com.aliyun.iot.ilop.page.message.AlPushMsgCloudActivity":
                result = "cloud";
                break;
            case "com.aliyun.iot.ilop.page.message.AlPushMsgSettingActivity":
                result = "setting";
                break;
            case "com.aliyun.iot.ilop.page.message.AlPushMsgAlarmSettingActivity":
                result = "alarmSetting";
                break;
            case "com.aliyun.iot.ilop.page.message.AlPushMsgBellCallActivity":
                result = "bellcall";
                break;
        }
        return result;
    }

    @Override
    public void loadingListener(Context context, Intent intent, ILoadingListener loadingListener) {
        Log.i("loadingListener", "loadingListener: " + false);
        new LockRegionBusiness(context, deviceInfo);
        // VerifyPageBusiness is the first step, with ALSettingBusiness set as its next step;
        // actionSuccess starts the chain with the given listener.
        LoadingBusiness business = new VerifyPageBusiness(context, deviceInfo);
        business.setNextLoadingBusiness(new ALSettingBusiness( context, deviceInfo));
        business.actionSuccess(loadingListener);
    }

    @Override
    public MZCameraDevice getDevice() {
        // The cast throws ClassCastException if the device found for deviceInfo is not an
        // MZCameraDevice.
        return (MZCameraDevice) CameraDeviceI.getDevice(deviceInfo);
    }
}
