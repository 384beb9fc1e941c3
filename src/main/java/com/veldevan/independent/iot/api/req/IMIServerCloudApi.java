/*
 * Client calls for cloud-storage plans and status, plus a user avatar upload, all sent through
 * ILNetKit.getDefault(). Each public method builds an ILNetItem from an API path and parameters,
 * sends it, and adapts the ILRequestCallback reply to the caller's callback. Parameters take one
 * of three forms: a query map for GET calls, a JSON string for the multi-device status calls, or
 * multipart HttpParams for the upload. Replies are parsed with ILJsonUtils into bean types. The
 * only shared state is the lazily created singleton, so calls need no set order.
 */
package com.veldevan.independent.iot.api.req;

import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.independent.iot.api.req.bean.CloudFreePlan;
import com.veldevan.independent.iot.api.req.bean.CloudFreePlanInfoResult;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfoResult;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfos;
import com.veldevan.net.model.HttpParams;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.google.gson.internal.LinkedTreeMap;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

public class IMIServerCloudApi {

    /**
     * Monitor used only while creating the singleton, so threads that find sInstance null do not
     * each build an instance.
     */
    private static final Object sLock = new Object();
    /**
     * Volatile so that a thread taking the unlocked fast path in getInstance sees a fully
     * constructed object once the reference is non-null.
     */
    private static volatile IMIServerCloudApi sInstance;
    /**
     * Log tag that resolves to the simple class name, IMIServerCloudApi; every log call in the
     * callbacks uses it.
     */
    public final String TAG = IMIServerCloudApi.class.getSimpleName();

    private IMIServerCloudApi() {

    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner check stops a second construction when two threads pass the outer check together.
     */
    public static IMIServerCloudApi getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new IMIServerCloudApi();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取用户剩余免费资源
     */
    public void getCloudFreePlanInfo(String deviceId, String model, @NonNull ImiCallback<CloudFreePlanInfoResult> callback) {
        // Query parameters for the free-resource lookup; both the device id and its model are
        // sent.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("deviceId", deviceId);
        params.put("model", model);
        ILNetItem message = new ILNetItem.Builder()
                .apiUrl("api/app/storage/free?")
                .params(params)
                .method(ILHTTPMethod.GET)
                .create();
        // The reply is handled asynchronously, and the caller learns the outcome only through the
        // ImiCallback passed in.
        ILNetKit.getDefault().request(message, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "getCloudStateInfo_onError e.getMessage="
                        + e.getInfo() + ",e.getLocalizedMessage()=" + e.getLocalizedMessage());
                // Failures of ImiCallback-based methods reach the caller as code -1 with the
                // exception's info text; the server's own code is not passed on.
                callback.onFailed(-1, e.getInfo());
            }

            @Override
            public void onSuccess(String result) {
                // The whole response body is mapped onto CloudFreePlanInfoResult, and the parsed
                // object is handed over before it is logged.
                CloudFreePlanInfoResult cloudFreePlanInfoResult = ILJsonUtils.fromJson(result, CloudFreePlanInfoResult.class);
                callback.onSuccess(cloudFreePlanInfoResult);
                Ilog.d(TAG, "getCloudStateInfo_onResult tokenResult=" + cloudFreePlanInfoResult);
            }
        });
    }

    /**
     * 云存多例:获取列表设备云存信息
     */
    public void getCloudStateInfos(List<String> deviceIds, @NonNull ImiCallback<Map<String, CloudStateInfos>> callback) {
        // Request shape, for ids ["a","b"]: {"deviceIds":["a","b"]}. The list goes through
        // fastjson serialization and then parseArray to become a JSONArray.
        JSONObject notification = new JSONObject();
        JSONArray jsonArrayDeviceIds = JSON.parseArray(JSON.toJSONString(deviceIds));
        notification.put("deviceIds", jsonArrayDeviceIds);
        // No method is set here, unlike the GET calls, so the request goes with ILNetItem's
        // default method and the JSON text as its params.
        ILNetItem message = new ILNetItem.Builder()
                .apiUrl("api/app/storage/states")
                .params(String.valueOf(notification))
                .create();
        ILNetKit.getDefault().request(message, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "getCloudStateInfo_onError e.getMessage="
                        + e.getInfo() + ",e.getLocalizedMessage()=" + e.getLocalizedMessage());
                callback.onFailed(-1, e.getInfo());
            }

            @Override
            public void onSuccess(String result) {
                Ilog.d(TAG, "getCloudStateInfos onResult  cloudStateInfoResults=" + result);
                // The reply is a JSON object keyed by device id, so it is first read as a generic
                // map and its values are converted one at a time.
                Map cloudStateInfoResultHashMap = ILJsonUtils.fromJson(result, LinkedTreeMap.class);
                Map<String, CloudStateInfos> map = new LinkedHashMap<>();
                for (Object deviceId : cloudStateInfoResultHashMap.keySet()) {
                    // Each value is serialized back to JSON and parsed again because the generic
                    // map holds untyped values rather than CloudStateInfos objects.
                    CloudStateInfos cloudStateInfoResult = ILJsonUtils.fromJson(JSON.toJSONString(cloudStateInfoResultHashMap.get(deviceId)), CloudStateInfos.class);

                    // Entries whose conversion yields null are left out, so the result can hold
                    // fewer devices than were requested.
                    if (null != cloudStateInfoResult) {
                        CloudStateInfos cloudStateInfos = new CloudStateInfos();
                        cloudStateInfos.setPlanName(cloudStateInfoResult.getPlanName());
                        cloudStateInfos.setState(cloudStateInfoResult.getState());
                        cloudStateInfos.setExpireTime(cloudStateInfoResult.getExpireTime());
                        cloudStateInfos.setAble(cloudStateInfoResult.isAble());
                        cloudStateInfos.setDeviceId(cloudStateInfoResult.getDeviceId());
                        cloudStateInfos.setModel(cloudStateInfoResult.getModel());
                        cloudStateInfos.setDeviceName(cloudStateInfoResult.getDeviceName());
                        cloudStateInfos.setPlanId(cloudStateInfoResult.getPlanId());
                        cloudStateInfos.setVipType(cloudStateInfoResult.getVipType());
                        map.put(String.valueOf(deviceId), cloudStateInfoResult);
                    }
                }
                // The result follows the iteration order of the parsed map, because entries are
                // inserted into a LinkedHashMap.
                callback.onSuccess(map);
            }
        });
    }

    /**
     * 云存:获取设备云存信息
     */
    public void getCloudStateInfo(String deviceId, @NonNull ImiCallback<CloudStateInfoResult> callback) {
        // Single-device variant: only deviceId is sent, and the reply is parsed into
        // CloudStateInfoResult instead of a per-device map.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("deviceId", deviceId);
        ILNetItem message = new ILNetItem.Builder()
                .apiUrl("api/app/storage/state?")
                .params(params)
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(message, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "getCloudStateInfo_onError e.getMessage="
                        + e.getInfo() + ",e.getLocalizedMessage()=" + e.getLocalizedMessage());
                callback.onFailed(-1, e.getInfo());
            }

            @Override
            public void onSuccess(String result) {
                CloudStateInfoResult cloudStateInfoResult = ILJsonUtils.fromJson(result, CloudStateInfoResult.class);
                callback.onSuccess(cloudStateInfoResult);
                Ilog.d(TAG, "getCloudStateInfo_onResult tokenResult=" + cloudStateInfoResult);
            }
        });
    }

    /**
     * 领取免费云存
     */
    public void drawCloudFreePlan(String model, String deviceId, Integer planId, @NonNull ImiCallback<CloudFreePlan> callback) {
        // Claims a free plan for one device, identified by its id and model together with the
        // chosen planId.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("deviceId", deviceId);
        params.put("model", model);
        // planId is a boxed Integer, so the caller can pass null into the parameter map.
        params.put("planId", planId);
        ILNetItem message = new ILNetItem.Builder()
                .apiUrl("api/app/storage/gain?")
                .params(params)
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(message, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "getCloudStateInfo_onError e.getMessage="
                        + e.getInfo() + ",e.getLocalizedMessage()=" + e.getLocalizedMessage());
                callback.onFailed(-1, e.getInfo());
            }

            @Override
            public void onSuccess(String result) {
                CloudFreePlan cloudFreePlan = ILJsonUtils.fromJson(result, CloudFreePlan.class);
                callback.onSuccess(cloudFreePlan);
                Ilog.d(TAG, "getCloudStateInfo_onResult tokenResult=" + cloudFreePlan);
            }
        });
    }

    /**
     * Same request shape as getCloudStateInfos but aimed at the v2 path. It reports results
     * through ILCallback, which receives the original ILException rather than a code and message.
     */
    public void getCloudStatesInfo(List<String> deviceIds, @NonNull ILCallback<Map<String, CloudStateInfos>> callback) {
        JSONObject notification = new JSONObject();
        JSONArray jsonArrayDeviceIds = JSON.parseArray(JSON.toJSONString(deviceIds));
        notification.put("deviceIds", jsonArrayDeviceIds);
        ILNetItem message = new ILNetItem.Builder()
                .apiUrl("api/app/storage/states/v2")
                .params(String.valueOf(notification))
                .create();
        ILNetKit.getDefault().request(message, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "getCloudStateInfo_onError e.getMessage="
                        + e.getInfo() + ",e.getLocalizedMessage()=" + e.getLocalizedMessage());

                callback.onFailed(e);
            }

            @Override
            public void onSuccess(String result) {
                Ilog.d(TAG, "getCloudStateInfos onResult  cloudStateInfoResults=" + result);
                // Each converted entry is stored directly, keyed by String.valueOf of the map key.
                Map cloudStateInfoResultHashMap = ILJsonUtils.fromJson(result, LinkedTreeMap.class);
                Map<String, CloudStateInfos> map = new LinkedHashMap<>();
                for (Object deviceId : cloudStateInfoResultHashMap.keySet()) {
                    CloudStateInfos cloudStateInfoResult = ILJsonUtils.fromJson(JSON.toJSONString(cloudStateInfoResultHashMap.get(deviceId)), CloudStateInfos.class);

                    if (null != cloudStateInfoResult) {
                        map.put(String.valueOf(deviceId), cloudStateInfoResult);
                    }
                }
                callback.onSuccess(map);
            }
        });
    }


    /**
     * 上传用户头像
     */

    public void uploadAvatar(String fileMp3Url, @NonNull ILCallback<Object> callback) {
        // The upload is labeled with the wildcard image type whatever the file's actual extension.
        MediaType mediaType = MediaType.parse("image/*");
        File file = new File(fileMp3Url);
        // When no file exists at the given path, the method returns without calling either
        // callback method.
        if (!file.exists()) {
            return;
        }
        HttpParams.FileWrapper<File> fileWrapper = new HttpParams.FileWrapper<>
                (file, file.getName(), mediaType, null);

        HttpParams params = new HttpParams();
        // The file travels under the form key MULTI_MEDIA, using the file's own name as the part's
        // filename.
        params.put("MULTI_MEDIA", fileWrapper);
        ILNetItem message = new ILNetItem.Builder()
                .apiUrl("ali/file/avatar")
                .httpParams(params)
                .create();
        // Uses upload rather than request because the body is multipart HttpParams, not a query
        // map or JSON string.
        ILNetKit.getDefault().upload(message, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                // Transport failures are rewrapped with code -1, and the original exception's
                // toString becomes the message.
                callback.onFailed(new ILException(-1, e.toString()));
            }

            @Override
            public void onSuccess(String result) {
                Map dateReulst = ILJsonUtils.fromJson(result, Map.class);
                // When ILCheckUtils.isEmpty reports the parsed map empty, the caller gets code 1,
                // which tells an unusable body apart from a missing avatar field.
                if (ILCheckUtils.isEmpty(dateReulst)) {
                    callback.onFailed(new ILException(1, "get data eror retry"));
                    return;
                }
                Object o = dateReulst.get("avatar");
                // Success requires a non-empty "avatar" value read as a String. That value, not
                // the whole map, is what onSuccess receives.
                if (!TextUtils.isEmpty((String) o)) {
                    callback.onSuccess(o);
                } else {
                    // Code 2 means the body parsed but had no usable avatar value.
                    callback.onFailed(new ILException(2, "json error retry"));
                }
            }
        });
    }


    /**
     * 领取免费云存(带设备名)
     */
    public void drawCloudFreePlan(String model, String deviceId, Integer planId, String deviceName, @NonNull ImiCallback<CloudFreePlan> callback) {
        // Overload of drawCloudFreePlan that adds deviceName to the same gain request; path and
        // other parameters match.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("deviceId", deviceId);
        params.put("model", model);
        params.put("planId", planId);
        params.put("deviceName", deviceName);
        ILNetItem message = new ILNetItem.Builder()
                .apiUrl("api/app/storage/gain?")
                .params(params)
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(message, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "getCloudStateInfo_onError e.getMessage="
                        + e.getInfo() + ",e.getLocalizedMessage()=" + e.getLocalizedMessage());
                // Unlike the other ImiCallback methods, this failure passes e.getMessage() instead
                // of e.getInfo() as the message.
                callback.onFailed(-1, e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                CloudFreePlan cloudFreePlan = ILJsonUtils.fromJson(result, CloudFreePlan.class);
                callback.onSuccess(cloudFreePlan);
                Ilog.d(TAG, "getCloudStateInfo_onResult tokenResult=" + cloudFreePlan);
            }
        });
    }
}
