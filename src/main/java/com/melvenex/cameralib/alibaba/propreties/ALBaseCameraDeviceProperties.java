/*
 * Camera property store for one device id that reads device attributes from the thing manager and
 * writes them through the host API. Every read path, including getPropertyCloud and both
 * updatePropertyCloud overloads, ends in one full fetch. That fetch copies each helper key's
 * "value" into the property map with putPropertiesMap and then reports through notifyOnUISuccess
 * or notifyOnUIFailed. Writes send a one-entry map and cache the new value only after the host API
 * reports success. Unlike ALBaseDeviceProperties, the fetched JSON is read at its top level, not
 * under "data".
 */
package com.melvenex.cameralib.alibaba.propreties;

import android.text.TextUtils;
import android.util.Log;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.ILIotKit;
import com.veldevan.sdk.ImiSDKManager;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ALBaseCameraDeviceProperties extends ALBaseDeviceProperties<CameraPropertiesMethod> {
    private static final String TAG = "ALBaseCameraDeviceProperties";

    public ALBaseCameraDeviceProperties(String did) {
        super(did);
    }

    /**
     * 设备电源状态
     *
     * @return 电源状态
     */
    public boolean isPowerOn() {
        // true is passed as the default, so a device whose power key has not been cached yet reads
        // as powered on.
        return getBooleanProperty(CameraPropertiesMethod.ATTR_KEY_POWER, true);
    }

    @Override
    public String offValue() {
        return "0";
    }

    @Override
    public String onValue() {
        return "1";
    }


    @Override
    public void getPropertyCloud(final CameraPropertiesMethod method, final IPropertiesCallback<String> callback) {
        // The method argument is ignored; any single get refreshes every key the helper lists.
        updatePropertyCloud(callback);
    }

    @Override
    public void setPropertyCloud(CameraPropertiesMethod method, final Object value, final IPropertiesCallback<String> callback) {
        // The key joins the helper's set prefix with the transformed name, and the success
        // callback caches under this same joined key.
        final String key = propertiesHelper.transformSet(method) + propertiesHelper.transform(method);
        Map<String, Object> map = new HashMap<>();
        // Integers and numeric strings are sent as int values, so "5" goes out as 5; a non-numeric
        // string throws NumberFormatException before any request is made. Both JSONArray kinds
        // pass through unchanged, and any other type leaves the map empty.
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
                // The string form is cached, so an Integer 1 is stored as "1", which matches
                // onValue.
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
    public void updatePropertyCloud(CameraPropertiesMethod[] methods, final IPropertiesCallback<String> callback) {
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
                    JSONObject jsonObject = new JSONObject(result);
                    // Only keys the helper knows are copied. A key that is missing, or whose
                    // "value" is empty, keeps its earlier cached value.
                    for (int i = 0; i < propertiesHelper.getKeys().length; i++) {
                        String key = propertiesHelper.getKeys()[i];
                        JSONObject properties = jsonObject.optJSONObject(key);
                        if (properties != null) {
                            String value = properties.optString("value");
                            if (!TextUtils.isEmpty(value)) {
                                putPropertiesMap(key, value);
                            }
                        }
                    }
                    notifyOnUISuccess(callback, result);
                } catch (Exception e) {
                    // Parse errors are reported with code -1 and the exception text, and keys
                    // copied before the error stay in the map.
                    notifyOnUIFailed(callback, -1, e.toString());
                }
            }
        });
    }
}
