/*
 * Carries HTTP requests from JavaScript to servers. sendIotServerRequest checks a request map and
 * passes its parameters to PluginRequestHelper. The OA, user and generic server methods share
 * sendRequest, which builds an OkHttp request from the map's Path, Method and ParamMap keys
 * against a base host. That request runs asynchronously, and the result is handled on the main
 * thread after its ResultData envelope is parsed. uploadFileToIMICloud sends a local file by PUT
 * to a given URL with its own client. Every failure rejects with an empty code and an error map
 * from RnCallbackMapUtil, apart from the validation errors, which use RNReqErrorCode.
 */
package com.veldevan.rn.core.iotkit.module;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.request.PluginRequestHelper;
import com.veldevan.comm.request.RequestParams;
import com.veldevan.comm.threadpool.ThreadPool;
import com.veldevan.independent.http.retrofit.ResultData;
import com.veldevan.rn.core.ReactNativeNetHttpApi;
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
import java.util.Set;

import javax.annotation.Nonnull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求模块
 */
@SuppressWarnings("unused")
public class IMIIotRequestModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "IMIIotRequest";
    /**
     * These are the key names read from the JavaScript request map, and they must match what the
     * JavaScript side sends.
     */
    private final String IOT_REQUEST_SCHEME = "Scheme";
    private final String IOT_REQUEST_Host = "Host";
    private final String IOT_REQUEST_APIVersion = "APIVersion";
    private final String IOT_REQUEST_Method = "Method";
    private final String IOT_REQUEST_Path = "Path";

    private final String IOT_REQUEST_ParamMap = "ParamMap";
    private final String IOT_REQUEST_AuthType = "AuthType";

    public IMIIotRequestModule(@Nonnull ReactApplicationContext context) {
        super(context);

    }


    @ReactMethod
    public void sendIotServerRequest(ReadableMap request, final Promise promise) {
        String paramMap = request.getString(IOT_REQUEST_ParamMap);
        String path = request.getString(IOT_REQUEST_Path);
        String apiVersion = request.getString(IOT_REQUEST_APIVersion);

        // An empty or missing Path rejects with REQ_URL_NULL before any network work starts.
        if (TextUtils.isEmpty(path)) {
            promise.reject(String.valueOf(RNReqErrorCode.REQ_URL_NULL.code), RNReqErrorCode.REQ_URL_NULL.msg);
            return;
        }


        // Only a null ParamMap is rejected here; any other text goes on to be parsed.
        if (paramMap == null) {
            promise.reject(String.valueOf(RNReqErrorCode.REQ_PARAM_MAP_NULL.code), RNReqErrorCode.REQ_PARAM_MAP_NULL.msg);
            return;
        }


        Ilog.d(MODULE_NAME, "sendIotServerRequest mParamMap" + paramMap);

        RequestParams requestParams = new RequestParams();
        // The text is parsed only to tell an array from an object. The raw string itself is
        // stored, so "[1,2]" goes under json_array_key and an object goes under json_obj_key.
        Object json = JSON.parse(paramMap);
        if (json instanceof JSONArray) {
            requestParams.putPostData("json_array_key", paramMap);
        } else {
            requestParams.putPostData("json_obj_key", paramMap);
        }
        // The API version travels as post data, and the URL is the bare Path; no host is joined in
        // this method.
        requestParams.putPostData("api_version", apiVersion);
        requestParams.setUrl(path);
        PluginRequestHelper.getSingleton().sendHttpMessageAsync(requestParams, new ImiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                promise.resolve(result);

            }

            @Override
            public void onFailed(int code, String msg) {
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(code, msg));

            }
        });

    }


    @ReactMethod
    public void sendOAServerRequest(ReadableMap request, final Promise promise) {
        Ilog.d(MODULE_NAME, "sendOAServerRequest:  readableMap " + request.toString());

        // OA and user requests both use the base URL from ReactNativeNetHttpApi; only
        // sendServerRequest takes its host from the map's Host key.
        sendRequest(request, promise, ReactNativeNetHttpApi.getInstance().getBaseURL());
    }

    @ReactMethod
    public void sendUserServerRequest(ReadableMap request, final Promise promise) {
        Ilog.d(MODULE_NAME, "sendUserServerRequest:  readableMap " + request.toString());

        sendRequest(request, promise, ReactNativeNetHttpApi.getInstance().getBaseURL());
    }

    @ReactMethod
    public void sendServerRequest(ReadableMap request, final Promise promise) {
        Ilog.d(MODULE_NAME, "senServerRequest:  readableMap " + request.toString());
        // Here the caller's Host entry is the base that Path is appended to.
        sendRequest(request, promise, request.getString(IOT_REQUEST_Host));
    }


    /**
     * Media type for the JSON bodies of POST and PUT requests.
     */
    public static final MediaType MediaTypeJSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared request path for the three server methods. The caller's ParamMap becomes a JSON body
     * or query string depending on Method. The promise is then settled on the main thread from the
     * HTTP status and the ResultData envelope.
     */
    public void sendRequest(ReadableMap request, final Promise promise, String httpHost) {
        String httpPath = request.getString(IOT_REQUEST_Path);
        String httpMethod = request.getString(IOT_REQUEST_Method);


        if (TextUtils.isEmpty(httpPath)) {
            promise.reject(String.valueOf(RNReqErrorCode.REQ_URL_NULL.code), RNReqErrorCode.REQ_URL_NULL.msg);
            return;
        }

        // Uses the shared client from ReactNativeNetHttpApi, so its settings apply to every
        // request sent here.
        OkHttpClient okHttpClient = ReactNativeNetHttpApi.getInstance().getOkHttpClient();


        // Host and path are joined by plain concatenation, with no slash added or removed. A host
        // ending in "/" plus a path starting with "/" therefore gives a double slash.
        String fullPath = httpHost.concat(httpPath);
        Request.Builder mBuilder = new Request.Builder().url(fullPath);

        String mParamMap = request.getString(IOT_REQUEST_ParamMap);
        String url = fullPath;

        // Parameters are applied only when ParamMap is not empty. With an empty map, or a Method
        // other than POST, GET or PUT, the builder keeps OkHttp's default GET with no body.
        if (!TextUtils.isEmpty(mParamMap)) {
            if ("POST".equals(httpMethod)) {
                Ilog.d(MODULE_NAME, " sendRequest: mJson-> " + mParamMap + " mParamMap.toHashMap() " + mParamMap);

                // The ParamMap text is sent unchanged as the JSON body.
                mBuilder.post(RequestBody.create(MediaTypeJSON, mParamMap));
            } else if ("GET".equals(httpMethod)) {
                // For GET, the map is parsed as a JSON object and each entry becomes a query
                // parameter. The built URL then replaces the one set on the builder.
                JSONObject mJson = JSON.parseObject(mParamMap);
                url = appendUrl(url, mJson);
                Ilog.d(getName(), "mBuilder mUrl " + url);
                mBuilder.url(url);
            } else if ("PUT".equals(httpMethod)) {
                mBuilder.put(RequestBody.create(MediaTypeJSON, mParamMap));
            }
        }

        Ilog.d(getName(), " mBuilder " + mBuilder.toString());

        Call call = okHttpClient.newCall(mBuilder.build());
        // enqueue calls back on an OkHttp worker thread, which is why both callbacks post their
        // work to the main thread handler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Ilog.d(MODULE_NAME, "sendRequest onFailure: " + e.toString());
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        promise.reject("", RnCallbackMapUtil.getCommonErrorMap(e.toString(), e.getMessage()));
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) {
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            if (response.body() == null) return;
                            String responseData;
                            try {
                                // The body can be read only once, so its text is captured here
                                // before parsing.
                                responseData = response.body().string();
                            } catch (IOException e) {
                                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(e.toString(), e.getMessage()));
                                return;
                            }

                            Ilog.i(getName(), "onResponse responseData: " + responseData);
                            ResultData<Object> data;
                            try {
                                // Parses the body into the ResultData envelope; OrderedField keeps
                                // the JSON key order inside the result.
                                data = JSON.parseObject(responseData,
                                        new TypeReference<ResultData<Object>>() {
                                        }, Feature.OrderedField);
                            } catch (JSONException e) {
                                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(e.toString(), e.getMessage()));
                                return;
                            }
                            // A body that parses to null rejects with the HTTP status code and
                            // message instead.
                            if (data == null) {
                                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(response.code(), response.message()));
                                return;
                            }

                            // A successful envelope resolves with String.valueOf of its result, so
                            // a null result reaches JavaScript as the text "null". A failed
                            // envelope rejects with the envelope's own code and message.
                            if (data.isSuccess()) {
                                promise.resolve(String.valueOf(data.getResult()));
                            } else {
                                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(data.getCode(), data.getMessage()));
                            }
                        } else {
                            // A non-2xx HTTP status rejects with the status code and reason
                            // phrase, and the body is not read.
                            promise.reject("", RnCallbackMapUtil.getCommonErrorMap(response.code(), response.message()));
                        }

                    }
                });
            }
        });


    }

    /**
     * Adds each map entry to the base URL as an encoded query parameter, using toString for
     * values. A null value adds the key alone, so {a:1, b:null} appends "?a=1&b". With a null or
     * empty map the URL is only normalised by HttpUrl.
     */
    public String appendUrl(String baseUrl, Map<String, Object> map) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(baseUrl).newBuilder();
        if (map != null && map.size() > 0) {
            Set<String> keySet = map.keySet();
            for (String key : keySet) {
                Object raw = map.get(key);
                String value = raw == null ? null : raw.toString();
                urlBuilder.addQueryParameter(key, value);
            }
        }
        HttpUrl url = urlBuilder.build();
        return url.toString();
    }

    @ReactMethod
    public void uploadFileToIMICloud(String fileUrl, String filePath,String picImi, String contentType, final Promise promise) {

        // A new client is built for each upload, so the shared client's settings do not apply
        // here.
        OkHttpClient okHttpClient = new OkHttpClient();


        File file = new File(filePath);
        // The body streams the file from disk and uses the caller's contentType as its media type.
        RequestBody fileBody = RequestBody.create(MediaType.parse(contentType), file);

        Request request = new Request.Builder()
                .method("PUT", fileBody)
                .url(fileUrl)
                .build();

        Call call = okHttpClient.newCall(request);
        // These callbacks settle the promise directly on the OkHttp thread, with no post to the
        // main thread as sendRequest does.
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) {
                if (response.isSuccessful()) {
                    // Success resolves with the fixed text "success", and the response body is
                    // never read.
                    promise.resolve("success");

                } else {
                    Ilog.e(getName(), " uploadFileToIMICloud no isSuccessful  " + response.toString());
                    // The whole response description is used as the error code in the map, with
                    // the reason phrase as the message.
                    promise.reject("",RnCallbackMapUtil.getCommonErrorMap(response.toString(),response.message()));

                }


            }


            @Override
            public void onFailure(Call call, IOException e) {
                Ilog.e(getName(), "onFailure getMessage=" + e.getMessage() + ",getLocalizedMessage=" + e.getLocalizedMessage());
                promise.reject("", RnCallbackMapUtil.getCommonErrorMap(e.toString(), e.getMessage()));

            }
        });
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

}
