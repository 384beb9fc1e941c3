/*
 * Wraps one camera device, fixed by the iotId given at construction, and sends requests about it
 * along two paths. Recording plans, albums, events, notices and cloud files go to the
 * LinkVisualAPI singleton with this iotId added, and results come back through ILRequestCallback.
 * Thing-model services such as PTZ, reboot and SD-card record queries are built as
 * InvokeServiceRequest objects and sent through invokeService, which checks them, turns their args
 * map into a fastjson JSONObject and calls ILIotKit's thing manager. Property reads and writes go
 * through LinkVisualAPI's cloud calls, wrapped so that the caller's listener may be null.
 */
package com.veldevan.iotplan.telvelia.iot.api;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.model.InvokeServiceRequest;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备的全部远程连接服务：包括视频录制计划、视频录制、消息中心相关接口、家庭相册相关接口
 */

public class IPCDevice implements ILinkVisualAPI2Dev {
    private static final String TAG = "IPCDevice";

    /**
     * 设备id
     */
    private String iotId;

    public String getIotId() {
        return iotId;
    }


    public IPCDevice(Context context, String iotId) {
        this.iotId = iotId;
        IPCDeviceInit(context, iotId, true);
    }

    private void IPCDeviceInit(Context context, String iotId, boolean usedLocalLinkKit) {

    }

    public void reInit(Context context) {
        // Uses the stored iotId, so only the context can differ from the one used at construction.
        IPCDeviceInit(context, iotId, true);
    }

    /**
     * True only for a non-null request whose iotId and identifier are both non-null and non-empty;
     * for example, an identifier of "" returns false and invokeService fails with -101. The args
     * map is not checked.
     */
    private boolean invokeServiceRequestIsValid(InvokeServiceRequest request) {
        boolean result = false;
        if (request == null) {
            result = false;
        } else {
            Log.d(TAG, "invokeServiceRequestIsValid: " + request.getIotId() + " request.getIotId() " + request.getIotId() + " request.getIdentifier() " + request.getIdentifier());
            result = !((request.getIotId() == null || "".equals(request.getIotId())) || (request.getIdentifier() == null || "".equals(request.getIdentifier())));
        }
        return result;
    }


    /**
     * 创建视频录制计划到设备
     *
     * @param plans    事件录制计划
     * @param type     类型
     * @param callback
     */
    @Override
    public void addEventRecordPlan2Dev(String plans, int type, ILRequestCallback callback) {
        // Every LinkVisualAPI delegate in this class adds the stored iotId as the first argument,
        // except queryPlanVideoLst and getbyEventid.
        LinkVisualAPI.getInstance().addEventRecordPlan2Dev(iotId, plans, type, callback);
    }

    /**
     * 获取设备视频或事件录制计划
     *
     * @param type
     * @param callback
     */
    @Override
    public void getEventRecordPlan2Dev(int type, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().getEventRecordPlan2Dev(iotId, type, callback);
    }

    /**
     * 删除设备视频或事件录制计划
     *
     * @param planIds
     * @param callback
     */
    @Override
    public void deleteEventRecordPlan2Dev(int planIds, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().deleteEventRecordPlan2Dev(iotId, planIds, callback);
    }

    /**
     * 查询月视频概要信息
     *
     * @param date
     * @param callback
     */
    @Override
    public void queryMonthVideos(String date, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().queryMonthVideos(iotId, date, callback);
    }

    /**
     * 查询视频记录详情
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param eventType 事件类型
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    @Override
    public void queryEventLst(long startTime, long endTime, Integer eventType, int pageNo, int pageSize, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().queryEventLst(iotId, startTime, endTime, eventType, pageNo, pageSize, callback);
    }

    /**
     * 拍照
     */
    @Override
    public void capture(ILRequestCallback callback) {
        LinkVisualAPI.getInstance().capture(iotId, callback);
    }

    /**
     * 读取某个一级相册文件列表
     *
     * @param beginTime
     * @param endTime
     * @param sortType
     * @param pageNo
     * @param pageSize
     * @param mediaType
     * @param type
     * @param callback
     */
    @Override
    public void queryDevPictureFileList(long beginTime, long endTime, int sortType, int pageNo,
                                        int pageSize, int mediaType, int type, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().queryDevPictureFileList(iotId, beginTime, endTime, sortType, pageNo, pageSize, mediaType,
                type, callback);
    }

    /**
     * 根据时间删除相册文件
     *
     * @param imageId
     * @param time
     * @param callback
     */
    @Override
    public void deleteDevPictureFile(String imageId, long time, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().deleteDevPictureFile(iotId, imageId, time, callback);
    }

    /**
     * 批量删除设备视频文件
     *
     * @param fileNames
     * @param callback
     */
    public void batchDeleteDevVideoFiles(List<String> fileNames, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().batchDeleteDevVideoFiles(iotId, fileNames, callback);
    }

    public void queryCardRecordList(long startTime, long endTime, int pageSize, int type) {
        InvokeServiceRequest request = new InvokeServiceRequest();
        request.setIotId(iotId);
        request.setIdentifier("QueryRecordList");
        Map argsMap = new HashMap();
        argsMap.put("BeginTime", startTime);
        argsMap.put("EndTime", endTime);
        argsMap.put("QuerySize", pageSize);
        argsMap.put("Type", type);
        request.setArgs(argsMap);
    }

    public void queryCardRecordMonthVideos(String date, final ILCallback<Object> callback) {
        InvokeServiceRequest request = new InvokeServiceRequest();
        request.setIotId(iotId);
        request.setIdentifier("QueryMonthRecord");
        Map argsMap = new HashMap();
        argsMap.put("Month", date);
        request.setArgs(argsMap);
        // The month string is sent unchanged under "Month", so the caller must already supply it
        // in the format the device expects.
        invokeService(request, callback);
    }


    /**
     * Sends a stepped move under "Step"; startPTZ uses the same ActionType key but sends "Speed"
     * under a different identifier.
     */
    public void PTZActionControl(int actionType, int step, final ILCallback<Object> callback) {
        InvokeServiceRequest request = new InvokeServiceRequest();
        request.setIotId(iotId);
        request.setIdentifier("PTZActionControl");
        Map argsMap = new HashMap();
        argsMap.put("ActionType", actionType);
        argsMap.put("Step", step);
        request.setArgs(argsMap);
        invokeService(request, callback);
    }

    public void startPTZ(int actionType, int speed, final ILCallback<Object> callback) {
        InvokeServiceRequest request = new InvokeServiceRequest();
        request.setIotId(iotId);
        request.setIdentifier("StartPTZAction");
        Map argsMap = new HashMap();
        argsMap.put("ActionType", actionType);
        argsMap.put("Speed", speed);
        request.setArgs(argsMap);
        invokeService(request, callback);
    }

    public void reboot(final ILCallback<Object> callback) {
        InvokeServiceRequest request = new InvokeServiceRequest();
        request.setIotId(iotId);
        request.setIdentifier("Reboot");
        // An empty map rather than none, so the JSON conversion in invokeService has an object to
        // serialise and the service gets empty arguments.
        request.setArgs(new HashMap());
        invokeService(request, callback);
    }

    /**
     * Same four argument keys as queryQueryRecordTimeList; only the service identifier differs.
     */
    public void queryCardRecordList(long startTime, long endTime, int pageSize, int type, final ILCallback<Object> callback) {
        InvokeServiceRequest request = new InvokeServiceRequest();
        request.setIotId(iotId);
        request.setIdentifier("QueryRecordList");
        Map argsMap = new HashMap();
        argsMap.put("BeginTime", startTime);
        argsMap.put("EndTime", endTime);
        argsMap.put("QuerySize", pageSize);
        argsMap.put("Type", type);
        request.setArgs(argsMap);
        invokeService(request, callback);
    }

    public void queryIMICardStatus(boolean isSupport, final ILCallback<Object> callback) {
        InvokeServiceRequest request = new InvokeServiceRequest();
        request.setIotId(iotId);
        request.setIdentifier("GetSDCardStatus");
        Map argsMap = new HashMap();
        // The key is added only when isSupport is false, with the value 1;
        // queryIMICardStatus(false, cb) sends {"isSupport":1}, while true sends an empty map.
        if (!isSupport) {
            argsMap.put("isSupport", 1);
        }
        request.setArgs(argsMap);
        invokeService(request, callback);
    }


    public void getProperties(final ILCallback<Object> listener) {
        // Both outcomes are logged before the listener is checked, so a null listener is allowed
        // and the result is only logged.
        LinkVisualAPI.getInstance().getPropertiesCloud(iotId, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                Ilog.d(TAG, "onSuccess: " + o.toString());
                if (listener == null) {
                    return;
                }
                listener.onSuccess(o);
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.d(TAG, "onError: " + e.toString());
                if (listener == null) {
                    return;
                }
                listener.onFailed(e);
            }
        });
    }

    public void setProperties(Map<String, Object> request) {
        // Fire-and-forget form: it passes a null listener, so the result is only logged.
        setProperties(request, null);
    }

    public void setProperties(final Map<String, Object> request, final ILCallback<Object> listener) {
        String iotId = this.iotId;
        // A null map is rejected with -101 before any network call, the same code invokeService
        // uses; an empty map is still sent.
        if (request == null) {
            if (listener != null) {
                listener.onFailed(new ILException(-101, "request is invalid"));
            }
            return;
        }
        LinkVisualAPI.getInstance().setPropertiesCloud(iotId, request, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                Ilog.d(TAG, "setPropertiesCloud onSuccess: " + o.toString());
                if (listener == null) {
                    return;
                }
                listener.onSuccess(o);
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.d(TAG, "setPropertiesCloud onError: " + e.toString());
                if (listener == null) {
                    return;
                }
                listener.onFailed(e);
            }
        });
    }

    /**
     * Invalid requests are reported to the listener, if there is one, and never reach the thing
     * manager. Valid args are turned into a fastjson string and then parsed into the JSONObject
     * the thing manager takes; a long BeginTime, for example, becomes a JSON number. The listener
     * is then passed on as it is.
     */
    public void invokeService(InvokeServiceRequest request, final ILCallback<Object> listener) {
        if (!invokeServiceRequestIsValid(request)) {
            if (listener != null) {
                listener.onFailed(new ILException(-101, "request is invalid"));
            }
            return;
        }
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(request.getArgs()));
        ILIotKit.getThingManager().invokeService(request.getIotId(), request.getIdentifier(), jsonObject, listener);
    }

    public void queryQueryRecordTimeList(long startTime, long endTime, int pageSize, int type, ILCallback<Object> callback) {
        InvokeServiceRequest request = new InvokeServiceRequest();
        request.setIotId(iotId);
        // Uses the BeginTime, EndTime, QuerySize and Type keys under the QueryRecordTimeList
        // identifier.
        request.setIdentifier("QueryRecordTimeList");
        Map argsMap = new HashMap();
        argsMap.put("BeginTime", startTime);
        argsMap.put("EndTime", endTime);
        argsMap.put("QuerySize", pageSize);
        argsMap.put("Type", type);
        request.setArgs(argsMap);
        invokeService(request, callback);
    }

    /**
     * 查询视频录制计划
     *
     * @param pageNo
     * @param pageSize
     * @param callback
     */
    public void queryPlanVideoLst(int pageNo, int pageSize, ILRequestCallback callback) {
        // Like getbyEventid, this passes no iotId, only the paging values, so the call itself is
        // not tied to this device.
        LinkVisualAPI.getInstance().queryPlanVideoLst(pageNo, pageSize, callback);
    }

    /**
     * 查询事件视频详情
     *
     * @param pageNo
     * @param pageSize
     * @param type
     * @param channel  通道
     * @param status   状态
     * @param callback
     */
    @Override
    public void queryVideoLst(int pageNo, int pageSize, int type, int channel, int status, int sort, boolean desc, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().queryVideoLst(iotId, pageNo, pageSize, type, channel, status, sort, desc, callback);
    }

    /**
     * 通知临时服务器
     */
    @Override
    public void giveMember(ILRequestCallback callback) {
        LinkVisualAPI.getInstance().giveMember(iotId, callback);
    }

    /**
     * 通过Event_id获取相关视频信息
     *
     * @param event_id
     * @param deviceName
     * @param callback
     */
    public void getbyEventid(String event_id, String deviceName, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().getbyEventid(event_id, deviceName, callback);
    }

    /**
     * 获取上次给临时服务器赠送服务器时的信息。
     */
    public void getGiveMemberInfo(ILRequestCallback callback) {
        LinkVisualAPI.getInstance().getGiveMemberInfo(iotId, callback);
    }

    /**
     * setDevNoticeGlobal and setDevNotice send the same key and on/off pair with this iotId and
     * differ only in which LinkVisualAPI method receives them.
     */
    public void setDevNoticeGlobal(String key, boolean on, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().setDevNoticeGlobal(iotId, key, on, callback);
    }

    public void setDevNotice(String key, boolean on, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().setDevNotice(iotId, key, on, callback);
    }

    public void getDevNoticeList(ILRequestCallback callback) {
        LinkVisualAPI.getInstance().getDevNoticeList(iotId, callback);
    }

    /**
     * 调用设备服务的通用方法
     *
     * @param identifier
     * @param param
     * @param callback
     */
    public void openUrlRequest(String identifier, Map<String, Object> param, ILCallback<Object> callback) {
        // param.toString() runs before the request is built, so a null param throws here instead
        // of reaching the validity check; the identifier is checked later by invokeService.
        Log.d(TAG, "openUrlRequest: " + identifier + "  param " + param.toString());
        InvokeServiceRequest request = new InvokeServiceRequest();
        request.setIotId(this.iotId);
        request.setIdentifier(identifier);
        request.setArgs(param);
        invokeService(request, callback);
    }


    /**
     * 获取云端视频文件地址
     *
     * @param fileName
     * @param callback
     */
    public void getCloudFileUrl(String fileName, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().getCloudFileUrl(iotId, fileName, callback);
    }

    /**
     * 获取云端视频回放地址
     *
     * @param fileName
     * @param callback
     */
    public void getCloudVodUrl(String fileName, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().getCloudVodUrl(iotId, fileName, callback);
    }


    /**
     * 通过事件id获取事件
     *
     * @param eventids
     * @param callback
     */
    public void getEventByEventId(List<String> eventids, ILRequestCallback callback) {
        LinkVisualAPI.getInstance().getEventByEventId(iotId, eventids, callback);
    }

    /**
     * Calls the request-callback overload with returnUrl set to 0 and converts its JSON reply into
     * an id-to-URL map for an ImiCallback. The reply is read as a "pictureList" array of objects
     * with pictureId and pictureUrl fields. For example, [{"pictureId":"a","pictureUrl":"u1"}]
     * yields {"a":"u1"}, and a repeated pictureId keeps the last URL.
     */
    public void getDevPictureFileById(List<String> pictureIds, final ImiCallback<Map<String, String>> callback) {
        // A new map for each call, filled only in onSuccess, so separate requests never share
        // results.
        final Map<String, String> pictureUrls = new HashMap<>();
        getDevPictureFileById(pictureIds, 0, new ILRequestCallback() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = JSON.parseObject(response);
                JSONArray array = jsonObject.getJSONArray("pictureList");
                for (int i = 0; i < array.size(); i++) {
                    JSONObject picture = array.getJSONObject(i);
                    String pictureId = picture.getString("pictureId");
                    String pictureUrl = picture.getString("pictureUrl");
                    pictureUrls.put(pictureId, pictureUrl);
                }
                callback.onSuccess(pictureUrls);
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, " getDevPictureFileById  onFailure -> " + e.toString());
                // ImiCallback takes a code and a message, so every failure is reported as -101
                // with the exception's text.
                callback.onFailed(-101, e.toString());
            }
        });
    }


    @Override
    public void getDevPictureFileById(List<String> pictureIds, int returnUrl, ILRequestCallback callback) {
        // Forwards to LinkVisualAPI's getDevPictureFilesById with this iotId and the caller's
        // returnUrl flag; the map-building overload above always passes 0.
        LinkVisualAPI.getInstance().getDevPictureFilesById(iotId, pictureIds, returnUrl, callback);
    }
}
