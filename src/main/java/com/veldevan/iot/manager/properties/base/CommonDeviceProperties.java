/*
 * Gives the base property cache a pass-through helper, so actions are used unchanged as cache keys
 * and method names, with "1" and "0" as the on and off markers. Cloud reads fetch the device's
 * whole property set into the cache. Cloud writes send one property and then cache its value as a
 * string. Both report back on the main thread through the base class's weak callback helpers.
 */
package com.veldevan.iot.manager.properties.base;

import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.ILIotKit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonDeviceProperties extends BaseDeviceProperties<String> {

    public static final String TAG = "ALBaseDeviceProperties";
    public static final String OFFAL = "0";
    public static final String ONAL = "1";

    public CommonDeviceProperties(String did) {
        super(did);
    }


    @Override
    public List<String> generateSubscribeList() {
        // The pass-through helper has no keys, so the subscription list is empty.
        return Arrays.asList(getPropertiesHelper().getKeys());
    }

    @Override
    public BasePropertiesHelper<String> getPropertiesHelper() {
        // A fresh helper is built on each call; the base constructor keeps the one it receives.
        return new BasePropertiesHelper<String>() {
            @Override
            public String[] getKeys() {
                return new String[0];
            }

            @Override
            public String transform(String action) {
                return action;
            }

            @Override
            public String transformGet(String action) {
                return action;
            }

            @Override
            public String transformSet(String action) {
                return action;
            }
        };
    }

    @Override
    public void getPropertyCloud(String action, IPropertiesCallback<String> callback) {
        // The action is ignored; every cloud read refreshes all properties.
        updatePropertyCloud(callback);
    }

    @Override
    public void updatePropertyCloud(IPropertiesCallback<String> callback) {
        ILIotKit.getThingManager().getProperties(did, new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
                Log.d(TAG, "onSuccess: result " + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // The response must be a JSON object whose entries are objects with a
                        // "value" field; entries that are not objects, or whose value is empty or
                        // missing, are skipped. optString turns numbers into text, so
                        // {"power":{"value":1}} caches "1", which getBooleanProperty reads as on.
                        JSONObject keyValue = jsonObject.optJSONObject(key);
                        Log.d(TAG, "onSuccess: keyValueJson " + keyValue);
                        if (keyValue == null) {
                            continue;
                        }
                        String value = keyValue.optString("value");
                        if (TextUtils.isEmpty(value)) {
                            continue;
                        }
                        putPropertiesMap(key, value);

                    }
                    // Success reports the raw response; a parse error reports code -1 with the
                    // exception text.
                    notifyOnUISuccess(callback, data);
                } catch (Exception e) {
                    notifyOnUIFailed(callback, -1, e.toString());
                }

            }

            @Override
            public void onFailed(ILException e) {
                Log.d(TAG, "onFailed: result " + e.toString());
                notifyOnUIFailed(callback, e.getCode(), e.getMessage());
            }
        });
    }

    @Override
    public void setPropertyCloud(String action, Object data, IPropertiesCallback<String> callback) {
        Map<String, Object> properties = new HashMap<>();
        // Integers go out as they are, and Strings are parsed as integers, so a non-numeric String
        // throws NumberFormatException before any request is made. Both JSONArray types pass
        // through, and any other type adds no entry.
        if (data instanceof Integer) {
            properties.put(action, (int) data);
        } else if (data instanceof String) {
            properties.put(action, Integer.parseInt(data.toString()));
        } else if (data instanceof JSONArray) {
            properties.put(action, data);
        } else if (data instanceof com.alibaba.fastjson.JSONArray) {
            properties.put(action, data);
        }
        ILIotKit.getThingManager().updateProperty(did, properties, new ILCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The cache gets data.toString(), so an Integer 1 is stored as "1" and matches
                // onValue().
                putPropertiesMap(action, data.toString());
                notifyOnUISuccess(callback, result);
            }

            @Override
            public void onFailed(ILException e) {
                notifyOnUIFailed(callback, e.getCode(), e.getInfo());
            }
        });
    }

    @Override
    public void updatePropertyCloud(String actions[], IPropertiesCallback<String> callback) {
        // The action list is ignored; the full property set is refreshed.
        updatePropertyCloud(callback);
    }

    @Override
    public String offValue() {
        return OFFAL;
    }

    @Override
    public String onValue() {
        return ONAL;
    }

}
