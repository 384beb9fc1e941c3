/*
 * Caches camera properties by sending property-name lists to a cloud method and storing each reply
 * value under its property key through putPropertiesMap. Each request follows one pattern: build a
 * JSONArray of parameters, call callMethodGet, callMethodSet or callMethod, then parse the reply
 * on success. A nonzero "code" counts as failure; otherwise the values are stored and the call
 * finishes through notifyOnUISuccess with the raw reply. Transport errors go to notifyOnUIFailed
 * with the error's own code and message. Key names come from propertiesHelper.transform, and reply
 * values are matched to keys purely by array position.
 */
package com.melvenex.cameralib.mijia.propreties;

import android.util.Log;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MJBaseCameraDeviceProperties extends BaseDeviceProperties<CameraPropertiesMethod> {

    public MJBaseCameraDeviceProperties(String did) {
        super(did);
    }

    /**
     * Matches the reply's "result" array to methods by index, so the server must answer in request
     * order: for methods [A, B] and reply {"code":0,"result":["on",3]}, A's key gets "on" and B's
     * key gets 3. A nonzero code fails with code -1 and the server code as text. A missing "code"
     * reads as 0 through optInt and counts as success.
     */
    protected void parseBatchResponse(final CameraPropertiesMethod[] methods, final String result, final IPropertiesCallback<String> callback) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            if (code != 0) {
                notifyOnUIFailed(callback, -1, code + "");
                return;
            }
            JSONArray results = jsonObject.optJSONArray("result");
            for (int i = 0; i < methods.length; i++) {
                CameraPropertiesMethod method = methods[i];
                String key = propertiesHelper.transform(method);
                // JSONArray.get throws JSONException when the reply holds fewer entries than
                // methods, and that lands in the catch; keys stored before that index stay in the
                // map.
                Object resultObj = results.get(i);
                putPropertiesMap(key, resultObj);
            }
        } catch (JSONException e) {
            notifyOnUIFailed(callback, -1, e.toString());
            return;
        }

        // Success is reported only after every value is stored, and it carries the whole raw reply
        // rather than the parsed values.
        notifyOnUISuccess(callback, result);

    }

    @Override
    public void getPropertyCloud(final CameraPropertiesMethod method, final IPropertiesCallback<String> callback) {
        JSONArray jsonArray = new JSONArray();
        callMethodGet(method, jsonArray, new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code != 0) {
                        notifyOnUIFailed(callback, -1, code + "");
                        return;
                    }
                    JSONArray resultArray = jsonObject.optJSONArray("result");
                    Object valueObj = resultArray.get(0);
                    String key = propertiesHelper.transform(method);
                    putPropertiesMap(key, valueObj);
                } catch (JSONException e) {
                    notifyOnUIFailed(callback, -1, e.toString());
                    return;
                }
                notifyOnUISuccess(callback, result);

            }

            @Override
            public void onFailed(ILException errorInfo) {
                notifyOnUIFailed(callback, errorInfo.getCode(), errorInfo.getMessage());
            }
        });
    }

    @Override
    public void setPropertyCloud(final CameraPropertiesMethod method, final Object value, final IPropertiesCallback<String> callback) {
        JSONArray jsonArray;

        if (value == null) {
            jsonArray = new JSONArray();
        } else if (value instanceof JSONArray) {
            jsonArray = (JSONArray) value;
        } else {
            jsonArray = new JSONArray();
            jsonArray.put(value);
        }
        callMethodSet(method, jsonArray, new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code != 0) {
                        notifyOnUIFailed(callback, -1, code + "");
                        return;
                    }
                    String key = propertiesHelper.transform(method);
                    // Caches the caller's original value, not the wrapped array, so setting "on"
                    // stores "on", while a JSONArray argument is stored as that array.
                    putPropertiesMap(key, value);
                } catch (JSONException e) {
                    notifyOnUIFailed(callback, -1, e.toString());
                    return;
                }
                notifyOnUISuccess(callback, result);

            }

            @Override
            public void onFailed(ILException errorInfo) {
                notifyOnUIFailed(callback, errorInfo.getCode(), errorInfo.getMessage());
            }
        });
    }

    @Override
    public void updatePropertyCloud(final CameraPropertiesMethod[] methods, final IPropertiesCallback<String> callback) {
        JSONArray jsonArray = new JSONArray();
        for (CameraPropertiesMethod method : methods) {
            String key = propertiesHelper.transform(method);
            jsonArray.put(key);
        }
        callMethod(propertiesHelper.transform(CameraPropertiesMethod.ATTR_KEY_PROP), jsonArray, new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("updatePropertyCloud", "onSuccess: result " + result);
                parseBatchResponse(methods, result, callback);
            }

            @Override
            public void onFailed(ILException errorInfo) {
                Log.d("updatePropertyCloud", "onFailed: errorInfo " + errorInfo.toString());
                notifyOnUIFailed(callback, errorInfo.getCode(), errorInfo.getMessage());
            }
        });
    }

    @Override
    public void updatePropertyCloud(final IPropertiesCallback<String> callback) {
        JSONArray jsonArray = new JSONArray();
        for (String key : propertiesHelper.getKeys()) {
            jsonArray.put(key);
        }
        // 获取全部属性
        callMethod(propertiesHelper.transform(CameraPropertiesMethod.ATTR_KEY_PROP), jsonArray, new ILCallback<String>() {
            @Override
            public void onFailed(ILException errorInfo) {
                Log.e("ErrorComponent", "onFailed errorInfo " + errorInfo.toString());
                notifyOnUIFailed(callback, errorInfo.getCode(), errorInfo.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                Log.e("ErrorComponent", "onSuccess result" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    if (code != 0) {
                        notifyOnUIFailed(callback, -1, code + "");
                        return;
                    }
                    JSONArray resultArray = jsonObject.optJSONArray("result");
                    Log.e("ErrorComponent", "resultArray  " + resultArray);

                    // Loops over the helper's key count rather than the reply's length; a shorter
                    // reply raises JSONException and is reported as failure with -1.
                    int length = propertiesHelper.getKeys().length;
                    for (int i = 0; i < length; i++) {
                        Object valueObj = resultArray.get(i);
                        String key = propertiesHelper.getKeys()[i];
                        putPropertiesMap(key, valueObj);
                    }
                } catch (JSONException e) {
                    notifyOnUIFailed(callback, -1, e.toString());
                    return;
                }
                notifyOnUISuccess(callback, result);

            }
        });
    }

    @Override
    public String offValue() {
        return "off";
    }

    @Override
    public String onValue() {
        return "on";
    }
}
