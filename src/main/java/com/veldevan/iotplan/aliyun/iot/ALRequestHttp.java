/*
 * Sends app HTTP requests through the Aliyun IoT API client. The two-argument asyncRequest takes
 * the path from RequestParams, and a JSON body and version override from its postData. It converts
 * the body into a parameter map for sendRequest, then reports the reply as a string or an error
 * code. getMapForJson is a standalone helper that turns a JSON string into a flat map.
 */
package com.veldevan.iotplan.aliyun.iot;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.veldevan.comm.request.ICommHttpRequest;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.request.ImiResolver;
import com.veldevan.comm.request.RequestParams;
import com.veldevan.iotplan.aliyun.ipc.linkvisualapi.LinkVisualAPI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ALRequestHttp implements ICommHttpRequest {

    @Override
    public <T> void syncRequest(RequestParams requestParams, ImiCallback<T> iotCallback, ImiResolver<T> iotResolver) {
    }

    @Override
    public <T> String syncRequest(String s, RequestParams requestParams) {
        return "";
    }

    @Override
    public <T> void asyncRequest(RequestParams requestParams, ImiCallback<T> callback, ImiResolver<T> resolver) {
    }

    @Override
    public <T> void asyncRequest(RequestParams params, ImiCallback<T> callback) {
        // postData carries control keys rather than request fields: json_obj_key and
        // json_array_key hold JSON text for the body, and api_version holds an optional version. A
        // null postData leaves an empty body and the LinkVisualAPI version.
        Map<String, String> postData = params.getPostData();
        String mJsonObj = "";
        String mJsonArray = "";
        // 接口版本
        String mApiVersion = LinkVisualAPI.getInstance().getVersion();
        if (postData != null) {
            // An "api_version" value in postData, when present, replaces the default version.
            mJsonObj = postData.get("json_obj_key");
            mJsonArray = postData.get("json_array_key");
            if (postData.get("api_version") != null) {
                mApiVersion = postData.get("api_version");
            }
        }

        // An empty URL fails with -1 before any body is built or sent.
        if (TextUtils.isEmpty(params.getUrl())) {
            callback.onFailed(-1, " asyncRequest ---  URL can't be null !!");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        // Malformed object text is only printed, which leaves the empty object as the body.
        if (!TextUtils.isEmpty(mJsonObj)) {
            try {
                jsonObject = new JSONObject(mJsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An array, when given, replaces the object body with one keyed by index strings:
        // [{"a":1},{"b":2}] becomes {"0":{"a":1},"1":{"b":2}}. Each element must itself be a JSON
        // object; otherwise the exception stops the loop and the entries added so far are sent.
        if (!TextUtils.isEmpty(mJsonArray)) {
            try {
                JSONArray jsonArray = new JSONArray(mJsonArray);
                jsonObject = new JSONObject();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = new JSONObject(jsonArray.get(i).toString());
                    jsonObject.put(i + "", object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The org.json body is serialized and reparsed by fastjson, whose JSONObject is a Map and
        // so fits sendRequest's parameter map.
        sendRequest(JSON.parseObject(jsonObject.toString()), mApiVersion, params.getUrl(), new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                // On 200, the data's string form is what reaches onSuccess, whatever T is. A
                // non-200 reply passes the response code through, with the response message as the
                // text.
                if (response.getCode() == 200) {
                    callback.onSuccess(response.getData().toString());
                } else {
                    callback.onFailed(response.getCode(), "code!=200   code: " + response.getMessage());
                }
            }
        });
    }

    /**
     * 解析json字符串传为 Map<String,Object>
     *
     * @return Map<String, Object>
     */
    public static Map<String, Object> getMapForJson(String jsonStr) {
        JSONObject jsonObject;
        try {
            // Copies only top-level keys, so nested objects and arrays stay as org.json values.
            // Any parse error is printed and null is returned, so callers must handle null.
            jsonObject = new JSONObject(jsonStr);

            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Object value;
            Map<String, Object> valueMap = new HashMap<String, Object>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = jsonObject.get(key);
                valueMap.put(key, value);
            }
            return valueMap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds an HTTPS iotAuth request for path with the given version and parameters, and sends it
     * on a new client from the factory; the outcome arrives only through ioTCallback.
     */
    public void sendRequest(Map<String, Object> paramMap, String mApiVersion, String path,
                            IoTCallback ioTCallback) {
        IoTRequest request = new IoTRequestBuilder()
                .setScheme(Scheme.HTTPS)
                .setPath(path)
                .setApiVersion(mApiVersion)
                .setAuthType("iotAuth")
                .setParams(paramMap)
                .build();
        IoTAPIClient ioTApiClient = new IoTAPIClientFactory().getClient();
        ioTApiClient.send(request, ioTCallback);
    }
}
