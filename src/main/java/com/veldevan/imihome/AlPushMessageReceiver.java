/*
 * Turns callbacks from the push SDK's MessageReceiver into actions inside the app. When a
 * notification arrives, it sends a local broadcast asking motion views to refresh. When a
 * notification is opened, it passes the raw extra payload to the listener registered through
 * setPushMsgListener, or starts SplashActivity with that payload if no listener is set. When a
 * notification is clicked with no action, it brings the app up through its launch intent, but only
 * if the process is neither foreground nor visible. The other callbacks only log.
 */
package com.veldevan.imihome;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.veldevan.imihome.activity.splash.SplashActivity;
import com.fentaria.loglib.Ilog;

import java.util.Map;

public class AlPushMessageReceiver extends MessageReceiver {
    /**
     * Static, so one registration serves every receiver instance; while it is null,
     * onNotificationOpened falls back to starting SplashActivity.
     */
    public static IPushMsgListener mPushMsgListener;
    private static final String TAG = AlPushMessageReceiver.class.getSimpleName();
    /**
     * Keys of the push payload; RNDevicePluginApplication.handleAlPushIntent reads EVENT_TYPE and
     * ALARM_TYPE, and doHandleEventPush reads IOT_ID.
     */
    public static final String ALARM_TYPE = "alarmType";
    public static final String EVENT_TYPE = "eventType";
    public static final String EVENT_ID = "eventId";
    public static final String IOT_ID = "iotId";
    public static final String EXPIRE_TIME_UTC = "expireTimeUtc";

    /**
     * Replaces any earlier listener; passing null restores the SplashActivity fallback.
     */
    public static void setPushMsgListener(IPushMsgListener pushMsgListener) {
        mPushMsgListener = pushMsgListener;
    }

    public interface IPushMsgListener {
        void onPushMsg(String jsonStr);

        void onClickMsg(String jsonStr);
    }

    /**
     * aliyun push ID
     */
    public static final String ALIYUN_NOTIFICATION_ID = "_ALIYUN_NOTIFICATION_ID_";

    /**
     * getMyMemoryState fills in the importance of this process, and a visible but unfocused
     * process also counts as foregrounded, so startApplication does not relaunch over it.
     */
    private boolean foregrounded() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        int importance = appProcessInfo.importance;
        return importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    /**
     * Looks up the package of the running context itself; a NameNotFoundException is logged and
     * reported as false instead of being thrown.
     */
    private boolean isAppInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            Ilog.e(TAG, "isAppInstalled()" + e.toString());
            return false;
        }
        return true;
    }

    private void notifyMotionToLocal(Context context) {
        // The action string must match the one registered by the local receiver;
        // LocalBroadcastManager keeps the broadcast inside this process.
        Intent intent = new Intent("action_message_REFURBISH_MOTION");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void notifyShareToLocal(Context context) {
        Intent intent = new Intent("action_message_REFURBISH_SHARE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void onNewIntent(Context context, String extraMap) {
        startApplication(context);
    }

    private void startApplication(Context context) {
        // Skips the launch when the app is already showing; the launch intent is null when the
        // package has no launcher activity, and then nothing starts.
        if (!foregrounded() && isAppInstalled(context)) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                // NEW_TASK is needed because a receiver context is not an Activity and cannot
                // start one into an existing task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);//启动应用
            }
        }
    }

    /**
     * 通知到达回调。
     */
    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.d(TAG, "onNotification s=" + title + ",s1=" + summary + ",map=" + extraMap
                .toString());
        // Runs for every arriving notification, whatever its title, summary or extras.
        notifyMotionToLocal(context);
    }

    /**
     * 推送消息的回调方法。
     */
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        Log.d(TAG,
                "onMessage messageid=" + cPushMessage.getMessageId() + ",title=" + cPushMessage.getTitle() + ",content=" + cPushMessage.getContent());
    }

    /**
     * 从通知栏打开通知的扩展处理
     */
    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        Log.d(TAG,
                "onNotificationOpened s=" + title + ",s1=" + summary + ",s2=" + extraMap);
        if (null != mPushMsgListener) {
            // The listener gets the extra map as the raw string the SDK passed in, with no
            // parsing.
            mPushMsgListener.onClickMsg(extraMap);
        } else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The splash screen receives the same payload under the "ali_push_info" extra;
            // NEW_TASK is required for the same reason as in startApplication.
            intent.putExtra("ali_push_info", extraMap);
            intent.setClass(context, SplashActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 通知点击的回调方法。
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.d(TAG, "onNotificationClickedWithNoAction s=" + title + ",s1=" + summary + ",s2=" + extraMap);
        onNewIntent(context, extraMap);
    }

    /**
     * 通知删除回调
     */
    @Override
    protected void onNotificationRemoved(Context context, String s) {
        Log.d(TAG, "onNotificationRemoved s=" + s);
    }

    /**
     * 应用在前台收到通知的回调
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String s, String s1, Map<String, String> map, int i, String s2, String s3) {
        Log.d(TAG, " onNotificationReceivedInApp s=" + s + ",s1=" + s1 + ",s2=" + s2 + ",s3=" + s3 + ",i=" + i + ",map=" + map);
    }

    /**
     * Returns a Bundle holding only the device id under "key_device_did", for example a map with
     * iotId "abc" gives key_device_did "abc". A null map, or one without the iotId key, returns
     * null; an iotId key mapped to null still yields a Bundle with a null value.
     */
    public Bundle doHandleEventPush(Map<String, String> parmMap) {
        if (parmMap == null) {
            return null;
        }
        if (parmMap.containsKey(IOT_ID)) {
            Bundle bundle = new Bundle();
            bundle.putString("key_device_did", parmMap.get(IOT_ID));
            return bundle;
        }
        return null;
    }
}
