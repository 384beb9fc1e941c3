/*
 * Client for a feedback service: one shared instance sends JSON requests through the app's network
 * kit for feedback lists, details, config items, submission, chat messages, withdrawal and upload
 * addresses, and hands each parsed response or error to the caller's callback. Media and log files
 * go out separately as HTTP PUT uploads made directly with OkHttp. Media uploads are grouped under
 * a caller-chosen task id in a static map, so that a later batch, a failure or onDestroy can
 * cancel the calls still in flight. The log upload first asks the server for a target address and
 * path. On a worker thread it then builds a temporary copy of a local log file with logcat output
 * appended, uploads it and deletes the copy.
 */
package com.veldevan.imifeedbackmodule.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.imifeedbackmodule.net.bean.FeedBackConfigItem;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackBean;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackResultData;
import com.veldevan.imifeedbackmodule.net.bean.UploadBean;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FeedbackManager implements ICommFeedbackManager {

    /**
     * Log tag used by every Ilog call in this class.
     */
    private static final String TAG = "FeedbackManager";

    /**
     * Character threshold for the collected logcat text in upLoadLog: 10 * 1024 * 1024 =
     * 10,485,760. Once the buffer passes it, only the newer half is kept.
     */
    private static final int ADB_LOG_SIZE = 10 * 1024 * 1024;

    /**
     * Maps a task id to the OkHttp calls of one media batch. removeTask cancels those calls and
     * drops the entry. The field is static but is recreated by the private constructor, which runs
     * only once through getInstance.
     */
    private static HashMap<Integer, List<Call>> mFileUploadTask;

    /**
     * Private so that instances come only from getInstance. It also gives the shared task map its
     * initial empty value.
     */
    private FeedbackManager() {
        mFileUploadTask = new HashMap<>();
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile FeedbackManager mFeedbackManager;


    /**
     * Lazily creates the single instance. The first null check skips locking once the instance
     * exists. The second check, inside the class lock, stops two threads that both saw null from
     * each building one.
     */
    public static FeedbackManager getInstance() {
        if (mFeedbackManager == null) {
            synchronized (FeedbackManager.class) {
                if (mFeedbackManager == null) {
                    mFeedbackManager = new FeedbackManager();
                }
            }
        }
        return mFeedbackManager;
    }

    /**
     * Uploads a temporary file to a pre-obtained URI and deletes the local file whether the PUT
     * succeeds or fails. On success it reports serverPath, the server-side location, rather than
     * anything from the upload response. Failures are wrapped as ILException with the code and
     * message from uploadFile.
     */
    private void performUploadFile(String uploadUri, String localPath, String serverPath, ILCallback<String> callback) {
        uploadFile(uploadUri, localPath, "text", new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                ToolFile.delete(localPath);
                callback.onSuccess(serverPath);
            }

            @Override
            public void onFailed(int i, String s) {
                ToolFile.delete(localPath);
                callback.onFailed(new ILException(i, s));
            }
        });
    }

    /**
     * 记录已读
     */
    @Override
    public void readHot(@NonNull ILCallback<Boolean> callback) {
        // GET with no parameters. The response body is parsed as a Boolean and passed straight to
        // the callback.
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("/api/app_feedback/readHot")
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "getFeedBackConfigItem success:" + response);
                Boolean bean = ILJsonUtils.fromJson(response, Boolean.class);
                callback.onSuccess(bean);
            }

            @Override
            public void onFailed(ILException errorCode) {
                Ilog.e(TAG, "getFeedBackConfigItem failed: " + errorCode.toString());
                callback.onFailed(errorCode);
            }
        });
    }

    @Override
    public void getFeedBackConfigItem(@NonNull ILCallback<List<FeedBackConfigItem>> callback) {
        // No method is set, so the network kit's default method applies. The response is expected
        // to be a JSON array, which fastjson turns into a typed list through TypeReference.
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("/api/app_feedback/getFeedBackConfigItem")
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "getFeedBackConfigItem success:" + response);
                List<FeedBackConfigItem> list = JSON.parseObject(response, new TypeReference<List<FeedBackConfigItem>>() {
                });
                callback.onSuccess(list);
            }

            @Override
            public void onFailed(ILException errorCode) {
                Ilog.e(TAG, "getFeedBackConfigItem failed: " + errorCode.toString());
                callback.onFailed(errorCode);
            }
        });

    }

    @Override
    public void getFeedBackConfigItemV2(ILCallback<List<FeedBackConfigItem>> callback) {
        // Same flow as getFeedBackConfigItem, differing only in the versioned endpoint path.
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("/api/app_feedback/v2/getFeedBackConfigItem")
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "getFeedBackConfigItemV2 success:" + response);
                List<FeedBackConfigItem> list = JSON.parseObject(response, new TypeReference<List<FeedBackConfigItem>>() {
                });
                callback.onSuccess(list);
            }

            @Override
            public void onFailed(ILException errorCode) {
                Ilog.e(TAG, "getFeedBackConfigItemV2 failed: " + errorCode.toString());
                callback.onFailed(errorCode);
            }
        });

    }

    @Override
    public void getFeedbackDetail(int feedBackId, int flag, @NonNull ILCallback<FeedbackBean> callback) {
        // feedBackId and flag together select the record. They are sent as GET query parameters
        // built from an ArrayMap.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("feedBackId", feedBackId);
        params.put("flag", flag);
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/app_feedback/detail")
                .params(params)
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "getFeedbackDetail success:" + response);
                FeedbackBean bean = ILJsonUtils.fromJson(response, FeedbackBean.class);
                callback.onSuccess(bean);
            }

            // Only logs the raw response. The callback is completed in onSuccess or onFailed.
            @Override
            public void onResponse(String response) {
                Ilog.d(TAG, "getFeedbackDetail response:" + response);
            }

            @Override
            public void onFailed(ILException errorCode) {
                Ilog.e(TAG, "getFeedbackDetail failed: errorCode=" + errorCode.toString());
                callback.onFailed(errorCode);
            }
        });

    }

    /**
     * 反馈列表
     */
    @Override
    public void getFeedbackList(@NonNull ILCallback<FeedbackResultData> callback) {
        // Asks for page 0 with a page size of 1000, so a single request returns up to 1000
        // feedback entries. Any beyond that are not fetched by this method.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("pageSize", 1000);
        jsonObject.put("pageNum", 0);
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("api/app_feedback/page/list")
                .params(jsonObject.toString())
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "getFeedbackList success:" + response);
                FeedbackResultData bean = ILJsonUtils.fromJson(response, FeedbackResultData.class);
                callback.onSuccess(bean);
            }

            @Override
            public void onFailed(ILException errorCode) {
                Ilog.e(TAG, "getFeedbackList failed: " + errorCode.toString());
                callback.onFailed(errorCode);
            }
        });
    }

    @Override
    public void onDestroy() {
        // copy the keys, removeTask modifies the map
        List<Integer> keySet = new ArrayList<>(mFileUploadTask.keySet());
        for (Integer value : keySet) {
            removeTask(value);
        }
    }

    @Override
    public void onInit(Context context) {
    }

    /**
     * 提交反馈
     */
    @Override
    public void submitFeedback(int type, String position, String detail, String productName, List<String> images, List<String> videoList, String email, String logId, String phoneSystemVerNo, String phoneModel, @NonNull ILCallback<FeedbackBean> callback) {
        Log.i("FeedbackManager", "submitFeedback: android");
        // Every scalar field is put as given. productName is added only when it is non-empty, so
        // an empty string and null are both left out of the body.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", type);
        jsonObject.put("position", position);
        jsonObject.put("detail", detail);
        jsonObject.put("email", email);
        jsonObject.put("logId", logId);
        jsonObject.put("phoneModel", phoneModel);
        jsonObject.put("phoneSystemVerNo", phoneSystemVerNo);

        if (!TextUtils.isEmpty(productName)) {
            jsonObject.put("productName", productName);

        }
        // 媒体文件
        JSONObject media = new JSONObject();
        // Null image or video lists become empty lists. The media object therefore always has both
        // keys, for example {"images":[],"videos":[]} when neither is given.
        List<String> arrayImgs = images == null ? new ArrayList<>() : images;
        List<String> arrayVideo = videoList == null ? new ArrayList<>() : videoList;
        media.put("images", arrayImgs);
        media.put("videos", arrayVideo);
        // media is stored as a serialized JSON string inside the outer object, not as a nested
        // object, so the outer toString carries it as an escaped string value.
        jsonObject.put("media", media.toString());

        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("/api/app_feedback/submit")
                .params(jsonObject.toString())
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "submitFeedback success:" + response);
                FeedbackBean bean = ILJsonUtils.fromJson(response, FeedbackBean.class);
                callback.onSuccess(bean);
            }

            @Override
            public void onFailed(ILException errorCode) {
                Ilog.e(TAG, "submitFeedback failed: " + errorCode.toString());
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * 批量获取文件上传地址
     */
    @Override
    public void getBatchUploadUrl(List<String> paths, @NonNull ILCallback<List<UploadBean>> callback) {
        // Uses org.json here rather than fastjson. The body is a plain JSON array of the given
        // path strings, and the response is parsed into one UploadBean per entry.
        org.json.JSONArray jsonArray = new org.json.JSONArray(paths);
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("/api/app_feedback/getBatchUploadUrl")
                .params(jsonArray.toString())
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "getFeedbackList success:" + response);
                List<UploadBean> list = JSON.parseObject(response, new TypeReference<List<UploadBean>>() {
                });
                callback.onSuccess(list);
            }

            @Override
            public void onFailed(ILException errorCode) {
                Ilog.e(TAG, "getFeedbackList failed: " + errorCode.toString());
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * 撤回反馈
     */
    @Override
    public void delFeedBack(List<FeedbackBean> feedbackBeanList, @NonNull ILCallback<Object> callback) {
        // A null or empty list returns before any request is built, so the callback is not called
        // in that case.
        if (ILCheckUtils.isEmpty(feedbackBeanList)) {
            return;
        }
        // Each bean becomes a {feedBackId, flag} object in a JSON array, so several feedback items
        // can be withdrawn in one request.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < feedbackBeanList.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("feedBackId", feedbackBeanList.get(i).getFeedBackId());
            jsonObject.put("flag", feedbackBeanList.get(i).getFlag());
            jsonArray.add(jsonObject);
        }

        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("/api/app_feedback/delFeedBack")
                .params(jsonArray.toString())
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "delFeedBack success:" + response);
                Object object = ILJsonUtils.fromJson(response, Object.class);
                callback.onSuccess(object);
            }

            @Override
            public void onFailed(ILException errorCode) {
                Ilog.e(TAG, "delFeedBack failed: " + errorCode.toString());
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * 发送聊天信息
     */
    @Override
    public void sendIm(int feedbackId, int flag, String message, List<String> images, List<String> videoList, @NonNull ILCallback<Object> callback) {
        // Same body layout as submitFeedback. The media lists are defaulted to empty and then
        // embedded as a JSON string under "media".
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("feedbackId", feedbackId);
        jsonObject.put("flag", flag);
        jsonObject.put("message", message);

        JSONObject media = new JSONObject();
        List<String> arrayImgs = images == null ? new ArrayList<>() : images;
        List<String> arrayVideo = videoList == null ? new ArrayList<>() : videoList;
        media.put("images", arrayImgs);
        media.put("videos", arrayVideo);
        jsonObject.put("media", media.toString());

        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("/api/app_feedback/sendIm")
                .params(jsonObject.toString())
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "sendIm success:" + response);
                Object bean = ILJsonUtils.fromJson(response, Object.class);
                callback.onSuccess(bean);
            }

            @Override
            public void onFailed(ILException errorCode) {
                Ilog.e(TAG, "sendIm failed: " + errorCode.toString());
                callback.onFailed(errorCode);
            }
        });
    }

    /**
     * Sends the file at localPath as the body of a PUT to uploadUri and returns the Call so
     * callers can cancel it. A new OkHttpClient with 60-second read, write and connect timeouts is
     * built for every upload. The callback may be null, and it runs on OkHttp's callback thread.
     */
    public Call uploadFile(String uploadUri, String localPath, String textType, ImiCallback<Object> callback) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS);
        OkHttpClient okHttpClient = clientBuilder.build();
        // textType is passed to MediaType.parse as the body's content type. The file is read when
        // the request is sent, so it must still exist at that point.
        RequestBody fileBody = RequestBody.create(MediaType.parse(textType), new File(localPath));
        Request request = new Request.Builder()
                .method("PUT", fileBody)
                .url(uploadUri)
                .build();
        Call call = okHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Ilog.d(TAG, "uploadFile failed --  IOException getMessage=" + e.getMessage() + ",getLocalizedMessage=" + e.getLocalizedMessage());
                if (callback != null) {
                    // Network-level failures, including cancellation through removeTask, arrive
                    // here. They are reported as code -1 with a null message.
                    callback.onFailed(-1, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx response is reported through onFailed with its status code and
                // message, so callers waiting for completion always get a signal.
                if (response.isSuccessful()) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else if (callback != null) {
                    callback.onFailed(response.code(), response.message());
                }

            }
        });

        return call;
    }

    /**
     * Cancels each non-null call of the given task that is not already cancelled, then removes the
     * task's entry. An unknown id only performs the remove, which changes nothing.
     */
    public void removeTask(int taskId) {

        // Reads the calls of a single batch as stored by upLoadFeedbackMedia.
        List<Call> callTask = mFileUploadTask.get(taskId);
        if (callTask != null) {
            for (int i = 0; i < callTask.size(); i++) {
                if (callTask.get(i) != null && !callTask.get(i).isCanceled()) {
                    callTask.get(i).cancel();
                }
            }
        }

        mFileUploadTask.remove(taskId);
    }


    /**
     * 上传反馈多媒体文件
     *
     * @param taskId   taskId
     * @param fileMap  fileMap
     * @param callback callback
     */
    public void upLoadFeedbackMedia(int taskId, Map<String, String> fileMap, ILCallback<Object> callback) {

        // Cancels any earlier batch registered under the same id before starting, so each id
        // tracks only the newest set of uploads.
        removeTask(taskId);

        List<Call> callList = new ArrayList<>();
        List<String> uploadFile = new ArrayList<>();
        // Each key is a local file path and each value is its upload URI. They are passed to
        // uploadFile in that order: value as URI, key as path.
        for (Map.Entry<String, String> entry : fileMap.entrySet()) {
            Call call = uploadFile(entry.getValue(), entry.getKey(), "file", new ImiCallback<Object>() {
                @Override
                public void onSuccess(Object o) {
                    // Completed paths are collected, and overall success is reported only when the
                    // count reaches fileMap.size(). With 3 entries, the callback fires when the
                    // third upload finishes. With an empty map no call is made and neither
                    // callback branch is reached.
                    uploadFile.add(entry.getKey());
                    if (uploadFile.size() == fileMap.size()) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                }

                @Override
                public void onFailed(int i, String s) {
                    // A single failed file cancels the whole batch through removeTask. The failure
                    // is reported as ILException(-1, null) whatever code uploadFile gave.
                    removeTask(taskId);
                    if (callback != null) {
                        callback.onFailed(new ILException(-1, null));
                    }
                }
            });
            callList.add(call);
        }

        // The batch is registered only after all calls have been enqueued. Until then, an upload
        // that completes and calls removeTask finds an entry that is either absent or belongs to
        // the previous batch.
        mFileUploadTask.put(taskId, callList);
    }

    /**
     * 上传日志文件
     *
     * @param callback callback
     */
    public void upLoadLog(@NonNull ILCallback<String> callback) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        // The request obtains the upload target. The JSON response supplies uploadUri, the PUT
        // address, and path, the server-side location returned to the caller after upload.
        params.put("did", "");
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("/api/app/ali/file/log/v2")
                .params(params)
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onSuccess(String response) {
                Ilog.d(TAG, "uploadLog success:" + response);
                // File copying, running logcat and writing are blocking, so this work is moved off
                // the network callback onto the shared thread pool.
                ILThreadPool.DefaultThreadPool.getInstance().submit(() -> {
                    JSONObject data = ILJsonUtils.fromJson(response, JSONObject.class);

                    File logFile = new File(Ilog.getLogDirPath());
                    File[] fileList = logFile.listFiles();
                    // A missing or empty log directory, or a response that did not parse, ends the
                    // flow with success and a null path, and nothing is uploaded.
                    if (fileList == null || fileList.length == 0 || data == null) {
                        callback.onSuccess(null);
                        return;
                    }
                    String uploadUri = data.getString("uploadUri");
                    String serverPath = data.getString("path");
                    //生成临时日志文件
                    String saveFilePath = logFile.getAbsolutePath() + "/" + "copy_" + fileList[0].getName();
                    ToolFile.copyFile(fileList[0].toString(), saveFilePath);
                    //加入adb日志
                    try {
                        // "logcat -d" dumps the current log buffer and exits, so the read loop
                        // ends when the process output closes.
                        Process process = Runtime.getRuntime().exec("logcat -d");
                        BufferedReader bufferedReader = new BufferedReader(
                                new InputStreamReader(process.getInputStream()));
                        StringBuilder log = new StringBuilder();
                        String line = "";
                        while ((line = bufferedReader.readLine()) != null) {
                            // Bounds memory use. When the buffer exceeds ADB_LOG_SIZE, the older
                            // half is discarded before the next line is appended. For example, at
                            // 10,485,800 characters the last 5,242,900 are kept and reading
                            // continues.
                            if (log.length() > ADB_LOG_SIZE) {
                                String logCache = log.substring(log.length() / 2);
                                log.setLength(0);
                                log.append(logCache);
                            }
                            log.append(line).append("\n");
                        }
                        process.waitFor();
                        bufferedReader.close();
                        Ilog.i(TAG, "adbLogInfo:" + log.length());
                        // Opens the copy in append mode, so a marker line and the logcat text
                        // follow the copied log content in the same file.
                        FileWriter writer = new FileWriter(saveFilePath, true);
                        writer.write("IMI adb log start!" + "\n");
                        writer.write(log + "");
                        writer.close();
                        performUploadFile(uploadUri, saveFilePath, serverPath, callback);
                    } catch (Exception e) {
                        Ilog.e(TAG, "upload adb log exception: " + e);
                        // Any failure while collecting or writing logcat still uploads the copy
                        // with whatever was written so far. The temporary file is therefore
                        // deleted by performUploadFile on both paths.
                        performUploadFile(uploadUri, saveFilePath, serverPath, callback);
                    }

                });
            }

            @Override
            public void onFailed(ILException errorCode) {
                Ilog.e(TAG, "uploadLog failed: errorCode=" + errorCode.toString());
                callback.onFailed(errorCode);
            }
        });
    }
}
