/*
 * Receives push callbacks from the Alibaba push SDK, shows a system notification for incoming
 * notifications and decides what to open when a message or an action-less notification click
 * arrives. Notifications first fire a local refresh broadcast, then post a notification whose tap
 * rebuilds the task stack up to ImiHomeMainActivity. Message content and click extras go through
 * handleMessage. It parses them as JSON and opens a qualifying "url" value in WebViewActivity.
 * Otherwise it falls back to launchApp, which starts the app's launcher activity only when the app
 * is not already in the foreground or visible.
 */
package com.veldevan.imihome;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.aliyun.iot.commonapp.base.ui.WebViewActivity;
import com.veldevan.comm.utils.DateUtils;
import com.veldevan.comm.utils.ResourceUtils2;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.independent.utils.notification.NotificationConfig;
import com.veldevan.independent.utils.notification.NotificationHelper;

import java.util.Date;
import java.util.Map;

/**
 * 推送消息广播监听器
 */
public class AlMessageReceiver extends MessageReceiver {


    @Override
    public void onReceive(Context content, Intent intent) {
        super.onReceive(content, intent);
        switch (intent.getAction()) {
            case "com.alibaba.sdk.android.push.RECEIVE":
                break;
            case "com.alibaba.push2.action.NOTIFICATION_OPENED":
                break;
            case "com.alibaba.push2.action.NOTIFICATION_REMOVED":
                break;
        }
    }

    /**
     * 通知回调
     */
    @Override
    protected void onNotification(Context context, String s, String s1, Map<String, String> map) {
        super.onNotification(context, s, s1, map);
        Log.d("AlMessageReceiver", "onNotification s=" + s + ",s1=" + s1 + ",map=" + map);
        // The refresh broadcast goes out before the notification is built, so in-app listeners for
        // this action are told of the new message even if nothing is shown.
        sendRefurbishBroadcast(context);

        // 显示通知
        NotificationConfig config = new NotificationConfig();
        config.icon = ResourceUtils2.getResourceIdByName(context, "icon_launcher");
        NotificationHelper helper = new NotificationHelper(context, config);
        Intent intent = new Intent(context, ImiHomeMainActivity.class);
        // Adding the parent stack of ImiHomeMainActivity makes Back from the opened activity
        // follow its declared parent chain instead of leaving the app.
        TaskStackBuilder mStackBuilder = TaskStackBuilder.create(context);
        mStackBuilder.addParentStack(ImiHomeMainActivity.class);
        mStackBuilder.addNextIntent(intent);
        // Request code 0 and FLAG_UPDATE_CURRENT make every notification share and update one
        // PendingIntent rather than create a new one per message.
        PendingIntent resultPendingIntent = mStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        DateUtils.formatDate(new Date().getTime(), "yyyy-MM-dd HH:mm");
        helper.showNotification(s, s1, resultPendingIntent);
    }

    /**
     * 收到消息回调
     */
    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        super.onMessage(context, cPushMessage);
        Log.d("AlMessageReceiver", "onMessage messageid=" + cPushMessage.getMessageId() + "," +
                "title=" + cPushMessage.getTitle() + ",content=" + cPushMessage.getContent());
        // The message body, not its title, is what gets parsed as the JSON payload that selects
        // the screen to open.
        handleMessage(context, cPushMessage.getContent());
    }

    private void sendRefurbishBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("action_message_REFURBISH_MOTION");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 通知点击回调
     */
    @Override
    protected void onNotificationOpened(Context context, String s, String s1, String s2) {
        super.onNotificationOpened(context, s, s1, s2);
        Log.d("AlMessageReceiver", "onNotificationOpened s=" + s + ",s1=" + s1 + ",s2=" + s2);
    }

    /**
     * 通知点击回调,无跳转
     */
    @Override
    protected void onNotificationClickedWithNoAction(Context context, String s, String s1, String s2) {
        super.onNotificationClickedWithNoAction(context, s, s1, s2);
        Log.d("AlMessageReceiver", "onNotificationClickedWithNoAction s=" + s + ",s1=" + s1 + ",s2=" + s2);
        // The third string is used as the JSON extra payload, with the same routing as a received
        // message.
        handleMessage(context, s2);
    }

    /**
     * 通知删除回调
     */
    @Override
    protected void onNotificationRemoved(Context context, String s) {
        super.onNotificationRemoved(context, s);
        Log.d("AlMessageReceiver", "onNotificationRemoved s=" + s);
    }

    /**
     * 应用内收到通知回调
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String s, String s1, Map<String, String> map, int i,
                                               String s2, String s3) {
        super.onNotificationReceivedInApp(context, s, s1, map, i, s2, s3);
        Log.d("AlMessageReceiver", "onNotificationReceivedInApp s=" + s + ",s1=" + s1 + ",s2=" + s2 + ",s3=" + s3 + "," +
                "i=" + i + ",map=" + map);
    }

    /**
     * Routes a JSON payload: an object with a well-formed "url" opens a web view. A missing or bad
     * url, a non-object payload or a parse error all end in launchApp.
     */
    private void handleMessage(Context context, String extra) {
        try {
            // 检查是否包含url参数
            JSONObject jsonObject = (JSONObject) JSON.parse(extra);
            if (jsonObject.containsKey("url")) {
                String url = jsonObject.getString("url");
                // 如果url参数存在，检查url是否有效
                if (!TextUtils.isEmpty(url) && url.matches("^(https?://|ftp://|www)[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")) {
                    // 启动WebView打开url
                    openWebView(context, url);
                } else {
                    // 如果url无效或不存在，检查app是否已安装，然后打开app
                    launchApp(context);
                }
            } else {
                // 如果不包含url参数，检查app是否已安装，然后打开app
                launchApp(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 如果扩展字段属性解析异常，检查app是否已安装，然后打开app
            launchApp(context);
        }
    }

    private void openWebView(Context context, String url) {
        try {
            Intent intent = new Intent(context, WebViewActivity.class);
            // NEW_TASK is needed because a receiver's Context is not an Activity, and
            // exclude-from-recents keeps this web page out of the recent apps list.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the app is in the foreground or visible, so a push never restarts a
     * screen the user is already looking at.
     */
    private void launchApp(Context context) {
        // 判断app是否在前台
        if (isAppInForeground()) return;
        if (isAppInstalled2(context)) {
            // getLaunchIntentForPackage can return null when the package declares no launcher
            // activity, and the null check skips starting anything in that case.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent != null) {
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }
        }
    }

    /**
     * Queries this app's own package, so the result is false only when the package manager throws
     * NameNotFoundException for it.
     */
    private boolean isAppInstalled2(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AlMessageReceiver", "isAppInstalled()", e);
            return false;
        }
    }

    private boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills in the importance of the current process; both FOREGROUND and
        // VISIBLE count as in front.
        ActivityManager.getMyMemoryState(appProcessInfo);
        return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }


}
