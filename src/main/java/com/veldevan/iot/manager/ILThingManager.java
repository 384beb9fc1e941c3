/*
 * Routes property reads, property writes and service calls for a device either over a local
 * connection or to the cloud, choosing on each call from the local-connect flag of the device
 * cached in ILDeviceManager. Cloud calls go through one ILThing per iot id, created lazily by
 * buildThing and kept until destroyThing. Local calls serialise a request and send it on the
 * IOCtrl channel of the shared local camera client, and the device's reply comes back through an
 * ILResponse. Property and event channel managers are also cached per iot id. getProperty extracts
 * one value on both paths, while invokeService checks reply codes only on the cloud path.
 */
package com.veldevan.iot.manager;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.event.EventChannelManager;
import com.veldevan.common.iot.protocol.properties.PropertiesChannelManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.iot.manager.event.ILEventsChannelManager;
import com.veldevan.iot.model.ILThing;
import com.veldevan.iot.protocol.IThingManager;
import com.veldevan.localdevkit.client.ILCommClient;
import com.veldevan.localdevkit.client.ILLocalAVAPIs;
import com.veldevan.localdevkit.client.bean.ILClientMessage;
import com.veldevan.localdevkit.client.bean.ILResponse;
import com.veldevan.localdevkit.client.camea.ILLocalASyncCameraClient;
import com.fentaria.iot.DevicePropertiesChannel;
import com.fentaria.loglib.Ilog;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ILThingManager implements IThingManager {

    public static final String TAG = ILThingManager.class.getSimpleName();
    /**
     * Created on the first buildThing call, which is why destroyThing checks for null.
     */
    public Map<String, ILThing> things;
    /**
     * One channel manager per iot id, created on first request; this class never removes entries
     * from this map or the next one.
     */
    public final Map<String, PropertiesChannelManager> propertiesChannelManagers = new HashMap<>();
    public final Map<String, ILEventsChannelManager> eventsChannelManagers = new HashMap<>();

    public static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        public static final ILThingManager INSTANCE = new ILThingManager();

        public static ILThingManager getInstance() {
            return INSTANCE;
        }
    }

    public static ILThingManager getInstance() {
        return InstanceHolder.getInstance();
    }
    public ILThingManager() {
    }

    @Override
    public ILThing buildThing(String iotId) {
        ILThing thing;
        if (things == null) {
            things = new ArrayMap<>();
            thing = new ILThing(BaseApp.getContext(), iotId);
            things.put(iotId, thing);
        } else {
            if (things.containsKey(iotId)) {
                thing = things.get(iotId);
            } else {
                thing = new ILThing(BaseApp.getContext(), iotId);
                things.put(iotId, thing);
            }
        }
        return thing;
    }

    @Override
    public void clearLocalCache() {
        DeviceManager.getInstance().clearAccessTokenCache();
    }

    @Override
    public void destroyThing(ILThing thing) {
        // Only a thing still registered under its iot id is removed and destroyed; a thing that is
        // not in the map is left alone.
        if (things != null && things.containsKey(thing.getIotId())) {
            things.remove(thing.getIotId());
            thing.destroy();
        }
    }

    @Override
    public EventChannelManager getEventsChannelManager(String iotId) {
        ILEventsChannelManager channelManager = eventsChannelManagers.get(iotId);
        if (channelManager == null) {
            channelManager = new ILEventsChannelManager(iotId);
            eventsChannelManagers.put(iotId, channelManager);
        }
        return channelManager;
    }

    @Override
    public void getProperties(String iotId, ILCallback<String> callback) {
        // Locally, an empty property key is sent and the raw reply goes back unchanged; the cloud
        // path returns the ILThing's full reply.
        if (isLocalConnect(iotId)) {
            getPropertyLocal("", iotId, callback);
        } else {
            ILThing thing = buildThing(iotId);
            thing.getProperties(callback);
        }
    }

    @Override
    public PropertiesChannelManager getPropertiesChannelManager(String iotId) {
        PropertiesChannelManager channelManager = propertiesChannelManagers.get(iotId);
        if (channelManager == null) {
            channelManager = new DevicePropertiesChannel(iotId);
            propertiesChannelManagers.put(iotId, channelManager);
        }
        return channelManager;
    }

    @Override
    public void getProperty(String propKey, String iotId, ILCallback<String> callback) {
        Ilog.d(TAG, "getProperty propKey:" + propKey + " iotId: " + iotId);
        if (isLocalConnect(iotId)) {
            // Wrapped in propertyValue so the raw local reply is reduced to one value, as on the
            // cloud path.
            getPropertyLocal(propKey, iotId, propertyValue(propKey, callback));
        } else {
            getPropertyCloud(propKey, iotId, callback);
        }
    }

    public void getPropertyCloud(String propKey, String iotId, ILCallback<String> callback) {
        Ilog.d(TAG, "getProperty propKey:" + propKey + " iotId: " + iotId);
        ILThing thing = buildThing(iotId);
        thing.getProperties(propertyValue(propKey, callback));
    }

    /** Hands on propKey's value out of a reply of all properties, for the cloud and local paths. */
    private static ILCallback<String> propertyValue(String propKey, ILCallback<String> callback) {
        return new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    // Example: for propKey "power" and data {"power":{"value":"1"}} the callback
                    // gets "1"; an empty value, a missing key or a non-object entry fails with
                    // code -1, and unparsable JSON fails with the exception text.
                    JSONObject json = new JSONObject(data);
                    JSONObject obj = json.optJSONObject(propKey);
                    if(obj != null && !TextUtils.isEmpty(obj.optString("value"))) {
                        String value = obj.optString("value");
                        callback.onSuccess(value);
                    }else{
                        callback.onFailed(new ILException(-1," can not found propKey: " + propKey));
                    }
                } catch (Exception exception) {
                    callback.onFailed(new ILException(-1,exception.toString()));
                }
            }

            @Override
            public void onFailed(ILException exception) {
                callback.onFailed(exception);
            }
        };
    }

    /**
     * Returns the device's raw JSON reply without extracting propKey; getProperty takes the
     * property's value out of it, as on the cloud path.
     */
    public void getPropertyLocal(String propKey, String iotId, ILCallback<String> callback) {
        // The translator output is encoded as UTF-8 bytes before sending; the reply below is
        // decoded with new String(bytes), which on Android uses UTF-8 by default.
        ILClientMessage clientMessage = ILClientMessage.create(0, ILLocalAVAPIs
                .createGetTranslator("", propKey).toString().getBytes(StandardCharsets.UTF_8), new ILResponse() {
            @Override
            public void onResponse(int statusCode, byte[] bytes) {
                if (bytes == null) {
                    callback.onFailed(new ILException(-1, "data is null."));
                    return;
                }
                String jsonStr = new String(bytes);
                Log.i(TAG, "onResponse: " + jsonStr);
                callback.onSuccess(jsonStr);
            }

            @Override
            public void onResult(int result) {
                // A failed send or exchange is reported with the result value as the exception
                // code.
                callback.onFailed(new ILException(result, " getProperty fail (LOCAL_TCP) "));
            }
        });
        ILLocalASyncCameraClient.getInstance().sendCommandMessage(ILCommClient.Channel.IOCtrl, clientMessage);
    }

    @Override
    public void invokeService(String iotId, String name, Map<String, Object> args, ILCallback<Object> callback) {
        Ilog.d("invokeService start ", " iotId " + iotId + " params " + JSON.toJSON(args));
        // The path is chosen per call, so a device's cache entry flipping its local-connect flag
        // changes where the next call goes.
        if (isLocalConnect(iotId)) {
            invokeServiceLocal(iotId, name, args, callback);
        } else {
            invokeServiceCloud(iotId, name, args, callback);
        }
    }

    public void invokeServiceCloud(String iotId, String name, Map<String, Object> args, ILCallback<Object> callback) {
        Ilog.d("invokeService start ", " iotId " + iotId + " params " + JSON.toJSON(args));
        ILThing thing = buildThing(iotId);
        // The completion may arrive on any thread; posting to the main thread handler makes every
        // callback below run on the main thread.
        thing.openUrlRequest(iotId, name, args, (isSuccess, data) -> {
            Ilog.d("invokeService onComplete success " , isSuccess + " data " +
                    (data == null ? "" : data.toString()));
            ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                if (isSuccess) {
                    // When the call succeeds but data is null, it is reported as failure 20056.
                    if (data == null) {
                        callback.onFailed(new ILException(20056, ""));
                    } else {
                        // On success the top-level code must be 200, and then its data field is
                        // returned unless that data is a JSON object with a negative code. For
                        // example, {"code":200,"data":{"code":-3}} fails with -3, and a reply
                        // without a code reads 0 and fails with 0. Data that is not a JSON object,
                        // or is absent, is passed on as it is, possibly null.
                        com.alibaba.fastjson.JSONObject jsonObjectR = JSON.parseObject(data.toString());
                        int code = jsonObjectR.getIntValue("code");
                        Ilog.d("invokeService onComplete success " , jsonObjectR.toString() + " code " +
                                code + " data  " +( data instanceof JSONObject));
                        if (code == 200) {
                            Object innerData= jsonObjectR.get("data");
                            if (innerData instanceof com.alibaba.fastjson.JSONObject){
                                com.alibaba.fastjson.JSONObject innerJson = (com.alibaba.fastjson.JSONObject)innerData;
                                int codeR = innerJson.getIntValue("code");
                                Ilog.d("invokeService onComplete " , "codeR"+codeR);
                                if (codeR < 0) {
                                    callback.onFailed(new ILException(codeR, String.valueOf(innerData)));
                                    return;
                                }
                            }
                            callback.onSuccess(innerData);
                        } else {
                            callback.onFailed(new ILException(code, String.valueOf(data)));
                        }
                    }
                } else {
                    if (data == null) {
                        callback.onFailed(new ILException(20056, ""));

                        return;
                    }
                    // On failure the code defaults to 20056 and is replaced by the reply's code
                    // only when the reply parses and that code is positive: {"code":429} gives
                    // 429, while {"code":-1} or a reply that does not parse keeps 20056.
                    int code = 20056;
                    try {
                        com.alibaba.fastjson.JSONObject json = JSON.parseObject(data.toString());
                        int replyCode =  json.getIntValue("code");
                        if(replyCode > 0){
                            code = replyCode;
                        }
                    }catch (Exception e){

                    }

                    callback.onFailed(new ILException(code, String.valueOf(data)));
                }
            });
        });
    }

    public void invokeServiceLocal(String iotId, String name, Map<String, Object> args, ILCallback<Object> callback) {
        // Unlike the cloud path, the raw JSON string is returned without checking any code, so
        // callers receive a String here rather than parsed data.
        ILClientMessage clientMessage = ILClientMessage.create(0, ILLocalAVAPIs
                .createServiceTranslator(args, name).toString().getBytes(StandardCharsets.UTF_8), new ILResponse() {
            @Override
            public void onResponse(int statusCode, byte[] bytes) {
                if (bytes == null) {
                    callback.onFailed(new ILException(-1, "data is null."));
                    return;
                }
                String jsonStr = new String(bytes);
                Log.i(TAG, "onResponse: " + jsonStr);
                callback.onSuccess(jsonStr);
            }

            @Override
            public void onResult(int result) {
                callback.onFailed(new ILException(result, ""));
            }
        });
        ILLocalASyncCameraClient.getInstance().sendCommandMessage(ILCommClient.Channel.IOCtrl, clientMessage);
    }

    public boolean isLocalConnect(String iotId) {
        // An id missing from the device cache counts as cloud, so before the first queryDeviceList
        // every call goes to the cloud.
        DeviceInfo deviceInfo = ILDeviceManager.getInstance().getDev(iotId);
        if (deviceInfo == null) {
            Ilog.e(TAG, "isLocalConnect: device is null ");
            return false;
        }
        return deviceInfo.getIsLocalConnect();
    }

    @Override
    public void updateProperty(String iotId, Map<String, Object> args, ILCallback<String> callback) {
        if (isLocalConnect(iotId)) {
            updatePropertyLocal(iotId, args, callback);
        } else {
            updatePropertyCloud(iotId, args, callback);
        }

    }

    public void updatePropertyCloud(String iotId, Map<String, Object> args, ILCallback<String> callback) {
        // Cloud writes go through the same shared ILThing that reads use for this id.
        ILThing thing = buildThing(iotId);
        thing.setProperties(args, callback);
    }

    public void updatePropertyLocal(String iotId, Map<String, Object> args, ILCallback<String> callback) {
        // The lambda is how each command built by ILThingManagerHelper.sendSetCommands reaches the
        // device: its text is encoded as UTF-8 and sent on the IOCtrl channel with the response
        // handler it is given.
        ILThingManagerHelper.sendSetCommands(args, "local device updateProperty failed", (command, response) ->
                ILLocalASyncCameraClient.getInstance().sendCommandMessage(ILCommClient.Channel.IOCtrl,
                        ILClientMessage.create(0, command.getBytes(StandardCharsets.UTF_8), response)), callback);
    }
}
