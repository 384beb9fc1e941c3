/*
 * Loads the user's message lists (system announcements, share notices and per-device messages),
 * the newest system message's timestamp, and marks messages read, by sending asynchronous requests
 * to the IoT cloud API. The list queries share one path and version through the pushMessage
 * overloads, which turn a message type, paging values and optional sort or device filter into a
 * request. Each response handler checks the data, the status code and the payload type, reparses
 * the JSON with fastjson into ALNewSystemMessageBean, and copies each entry into the common result
 * beans before calling back. getMessageSystemTime queries the same path through ILNetKit instead,
 * and the class holds no state between calls.
 */
package com.veldevan.iotplan.telvelia.iot.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.independent.iot.ICommMessageManger;
import com.veldevan.independent.iot.api.req.bean.FeedbackModelResult;
import com.veldevan.independent.iot.api.req.bean.MessageShareResult;
import com.veldevan.independent.iot.api.req.bean.MessageSystemResult;
import com.veldevan.independent.iot.api.req.bean.MessageTimeResult;
import com.veldevan.iotplan.telvelia.iot.bean.ALNewSystemMessageBean;
import com.veldevan.iotplan.telvelia.iot.bean.ALSystemMessageBean;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//TODO 在Al中 无论是系统消息，分享消息，设备消息，本质都属于 消息系统，

public class TelveLiaMessageManager implements ICommMessageManger {

    /**
     * Log tag used by the android.util.Log calls and by Ilog here.
     */
    public final String TAG = "ALMessageManager";
    /**
     * Failure code used only by getMessageSystemList when the response has no data; the share list
     * reports the same case as -3.
     */
    public static final int ERROR_CODE_DATA_NULL = -799;//数据data 为空

    /**
     * Query path used by pushMessage; getMessageSystemTime repeats this literal rather than
     * reading the field, so changing one does not change the other.
     */
    final String messageQueryPath = "/message/center/query/push/message";
    /**
     * API version sent with every pushMessage request; getMessageSystemTime again uses its own
     * matching literal.
     */
    final String apiVersion = "1.0.1";


    /**
     * Nothing to set up: the class keeps no context or other state.
     */
    @Override
    public void onInit(Context context) {

    }

    // 规范返回参数
    @Override
    public void getMessageSystemList(int maxResults, ImiCallback<List<MessageSystemResult>> callback) {
        // Asks for the first page (nextToken 0) of announcement NOTICE entries with no sortType,
        // so the server's default order applies.
        IoTRequest request = pushMessage("announcement", "NOTICE", 0, maxResults, false);

        // The result comes back later through this callback; the method itself returns at once.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // Any transport exception becomes code -1 with the exception text.
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                android.util.Log.d(TAG, " getMessageSystemTime onResponse: data.toString() " + ioTResponse.toString());
                // When the response has no data, failure ERROR_CODE_DATA_NULL is reported.
                final Object data = ioTResponse.getData();
                if (data == null) {
                    callback.onFailed(ERROR_CODE_DATA_NULL, " data == null ");
                    return;
                }
                // The checks run in a fixed order: missing data first (-799), then a non-200 code
                // (-1), then a payload that is not a JSONObject (-3).
                final int code = ioTResponse.getCode();
                if (code != 200) {
                    callback.onFailed(-1, " code != 200  code= " + code);
                    return;
                }
                if (!(data instanceof JSONObject)) {
                    callback.onFailed(-3, " !(data instanceof JSONObject) " + code);
                    return;
                }
                final List<MessageSystemResult> list = new ArrayList<>();
                // The org.json object is turned back into a string and parsed by fastjson; its
                // data list holds one entry per message.
                ALNewSystemMessageBean deviceMessageBean = JSON.parseObject(data.toString(), ALNewSystemMessageBean.class);
                List<ALNewSystemMessageBean.DataBean> dataBean = deviceMessageBean.getData();
                // A null or empty message list is reported as success with an empty list, not as a
                // failure.
                if (dataBean == null || dataBean.isEmpty()) {
                    callback.onSuccess(list);
                    return;
                }
                // Each entry keeps its title, gmtCreate as the send time and body as the message
                // text; no read flag or id is copied here, unlike the share and device lists.
                for (ALNewSystemMessageBean.DataBean body : dataBean) {
                    MessageSystemResult result = new MessageSystemResult();
                    //TODO 缺少ID标识，删除不好弄
                    result.setTitle(body.getTitle());
                    result.setSendTimestamp(body.getGmtCreate());
                    result.setMessage(body.getBody());
                    list.add(result);
                }
                // Called directly from onResponse, without the main-thread post that
                // getDeviceMessageList uses.
                callback.onSuccess(list);

            }
        });

    }


    /**
     * Passes a null iotId, so the built request has no device filter.
     */
    private IoTRequest pushMessage(String messageType, String type, int nextToken, int maxResults, boolean sorted) {
        return pushMessage(messageType, type, null, nextToken, maxResults, sorted);
    }

    /**
     * Builds the shared message-query request; for example, ("share", "NOTICE", null, 0, 20, true)
     * sends messageType share, type NOTICE, nextToken 0, maxResults 20 and sortType 0.
     */
    private IoTRequest pushMessage(String messageType, String type, String iotId, int nextToken, int maxResults, boolean sorted) {
        Map<String, Object> params = new HashMap<>();
        params.put("messageType", messageType);// 消息类型  device 设备消息 , share 分享消息， announcement 系统消息
        params.put("type", type);
        params.put("nextToken", nextToken);
        params.put("maxResults", maxResults);
        // sortType is sent only when sorted is true, and then always as 0; of the callers here
        // only the share list sets it.
        if (sorted) {
            //0：按照gmt_create的降序排列（最新消息排列在最前）  1：默认方式，按照is_read的升序排列（未读消息排列在最前） 2：按照is_read和gmt_create两个字段同时降序排列（最新消息且未读消息排列在最前）
            params.put("sortType", 0);
        }
        // A null or empty iotId leaves the key out entirely instead of sending an empty value.
        if (!TextUtils.isEmpty(iotId)) {
            params.put("iotId", iotId);//拉取设备的消息列表的时候需要传的，iotId 对应消息中 DeviceID
        }

        // Every query uses iotAuth over HTTPS with the shared path and version fields.
        return new IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)//https，http
                .setPath(messageQueryPath)
                .setApiVersion(apiVersion)
                .setParams(params)
                .build();
    }

    @Override
    public void getMessageSystemTime(final ILCallback<MessageTimeResult> callback) {
        android.util.Log.d(TAG, " getMessageSystemTime _____ ");
        //TODO 使用ILNetKit，而完全不用阿里的api
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("messageType", "announcement");// 消息类型  device 设备消息 , share 分享消息， announcement 系统消息
        params.put("type", "NOTICE");
        params.put("nextToken", 0);
        params.put("maxResults", 100);

        // Network item carrying the path, version and params; the model value is passed through to
        // ILNetKit unchanged.
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("/message/center/query/push/message")
                .apiVersion("1.0.1")
                .params(params)
                .model(ILNetModel.MODEL_2)
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException t) {
                //相当于 onError
                Ilog.e(TAG, " onError t -> " + t.toString());
                // The ILException from ILNetKit is handed to the caller unchanged.
                callback.onFailed(t);
                //回调失败
            }

            @Override
            public void onSuccess(String response) {
                android.util.Log.d(TAG, "onResponse: " + response);
                // This response is parsed with ILJsonUtils into ALSystemMessageBean, a different
                // bean from the one used by the list methods.
                ALSystemMessageBean bean = ILJsonUtils.fromJson(response, ALSystemMessageBean.class);
                List<ALSystemMessageBean.DataBean> body = bean.getData();
                //规范返回参数
                MessageTimeResult result = new MessageTimeResult();
                // With no messages, a MessageTimeResult with nothing set is returned as success.
                if (body == null || body.isEmpty()) {
                    callback.onSuccess(result);
                    return;
                }
                // Only the first entry is read; since no sortType is sent, it is whichever entry
                // the server lists first.
                result.setSystem(body.get(0).getGmtCreate());
                result.setIsRead(body.get(0).getIsRead());
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public void geShareMessageList(int nextToken, int maxResults, ImiCallback<List<MessageShareResult>> callback) {
        // The only caller that asks for sorting (sortType 0), and it pages with the caller's
        // nextToken.
        IoTRequest request = pushMessage("share", "NOTICE", nextToken, maxResults, true);
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                //返回code全部为 -1
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse ioTResponse) {
                android.util.Log.d(TAG, " geShareMessageList onResponse: data.toString() " + ioTResponse.toString());
                final Object data = ioTResponse.getData();
                if (data == null) {
                    // Missing data is reported here as -3, the same code as a non-JSON payload.
                    callback.onFailed(-3, " data == null ");
                    return;
                }
                int code = ioTResponse.getCode();
                if (code != 200) {
                    callback.onFailed(-1, " code != 200  code= " + code);
                    return;
                }
                if (!(data instanceof JSONObject)) {
                    callback.onFailed(-3, " !(data instanceof JSONObject) " + code);
                    return;
                }
                Ilog.d(TAG, " geShareMessageList onResponse  data.toString()" + data.toString());
                List<MessageShareResult> list = new ArrayList<>();
                // Share notices have the same shape as announcements, so the same bean is reused.
                ALNewSystemMessageBean deviceMessageBean = JSON.parseObject(data.toString(), ALNewSystemMessageBean.class);
                List<ALNewSystemMessageBean.DataBean> dataBean = deviceMessageBean.getData();

                if (dataBean == null || dataBean.isEmpty()) {
                    callback.onSuccess(list);
                    return;
                }

                //规范数据返回参数
                for (ALNewSystemMessageBean.DataBean bean : dataBean) {
                    MessageShareResult result = new MessageShareResult();
                    result.setTitle(bean.getTitle());
                    result.setSendTimestamp(bean.getGmtCreate());
                    result.setMessage(bean.getBody());

                    // Unlike the system list, the read flag is carried over.
                    result.setIsRead(bean.getIsRead());
                    list.add(result);
                }
                callback.onSuccess(list);

            }
        });

    }


    @Override
    public void getDeviceMessageList(String iotId, int nextToken, int maxResults, final ImiCallback<List<MessageSystemResult>> callback) {
        // Device messages are filtered by iotId; a null or empty iotId sends no filter.
        IoTRequest request = pushMessage("device", "NOTICE", iotId, nextToken, maxResults, false);
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse ioTResponse) {
                // Here the code is checked before the data type, and a non-JSON payload is
                // reported as failure -3.
                final Object data = ioTResponse.getData();
                // There is no separate null check here: null data is not a JSONObject, so it fails
                // with -3 after the code check.
                final int code = ioTResponse.getCode();
                if (code != 200) {
                    callback.onFailed(-1, " code != 200  code= " + code);
                    return;
                }

                if (!(data instanceof JSONObject)) {
                    callback.onFailed(-3, " !(data instanceof JSONObject) " + code);
                    return;
                }
                Ilog.d(TAG, " getDeviceMessageList onResponse  data.toString()" + data.toString());
                final List<MessageSystemResult> list = new ArrayList<>();

                // Parsed into the same bean as the other lists; each entry may carry ext data with
                // the device's details.
                ALNewSystemMessageBean deviceMessageBean = JSON.parseObject(data.toString(), ALNewSystemMessageBean.class);
                //规范data 返回参数
                List<ALNewSystemMessageBean.DataBean> dataBean = deviceMessageBean.getData();

                if (dataBean == null || dataBean.isEmpty()) {
                    callback.onSuccess(list);
                    return;
                }
                for (ALNewSystemMessageBean.DataBean bean : dataBean) {
                    MessageSystemResult result = new MessageSystemResult();
                    // These fields are set before the ext-data check, so a skipped entry's result
                    // object is simply dropped.
                    result.setTitle(bean.getTitle());
                    result.setSendTimestamp(bean.getGmtCreate());
                    result.setMessage(bean.getBody());
                    result.setIsRead(bean.getIsRead());

                    // An entry with no ext data is left out, as the list's readers need its device.
                    if (bean.getExtData() == null) {
                        continue;
                    }
                    // The device fields come from ext data: iotId becomes the device ID and
                    // productKey the mode.
                    String iotId = bean.getExtData().getIotId();
                    String mode = bean.getExtData().getProductKey();
                    String name = bean.getExtData().getProductName();
                    String deviceName = bean.getExtData().getNickName();
                    // The numeric message id is stored as text, and only on entries that are kept.
                    result.setId(String.valueOf(bean.getId()));
                    String iconUrl = bean.getExtData().getIcon();
                    MessageSystemResult.MessageExtData messageExtData = new MessageSystemResult.MessageExtData();
                    messageExtData.setDeviceID(iotId);
                    // A non-empty nickname replaces the product name; for example, nickname "Hall"
                    // is shown instead of the product name, and an empty nickname keeps the
                    // product name.
                    if (!TextUtils.isEmpty(deviceName)) {
                        name = deviceName;
                    }
                    messageExtData.setDeviceName(name);
                    messageExtData.setMode(mode);
                    messageExtData.setIcon(iconUrl);
                    result.setExtData(messageExtData);

                    list.add(result);
                }
                // 因为后续要更新成到UI层，建议使用 Handler
                ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(list);
                    }
                });
            }
        });

    }

    @Override
    public void getFeedbackModelList(ImiCallback<List<FeedbackModelResult>> callback) {
        android.util.Log.d(TAG, " getFeedbackModelList _____ ");
        // Requests page 1 with up to 100 feedback entries from a separate path.
        IoTRequest request = new IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)//https，http
                .setPath("/feedbacklist/querybyuid")
                .setApiVersion("1.0.1")
                .addParam("pageNo", 1)
                .addParam("pageSize", 100)
                .build();

        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                // Transport failures become -1, as in the other methods.
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse ioTResponse) {
                final Object data = ioTResponse.getData();
                if (data == null) {
                    return;
                }
                final int code = ioTResponse.getCode();
                if (code != 200) {
                    callback.onFailed(-1, " code != 200  code= " + code);
                    return;
                }
                if (!(data instanceof JSONObject)) {
                    return;
                }
                List<FeedbackModelResult> list = new ArrayList<>();


                ALNewSystemMessageBean deviceMessageBean = JSON.parseObject(data.toString(), ALNewSystemMessageBean.class);
                List<ALNewSystemMessageBean.DataBean> dataBean = deviceMessageBean.getData();
                if (dataBean == null) {
                    return;
                }
                //规范data 返回参数
                for (ALNewSystemMessageBean.DataBean bean : dataBean) {
                    FeedbackModelResult result = new FeedbackModelResult();

                }
            }
        });

    }

    @Override
    public void modifyDeviceMessage(String messageType, String messageDeviceType, ImiCallback<String> callback) {
        // Forwards with a null id, so the request carries no id field; note that the second
        // argument ends up as the messageType value and the first as type.
        modifyDeviceMessageForId(messageType, null, messageDeviceType, callback);
    }

    @Override
    public void modifyDeviceMessageForId(String messageType, String id, String messageSharedType, ImiCallback<String> callback) {

        android.util.Log.d(TAG, " ----- modifyDeviceMessage ----- msgId " + id);
        // The names cross over: messageSharedType is sent as messageType and messageType as type,
        // and isRead is always 1.
        Map<String, Object> params = new HashMap<>();
        params.put("messageType", messageSharedType);// 消息类型  device 设备消息 , share 分享消息， announcement 系统消息
        params.put("type", messageType);
        params.put("isRead", 1);
        // An id is added only when it is non-empty.
        if (!TextUtils.isEmpty(id)) {
            params.put("id", String.valueOf(id));
        }

        // A different path and version from the queries, with all values nested under one
        // requestDTO parameter.
        IoTRequest request = new IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)//https，http
                .setPath("/message/center/record/modify")
                .setApiVersion("1.0.6")
                .addParam("requestDTO", params)
                .build();

        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse ioTResponse) {
                final Object data = ioTResponse.getData();
                final int code = ioTResponse.getCode();
                // Only the status code is checked; null data still counts as success.
                if (code != 200) {
                    callback.onFailed(-1, " code != 200  code= " + code);
                    return;
                }
                // data is returned as a string; an absent data field is returned as an empty string.
                android.util.Log.d(TAG, " getDeviceMessageList onResponse: data.toString() " + String.valueOf(data));
                callback.onSuccess(data == null ? "" : data.toString());
            }
        });

    }

    /**
     * No resources to release.
     */
    @Override
    public void onDestroy() {

    }
}
