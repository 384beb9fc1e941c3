/*
 * Singleton client for two cloud storage endpoints: one returns a download URL for a stored file,
 * the other fetches event session records. Each method builds a JSON body from its arguments,
 * sends it through the default ILNetKit with a relative API path, parses the response text with
 * ILJsonUtils, and reports through the ILCallback. A download result goes to the shared thread
 * pool before its callback runs. A session result and every failure are passed on the thread that
 * delivered the network response.
 */
package com.veldevan.media.player.imicloud.cache.imicloud;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.media.player.imicloud.cache.imicloud.bean.DownloadUrlBean;
import com.veldevan.imicloud.cache.imicloud.bean.VideoSessionInfo;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IMIVideoCloudApi implements IVideoService {
    public final String TAG = "IMIVideoCloudApi";

    /**
     * Generic success and failure callback with a string error code and message; both request
     * methods here report through ILCallback instead.
     */
    public interface IMICloudCallback<T> {
        void onFailed(String errorCode, String errorMsg);

        void onSuccess(T entity);
    }

    /**
     * Guard for creating sInstance; it is static, so it exists before any instance does.
     */
    private static final Object sLock = new Object();

    /**
     * Storage type names; downloadCloudFile sends its type argument unchanged in the request body.
     */
    public static String TYPE_META = "META";                                //存储类型
    public static String TYPE_LOG = "LOG";                                    //存储类型
    public static String TYPE_TCARD = "TCARD";                                //存储类型

    private static volatile IMIVideoCloudApi sInstance = null;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each building one, and volatile makes the
     * fully built object visible to threads that never take the lock.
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

    private IMIVideoCloudApi() {
    }

    @Override
    public void downloadCloudFile(String productKey, String type, String localPath, String bucket, ILCallback<DownloadUrlBean> callback) {
        Ilog.i(TAG, " downloadCloudFile productKey " + productKey + " type  " + type + " path " + localPath + "  bucket " + bucket);
        JSONObject requestJson = new JSONObject();
        // org.json put declares the checked JSONException; it is only printed, so a failed put
        // leaves that key out and the request is still sent.
        try {
            requestJson.put("productKey", productKey);
            requestJson.put("type", type);
            requestJson.put("path", localPath);
            requestJson.put("bucket", bucket);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ILNetItem request = new ILNetItem.Builder()
                .apiUrl("api/app/imi_storage/download")
                .params(String.valueOf(requestJson))
                .create();
        ILNetKit.getDefault().request(request, new ILRequestCallback() {
            @Override
            public void onSuccess(String result) {
                // The callback fires only when parsing gives a non-null bean; otherwise neither
                // onSuccess nor onFailed is called.
                DownloadUrlBean downloadUrlBean = ILJsonUtils.fromJson(result, DownloadUrlBean.class);
                if (downloadUrlBean != null) {
                    Ilog.i(TAG, "downloadCloudFile onResult " + downloadUrlBean);
                    // Success is moved onto the shared thread pool, so callback code does not run
                    // on the thread that delivered the response.
                    ILThreadPool.DefaultThreadPool.getInstance().submit(() -> callback.onSuccess(downloadUrlBean));
                }
            }

            @Override
            public void onFailed(ILException exception) {
                Ilog.e(TAG, "downloadCloudFile onException " + exception.toString());
                callback.onFailed(exception);
            }
        });
    }


    /**
     * 查询云存储事件会话信息
     */
    @Override
    public void eventStorageSessionInfo(String productKey, String userID, long startTime, long endTime, String deviceID, int count,
                                        String nextId, List<?> pickType, ILCallback<VideoSessionInfo> callback) {
        Ilog.i(TAG, "eventStorageSessionInfo " + " deviceID " + userID + " startTime  " + startTime + " endTime " + endTime
                + "  limit " + count);
        // fastjson put declares no checked exception, so no try block is needed; nextId is sent
        // under sessionId and count under limit.
        com.alibaba.fastjson.JSONObject requestJson = new com.alibaba.fastjson.JSONObject();
        requestJson.put("productKey", productKey);
        requestJson.put("deviceID", userID);
        requestJson.put("startTime", startTime);
        requestJson.put("endTime", endTime);
        requestJson.put("token", deviceID);
        requestJson.put("limit", count);
        requestJson.put("sessionId", nextId);
        requestJson.put("intelligentTypeList", pickType);
        ILNetItem request = new ILNetItem.Builder()
                .apiUrl("api/app/imi_storage/session")
                .params(String.valueOf(requestJson))
                .create();
        ILNetKit.getDefault().request(request, new ILRequestCallback() {
            @Override
            public void onSuccess(String result) {
                VideoSessionInfo videoSessionInfo = ILJsonUtils.fromJson(result, VideoSessionInfo.class);
                if (videoSessionInfo != null) {
                    Ilog.i(TAG, "eventStorageSessionInfo onResult  videoSessionInfo" + videoSessionInfo);
                    // Delivered directly on the thread that ran the network callback, unlike the
                    // thread-pool hand-off in downloadCloudFile.
                    callback.onSuccess(videoSessionInfo);
                }
            }

            @Override
            public void onFailed(ILException exception) {
                Ilog.e(TAG, "eventStorageSessionInfo onException " + exception.toString());
                callback.onFailed(exception);
            }
        });
    }
}
