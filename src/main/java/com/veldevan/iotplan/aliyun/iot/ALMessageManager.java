/*
 * Fetches and updates message-center records through the Aliyun IoT API client, and turns the
 * replies into the shared message result types behind ICommMessageManger. The system, share and
 * device lists each build a request with pushMessage against one push-message path, send it on a
 * fresh IoTAPIClient, check the reply, and map each parsed ALNewSystemMessageBean entry into a
 * result. getMessageSystemTime queries the same path through AbstractRequest instead. The modify
 * methods post a requestDTO to the record-modify path. No state is kept between calls, and each
 * outcome reaches the caller only through its ImiCallback.
 */
package com.veldevan.iotplan.aliyun.iot;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.commonapp.base.rest.AbstractRequest;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.threadpool.ThreadPool;
import com.veldevan.independent.iot.ICommMessageManger;
import com.veldevan.independent.iot.api.req.bean.FeedbackModelResult;
import com.veldevan.independent.iot.api.req.bean.MessageShareResult;
import com.veldevan.independent.iot.api.req.bean.MessageSystemResult;
import com.veldevan.independent.iot.api.req.bean.MessageTimeResult;
import com.veldevan.iotplan.aliyun.iot.bean.ALNewSystemMessageBean;
import com.veldevan.iotplan.aliyun.iot.bean.ALSystemMessageBean;
import com.fentaria.loglib.Ilog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ALMessageManager implements ICommMessageManger {
    public final String TAG = "ALMessageManager";
    /**
     * Shared by every list query and by getMessageSystemTime; those calls differ only in the
     * messageType and filter parameters sent with it.
     */
    final String pushMessagePath = "/message/center/query/push/message";
    /**
     * Version sent with every push-message query; the record-modify request carries its own
     * version string instead.
     */
    final String apiVersion = "1.0.1";
    public static final int ERROR_CODE_DATA_NULL = -799;

    @Override
    public void onInit(Context context) {

    }

    @Override
    public void onDestroy() {

    }


    /**
     * Same request without a device filter, used by the system and share lists, so no iotId key is
     * sent.
     */
    private IoTRequest pushMessage(String messageType, String type, int nextToken, int maxResults, boolean sortType) {
        return pushMessage(messageType, type, null, nextToken, maxResults, sortType);
    }

    /**
     * Builds, but does not send, an HTTPS iotAuth request for the push-message path. nextToken and
     * maxResults go in as given. sortType true adds "sortType": 0, while false leaves the key out,
     * and iotId is added only when non-empty. Example: geShareMessageList(0, 20, cb) yields
     * messageType share, type NOTICE, nextToken 0, maxResults 20 and sortType 0, with no iotId.
     */
    private IoTRequest pushMessage(String messageType, String type, String iotId, int nextToken, int maxResults, boolean sortType) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("messageType", messageType);
        parameters.put("type", type);
        parameters.put("nextToken", nextToken);
        parameters.put("maxResults", maxResults);
        if (sortType) {
            parameters.put("sortType", 0);
        }
        if (!TextUtils.isEmpty(iotId)) {
            parameters.put("iotId", iotId);
        }
        IoTRequest request = new IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)
                .setPath(pushMessagePath)
                .setApiVersion(apiVersion)
                .setParams(parameters)
                .build();
        return request;
    }

    /**
     * Reports the creation time and read flag of the first announcement among up to 100 returned,
     * going through AbstractRequest rather than IoTAPIClient.
     */
    @Override
    public void getMessageSystemTime(ImiCallback<MessageTimeResult> callback) {
        Log.d(TAG, " getMessageSystemTime _____ ");
        Map<String, Object> parameters = new HashMap<>();

        parameters.put("messageType", "announcement");
        parameters.put("type", "NOTICE");
        parameters.put("nextToken", 0);
        parameters.put("maxResults", 100);
        new AbstractRequest<ALSystemMessageBean>(apiVersion, pushMessagePath, parameters) {
            // Turns the raw result into an ALSystemMessageBean by parsing its string form with
            // fastjson.
            @Override
            protected ALSystemMessageBean a(Object result) {
                return JSON.parseObject(result.toString(), ALSystemMessageBean.class);
            }
        }.execute(new AbstractRequest.RequestCallback<ALSystemMessageBean>() {
            @Override
            public void onSuccess(ALSystemMessageBean alSystemMessageBean) {
                List<ALSystemMessageBean.DataBean> data = alSystemMessageBean.getData();
                MessageTimeResult result = new MessageTimeResult();
                // No announcements is still a success: the caller gets a MessageTimeResult with
                // neither field set.
                if (data == null || data.isEmpty()) {
                    callback.onSuccess(result);
                    return;
                }
                // Only the first entry counts; the rest of the page is ignored.
                result.setSystem(data.get(0).getGmtCreate());
                result.setIsRead(data.get(0).getIsRead());
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable t) {
                Ilog.e(TAG, " onError t -> " + t.toString());
                // Every error from AbstractRequest is flattened to code -1 with the throwable's
                // text.
                callback.onFailed(-1, t.toString());
            }
        });
    }

    @Override
    public void getMessageSystemList(int maxResults, final ImiCallback<List<MessageSystemResult>> callback) {
        // Starts at token 0 with sortType off, so only the first page of maxResults announcements
        // is asked for.
        IoTRequest request = pushMessage("announcement", "NOTICE", 0, maxResults, false);
        IoTAPIClient ioTApiClient = new IoTAPIClientFactory().getClient();
        ioTApiClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                // Transport failures map to -1, the same code as a non-200 reply, so callers can
                // tell them apart only by the message.
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Log.d(TAG, " getMessageSystemTime onResponse: data.toString() " + ioTResponse.toString());
                Object data = ioTResponse.getData();
                // A null body is reported as -3.
                if (data == null) {
                    callback.onFailed(-3, " data == null ");
                    return;
                }
                // Because the body check runs first, a null body with a non-200 code is reported
                // as -3, not -1.
                int code = ioTResponse.getCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    callback.onFailed(-1, " code != 200  code= " + code);
                    return;
                }
                // The SDK data is checked as an org.json JSONObject; fastjson then reparses its
                // string form into the bean.
                if (!(data instanceof JSONObject)) {
                    callback.onFailed(-3, " !(data instanceof JSONObject) " + code);
                    return;
                }
                List<MessageSystemResult> list = new ArrayList<>();
                List<ALNewSystemMessageBean.DataBean> messageBeans = JSON.parseObject(data.toString(), ALNewSystemMessageBean.class).getData();
                if (messageBeans == null || messageBeans.isEmpty()) {
                    callback.onSuccess(list);
                    return;
                }

                // Copies title, creation time and body only; unlike the share and device lists,
                // isRead is not copied here.
                for (ALNewSystemMessageBean.DataBean dataBean : messageBeans) {
                    MessageSystemResult systemResult = new MessageSystemResult();
                    systemResult.setTitle(dataBean.getTitle());
                    systemResult.setSendTimestamp(dataBean.getGmtCreate());
                    systemResult.setMessage(dataBean.getBody());
                    list.add(systemResult);
                }
                // Called straight from onResponse, with no hand-off to the main thread, unlike
                // getDeviceMessageList.
                callback.onSuccess(list);
            }
        });
    }

    @Override
    public void geShareMessageList(int nextToken, int maxResults, final ImiCallback<List<MessageShareResult>> callback) {
        // Pages from the caller's nextToken, and sortType true sends "sortType": 0.
        IoTRequest request = pushMessage("share", "NOTICE", nextToken, maxResults, true);
        IoTAPIClient ioTApiClient = new IoTAPIClientFactory().getClient();
        ioTApiClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Log.d(TAG, " geShareMessageList onResponse: data.toString() " + ioTResponse.toString());
                Object data = ioTResponse.getData();
                // Here a null body is reported as -3, as in the system list.
                if (data == null) {
                    callback.onFailed(-3, " data == null ");
                    return;
                }
                int code = ioTResponse.getCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    callback.onFailed(-1, " code != 200  code= " + code);
                    return;
                }
                if (!(data instanceof JSONObject)) {
                    callback.onFailed(-3, " !(data instanceof JSONObject) " + code);
                    return;
                }
                Ilog.d(TAG, " geShareMessageList onResponse  data.toString()" + data);
                List<MessageShareResult> list = new ArrayList<>();
                // Share replies are parsed with the same ALNewSystemMessageBean shape as system
                // announcements.
                List<ALNewSystemMessageBean.DataBean> messageBeans = JSON.parseObject(data.toString(), ALNewSystemMessageBean.class).getData();
                if (messageBeans == null || messageBeans.isEmpty()) {
                    callback.onSuccess(list);
                    return;
                }

                // Same mapping as the system list, plus the read flag.
                for (ALNewSystemMessageBean.DataBean dataBean : messageBeans) {
                    MessageShareResult systemResult = new MessageShareResult();
                    systemResult.setTitle(dataBean.getTitle());
                    systemResult.setSendTimestamp(dataBean.getGmtCreate());
                    systemResult.setMessage(dataBean.getBody());
                    systemResult.setIsRead(dataBean.getIsRead());
                    list.add(systemResult);
                }
                callback.onSuccess(list);
            }
        });
    }

    @Override
    public void getDeviceMessageList(String did, int nextToken, int maxResults, final ImiCallback<List<MessageSystemResult>> callback) {
        // did becomes the iotId filter; an empty or null did means the request carries no iotId
        // key.
        IoTRequest request = pushMessage("device", "NOTICE", did, nextToken, maxResults, false);
        IoTAPIClient ioTApiClient = new IoTAPIClientFactory().getClient();
        ioTApiClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Object data = ioTResponse.getData();
                // Here the HTTP code is checked before the body, the reverse of the system and
                // share lists.
                int code = ioTResponse.getCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    callback.onFailed(-1, " code != 200  code= " + code);
                    return;
                }
                if (!(data instanceof JSONObject)) {

                    return;
                }
                Ilog.d(TAG, " getDeviceMessageList onResponse  data.toString()" + data.toString());
                List<MessageSystemResult> list = new ArrayList<>();
                List<ALNewSystemMessageBean.DataBean> messageBeans = JSON.parseObject(data.toString(), ALNewSystemMessageBean.class).getData();
                if (messageBeans == null || messageBeans.isEmpty()) {
                    callback.onSuccess(list);
                    return;
                }

                for (ALNewSystemMessageBean.DataBean dataBean : messageBeans) {
                    MessageSystemResult systemResult = new MessageSystemResult();
                    systemResult.setTitle(dataBean.getTitle());
                    systemResult.setSendTimestamp(dataBean.getGmtCreate());
                    systemResult.setMessage(dataBean.getBody());
                    systemResult.setIsRead(dataBean.getIsRead());
                    ALNewSystemMessageBean.DataBean.ExtDataBean extData = dataBean.getExtData();
                    // An entry with no extData is left out, as the list's readers need its device.
                    if (extData == null) {
                        continue;
                    }
                    String iotId = extData.getIotId();
                    String productKey = extData.getProductKey();
                    String productName = extData.getProductName();
                    String nickName = extData.getNickName();
                    // The record id is set only on entries that reach this point, which are those
                    // with extData.
                    systemResult.setId(String.valueOf(dataBean.getId()));
                    String icon = extData.getIcon();
                    MessageSystemResult.MessageExtData messageExtData = new MessageSystemResult.MessageExtData();
                    messageExtData.setDeviceID(iotId);
                    // The nickname wins when set, and an empty one falls back to the product name;
                    // for example, nickName "" with productName "Camera" gives device name
                    // "Camera".
                    if (TextUtils.isEmpty(nickName)) {
                        messageExtData.setDeviceName(productName);
                    } else {
                        messageExtData.setDeviceName(nickName);
                    }
                    // The product key is stored as the mode.
                    messageExtData.setMode(productKey);
                    messageExtData.setIcon(icon);
                    systemResult.setExtData(messageExtData);
                    list.add(systemResult);
                }
                // The filled list is posted to the main thread, while the empty-list case above
                // calls onSuccess directly from onResponse.
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(list);
                    }
                });
            }
        });
    }

    /**
     * Marks messages read by posting a requestDTO map with isRead 1 to the record-modify path at
     * version 1.0.6. type fills messageType and did fills the type field, and the id key is added
     * only when msgId is non-empty.
     */
    @Override
    public void modifyDeviceMessageForId(final String did, String msgId, final String type, final ImiCallback<String> callback) {
        Log.d(TAG, " ----- modifyDeviceMessage ----- msgId " + msgId);
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("messageType", type);
        stringObjectMap.put("type", did);
        stringObjectMap.put("isRead", 1);
        if (!TextUtils.isEmpty(msgId))
            stringObjectMap.put("id", String.valueOf(msgId));
        IoTRequest request = new IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)
                .setPath("/message/center/record/modify")
                .setApiVersion("1.0.6")
                .addParam("requestDTO", stringObjectMap)
                .build();
        IoTAPIClient ioTApiClient = new IoTAPIClientFactory().getClient();
        ioTApiClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Object data = ioTResponse.getData();
                int code = ioTResponse.getCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    callback.onFailed(-1, " code != 200  code= " + code);
                    return;
                }
                // A missing body after a 200 is returned as an empty string.
                Log.d(TAG, " getDeviceMessageList onResponse: data.toString() " + data);
                callback.onSuccess(data == null ? "" : data.toString());
            }
        });
    }

    /**
     * Delegates with a null msgId, so the requestDTO carries no id key, only messageType, type and
     * isRead.
     */
    @Override
    public void modifyDeviceMessage(String did, String type, ImiCallback<String> callback) {
        modifyDeviceMessageForId(did, null, type, callback);
    }

    @Override
    public void getFeedbackModelList(final ImiCallback<List<FeedbackModelResult>> callback) {
        Log.d(TAG, " getFeedbackModelList _____ ");
        // Asks for page 1 with up to 100 entries; no further pages are requested here.
        IoTRequest request = new IoTRequestBuilder()
                .setAuthType("iotAuth")
                .setScheme(Scheme.HTTPS)
                .setPath("/feedbacklist/querybyuid")
                .setApiVersion("1.0.1")
                .addParam("pageNo", 1)
                .addParam("pageSize", 100)
                .build();
        IoTAPIClient ioTApiClient = new IoTAPIClientFactory().getClient();
        ioTApiClient.send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                Object data = ioTResponse.getData();
                if (data == null) {

                    return;
                }
                int code = ioTResponse.getCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    callback.onFailed(-1, " code != 200  code= " + code);
                    return;
                }
                if (!(data instanceof JSONObject)) {
                    return;
                }
                // When entries exist the list is built but the callback is never called on success.
                List<FeedbackModelResult> list = new ArrayList<>();
                // Feedback replies are parsed with the message bean shape, and only its data list
                // is read.
                List<ALNewSystemMessageBean.DataBean> messageBeans = JSON.parseObject(data.toString(), ALNewSystemMessageBean.class).getData();
                if (messageBeans == null || messageBeans.isEmpty()) {
                    callback.onSuccess(list);
                    return;
                }

                for (ALNewSystemMessageBean.DataBean dataBean : messageBeans) {
                    FeedbackModelResult feedbackModel = new FeedbackModelResult();

                }
            }
        });
    }

}
