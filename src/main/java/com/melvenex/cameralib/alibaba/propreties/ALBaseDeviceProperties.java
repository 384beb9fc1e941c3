/*
 * Generic base for property stores keyed by a method type T, bound to one device id. Reads through
 * getPropertyCloud or either updatePropertyCloud overload do one full fetch from the thing
 * manager. The fetch takes the "data" object from the result and copies each helper key's "value"
 * into the property map before notifying the callback. Writes build a one-entry map under the
 * helper's set prefix plus key and send it through the host API, and the map is updated only when
 * the call succeeds.
 */
package com.melvenex.cameralib.alibaba.propreties;

import android.text.TextUtils;
import android.util.Log;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.sdk.ImiSDKManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ALBaseDeviceProperties<T extends Object> extends BaseDeviceProperties<T> {

    public static final String TAG = "ALBaseDeviceProperties";
    
    public ALBaseDeviceProperties(String did) {
        super(did);
    }

    /**
     * 属性开的标识
     *
     * @return on value
     */
    @Override
    public String onValue() {
        // "1" and "0" are the string forms that switch properties are cached and compared as.
        return "1";
    }


    @Override
    public String offValue() {
        return "0";
    }


    @Override
    public void getPropertyCloud(final T method, final IPropertiesCallback<String> callback) {
        // The method is ignored, and the whole property set is refreshed instead.
        updatePropertyCloud(callback);
    }

    @Override
    public void setPropertyCloud(T method, final Object value, final IPropertiesCallback<String> callback) {
        final String key = propertiesHelper.transformSet(method) + propertiesHelper.transform(method);
        Map<String, Object> map = new HashMap<>();
        // Integer values and numeric strings are sent as int values, and JSON arrays of either
        // library are sent as they are. A non-numeric string throws before the request goes out.
        // Any other type still triggers the request, but with an empty map.
        if (value instanceof Integer) {
            map.put(key, (int) value);
        } else if (value instanceof String) {
            map.put(key, Integer.parseInt(value.toString()));
        } else if (value instanceof JSONArray) {
            map.put(key, (JSONArray) value);
        } else if (value instanceof com.alibaba.fastjson.JSONArray) {
            map.put(key, (com.alibaba.fastjson.JSONArray) value);
        }
        ImiSDKManager.getInstance().getHostApi().updateProperty(did, map, new ImiCallback<String>() {
            @Override
            public void onSuccess(String object) {
                // The cache keeps value.toString() under the prefixed key, for example Integer 0
                // becomes "0".
                putPropertiesMap(key, value.toString());
                notifyOnUISuccess(callback, object);
            }

            @Override
            public void onFailed(int error, String msg) {
                notifyOnUIFailed(callback, error, msg);
            }
        });
    }

    @Override
    public void updatePropertyCloud(T[] methods, final IPropertiesCallback<String> callback) {
        // The methods array is ignored; the full refresh covers every helper key.
        updatePropertyCloud(callback);
    }

    @Override
    public void updatePropertyCloud(final IPropertiesCallback<String> callback) {
        ILIotKit.getThingManager().getProperties(did, new ILCallback<String>() {
            @Override
            public void onFailed(ILException exception) {
                Log.d(TAG, "onFailed: result " + exception.toString());
                notifyOnUIFailed(callback, exception.getCode(), exception.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: result " + result);
                try {
                    // getJSONObject throws when "data" is missing or not an object, which ends in
                    // the catch below as a -1 failure.
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
                    for (int i = 0; i < propertiesHelper.getKeys().length; i++) {
                        String key = propertiesHelper.getKeys()[i];
                        JSONObject properties = jsonObject.optJSONObject(key);
                        if (properties != null) {
                            String value = properties.optString("value");
                            // Empty values are skipped, so a key with no reading keeps its earlier
                            // cached value.
                            if (!TextUtils.isEmpty(value)) {
                                putPropertiesMap(key, value);
                            }
                        }
                    }
                    notifyOnUISuccess(callback, result);
                } catch (Exception e) {
                    // Any JSON error is reported as code -1 with the exception text.
                    notifyOnUIFailed(callback, -1, e.toString());
                }
            }
        });
    }
}
