/*
 * Publishes device log entries to the IoT platform over the persistent MQTT connection that
 * ConnectSDK manages. realTimeUpload checks that the connection is CONNECTED and reads productKey
 * and deviceName from the connection info. It fills those into the topic templates and sends a
 * one-entry log payload. Its reply listener sets shouldSubscribeAgain, which decides whether the
 * next publish is sent as RPC. fileUpload only validates the connection info, and upload sends a
 * single-slice upload request on its own topics. The fields info and shouldSubscribeAgain are
 * shared between calls.
 */
package com.aliyun.alink.business.devicecenter.api.log;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.aliyun.alink.linksdk.cmp.api.ConnectSDK;
import com.aliyun.alink.linksdk.cmp.connect.channel.MqttPublishRequest;
import com.aliyun.alink.linksdk.cmp.connect.channel.PersistentConnectInfo;
import com.aliyun.alink.linksdk.cmp.core.base.AConnectInfo;
import com.aliyun.alink.linksdk.cmp.core.base.ARequest;
import com.aliyun.alink.linksdk.cmp.core.base.AResponse;
import com.aliyun.alink.linksdk.cmp.core.base.ConnectState;
import com.aliyun.alink.linksdk.cmp.core.listener.IConnectSendListener;
import com.aliyun.alink.linksdk.tools.a_2;
import com.aliyun.alink.linksdk.tools.b;
import com.aliyun.alink.linksdk.tools.log.d;
import com.aliyun.alink.linksdk.tools.log.e;
import com.aliyun.alink.linksdk.tools.log.i;
import com.aliyun.alink.linksdk.tools.log.j;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 该类针对IoT平台提供的log接口提供数据上传功能。
 * 1、log/post
 * 2、log/upload
 *
 * 使用方法：
 *      LogUpload logUpload = new LogUpload();
 *      //log/post 使用方法：
 *      logUpload.realTimeUpload(xxx...);
 */
public class LogUpload implements d {
    /**
     * Tag for every log line this class writes through android.util.Log and through b.a.
     */
    private static final String TAG = "AWSS-LogUpload";

    /**
     * 实时上传TOPIC
     */
    private String TOPIC_REAL_TIME_LOG_UPLOAD = "/sys/{productKey}/{deviceName}/thing/log/post";
    /**
     * 实时上传TOPIC REPLY
     */
    private String TOPIC_REAL_TIME_LOG_UPLOAD_REPLY = "/sys/{productKey}/{deviceName}/thing/log/post_reply";

    /**
     * 日志文件创建TOPIC
     */
    private String TOPIC_LOG_FILE_CREATE = "/sys/{productKey}/{deviceName}/thing/log/create";
    /**
     * 日志文件创建TOPIC REPLY
     */
    private String TOPIC_LOG_FILE_CREATE_REPLY = "/sys/{productKey}/{deviceName}/thing/log/create_reply";


    /**
     * 文件上传TOPIC
     */
    private String TOPIC_LOG_FILE_UPLOAD = "/sys/{productKey}/{deviceName}/thing/log/upload";
    /**
     * 文件上传TOPIC  REPLY
     */
    private String TOPIC_LOG_FILE_UPLOAD_REPLY = "/sys/{productKey}/{deviceName}/thing/log/upload_reply";

    /**
     * Replaced with the connection info on each successful lookup; when a lookup fails, it keeps
     * whatever an earlier call stored.
     */
    private PersistentConnectInfo info = null;
    //连接断开或上一次回复的code不是200时，需要重新以RPC方式订阅回复TOPIC
    private boolean shouldSubscribeAgain = true;

    /**
     * Sends one log entry and returns right away; any platform reply arrives later in the
     * listener. Nothing is queued, so an entry given while the connection is down is lost.
     */
    @Override
    public void realTimeUpload(final int logLevel, final String module, String logContent) {
        //判断当前是否已经创建连接
        String connectId = ConnectSDK.getInstance().getPersistentConnectId();
        ConnectState currentState = ConnectSDK.getInstance().getConnectState(connectId);
        // Every state other than CONNECTED drops the entry and forces RPC for the next publish
        // that does go out.
        if (currentState != ConnectState.CONNECTED) {
            //说明没有创建连接
            shouldSubscribeAgain = true;
            return;
        }

        // Looks up the same persistent connection id a second time to get the product and device
        // identity used in the topics.
        AConnectInfo connectInfo = ConnectSDK.getInstance().getConnectInfo(ConnectSDK.getInstance().getPersistentConnectId());
        if (connectInfo != null && connectInfo instanceof PersistentConnectInfo) {
            info = (PersistentConnectInfo) connectInfo;
        } else {
            Log.e(TAG, "realTimeUpload connectInfo error. connectionInfo=" + connectInfo);
            return;
        }
        // Both values replace topic placeholders, so an empty one would give a malformed path such
        // as "/sys//dev1/thing/log/post".
        if (TextUtils.isEmpty(info.productKey) || TextUtils.isEmpty(info.deviceName)) {
            Log.e(TAG, "realTimeUpload connectionInfo pk or dn empty.");
            return;
        }

        // The timestamp is epoch milliseconds taken when this method runs, not when the logged
        // event happened.
        Map<String, Object> map = new HashMap<>();
        map.put("timestamp", System.currentTimeMillis());
        map.put("logLevel", e.a(logLevel));
        map.put("module", module);
        map.put("logContent", logContent);

        // The params are a list, even though each call puts only one entry in it.
        List<Map<String, Object>> paramList = new ArrayList<>();
        paramList.add(map);
        // Builds the request with method "thing.log.post", version "1.0" and the list above; its
        // toString output becomes the MQTT payload.
        i dataItem = new i.a<List<Map<String, Object>>>()
                .b("thing.log.post")
                .a("1.0")
                .a(paramList)
                .a();

        // For example, productKey "pk1" and deviceName "dev1" give "/sys/pk1/dev1/thing/log/post"
        // and "/sys/pk1/dev1/thing/log/post_reply".
        String topic = TOPIC_REAL_TIME_LOG_UPLOAD;
        topic = topic.replace("{productKey}", info.productKey);
        topic = topic.replace("{deviceName}", info.deviceName);
        String topicReply = TOPIC_REAL_TIME_LOG_UPLOAD_REPLY;
        topicReply = topicReply.replace("{productKey}", info.productKey);
        topicReply = topicReply.replace("{deviceName}", info.deviceName);

        MqttPublishRequest mqttRequest = new MqttPublishRequest();
        mqttRequest.topic = topic;
        mqttRequest.replyTopic = topicReply;
        // RPC stays on until a reply with code "200" arrives; after that, later posts are plain
        // publishes until a disconnect or a failed parse turns it back on.
        mqttRequest.isRPC = shouldSubscribeAgain;
        mqttRequest.payloadObj = dataItem.toString();

        b.a(TAG, "log format=" + mqttRequest.payloadObj);

        // The send is asynchronous, so shouldSubscribeAgain may still hold its old value when the
        // next realTimeUpload call reads it.
        ConnectSDK.getInstance().send(mqttRequest, new IConnectSendListener() {
            @Override
            public void onResponse(ARequest aRequest, AResponse aResponse) {
                Log.d(TAG, "onResponse() called with: aRequest = [" + aRequest + "], aResponse = [" + (aResponse == null ? "null" : aResponse.data) + "]");
                try{
                    // A null response or null data leaves the flag unchanged.
                    if (aResponse != null && aResponse.getData() != null) {
                        // The reply's b is compared with the string "200"; any other value, null
                        // included, keeps RPC on.
                        j item =
                                JSON.parseObject(aResponse.getData().toString(), new TypeReference<j<Object>>() {
                                }.getType());
                        //顺便更新订阅变量
                        shouldSubscribeAgain = !"200".equals(item.b);
                    }
                } catch (Exception e){
                    // A reply that cannot be parsed leaves the flag as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(ARequest aRequest, a_2 aError) {
                // Builds a description that is safe when the error is null.
                String des = aError == null ? "null" : "[code=" + aError.getCode() + ",subCode=" + aError.getSubCode() + ",msg=" + aError.getMsg() + ",subMsg=" + aError.getSubMsg() + "]";
                // Transport failures only log and do not change shouldSubscribeAgain.
                Log.w(TAG, "onFailure() called with: aRequest = [" + aRequest + "], aError = " + des);
            }
        });
    }

    /**
     * 日志文件上传功能，暂不支持
     */
    public void fileUpload(final String filePath, String startTime) {
        // Runs the same identity checks as realTimeUpload but skips the CONNECTED test, so it can
        // overwrite info while disconnected.
        AConnectInfo connectInfo = ConnectSDK.getInstance().getConnectInfo(ConnectSDK.getInstance().getPersistentConnectId());
        if (connectInfo != null && connectInfo instanceof PersistentConnectInfo) {
            info = (PersistentConnectInfo) connectInfo;
        } else {
            Log.e(TAG, "fileUpload connection not available or connectInfo error. connectionInfo=" + connectInfo);
            return;
        }
        if (TextUtils.isEmpty(info.productKey) || TextUtils.isEmpty(info.deviceName)) {
            Log.e(TAG, "fileUpload connectionInfo pk or dn empty.");
            return;
        }
        // Reached only when the identity checks pass; the method sends nothing.
        Log.e(TAG, "fileUpload unsupport.");
    }

    /**
     * Sends a "thing.log.upload" request with the given uploadId and currentSliceNum fixed at "1",
     * so the whole upload is sent as one slice.
     */
    private void upload(File needUpload, String uid, String productKey, String deviceName) {
        Map<String, String> param = new HashMap<>();
        param.put("uploadId", uid);
        param.put("currentSliceNum", String.valueOf(1));
        i dataItem = new i.a<Map<String, String>>().a("1.0").b("thing.log.upload").a(param).a();
        String topic = TOPIC_LOG_FILE_UPLOAD;
        topic = topic.replace("{productKey}", productKey);
        topic = topic.replace("{deviceName}", deviceName);
        String topicReply = TOPIC_LOG_FILE_UPLOAD_REPLY;
        topicReply = topicReply.replace("{productKey}", productKey);
        topicReply = topicReply.replace("{deviceName}", deviceName);

        MqttPublishRequest mqttRequest = new MqttPublishRequest();
        mqttRequest.topic = topic;
        mqttRequest.replyTopic = topicReply;
        // Always uses RPC, no matter what shouldSubscribeAgain holds, and its reply never updates
        // that flag.
        mqttRequest.isRPC = true;
        mqttRequest.payloadObj = dataItem.toString();
        ConnectSDK.getInstance().send(mqttRequest, new IConnectSendListener() {
            @Override
            public void onResponse(ARequest aRequest, AResponse aResponse) {
                // The reply is only logged; no state changes on success or failure.
                Log.d(TAG, "onResponse() called with: aRequest = [" + aRequest + "], aResponse = [" + aResponse + "]");

            }

            @Override
            public void onFailure(ARequest aRequest, a_2 aError) {
                Log.d(TAG, "onFailure() called with: aRequest = [" + aRequest + "], aError = [" + aError + "]");

            }
        });
    }
}
