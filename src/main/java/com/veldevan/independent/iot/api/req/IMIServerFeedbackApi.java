/*
 * Wraps the feedback and message-centre HTTP endpoints behind one lazily created shared instance.
 * Each method builds an ILNetItem from an API path, optional parameters and usually an HTTP
 * method, and hands it to the default ILNetKit. It then adapts the reply string for the caller:
 * list endpoints parse the JSON into typed lists through a Gson TypeToken, single-result endpoints
 * parse it into a class, and delete and upload report success with null. Failures are passed on
 * with code -1 and the exception's info text, or its toString text for uploads. No method needs
 * another to have run first.
 */
package com.veldevan.independent.iot.api.req;

import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.independent.iot.api.req.bean.FeedbackDialogResult;
import com.veldevan.independent.iot.api.req.bean.FeedbackModelResult;
import com.veldevan.independent.iot.api.req.bean.FeedbackParams;
import com.veldevan.independent.iot.api.req.bean.MessageSystemResult;
import com.veldevan.independent.iot.api.req.bean.MessageTimeResult;
import com.veldevan.net.model.HttpParams;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

public class IMIServerFeedbackApi {

    /**
     * Created on the first getInstance call and then reused. sLock guards only that creation step.
     */
    private static IMIServerFeedbackApi sInstance;
    private static final Object sLock = new Object();

    /**
     * Read by getFeedbackModelList(); while it is null that getter hands out a fresh empty list
     * instead.
     */
    private List<FeedbackModelResult> mFeedbackModelList;

    private IMIServerFeedbackApi(){

    }

    /**
     * Double-checked creation. The first test skips the lock once the instance exists. The second
     * test, inside the lock, stops two threads that both saw null from each creating an instance.
     */
    public static IMIServerFeedbackApi getInstance(){
        if (sInstance == null){
            synchronized (sLock){
                if (sInstance == null){
                    sInstance = new IMIServerFeedbackApi();
                }
            }
        }
        return sInstance;
    }

    /**
     * 删除用户反馈
     */
    public void deleteFeedbackItem(String ids,@NonNull ImiCallback<Void> callback){
        // ids is sent as a single string value. The reply body is ignored on success, and the
        // callback receives null.
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("ids",ids);
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("feedback/delete")
                .params(params)
                .method(ILHTTPMethod.DELETE)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                // The network layer's own error code is dropped here; the caller always sees -1,
                // and only the e.getInfo() text is kept.
                callback.onFailed(-1,e.getInfo());
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(null);
            }

        });
    }

    /**
     * 获取反馈消息
     */
    public void getFeedbackDialogList(int id, int size, @NonNull ImiCallback<List<FeedbackDialogResult>> callback){
        ArrayMap<String,Object> params = new ArrayMap<>();
        // id and size travel as parameters of a GET request.
        params.put("id",id);
        params.put("size",size);
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("feedback/dialog")
                .params(params)
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(-1,e.getInfo());
            }
            @Override
            public void onSuccess(String result) {
                // Parsed as an array of FeedbackDialogResult beans.
                List<FeedbackDialogResult> list = ILJsonUtils.fromJson(result, new TypeToken<List<FeedbackDialogResult>>() {
                }.getType());
                callback.onSuccess(list);
            }

        });
    }

    /**
     * 获取意见反馈分类列表
     */
    public List<FeedbackModelResult> getFeedbackModelList() {
        // Never returns null, so callers can iterate the result directly. When the field is set,
        // that same list object is returned, so a caller that changes it changes the stored list.
        return mFeedbackModelList == null ? new ArrayList<>() : mFeedbackModelList;
    }

    /**
     * 获取故障日志
     * @param did 当前设备 id
     */
    public void getLogServer(String did, @NonNull ILCallback<String> callback) {
        // This path has a leading slash and an api prefix, unlike the short paths used by the
        // other methods. The reply string goes to the callback unparsed, and failures arrive as a
        // new ILException carrying code -1 and the original info text.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("did", did);
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("/api/app/ali/file/log/v2")
                .params(params)
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(new ILException(-1,e.getInfo()));
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * 获取消息中心-系统消息列表 第一页
     */
    public void getMessageSystemList(int size, @NonNull ImiCallback<List<MessageSystemResult>> callback) {
        // Only size is sent, with no id, so the request carries no starting point;
        // getFeedbackDialogList, by contrast, also sends an id.
        ArrayMap<String, Object> mParams = new ArrayMap<>();
        mParams.put("size", size);
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("message/system")
                .params(mParams)
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException ex) {
                callback.onFailed(-1,ex.getInfo());
            }

            @Override
            public void onSuccess(String result) {
                // Parsed as an array of MessageSystemResult beans, like the dialog list.
                List<MessageSystemResult> list = ILJsonUtils.fromJson(result, new TypeToken<List<MessageSystemResult>>() {
                }.getType());

                callback.onSuccess(list);
            }
        });
    }

    /**
     * 获取消息中心-系统消息最新时间
     */
    public void getMessageSystemTime(@NonNull ImiCallback<MessageTimeResult> callback) {
        // Sends no parameters; the reply is a single JSON object rather than a list.
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("message")
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException ex) {
                callback.onFailed(-1,ex.getInfo());
            }

            @Override
            public void onSuccess(String result) {
                MessageTimeResult mRequestResult = ILJsonUtils.fromJson(result, MessageTimeResult.class);
                callback.onSuccess(mRequestResult);
            }
        });
    }

    /**
     * 发送用户反馈提交
     */
    public void sendFeedbackCommit(FeedbackParams feedbackParams,@NonNull ImiCallback<Object> callback){

        // The FeedbackParams object itself is passed as params, and no method is set, so the HTTP
        // method is whatever ILNetItem.Builder uses when none is given.
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("feedback/commit")
                .params(feedbackParams)
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(-1,e.getInfo());
            }

            @Override
            public void onSuccess(String result) {
                // Parsed as a plain Object, so the callback gets whatever structure the JSON maps
                // to rather than a typed bean.
                Object resultObj = ILJsonUtils.fromJson(result, Object.class);

                callback.onSuccess(resultObj);
            }
        });
    }

    /**
     * 发送用户反馈消息
     */
    public void sendMessageFeedback(int id, String content,@NonNull ImiCallback<Object> callback){

        // The body is a fastjson object with the keys id and content. It is turned into JSON text
        // by String.valueOf and passed as a string parameter, unlike the map parameters used by
        // the other calls.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("content", content);
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("feedback/send")
                .params(String.valueOf(jsonObject))
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(-1,e.getInfo());
            }

            @Override
            public void onSuccess(String result) {
                Object resultObj = ILJsonUtils.fromJson(result, Object.class);
                callback.onSuccess(resultObj);
            }
        });
    }

    /**
     * 反馈提交文件
     */
    public void uploadFile(String url, File file, @NonNull ILCallback<Object> callback){
        String contentType = "text";
        MediaType mediaType = MediaType.parse(contentType);
        // 通过HTTP的PUT上传
        HttpParams.FileWrapper<File> mWrapper = new HttpParams.FileWrapper(file, file.getName(), mediaType, null);

        // The file wrapper is stored under the key TEXT_MEDIA. url is used as the full apiUrl, so
        // the caller supplies the whole upload target.
        HttpParams httpParams = new HttpParams();
        httpParams.put("TEXT_MEDIA", mWrapper);

        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl(url)
                .httpParams(httpParams)
                .method(ILHTTPMethod.PUT)
                .create();
        // Goes through upload() rather than request(). Success is signalled through onResponse
        // instead of onSuccess; the reply text is dropped and null is passed on.
        ILNetKit.getDefault().upload(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                // Uses e.toString() rather than getInfo(), so the message also carries the
                // exception's class name.
                callback.onFailed(new ILException(-1,e.toString()));
            }

            @Override
            public void onResponse(String result) {
                callback.onSuccess(null);
            }
        });
    }

    /**
     * 意见反馈分类列表
     */
    public void getFeedbackModelList(@NonNull ImiCallback<List<FeedbackModelResult>> callback){
        // Fetches the category list from the server and delivers it only through the callback.
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl("feedback/list")
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(-1,e.getInfo());
            }

            @Override
            public void onSuccess(String result) {
                // Parsed as an array of FeedbackModelResult beans. The result is handed to the
                // callback but never stored in mFeedbackModelList.
                List<FeedbackModelResult> list = ILJsonUtils.fromJson(result, new TypeToken<List<FeedbackModelResult>>() {
                }.getType());
                callback.onSuccess(list);

            }
        });
    }
}
