/*
 * Routes each request item to one of three transports: the ILBaseApi client for GET, DELETE, PUT
 * and POST, the ILThirdBaseApi IoT client for MODEL_2 items, and, for file uploads, either an
 * ILBaseApi multipart request or a standalone OkHttp call. The ILBaseApi verb paths report through
 * postSuccess and postError, which post to ILThreadPool.MainThreadHandler before touching the
 * caller's callback. On success, handleResponse reads a business code from the JSON body and turns
 * any nonzero code into an ApiException failure. Failures that go through postError reach
 * dispatchFailure, where an optional exceptionCallback can take them over.
 */
package com.fentaria.netkit;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.net.ILBaseApi;
import com.veldevan.net.callback.CallBack;
import com.veldevan.net.exception.ApiException;
import com.veldevan.net.model.HttpHeaders;
import com.veldevan.net.model.HttpParams;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.net.request.PostRequest;
import com.veldevan.net.request.PutRequest;
import com.veldevan.net.utils.RxUtil;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.IExceptionCallback;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.netkit.protocol.IRequestProtocol;
import com.veldevan.third_base.ILThirdBaseApi;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求协议实现
 */
public class NetRequestProtocol implements IRequestProtocol {

    public static final String TAG = "f";

    /**
     * When non-null, dispatchFailure hands each failure to this handler instead of wrapping it in
     * ILException; it is read when the posted runnable runs, so a change affects every failure
     * dispatched afterwards.
     */
    public IExceptionCallback exceptionCallback;

    public static String getTag() {
        return TAG;
    }

    @Override
    public void request(final ILNetItem item, final ILRequestCallback callback) {
        // Validation comes before the callback check, so a missing item or URL throws to the
        // caller synchronously rather than being reported through a callback.
        if (item == null || TextUtils.isEmpty(item.getApiUrl())) {
            throw new IllegalArgumentException("Api Url required.");
        }
        // A null callback is only logged and the request is dropped, since every later path calls
        // methods on the callback.
        if (callback == null) {
            Log.e(TAG, "IMIRequestCallback is null.");
            return;
        }
        // MODEL_2 走 ILThirdBaseApi 请求
        if (item.getModel() == ILNetModel.MODEL_2) {
            handleRequestModel2(item, callback);
        } else {
            // Any other model value, including null, takes the ILBaseApi path.
            handleRequestModel1(item, callback);
        }
    }

    @Override
    public void handleRequestModel1(ILNetItem item, final ILRequestCallback callback) {
        ILHTTPMethod method = item.getMethod();
        // 请求方式, 默认为POST
        if (method == null) {
            method = ILHTTPMethod.POST;
        }
        // Only GET, DELETE and PUT are matched explicitly; every other method value falls through
        // to POST.
        if (method == ILHTTPMethod.GET) {
            // get
            executeGet(item, callback);
        } else if (method == ILHTTPMethod.DELETE) {
            // delete
            executeDelete(item, callback);
        } else if (method == ILHTTPMethod.PUT) {
            executePut(item, callback);
        } else {
            // post
            executePost(item, callback);
        }
    }

    /**
     * 执行 Post请求
     *
     * @param item     info
     * @param callback callback
     */
    @SuppressLint("CheckResult")
    public final void executePost(final ILNetItem item, final ILRequestCallback callback) {
        PostRequest request = null;
        // A non-null object body takes precedence; the JSON string is sent only when getObject
        // returns null.
        if (item.getObject() != null) {
            request = ILBaseApi.<String>post(item.getApiUrl()).upObject(item.getObject());
        } else {
            request = ILBaseApi.<String>post(item.getApiUrl()).upJson(item.getJson());
        }
        // The returned Disposable is not kept, which the CheckResult suppression covers; both
        // handlers go through postSuccess or postError, so the callback always runs from a
        // main-thread post.
        request.headers(toHttpHeaders(item.getHeaders()))
                .execute(String.class)
                .subscribe(s -> onPostResultLogged(callback, s),
                        throwable -> onPostException(callback, throwable));
    }

    /**
     * 执行 Put请求
     *
     * @param item     info
     * @param callback callback
     */
    @SuppressLint("CheckResult")
    public final void executePut(final ILNetItem item, final ILRequestCallback callback) {
        PutRequest request = null;
        // Same body precedence as executePost: the object wins over the JSON string.
        if (item.getObject() != null) {
            request = ILBaseApi.<String>put(item.getApiUrl()).upObject(item.getObject());
        } else {
            request = ILBaseApi.<String>put(item.getApiUrl()).upJson(item.getJson());
        }

        // The subscription result is discarded as in executePost, and results reach the callback
        // only through the main-thread post.
        request.headers(toHttpHeaders(item.getHeaders()))
                .execute(String.class)
                .subscribe(s -> onPutResultLogged(callback, s),
                        throwable -> onPutException(callback, throwable));
    }

    /**
     * 请求成功
     *
     * @param callback callback
     * @param body     body
     */
    private void onPutResultLogged(ILRequestCallback callback, String body) {
        // Success handler for executePut; logs the raw body and leaves business-code parsing to
        // handleResponse on the main thread.
        Log.d(TAG, "executePutRequest result :" + body);
        postSuccess(callback, body);
    }

    /**
     * 请求失败
     *
     * @param callback  callback
     * @param throwable e
     */
    private void onPutException(ILRequestCallback callback, Throwable throwable) {
        // Failure handler for executePut; the throwable goes to postError unchanged, so
        // exceptionCallback sees the original error.
        Log.e(TAG, "executePutRequest exception :" + throwable.getMessage());
        postError(throwable, callback);
    }

    private void onPutResult(ILRequestCallback callback, String body) {
        // Success handler for the multipart PUT upload in handleUploadRequest; behaves like
        // onPutResultLogged.
        Log.d(TAG, "executePutRequest result :" + body);
        postSuccess(callback, body);
    }

    /**
     * 请求失败
     *
     * @param callback callback
     * @param e        e
     */
    private void onPutFailure(ILRequestCallback callback, Throwable e) {
        // Failure handler for the multipart PUT upload path.
        Log.e(TAG, "executePutRequest exception :" + e.getMessage());
        postError(e, callback);
    }


    /**
     * 执行 Get请求
     *
     * @param item     info
     * @param callback callback
     */
    @SuppressLint("CheckResult")
    public final void executeGet(ILNetItem item, final ILRequestCallback callback) {
        // Query parameters come from item.getParams(); the object and JSON body fields are not
        // used. The stream is composed with RxUtil.io_main before subscribing, and results still
        // pass through postSuccess or postError.
        ILBaseApi.<String>get(item.getApiUrl())
                .params(item.getParams())
                .headers(toHttpHeaders(item.getHeaders()))
                .execute(String.class)
                .compose(RxUtil.<String>io_main())
                .subscribe(s -> onGetResult(callback, s),
                        throwable -> onGetError(callback, throwable));
    }

    /**
     * get请求成功
     *
     * @param callback callback
     * @param body     body
     */
    private void onGetResult(ILRequestCallback callback, String body) {
        // Success handler for executeGet; the body is still checked for a business code by
        // handleResponse.
        Log.d(TAG, "executeGetRequest result :" + body);
        postSuccess(callback, body);
    }

    /**
     * get请求失败
     *
     * @param callback callback
     * @param e        e
     */
    private void onGetError(ILRequestCallback callback, Throwable e) {
        // Failure handler for executeGet.
        Log.e(TAG, "executeGetRequest exception :" + e.getMessage());
        postError(e, callback);
    }

    /**
     * 执行Delete请求
     *
     * @param item     info
     * @param callback callback
     */
    public final void executeDelete(ILNetItem item, final ILRequestCallback callback) {
        // Uses the listener-style execute instead of an Rx subscription, and sends only the URL
        // and headers: no params and no body.
        ILBaseApi.delete(item.getApiUrl())
                .headers(toHttpHeaders(item.getHeaders()))
                .execute(new CallBack<String>() {

                    @Override
                    public void onSuccess(String s) {
                        Log.d(TAG, "executeDeleteRequest result :" + s);
                        postSuccess(callback, s);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Errors here are handed to postError without logging.
                        postError(e, callback);
                    }
                });
    }

    /**
     * 请求成功并返回到主线程
     *
     * @param callback callback
     * @param body     body
     */
    public final void postSuccess(final ILRequestCallback callback, final String body) {
        // Posting instead of calling directly means the callback runs on the main thread even when
        // the result arrives on a worker thread, and only after the current call returns.
        ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                handleResponse(callback, body);
            }
        });
    }

    /**
     * 统一处理返回业务code
     *
     * @param callback callback
     * @param body     body
     */
    private void handleResponse(ILRequestCallback callback, String body) {
        // onResponse always receives the raw body first, before the code is checked, so the
        // callback sees the body for both business success and business failure.
        callback.onResponse(body);
        int code = ILJsonUtils.parseResultCode(body);
        // Zero is the only success code. Example: a body for which parseResultCode returns 0 gives
        // onSuccess its "result" field; a code of 401 with message "x" becomes ApiException(401,
        // "x") and reaches onFailed through postError, one more main-thread post later.
        if (code == 0) {
            String result = ILJsonUtils.parseResultString(body, "result");
            callback.onSuccess(result);
        } else {
            String message = ILJsonUtils.parseResultString(body, "message");
            // 默认code&msg都放在一层
            postError(new ApiException(code, message), callback);
        }
    }

    /**
     * 请求失败并返回到主线程
     *
     * @param callback  callback
     * @param throwable error
     */
    public final void postError(final Throwable throwable, final ILRequestCallback callback) {
        // Same main-thread hop as postSuccess, so failure callbacks never run on the thread that
        // produced the error.
        ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                dispatchFailure(callback, throwable);
            }
        });
    }

    /**
     * 提供可外部自定义的异常处理回调
     *
     * @param callback  callback
     * @param throwable throwable
     */
    private void dispatchFailure(ILRequestCallback callback, Throwable throwable) {
        // With no handler set, the throwable is wrapped in ILException; with one, the handler
        // receives the raw throwable and a reference to callback.onFailed, and it alone decides
        // whether and with what the callback is failed.
        if (null == exceptionCallback) {
            // 默认处理
            callback.onFailed(new ILException(throwable));
        } else {
            exceptionCallback.onException(throwable, callback::onFailed);
        }
    }


    /**
     * 转换请求Header
     *
     * @param headers headers
     * @return HttpHeaders
     */
    public final HttpHeaders toHttpHeaders(Map<String, String> headers) {
        // Always returns a new HttpHeaders; a map that ILCheckUtils.isEmpty reports as empty
        // yields an empty instance, and otherwise every entry is copied.
        HttpHeaders head = new HttpHeaders();
        if (!ILCheckUtils.isEmpty(headers)) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                head.put(entry.getKey(), entry.getValue());
            }
        }
        return head;
    }

    /**
     * 设置全局异常回调处理
     *
     * @param callback callback
     */
    public void setExceptionCallback(IExceptionCallback callback) {
        // Passing null restores the default ILException wrapping in dispatchFailure.
        this.exceptionCallback = callback;
    }


    @Override
    public void handleRequestModel2(ILNetItem item, final ILRequestCallback callback) {
        // Only apiUrl, apiVersion and params are sent on this path; the item's headers, method and
        // body fields are not used.
        ILThirdBaseApi.getInstance().request()
                .apiUrl(item.getApiUrl())
                .apiVersion(item.getApiVersion())
                .params(item.getParams())
                .execute(new IoTCallback() {
                    @Override
                    public void onFailure(IoTRequest ioTRequest, Exception e) {
                        //请求失败时的相关信息 Request相关的具体返回
                        Ilog.e(TAG, "iotRequest path :" + ioTRequest.getPath() + ">>>> exception :" + e.getLocalizedMessage());
                        // Transport failures go through postError and so honour exceptionCallback.
                        forwardError(NetRequestProtocol.this, e, callback);
                    }

                    @Override
                    public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                        //Response相关的具体返回信息
                        //请注意网络的请求是异步的，所以数据接口的返回也是在回调中回调回来
                        Ilog.d(TAG, "IoTRequest: " + ioTRequest.getPath() + ">>>ioTResponse: " + ioTResponse.getData());
                        // Success here depends on the transport code being HTTP 200 rather than on
                        // a code parsed from the body, and a non-200 code calls onFailed directly
                        // inside this post, not through exceptionCallback.
                        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                            // String.valueOf turns a null data value into the text "null" rather
                            // than throwing.
                            callback.onResponse(String.valueOf(ioTResponse.getData()));
                            if (HttpURLConnection.HTTP_OK == ioTResponse.getCode()) {//成功
                                callback.onSuccess(String.valueOf(ioTResponse.getData()));
                            } else {
                                //失败
                                ILException exception = new ILException(ioTResponse.getCode(), ioTResponse.getMessage());
                                callback.onFailed(exception);
                            }
                        });
                    }
                });
    }

    /**
     * 文件类型上传
     *
     * @param item     item
     * @param callback callback
     */
    @SuppressLint("CheckResult")
    @Override
    public void handleUploadRequest(ILNetItem item, final ILRequestCallback callback) {
        final HttpParams httpParams = item.getHttpParams();
        // A missing HttpParams fails the callback at once on the calling thread, without the
        // main-thread post that postError adds.
        if (httpParams == null) {
            // 参数为空，回调失败
            callback.onFailed(new ApiException(-36, "params is null."));
            return;
        }

        Map<String, List<HttpParams.FileWrapper>> fileParamsMap = httpParams.fileParamsMap;
        // Keys are processed in turn; an empty file list under any key returns at once, while
        // uploads already started for earlier keys keep running.
        for (Map.Entry<String, List<HttpParams.FileWrapper>> next : fileParamsMap.entrySet()) {
            List<HttpParams.FileWrapper> value = next.getValue();
            if (ILCheckUtils.isEmpty(value)) {
                // 参数为空，回调失败
                callback.onFailed(new ApiException(-36, "params is null."));
                return;
            }

            for (HttpParams.FileWrapper fileWrapper : value) {
                // A wrapper whose file is not a File fails the callback and the loop moves on, so
                // one callback can receive several failures alongside results for the remaining
                // files.
                if (!(fileWrapper.file instanceof File)) {
                    callback.onFailed(new ApiException(-36, "params is error: " + fileWrapper.fileName));
                    continue;
                }

                // The file's own content type becomes the body's media type in both upload
                // branches below.
                RequestBody requestBody = RequestBody.create(fileWrapper.contentType, (File) fileWrapper.file);
                // 构造请求体
                String key = next.getKey();
                // The key MULTI_MEDIA selects a multipart form upload through ILBaseApi with the
                // file under form field "file"; every other key sends the raw file as the whole
                // body through a standalone OkHttp client.
                if ("MULTI_MEDIA".equals(key)) {
                    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    builder.addFormDataPart("file", fileWrapper.fileName, requestBody);
                    // POST uploads with POST; any other method value, including null, uploads with
                    // PUT.
                    if (item.getMethod() == ILHTTPMethod.POST) {
                        ILBaseApi.post(item.getApiUrl())
                                .requestBody(builder.build())
                                .headers(toHttpHeaders(item.getHeaders()))
                                .execute(String.class)
                                .subscribe(s -> onPostResult(callback, s),
                                        throwable -> onPostFailure(callback, throwable));
                    } else {
                        ILBaseApi.put(item.getApiUrl())
                                .requestBody(builder.build())
                                .headers(toHttpHeaders(item.getHeaders()))
                                .execute(String.class)
                                .subscribe(s -> onPutResult(callback, s),
                                        throwable -> onPutFailure(callback, throwable));
                    }
                    // Skips the raw OkHttp branch below for this wrapper, so each file is sent
                    // exactly once.
                    continue;
                }

                // The base URL and the relative path are joined without a separator, so the result
                // depends on the two parts' own slashes.
                String apiUrl = item.getApiUrl();
                if (!(apiUrl.startsWith("http://") || apiUrl.startsWith("https://"))) { //如果apiUrl不是一个完整的url,与baseUrl拼接成一个完整的url
                    apiUrl = ILNetKit.getDefault().getBaseUrl() + apiUrl;
                }

                // A fresh client with 30-second connect, read and write timeouts is built for
                // every file; the item's headers are not attached to this request.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .build();
                okHttpClient.newCall(new Request.Builder()
                        .method(item.getMethod() == ILHTTPMethod.POST ? "POST" : "PUT", requestBody)
                        .url(apiUrl).build())
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                // Connection and I/O failures go through postError, so
                                // exceptionCallback applies to them.
                                forwardError(NetRequestProtocol.this, e, callback);
                            }

                            @Override
                            public void onResponse(@NonNull Call call, @NonNull final Response response) {
                                final String bodyText;
                                try {
                                    // string() consumes the body, so it is read exactly once here;
                                    // a read failure is reported through postError and nothing
                                    // else is delivered.
                                    bodyText = response.body().string();
                                } catch (IOException e) {
                                    forwardError(NetRequestProtocol.this, e, callback);
                                    return;
                                }
                                ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                                    // onResponse and onSuccess receive the body text, read on the
                                    // network thread.
                                    callback.onResponse(bodyText);
                                    // Only exactly 200 counts as success; any other code, 201 or
                                    // 204 included, becomes an ApiException carrying the HTTP code
                                    // and reason phrase, routed through postError for one more
                                    // main-thread post.
                                    if (response.code() == 200) {//成功
                                        callback.onSuccess(bodyText);
                                    } else {
                                        //失败
                                        forwardError(NetRequestProtocol.this, new ApiException(response.code(), response.message()), callback);
                                    }
                                });
                            }
                        });
            }
        }
    }

    /**
     * Success handler for the multipart POST upload in handleUploadRequest.
     */
    private void onPostResult(ILRequestCallback callback, String body) {
        Log.d(TAG, "executePostRequest result :" + body);
        postSuccess(callback, body);
    }

    /**
     * 请求失败
     *
     * @param callback callback
     * @param e        e
     */
    private void onPostFailure(ILRequestCallback callback, Throwable e) {
        // Failure handler for the multipart POST upload path.
        Log.e(TAG, "executePostRequest exception :" + e.getMessage());
        postError(e, callback);
    }

    /**
     * 请求成功
     *
     * @param callback callback
     * @param result   body
     */
    private void onPostResultLogged(ILRequestCallback callback, String result) {
        // Success handler for executePost; logs the body and defers business-code parsing to
        // handleResponse.
        Log.d(TAG, "executePostRequest result :" + result);
        postSuccess(callback, result);
    }

    /**
     * 请求失败
     *
     * @param callback  callback
     * @param throwable e
     */
    private void onPostException(ILRequestCallback callback, Throwable throwable) {
        // Failure handler for executePost; the throwable reaches postError unchanged.
        Log.e(TAG, "executePostRequest exception :" + throwable.getMessage());
        postError(throwable, callback);
    }

    /**
     * Static form of postSuccess that takes the instance explicitly.
     */
    public static void forwardSuccess(NetRequestProtocol self, ILRequestCallback callback, String body) {
        self.postSuccess(callback, body);
    }

    /**
     * Static form of postError; the anonymous callbacks in handleRequestModel2 and
     * handleUploadRequest call it with NetRequestProtocol.this.
     */
    public static void forwardError(NetRequestProtocol self, Throwable throwable, ILRequestCallback callback) {
        self.postError(throwable, callback);
    }
}
