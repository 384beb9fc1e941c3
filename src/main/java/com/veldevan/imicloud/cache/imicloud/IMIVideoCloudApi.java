/*
 * A single shared client that posts JSON requests to cloud-storage endpoints through the
 * IVideoService proxy from VideoRetrofitApi and reports each outcome through an IMICloudCallback.
 * Each request method builds its body from its arguments and sends it. It maps RxSubscribe's
 * onData to onSuccess, and onRequestError to onFailed with the error code and info. The two
 * methods use different RxHelper transformers, handleResult and handleResultIo.
 */
package com.veldevan.imicloud.cache.imicloud;

import com.alibaba.fastjson.JSONObject;
import com.veldevan.media.player.imicloud.cache.imicloud.bean.DownloadUrlBean;
import com.veldevan.imicloud.cache.imicloud.bean.VideoSessionInfo;
import com.veldevan.independent.http.retrofit.RxHelper;
import com.veldevan.independent.http.retrofit.RxSubscribe;
import com.fentaria.loglib.Ilog;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;

/**
 * 描述：云端视频接口请求
 */

public class IMIVideoCloudApi {
    public final String TAG = "IMIVideoCloudApi";
    public static String TYPE_TCARD = "TCARD";
    public static String TYPE_META = "META";
    public static String TYPE_LOG = "LOG";
    private static final Object sLock = new Object();
    private static IMIVideoCloudApi sInstance = null;

    private IMIVideoCloudApi() {
    }

    /**
     * Lazy creation under sLock; the second null check stops two threads that both passed the
     * first check from each building an instance.
     */
    public static IMIVideoCloudApi getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new IMIVideoCloudApi();
                }
            }
        }
        return sInstance;
    }

    /**
     * 按照时间段（startTime～endTime） 获取云端的视频信息
     *
     * @param productKey         产品key
     */
    public void eventStorageSessionInfo(String productKey, String deviceId, long startTime, long endTime, String token, int limit, String sessionId, List<Object> intelligentTypeList,
            final IMICloudCallback<VideoSessionInfo> callback) {
        Ilog.i(TAG, "eventStorageSessionInfo  deviceID " + deviceId + " startTime  " + startTime + " endTime " + endTime + "  limit " + limit);
        // fastjson's put throws no checked exception, so no try block is needed; the type list is
        // put as a value inside the body.
        JSONObject paramObject = new JSONObject();
        paramObject.put("productKey", productKey);
        paramObject.put("deviceID", deviceId);
        paramObject.put("startTime", startTime);
        paramObject.put("endTime", endTime);
        paramObject.put("token", token);
        paramObject.put("limit", limit);
        paramObject.put("sessionId", sessionId);
        paramObject.put("intelligentTypeList", intelligentTypeList);

        RequestBody requestBody = RequestBody.create
                (MediaType.parse("Content-Type: application/json"), paramObject.toString());

        // Posts to the singular session endpoint, not the sessions path.
        VideoRetrofitApi.getClient().eventStorageSessionInfo(requestBody)
                .compose(RxHelper.handleResult())
                .subscribe(new RxSubscribe<VideoSessionInfo>() {
                    @Override
                    protected void onData(VideoSessionInfo videoSessionInfo) {
                        Ilog.i(TAG, "eventStorageSessionInfo onResult  videoSessionInfo" + videoSessionInfo);
                        callback.onSuccess(videoSessionInfo);
                    }

                    @Override
                    protected void onRequestError(RxHelper.ReqException e) {
                        // The base handler runs before the failure is logged and passed on.
                        super.onRequestError(e);
                        Ilog.e(TAG, "eventStorageSessionInfo onException " + e.toString());
                        callback.onFailed(e.errorCode, e.errorInfo);
                    }
                });
    }

    public void downloadCloudFile(String productKey, String type, String path, String bucket, final IMICloudCallback<DownloadUrlBean> callback) {
        Ilog.i(TAG, " downloadCloudFile productKey " + productKey + " type  " + type + " path " + path + "  bucket " + bucket);

        // org.json's put throws a checked JSONException; if it is thrown, the trace is printed and
        // the request is still sent with whatever fields were put before it.
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            jsonObject.put("productKey", productKey);
            jsonObject.put("type", type);
            jsonObject.put("path", path);
            jsonObject.put("bucket", bucket);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create
                (MediaType.parse("Content-Type: application/json"), jsonObject.toString());

        // Uses handleResultIo here, whereas the session query uses handleResult.
        VideoRetrofitApi.getClient().downloadCloudFile(requestBody)
                .compose(RxHelper.handleResultIo())
                .subscribe(new RxSubscribe<DownloadUrlBean>() {
                    @Override
                    protected void onData(DownloadUrlBean result) {
                        Ilog.i(TAG, "downloadCloudFile onResult " + result);
                        callback.onSuccess(result);
                    }

                    @Override
                    protected void onRequestError(RxHelper.ReqException e) {
                        super.onRequestError(e);
                        Ilog.e(TAG, "downloadCloudFile onError " + e.toString());
                        callback.onFailed(e.errorCode, e.errorInfo);
                    }
                });
    }

    /**
     * Results are delivered as the parsed body on success, or as the code and info strings from
     * RxHelper.ReqException on failure.
     */
    public interface IMICloudCallback<T> {
        void onSuccess(T result);

        void onFailed(String errorCode, String errorInfo);
    }
}
