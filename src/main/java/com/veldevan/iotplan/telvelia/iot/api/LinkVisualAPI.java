/*
 * Turns each camera, notice and property call into a parameter map and one HTTPS request to a
 * fixed path. Most methods start from device(iotId), add their own keys, and hand the map, the
 * path and that path's API version to send. send builds an iotAuth request, sends it and posts the
 * outcome to the main thread. The single instance holds only the main-thread handler, so calls
 * keep no shared state and nothing ties one call's answer to another.
 */
package com.veldevan.iotplan.telvelia.iot.api;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera cloud (vision) services and the device property services of the IoT cloud, reached
 * through the IoT API client. Every answer with code 200 hands its data (JSON text) to the
 * callback; any other code, or a failed request, calls onFailed with the code and message.
 */
public class LinkVisualAPI {

    private static final String TAG = "LinkVisualAPI";
    /**
     * Only getVersion reports this; each request carries the API version that is passed to send
     * for its path, which may differ (2.0.0, 2.1.0, 1.0.0, 1.0.2).
     */
    private static final String VERSION = "2.1.0";

    private static final LinkVisualAPI INSTANCE = new LinkVisualAPI();
    /**
     * Bound to the main looper, so every callback this class makes runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static LinkVisualAPI getInstance() {
        return INSTANCE;
    }

    private LinkVisualAPI() {
    }

    public String getVersion() {
        return VERSION;
    }

    // ---- recording plans ----

    public void addEventRecordPlan2Dev(String iotId, String plans, int type, ILRequestCallback callback) {
        Map<String, Object> p = device(iotId);
        p.put("plans", plans);
        p.put("eventType", type);
        // plans is passed on as the given text; no parsing or check happens here.
        send("/vision/customer/eventrecord/plan/add", "2.0.0", p, callback);
    }

    public void getEventRecordPlan2Dev(String iotId, int type, ILRequestCallback callback) {
        Map<String, Object> p = device(iotId);
        p.put("eventType", type);
        send("/vision/customer/eventrecord/plan/get", "2.0.0", p, callback);
    }

    public void deleteEventRecordPlan2Dev(String iotId, int planId, ILRequestCallback callback) {
        Map<String, Object> p = device(iotId);
        // Deletes one plan by its id; only the id and the iotId are sent.
        p.put("planId", planId);
        send("/vision/customer/eventrecord/plan/delete", "2.0.0", p, callback);
    }

    // ---- recorded videos and events ----

    /**
     * @param date the month, yyyyMM
     */
    public void queryMonthVideos(String iotId, String date, ILRequestCallback callback) {
        Map<String, Object> p = device(iotId);
        // The month string is not checked here and goes out under the key month.
        p.put("month", date);
        send("/vision/customer/monthrecord/query", "2.0.0", p, callback);
    }

    public void queryEventLst(String iotId, long startTime, long endTime, Integer eventType, int pageNo, int pageSize, ILRequestCallback callback) {
        Map<String, Object> p = device(iotId);
        p.put("beginTime", startTime);
        p.put("endTime", endTime);
        // A null eventType leaves the key out rather than sending null.
        if (eventType != null) {
            p.put("eventType", eventType);
        }
        // pageNo is sent under the name pageStart, as in the other paged queries.
        p.put("pageStart", pageNo);
        p.put("pageSize", pageSize);
        // The event and record queries use API version 2.1.0, unlike the 2.0.0 calls around them.
        send("/vision/customer/event/query", "2.1.0", p, callback);
    }

    public void queryVideoLst(String iotId, int pageNo, int pageSize, int type, int channel, int status, int sort, boolean desc, ILRequestCallback callback) {
        Map<String, Object> p = device(iotId);
        p.put("pageStart", pageNo);
        p.put("pageSize", pageSize);
        p.put("recordType", type);
        p.put("streamType", channel);
        p.put("status", status);
        p.put("sort", sort);
        // desc is sent as a boolean next to the int sort; both go through unconverted.
        p.put("desc", desc);
        send("/vision/customer/record/query", "2.1.0", p, callback);
    }

    public void queryPlanVideoLst(int pageNo, int pageSize, ILRequestCallback callback) {
        // Starts from an empty map instead of device(), so no iotId is sent.
        Map<String, Object> p = new HashMap<>();
        p.put("pageStart", pageNo);
        p.put("pageSize", pageSize);
        send("/vision/customer/planrecord/query", "2.0.0", p, callback);
    }

    public void batchDeleteDevVideoFiles(String iotId, List<String> fileNames, ILRequestCallback callback) {
        Map<String, Object> p = device(iotId);
        // A null list is sent as an empty list, so the request still goes out; the same rule holds
        // for the other id-list calls below.
        p.put("fileNameList", fileNames == null ? Collections.emptyList() : fileNames);
        send("/vision/customer/record/batchdelete", "2.0.0", p, callback);
    }

    public void deleteEventsByIds(String iotId, List<String> eventIds, ILRequestCallback callback) {
        Map<String, Object> p = device(iotId);
        p.put("eventIdList", eventIds == null ? Collections.emptyList() : eventIds);
        send("/vision/customer/event/delete", "2.0.0", p, callback);
    }

    public void getbyEventid(String eventId, String deviceName, ILRequestCallback callback) {
        // Addresses the event by deviceName instead of iotId, so device() is not used.
        Map<String, Object> p = new HashMap<>();
        p.put("eventId", eventId);
        p.put("deviceName", deviceName);
        send("/vision/customer/event/get", "2.0.0", p, callback);
    }

    public void getEventByEventId(String iotId, List<String> eventIds, ILRequestCallback callback) {
        Map<String, Object> p = device(iotId);
        p.put("eventIdList", eventIds == null ? Collections.emptyList() : eventIds);
        send("/vision/customer/event/getbyids", "2.0.0", p, callback);
    }

    public void getCloudFileUrl(String iotId, String fileName, ILRequestCallback callback) {
        Map<String, Object> p = device(iotId);
        p.put("fileName", fileName);
        send("/vision/customer/record/file/url", "2.0.0", p, callback);
    }

    /**
     * Same parameters as getCloudFileUrl but a different path; both send iotId and fileName.
     */
    public void getCloudVodUrl(String iotId, String fileName, ILRequestCallback callback) {
        Map<String, Object> p = device(iotId);
        p.put("fileName", fileName);
        send("/vision/customer/vod/cloudfile/get", "2.0.0", p, callback);
    }

    // ---- pictures ----

    public void capture(String iotId, ILRequestCallback callback) {
        // Sends only the iotId; the map from device() is passed straight to send.
        send("/vision/customer/picture/capture", "2.0.0", device(iotId), callback);
    }

    public void queryDevPictureFileList(String iotId, long beginTime, long endTime, int sortType, int pageNo,
                                        int pageSize, int mediaType, int type, ILRequestCallback callback) {
        Map<String, Object> p = device(iotId);
        p.put("beginTime", beginTime);
        p.put("endTime", endTime);
        p.put("sortType", sortType);
        p.put("pageStart", pageNo);
        p.put("pageSize", pageSize);
        p.put("mediaType", mediaType);
        // sortType, mediaType and type are int codes sent without checks.
        p.put("type", type);
        send("/vision/customer/picture/query", "2.0.0", p, callback);
    }

    public void deleteDevPictureFile(String iotId, String imageId, long time, ILRequestCallback callback) {
        Map<String, Object> p = device(iotId);
        // The argument imageId is sent under the key pictureId, together with its time.
        p.put("pictureId", imageId);
        p.put("time", time);
        send("/vision/customer/picture/delete", "2.0.0", p, callback);
    }

    public void batchDeleteDevPictureFile(String iotId, List<String> pictureIds, ILRequestCallback callback) {
        Map<String, Object> p = device(iotId);
        p.put("pictureIdList", pictureIds == null ? Collections.emptyList() : pictureIds);
        send("/vision/customer/picture/batchdelete", "2.0.0", p, callback);
    }

    public void getDevPictureFilesById(String iotId, List<String> pictureIds, int returnUrl, ILRequestCallback callback) {
        Map<String, Object> p = device(iotId);
        p.put("pictureIdList", pictureIds == null ? Collections.emptyList() : pictureIds);
        p.put("returnUrl", returnUrl);
        send("/vision/customer/picture/getbyids", "2.0.0", p, callback);
    }

    // ---- cloud storage membership ----

    public void giveMember(String iotId, ILRequestCallback callback) {
        // giveMember and getGiveMemberInfo both send only the iotId and differ only in path.
        send("/vision/customer/freecloudstorage/consume", "2.0.0", device(iotId), callback);
    }

    public void getGiveMemberInfo(String iotId, ILRequestCallback callback) {
        send("/vision/customer/freecloudstorage/get", "2.0.0", device(iotId), callback);
    }

    // ---- notices ----

    public void setDevNoticeGlobal(String iotId, String key, boolean on, ILRequestCallback callback) {
        // The global and per-device notice setters send the same three keys and differ only in
        // path; on is sent under the key enable.
        Map<String, Object> p = device(iotId);
        p.put("noticeKey", key);
        p.put("enable", on);
        // The notice calls use API version 1.0.0.
        send("/message/center/device/notice/global/set", "1.0.0", p, callback);
    }

    public void setDevNotice(String iotId, String key, boolean on, ILRequestCallback callback) {
        Map<String, Object> p = device(iotId);
        p.put("noticeKey", key);
        p.put("enable", on);
        send("/message/center/device/notice/set", "1.0.0", p, callback);
    }

    public void getDevNoticeList(String iotId, ILRequestCallback callback) {
        send("/message/center/device/notice/list", "1.0.0", device(iotId), callback);
    }

    // ---- device properties kept by the cloud ----

    /**
     * All properties the cloud holds for the device: {name: {"value": v, "time": t}, ...}.
     */
    public void getPropertiesCloud(String iotId, final ILCallback<Object> callback) {
        // Wraps the callback so the JSON text from send reaches an ILCallback<Object> as a String;
        // callback is used without a null check, so it must not be null here, unlike in
        // setPropertiesCloud.
        send("/thing/properties/get", "1.0.2", device(iotId), new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Sets properties of the device; the cloud passes them on to the device and keeps them.
     */
    public void setPropertiesCloud(String iotId, Map<String, Object> items, final ILCallback<Object> callback) {
        Map<String, Object> p = device(iotId);
        // A null map becomes an empty items object rather than a missing key.
        p.put("items", items == null ? Collections.emptyMap() : items);
        send("/thing/properties/set", "1.0.2", p, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                if (callback != null) callback.onFailed(e);
            }

            @Override
            public void onSuccess(String result) {
                if (callback != null) callback.onSuccess(result);
            }
        });
    }

    // ----

    private static Map<String, Object> device(String iotId) {
        // Returns a new mutable HashMap on every call, so callers can add keys without touching
        // other requests; a null iotId is stored as a null value.
        Map<String, Object> p = new HashMap<>();
        p.put("iotId", iotId);
        return p;
    }

    private void send(String path, String apiVersion, Map<String, Object> params, final ILRequestCallback callback) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath(path)
                .setScheme(Scheme.HTTPS)
                .setApiVersion(apiVersion)
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        // A new factory is made for each call, and the client it returns does the sending.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest req, Exception e) {
                if (callback != null) {
                    // Failures are wrapped in ILException and posted to the main thread, the same
                    // way successes are.
                    mainHandler.post(() -> callback.onFailed(new ILException(e)));
                }
            }

            @Override
            public void onResponse(IoTRequest req, IoTResponse response) {
                // With no callback the answer is ignored; the request has still been sent.
                if (callback == null) {
                    return;
                }
                final int code = response.getCode();
                // Any code other than 200 is a failure, and the data is not read, e.g. code 500
                // with message m posts onFailed(new ILException(500, m)).
                if (code != 200) {
                    final String msg = response.getLocalizedMsg();
                    mainHandler.post(() -> callback.onFailed(new ILException(code, msg)));
                    return;
                }
                Object data = response.getData();
                // Null data becomes an empty string and a String passes as is; any other object is
                // turned to text, parsed and written again as JSON, e.g. a JSONObject holding a:1
                // becomes the text {"a":1}.
                final String text = data == null ? "" : (data instanceof String ? (String) data : JSON.toJSONString(JSON.parse(data.toString())));
                // Both callback methods get the same text in one posted task, onSuccess first.
                mainHandler.post(() -> {
                    callback.onSuccess(text);
                    callback.onResponse(text);
                });
            }
        });
    }
}
