/*
 * Handles Mi Push broadcasts. For a message whose notification was tapped, it opens the main
 * activity. Every other message is passed to three savers, and each one parses the JSON content on
 * its own. A saver returns early unless its own field matches, then stores a record through
 * BaseDaoFactory and sends a local broadcast so the UI refreshes. One message can therefore be
 * stored by more than one saver when it matches several checks.
 */
package com.veldevan.imihome;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.comm.bean.HomeMsgBean;
import com.veldevan.comm.sqlite.dao.BaseDaoFactory;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.bean.HomeMsgDetails;
import com.veldevan.imihome.bean.HomeMsgRedPoint;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MJPushBroadcastReceiver extends BroadcastReceiver {
    /**
     * Instance field taken from the runtime class name, used as the log tag.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * 收到声音
     */
    public static final String PUSH_VOICE_CALL = "voicecall";

    public static final String PUSH_THIEFALARM = "thiefalarm";

    /**
     * 分享请求
     */
    public static final String SHARE_REQUEST = "share_request";
    /**
     * 分享响应
     * action:"share_response"
     */
    public static final String SHARE_RESPONSE = "share_response";

    /**
     * These two action strings are the only cases handled in onReceive. Any other action falls to
     * default and is ignored.
     */
    public static final String PUSH_COMMAND = "com.xiaomi.push.command";
    public static final String PUSH_MESSAGE = "com.xiaomi.push.message";


    /**
     * MOTION is compared with the body's field named by EVENT in saveMotionToLocal.
     */
    public static final String MOTION = "motion";
    public static final String EVENT = "event";
    public static final String PUSH_VOICE_CALL_STATUS = "voicecallstatus";// 收到呼叫状态



    @Override
    public void onReceive(Context context, Intent intent) {
        // Switching on a String throws NullPointerException when the intent has no action.
        switch (intent.getAction()) {
            case PUSH_MESSAGE:
                MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("message");
                //点击推送
                if (message.isNotified()) {
                    doClickPluginEvent(message, context);
                } else {
                    saveMotionToLocal(message, context);
                    saveShareToLocal2(message, context);
                    saveSystemMsgToLocal(message, context);
                }

                break;
            case PUSH_COMMAND:
                // This case falls through into default, which ends the switch.
                MiPushCommandMessage cMessage = (MiPushCommandMessage) intent.getSerializableExtra("command");
            default:
                break;
        }
    }

    private void doClickPluginEvent(MiPushMessage message, Context context) {
        try {
            // The content must parse as JSON, otherwise the activity is not started and the error
            // is only logged.
            JSONObject json = new JSONObject(message.getContent());
            String model = json.optString("model");
            String did = json.optString("did");
            Log.d(TAG, " doClickPluginEvent: ");
            Intent intent = new Intent(context, ImiHomeMainActivity.class);
            // 设置关键参数
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The context here is not an activity, and starting an activity from such a context
            // needs FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(intent);
        } catch (JSONException e) {
            Log.d(TAG, "doClickPluginEvent: " + e);
            e.printStackTrace();
        }
    }

    private void saveMotionToLocal(MiPushMessage publicMessage, Context context) {

        String jsonStr = publicMessage.getContent();
        // Null or empty content stores nothing and sends no broadcast.
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(jsonStr);
            JSONObject body = object.optJSONObject("body");
            if (body == null) {
                return;
            }
            // optString returns an empty string when the field is absent, so messages without an
            // event are skipped here.
            if (!MOTION.equals(body.optString(EVENT))) {
                return;
            }
            // 进行本地存储
            String did = body.getString("did");
            String name = body.getString("name");
            String model = body.getString("model");
            String time = body.getString("time");
            String encoded = publicMessage.getTitle();
            // The push title is stored together with the body fields from the content.
            HomeMsgBean homeMsgBean = new HomeMsgBean(did, "1", model, name, encoded, time, 1);
            BaseDaoFactory.getInstance().getBaseDao(HomeMsgBean.class).insert(homeMsgBean);

            //通知ui界面更新
            String action = "action_message_REFURBISH_MOTION";
            Intent intent = new Intent();
            intent.setAction(action);
            // Only receivers registered with LocalBroadcastManager for this exact action string in
            // this process get this refresh.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveShareToLocal(MiPushMessage publicMessage, Context context) {
        String jsonStr = publicMessage.getContent();
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String type = jsonObject.optString("type");
            if (TextUtils.isEmpty(type)) {
                return;
            }
            // type如果不是share 则不用存储
            if (!TextUtils.equals("share", type)) {
                return;
            }

            // Records a red-point entry under the key "share".
            HomeMsgRedPoint homeMsgBean = new HomeMsgRedPoint("share", 1);
            BaseDaoFactory.getInstance().getBaseDao(HomeMsgRedPoint.class).insert(homeMsgBean);

            //通知ui界面更新
            String action = "action_message_REFURBISH_SHARE";
            Intent intent = new Intent();
            intent.setAction(action);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveShareToLocal2(MiPushMessage publicMessage, Context context) {

        String jsonStr = publicMessage.getContent();
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(jsonStr);
            JSONObject body = object.optJSONObject("body");
            if (body == null) {
                return;
            }
            // Only bodies whose action equals SHARE_RESPONSE are stored. A missing action reads as
            // an empty string and is skipped.
            if (!SHARE_RESPONSE.equals(body.optString("action"))) {
                return;
            }

            // The record is built from the message's description and title, not from the JSON
            // body.
            String description = publicMessage.getDescription();
            String encoded = publicMessage.getTitle();

            HomeMsgDetails homeMsgBean = new HomeMsgDetails(encoded, description, 1, 1);
            BaseDaoFactory.getInstance().getBaseDao(HomeMsgDetails.class).insert(homeMsgBean);

            //通知ui界面更新
            String action = "action_message_REFURBISH_SHARE";
            Intent intent = new Intent();
            intent.setAction(action);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 系统消息：
     * {"type":"system","alert":{"image":"","link":"","body":"","type":""}}
     * 分享列表：分享/被分享关系的变化与提醒
     * {"type":"share","alert":{"image":"","link":"","body":"","type":""}}
     */
    private void saveSystemMsgToLocal(MiPushMessage publicMessage, Context context) {
        // Reads the top-level "type" field, unlike the motion and share-response savers, which
        // look inside "body".
        String jsonStr = publicMessage.getContent();
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // system
            // 消息处理
            // {"type":"system","alert":{"image":"","link":"","body":"","type":""}}
            String type = jsonObject.optString("type");
            if (TextUtils.isEmpty(type)) {
                return;
            }
            // type如果不是system 则不用存储
            if (!TextUtils.equals("system", type)) {
                return;
            }

            // Records a red-point entry under the key "system".
            HomeMsgRedPoint homeMsgBean = new HomeMsgRedPoint("system", 1);
            BaseDaoFactory.getInstance().getBaseDao(HomeMsgRedPoint.class).insert(homeMsgBean);

            //通知ui界面更新
            String action = "action_message_REFURBISH_SHARE";
            Intent intent = new Intent();
            intent.setAction(action);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
