/*
 * Bridges React Native JavaScript calls to backend HTTP requests and settles each call's Promise
 * from the network callback. sendIotServerRequest builds an item from a JSON parameter object and
 * hands it to the default ILNetKit. sendOAServerRequest, sendUserServerRequest and
 * sendServerRequest all go through sendRequest and differ only in the base URL put in front of
 * Path. sendRequest picks the HTTP method with getMethod, sends GET parameters as a map and other
 * bodies as a JSON string, and resolves only when the response carries code 0 and an OK ILResult.
 * uploadFileToIMICloud skips ILNetKit and sends a local file with its own OkHttpClient, and every
 * early return rejects the Promise first so no call is left pending.
 */
package com.veldevan.rn.core.iotkit.module;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.ILResult;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.rn.core.rnutils.RNReqErrorCode;
import com.veldevan.rn.core.rnutils.RnCallbackMapUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ILIotRequestModule extends ReactContextBaseJavaModule {

    /**
     * JavaScript reaches this module by this name through the native module registry, so changing
     * it breaks every JS caller.
     */
    public static final String MODULE_NAME = "IMIIotRequest";

    private final String IOT_REQUEST_SCHEME = "Scheme";
    private final String IOT_REQUEST_Host = "Host";
    private static final String IOT_REQUEST_Path = "Path";
    private static final String IOT_REQUEST_Method = "Method";
    private static final String IOT_REQUEST_ParamMap = "ParamMap";
    private final String IOT_REQUEST_AuthType = "AuthType";
    private static final String IOT_REQUEST_APIVersion = "APIVersion";

    public static final MediaType MediaTypeJSON = MediaType.parse("application/json; charset=utf-8");

    public ILIotRequestModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Matches the JS Method string exactly and case-sensitively; anything else, including null,
     * "get" or "DELETE", falls back to POST.
     */
    private ILHTTPMethod getMethod(String method) {
        ILHTTPMethod mMethod = ILHTTPMethod.POST;
        if ("GET".equals(method)) {
            mMethod = ILHTTPMethod.GET;
        } else if ("PUT".equals(method)) {
            mMethod = ILHTTPMethod.PUT;
        }
        return mMethod;
    }

    @ReactMethod
    public void sendIotServerRequest(ReadableMap readableMap, Promise promise) {
        // All three values are read as strings, and ParamMap must be JSON object text such as
        // {"a":1}, not a nested map.
        String mParamMap = readableMap.getString(IOT_REQUEST_ParamMap);
        String requestURL = readableMap.getString(IOT_REQUEST_Path);
        String apiVersion = readableMap.getString(IOT_REQUEST_APIVersion);

        // Path is checked before ParamMap, so a call missing both is rejected with REQ_URL_NULL.
        if (TextUtils.isEmpty(requestURL)) {
            RNReqErrorCode error = RNReqErrorCode.REQ_URL_NULL;
            promise.reject(String.valueOf(error.code), error.msg);
            return;
        }
        if (mParamMap == null) {
            RNReqErrorCode error = RNReqErrorCode.REQ_PARAM_MAP_NULL;
            promise.reject(String.valueOf(error.code), error.msg);
            return;
        }

        Ilog.d(getName(), "sendIotServerRequest mParamMap" + mParamMap);

        if (TextUtils.isEmpty(requestURL)) {
            promise.reject("", RnCallbackMapUtil.getCommonErrorMap(-1, "URL can't be null !!"));
            return;
        }

        // Only the top-level keys of the parsed object are copied, and nested values stay fastjson
        // objects: {"a":{"b":1}} yields one entry, a, holding a JSONObject.
        ArrayMap<String, Object> paramsMap = new ArrayMap<>();
        JSONObject paramMap = JSON.parseObject(mParamMap);
        for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
            paramsMap.put(entry.getKey(), entry.getValue());
        }

        // No HTTP method is set here and Path goes in without a base prefix, so both are left to
        // ILNetKit, along with MODEL_2 and the APIVersion.
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl(requestURL)
                .params(paramsMap)
                .model(ILNetModel.MODEL_2)
                .apiVersion(apiVersion)
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.d(getName(), "sendIotServerRequest exception: " + e.toString());
                // The ILException code and message go into the common error map while the Promise
                // code stays empty, so JS must read the map to tell errors apart.
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(e.getCode(), e.getMessage()));
            }

            @Override
            public void onSuccess(String response) {
                Ilog.d(getName(), "sendIotServerRequest response" + response);
                // The raw response text is resolved unchanged, with no check of a result code
                // inside it, unlike sendRequest.
                promise.resolve(response);
            }
        });
    }

    @ReactMethod
    public void sendOAServerRequest(ReadableMap readableMap, Promise promise) {
        // Uses the ILNetKit default base URL, the same as sendUserServerRequest.
        Ilog.d(getName(), "sendOAServerRequest: " + " readableMap " + readableMap.toString());
        sendRequest(readableMap, promise, ILNetKit.getDefault().getBaseUrl());
    }

    /**
     * Shared by the three public request methods; baseURL must be non-null because Path is
     * appended to it with concat.
     */
    public void sendRequest(ReadableMap readableMap, Promise promise, String baseURL) {
        Ilog.d(getName(), "sendRequest readableMap: " + readableMap.toString() + " ,baseURL: " + baseURL);
        String requestURL = readableMap.getString(IOT_REQUEST_Path);
        String method = readableMap.getString(IOT_REQUEST_Method);

        if (TextUtils.isEmpty(requestURL)) {
            RNReqErrorCode error = RNReqErrorCode.REQ_URL_NULL;
            promise.reject(String.valueOf(error.code), error.msg);
            return;
        }

        // Plain concatenation with no separator handling: a base ending in "/" plus a Path
        // starting with "/" gives a double slash.
        requestURL = baseURL.concat(requestURL);
        String mParamMap = readableMap.getString(IOT_REQUEST_ParamMap);
        ILHTTPMethod mMethod = getMethod(method);
        ArrayMap<String, Object> paramsMap = new ArrayMap<>();
        ILNetItem.Builder netItemBuilder = new ILNetItem.Builder()
                .apiUrl(requestURL)
                .method(mMethod);
        // A null or empty ParamMap sends the request with no parameters at all.
        if (!TextUtils.isEmpty(mParamMap)) {
            // GET needs key/value pairs for the query, so the text must be a JSON object here,
            // because parseObject is used to flatten it into paramsMap.
            if (ILHTTPMethod.GET == mMethod) {
                JSONObject paramMap = JSON.parseObject(mParamMap);
                for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
                    paramsMap.put(entry.getKey(), entry.getValue());
                }
                netItemBuilder.params(paramsMap);
            } else {
                String mJson;
                // JSON.parse accepts a top-level array such as [1,2] as well as an object, and
                // String.valueOf turns the parsed value back into JSON text for the body.
                if (mParamMap.startsWith("[")) {
                    mJson = String.valueOf(JSON.parse(mParamMap));
                } else {
                    mJson = String.valueOf(JSON.parse(mParamMap));
                }
                Ilog.d("IMIIotRequest", " sendRequest: mJson-> " + mParamMap + " mParamMap.toHashMap() " + mParamMap);
                netItemBuilder.params(mJson);
            }
        }

        ILNetItem netItem = netItemBuilder.create();
        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.d(getName(), "sendRequest onFailure: " + e.toString());
                // The rejection is posted to the main-thread handler, so it runs after this
                // callback returns, on the UI thread.
                ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                    promise.reject("", RnCallbackMapUtil.getCommonErrorMap(e.toString(), e.getMessage()));
                });
            }

            @Override
            public void onResponse(String result) {
                Ilog.i(getName(), "onResponse response: " + result);
                // Code and message are read from the raw text first, so a non-zero code such as
                // 401 is rejected with that code and message without binding the whole body.
                int code = ILJsonUtils.parseResultCode(result);
                String message = ILJsonUtils.parseResultString(result, "message");
                if (code == 0) {
                    // Feature.OrderedField keeps the key order of the result object, so the JSON
                    // text resolved below lists fields in the order the server sent them.
                    ILResult<Object> body = JSON.parseObject(result, new TypeReference<ILResult<Object>>() {
                    }, Feature.OrderedField);
                    // A null parse rejects with the code 0 and the message already read.
                    if (body == null) {
                        promise.reject("", RnCallbackMapUtil.getCommonErrorMap(code, message));
                        return;
                    }
                    if (body.isOk()) {
                        // String.valueOf turns a JSON result into its JSON text, and a null result
                        // into the four-letter string "null".
                        promise.resolve(String.valueOf(body.getResult()));
                    } else {
                        promise.reject("", RnCallbackMapUtil.getCommonErrorMap(body.getCode(), body.getMessage()));
                    }
                } else {
                    promise.reject("", RnCallbackMapUtil.getCommonErrorMap(code, message));
                }
            }
        });
    }

    @ReactMethod
    public void sendServerRequest(ReadableMap readableMap, Promise promise) {
        Ilog.d(getName(), "senServerRequest readableMap: " + readableMap.toString());
        // The caller supplies the base URL in the Host field instead of using the ILNetKit
        // default.
        sendRequest(readableMap, promise, readableMap.getString(IOT_REQUEST_Host));
    }

    /**
     * 发送用户服务器请求
     */
    @ReactMethod
    public void sendUserServerRequest(ReadableMap readableMap, Promise promise) {
        Ilog.d(getName(), "sendUserServerRequest: " + " readableMap " + readableMap.toString());
        sendRequest(readableMap, promise, ILNetKit.getDefault().getBaseUrl());
    }

    @ReactMethod
    public void uploadFileToIMICloud(String url, String filePath, String method, String type, Promise promise) {
        // A fresh client is built for every upload, separate from ILNetKit, so no base URL is
        // applied and url must be absolute.
        OkHttpClient httpClient = new OkHttpClient();
        // The type string becomes the body's Content-Type, and the file at filePath is read when
        // the request is sent, not here.
        RequestBody body = RequestBody.create(MediaType.parse(type), new File(filePath));
        Request request = new Request.Builder()
                .method("PUT", body)
                .url(url)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Ilog.e(getName(), "onFailure getMessage=" + e.getMessage() + ",getLocalizedMessage=" + e.getLocalizedMessage());
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(e.toString(), e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Any 2xx status resolves with the fixed string "success"; other statuses reject
                // with the response description and status message, and network errors go to
                // onFailure instead.
                if (response.isSuccessful()) {
                    promise.resolve("success");
                } else {
                    Ilog.e(getName(), " uploadFileToIMICloud no isSuccessful  " + response.toString());
                    promise.reject("", RnCallbackMapUtil.getCommonErrorMap(response.toString(), response.message()));
                }
            }
        });
    }
}
