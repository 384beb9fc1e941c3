/*
 * Sends an RPC-style request to a device through IPCManager and reports the outcome on an
 * ImiCallback. The post data must carry a JSON body under "json_obj_key" with "method" and
 * "params", plus a device id. The params value is flattened into a HashMap and passed to
 * openUrlRequest. The device's asynchronous completion goes to doHandleComplete, which reads the
 * returned "code" to choose between success and failure.
 */
package com.veldevan.iotplan.aliyun.iot;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.veldevan.comm.request.ICommRpcRequest;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.request.ImiResolver;
import com.veldevan.comm.request.RequestParams;
import com.veldevan.iotplan.aliyun.ipc.IPCManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ALRequestRpc implements ICommRpcRequest {

    @Override
    public <T> void callMethodName(RequestParams requestParams, final ImiCallback<T> callback) {
        try {
            Map<String, String> postData = requestParams.getPostData();
            String jsonStr = postData.get("json_obj_key");
            // A missing or malformed "json_obj_key" value throws JSONException, which the catch
            // below logs and reports to the callback as a failure.
            JSONObject jsonObject = new JSONObject(jsonStr);
            String deviceId = postData.get("device_id_key");
            // An empty device id or method throws NullPointerException, which the catch below does
            // not handle, so it reaches the caller rather than the callback.
            if (TextUtils.isEmpty(deviceId)) {
                throw new NullPointerException(" rpc request deviceId == null");
            }
            String method = jsonObject.getString("method");
            if (TextUtils.isEmpty(method)) {
                throw new NullPointerException(" rpc request method == null");
            }


            HashMap<String, Object> params = new HashMap<>();
            // getString also yields the JSON text of a nested value, so both {"params":{"a":1}}
            // and {"params":"{\"a\":1}"} are tokenized into the same JSONObject; a scalar value
            // leaves params empty.
            Object objects = new JSONTokener(jsonObject.getString("params")).nextValue();
            if (objects instanceof JSONObject) {
                JSONObject jsonParams = (JSONObject) objects;
                params.putAll(JSON.parseObject(jsonParams.toString()));

            } else if (objects instanceof JSONArray) {
                JSONArray jar = (JSONArray) objects;
                // Only object elements of an array are merged, in order, so a later key overwrites
                // an earlier one: [{"a":1},{"a":2}] yields a=2.
                for (Object item : JSON.parseArray(jar.toString())) {
                    if (item instanceof com.alibaba.fastjson.JSONObject) {
                        params.putAll((com.alibaba.fastjson.JSONObject) item);
                    }
                }
            }
            // The params map passed here holds the entries parsed from "params".
            IPCManager.getInstance().getDevice(deviceId).openUrlRequest(method, params, new IPanelCallback() {
                @Override
                public void onComplete(boolean b, Object o) {
                    doHandleComplete(b, o, callback);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailed(-1, e.getMessage());
        }
    }

    private <T> void doHandleComplete(boolean b, Object o, ImiCallback<T> callback) {
        Log.e("", "PTZActionControl:" + b + "  o:" + ((o == null ? "null" : String.valueOf(o))));
        if (b) {
            if (o != null) {
                // The completion payload's text is parsed as JSON. Code 200 delivers the
                // re-serialized JSON as a String, any other code is passed on with the raw text,
                // and a false flag fails with -1.
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(o.toString());
                int code = jsonObject.getInteger("code");
                if (code == 200) {
                    callback.onSuccess((T) jsonObject.toString());
                } else {
                    callback.onFailed(code, String.valueOf(o));
                }
            }
        } else {
            callback.onFailed(-1, String.valueOf(o));
        }

    }

    @Override
    public <T> void callMethodName(RequestParams requestParams, ImiCallback<T> callback, ImiResolver<T> resolver) {

    }
}
