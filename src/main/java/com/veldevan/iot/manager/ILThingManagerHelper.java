/*
 * Routes device property reads, property writes and service calls either to the cloud thing
 * manager or, in local mode, to the local camera channel as command strings. On the local path a
 * command is built with ILLocalAVAPIs and sent through the ILJniLocalCamera singleton, and the
 * ILResponse callbacks are turned into onSuccess or onFailed on the caller's ILCallback. Local
 * replies are decoded as UTF-8, and a null reply fails with code -1. Writes go through
 * sendSetCommands, which issues one set command per property and reports a single outcome.
 */
package com.veldevan.iot.manager;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.iot.ILIotKit;
import com.veldevan.localdevkit.client.ILLocalAVAPIs;
import com.veldevan.localdevkit.client.bean.ILResponse;
import com.veldevan.localdevkit.jni.ILJniLocalCamera;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class ILThingManagerHelper {

    /**
     * getProperty and sendDeviceServerRequest treat every mode other than 2 as cloud, while
     * updateProperty treats every mode other than 1 as local. A mode of 0 therefore reads from the
     * cloud but writes locally.
     */
    public static final int CONNECT_MODE_CLOUD = 1;

    public static final int CONNECT_MODE_LOCAL = 2;

    public static final String LOG_TAG = ILThingManagerHelper.class.getSimpleName();

    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * In local mode the reply is parsed as a JSON object, and the result is the "value" string of
     * the member named propKey. For example, the reply {"x":{"value":"on"}} with propKey "x"
     * yields "on". A missing member or an empty value fails with -1, and a reply that is not JSON
     * fails with -1 and the exception text.
     */
    public static void getProperty(int connectMode, String deviceId, String propKey, ILCallback<String> callback) {
        if (CONNECT_MODE_LOCAL == connectMode) {
            String command = ILLocalAVAPIs.createGetTranslator("", "").toString();
            ILJniLocalCamera.getInstance().sendMsg(command, new ILResponse() {
                @Override
                public void onResult(int i) {
                    // Any onResult call counts as a failure; it carries the transport code i and
                    // an empty message.
                    callback.onFailed(new ILException(i, ""));
                }

                @Override
                public void onResponse(int i, byte[] bytes) {
                    if (bytes == null) {
                        callback.onFailed(new ILException(-1, "data is null."));
                        return;
                    }
                    String data = new String(bytes, StandardCharsets.UTF_8);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject result = jsonObject.optJSONObject(propKey);
                        if (result == null || TextUtils.isEmpty(result.optString("value"))) {
                            String des = " can not found propKey: " + propKey;
                            callback.onFailed(new ILException(-1, des));
                            return;
                        }
                        String value = result.optString("value");
                        callback.onSuccess(value);
                    } catch (Exception e) {
                        callback.onFailed(new ILException(-1, e.toString()));
                    }
                }
            });
        } else {
            ILIotKit.getThingManager().getProperty(propKey, deviceId, callback);
        }
    }

    /**
     * Local success delivers the raw reply text as the Object result, unparsed; cloud mode gets
     * the parsed parameters.
     */
    public static void sendDeviceServerRequest(int connectMode, String deviceId, String identifier, String paramsString, ILCallback<Object> callback) {
        // Parsed before the mode check, so both paths receive the same fastjson object and a
        // malformed string throws before anything is sent.
        com.alibaba.fastjson.JSONObject paramsMap = JSON.parseObject(paramsString);
        if (CONNECT_MODE_LOCAL == connectMode) {
            Log.i("sendDeviceServerRequest", "identifier: " + identifier + " paramsMap  " + paramsString);
            String command = ILLocalAVAPIs.createServiceTranslator(paramsMap, identifier).toString();
            ILJniLocalCamera.getInstance().sendMsg(command, new ILResponse() {
                @Override
                public void onResult(int i) {
                    Log.i("sendDeviceServerRequest", "onResult: "+ i);
                    callback.onFailed(new ILException(i, ""));
                }

                @Override
                public void onResponse(int i, byte[] bytes) {
                    if (bytes == null) {
                        callback.onFailed(new ILException(-1, "data is null."));
                        return;
                    }
                    String string = new String(bytes, StandardCharsets.UTF_8);
                    Log.d(getLogTag(), "sendDeviceServerRequest result: " + string);
                    callback.onSuccess(string);
                }
            });
        } else {
            ILIotKit.getThingManager().invokeService(deviceId, identifier, paramsMap, callback);
        }
    }

    public static void updateProperty(int connectMode, String deviceId, String propertiesString, ILCallback<String> callback) {
        // Parsed before the mode check, so a malformed string fails before either path runs; on
        // the local path an empty JSON object sends a set with an empty key and an empty value.
        Map propertiesMap = JSON.parseObject(propertiesString);
        if (CONNECT_MODE_CLOUD == connectMode) {
            ILIotKit.getThingManager().updateProperty(deviceId, propertiesMap, callback);
        } else {
            // The lambda binds sendSetCommands to the camera singleton, and the empty failMessage
            // means device failures reach the callback with an empty message.
            sendSetCommands(propertiesMap, "", (command, response) -> ILJniLocalCamera.getInstance().sendMsg(command, response), callback);
        }
    }

    /**
     * Sends one command over a local transport; its reply goes to response.
     */
    interface CommandSender {
        void send(String command, ILResponse response);
    }

    /**
     * Sends a set command for each entry of properties over sender; an empty map sends one set
     * with an empty key and an empty value. Success, with the last reply, is reported once every
     * command has replied; otherwise only the first failure is reported, a device failure with
     * failMessage.
     */
    static void sendSetCommands(Map<String, Object> properties, String failMessage, CommandSender sender, ILCallback<String> callback) {
        // Copying into a LinkedHashMap sends the commands in the source map's iteration order, and
        // the empty-map placeholder never touches the caller's map.
        Map<String, Object> entries = new LinkedHashMap<>(properties);
        if (entries.isEmpty()) {
            entries.put("", "");
        }
        // Counts the replies still due. For example, three properties start it at 3, and success
        // can fire only on the reply that brings it to 0.
        AtomicInteger pending = new AtomicInteger(entries.size());
        // Shared by all the reply handlers: the first failure flips it, which allows at most one
        // onFailed and blocks onSuccess afterwards.
        AtomicBoolean failed = new AtomicBoolean(false);
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            Log.i("getName", "updateProperty: key  " + entry.getKey());
            String command = ILLocalAVAPIs.createSetTranslator(entry.getValue(), entry.getKey()).toString();
            sender.send(command, new ILResponse() {
                @Override
                public void onResult(int i) {
                    if (failed.compareAndSet(false, true)) {
                        callback.onFailed(new ILException(i, failMessage));
                    }
                }

                @Override
                public void onResponse(int i, byte[] bytes) {
                    // A null reply fails without counting down pending; the failed flag already
                    // rules out success.
                    if (bytes == null) {
                        if (failed.compareAndSet(false, true)) {
                            callback.onFailed(new ILException(-1, "data is null."));
                        }
                        return;
                    }
                    String string = new String(bytes, StandardCharsets.UTF_8);
                    Log.i(getLogTag(), "onResponse: " + string);
                    // A reply that arrives after a failure still counts down but reports nothing.
                    // Success carries only the text of whichever reply finished last.
                    if (pending.decrementAndGet() == 0 && !failed.get()) {
                        callback.onSuccess(string);
                    }
                }
            });
        }
    }
}
