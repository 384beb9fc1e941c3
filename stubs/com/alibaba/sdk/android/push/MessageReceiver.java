// Stand-in for Alibaba push's MessageReceiver (com.alibaba.sdk.android.push): a BroadcastReceiver
// that turns the push channel's broadcasts into callbacks. Actions and extras:
//   com.alibaba.sdk.android.push.RECEIVE: a message (extras "id", "title", "content") or, with
//     extra "type" = "notification", a shown notification ("title", "summary", "extraMap" as a
//     Bundle of strings);
//   com.alibaba.push2.action.NOTIFICATION_OPENED: ("title", "summary", "extraMap" JSON text);
//   com.alibaba.push2.action.NOTIFICATION_REMOVED: ("id").
// No push service runs here: the app gets these broadcasts only when something sends them.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_RECEIVE:
                if ("notification".equals(intent.getStringExtra("type"))) {
                    onNotification(context, intent.getStringExtra("title"), intent.getStringExtra("summary"),
                            toMap(intent.getBundleExtra("extraMap")));
                } else {
                    CPushMessage message = new CPushMessage();
                    message.setMessageId(intent.getStringExtra("id"));
                    message.setTitle(intent.getStringExtra("title"));
                    message.setContent(intent.getStringExtra("content"));
                    onMessage(context, message);
                }
                break;
            case ACTION_OPENED:
                String extra = intent.getStringExtra("extraMap");
                if (extra == null || extra.isEmpty()) {
                    onNotificationClickedWithNoAction(context, intent.getStringExtra("title"),
                            intent.getStringExtra("summary"), extra);
                } else {
                    onNotificationOpened(context, intent.getStringExtra("title"), intent.getStringExtra("summary"), extra);
                }
                break;
            case ACTION_REMOVED:
                onNotificationRemoved(context, intent.getStringExtra("id"));
                break;
            default:
                break;
        }
    }

    private static Map<String, String> toMap(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                map.put(key, value == null ? null : String.valueOf(value));
            }
        }
        return map;
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }

    /**
     * onReceive in this stub never calls this method, so an override never runs. In Alibaba push,
     * the SDK calls it when a notification arrives while the app is set to handle notifications
     * in-app instead of showing them.
     */
    protected void onNotificationReceivedInApp(Context context, String title, String summary,
                                               Map<String, String> extraMap, int openType,
                                               String openActivity, String openUrl) {
    }
}
