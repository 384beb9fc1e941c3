/*
 * Keeps one device's property values in a map keyed by strings that a BasePropertiesHelper derives
 * from typed keys, and turns typed keys into RPC calls for that device. The constructor registers
 * a channel listener whose messages go through updateProperty, which stores the value and, when
 * the stored reference changes, posts onStateChanged to weakly held PropertiesChangedListener
 * objects on the global handler. Typed getters read the map and coerce values, falling back to
 * defaults. Outgoing calls wrap a method name and params as {"method", "params"} JSON and send it
 * with the device id through PluginRequestHelper, relaying the result to an optional callback.
 * Subclasses supply the helper, the unsupported-key map and the on/off strings used for booleans.
 */
package com.veldevan.comm.iot.properties;

import android.util.Log;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.request.PluginRequestHelper;
import com.veldevan.comm.request.RequestParams;
import com.veldevan.comm.sdk.ImiSDKManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有设备属性存储
 * <p>
 * 设置和获取属性
 */
public abstract class BaseDeviceProperties<T> implements IProperties<T> {

    /**
     * Keys listed here are reported unsupported by isSupport whatever their Boolean value; the
     * constructor replaces this map with notSupportMap(), which in this class returns the same
     * map.
     */
    private Map<T, Boolean> mNoSupportMap = new HashMap<>();
    /**
     * Current values keyed by helper-derived strings; updateProperty skips null values and nothing
     * in this class removes a key, so once stored a key stays.
     */
    protected HashMap<String, Object> properties = new HashMap<>();
    protected BasePropertiesHelper<T> propertiesHelper;
    protected DeviceInfo deviceInfo;


    /**
     * The first string argument is used directly as the property key, so lookups only find it if
     * the sender uses the same strings that transform() produces.
     */
    PropertiesChannelManager.IPropertiesMsgListener messageListener = new PropertiesChannelManager.IPropertiesMsgListener() {
        @Override
        public void onCommand(String key, Object value) {

            Log.d("BaseDeviceProperties", "onCommand: key" + key + " value" + value);

            updateProperty(key, value);
        }

    };

    /**
     * Null values are dropped without touching the stored value or notifying.
     */
    protected void updateProperty(String key, Object value) {
        if (value == null) {
            return;
        }

        // The snapshot keeps the previous value readable after put overwrites it; a key seen for
        // the first time reads null here and, since value is non-null, always notifies.
        mPropertiesMapTemp.clear();
        mPropertiesMapTemp.putAll(properties);
        properties.put(key, value);

        // 与旧值按引用比较，不同则通知
        if (mPropertiesMapTemp.get(key) != value) {
            // Because the test is by identity, an equal value held in a new object, such as a
            // String parsed again from a later message, still notifies, while re-sending the same
            // object does not.
            notifyStateChanged(key);
        }
    }

    /**
     * Scratch copy reused by every updateProperty call; field initializers run before the
     * constructor body, so it exists before the listener is registered.
     */
    private final HashMap<String, Object> mPropertiesMapTemp = new HashMap<>();

    /**
     * deviceInfo is assigned first because the channel lookup below and every later baseRequest
     * read its device id, so info must be non-null.
     */
    public BaseDeviceProperties(DeviceInfo info) {
        this.deviceInfo = info;
        this.mNoSupportMap = notSupportMap();
        propertiesHelper = getPropertiesHelper();

        ImiSDKManager.getInstance().getPropertiesChannelManager(deviceInfo.getDeviceId())
                .registerListener(messageListener);
    }


    /**
     * Weak references, so registration does not keep a listener alive; entries whose listener was
     * collected stay in the list and are skipped when notifying.
     */
    private ArrayList<WeakReference<PropertiesChangedListener<T>>> mStateChangedListeners = new ArrayList<>();

    /**
     * Ignores null and any listener already registered, compared by identity, so each listener is
     * called at most once per change.
     */
    public void addStateChangedListener(PropertiesChangedListener listener) {
        if (listener != null) {
            for (WeakReference<PropertiesChangedListener<T>> listenerWeakReference : mStateChangedListeners) {
                if (listenerWeakReference.get() == listener) {
                    return;
                }
            }
            mStateChangedListeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Removes only the first identity match, which is the only one since add rejects duplicates;
     * unknown or null listeners are ignored.
     */
    public void removeStateChangedListener(PropertiesChangedListener listener) {
        if (listener != null) {
            for (int i = 0; i < mStateChangedListeners.size(); i++) {
                if (mStateChangedListeners.get(i).get() == listener) {
                    mStateChangedListeners.remove(i);
                    return;
                }
            }
        }
    }

    public void notifyStateChanged(final String key) {


        // Delivery is deferred to the global handler, so listeners run later on that handler's
        // thread and see the list as it is when the runnable runs, not when the change happened.
        BaseApplication.getGlobalHandler().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mStateChangedListeners.size(); i++) {
                    PropertiesChangedListener<T> listener = mStateChangedListeners.get(i).get();
                    if (listener != null) {
                        listener.onStateChanged(key);
                    }
                }
            }
        });
    }

    /**
     * A key is unsupported if it appears in the map at all, so a key mapped to true still makes
     * this return false.
     */
    @Override
    public boolean isSupport(T t) {
        if (mNoSupportMap.containsKey(t)) {
            return false;
        }
        return true;
    }

    @Override
    public Map<T, Boolean> notSupportMap() {
        return mNoSupportMap;
    }


    @Override
    public void updatePropertyLocal(T t, Object value) {
        updateProperty(propertiesHelper.transform(t), value);
    }

    /**
     * Builds the RPC name as the helper's prefix plus the key string; with prefix "set" and key
     * "DoorState" it yields "setDoorState".
     */
    @Override
    public String getSetMethod(T t) {
        String methodGet = propertiesHelper.transform(t);
        return propertiesHelper.transformSet(t) + methodGet;
    }

    @Override
    public String getGetMethod(T t) {
        String methodGet = propertiesHelper.transform(t);
        return propertiesHelper.transformGet(t) + methodGet;
    }

    /**
     * Integers become decimal text (42 gives "42"), Strings are returned as is and a missing key
     * gives defaultValue; any other type, such as a Boolean, fails the cast and yields the empty
     * string instead of defaultValue.
     */
    @Override
    public String getStringProperty(T t, String defaultValue) {
        String key = propertiesHelper.transform(t);

        Object object = properties.get(key);
        if (object == null) return defaultValue;
        try {
            if (object instanceof Integer) {
                return String.valueOf(object);
            } else {
                return (String) object;
            }
        } catch (Exception e) {
            return "";
        }
    }

    public String getStringProperty(T t) {
        return getStringProperty(t, "");
    }

    /**
     * Strings are parsed as decimal, so "12" gives 12 and "abc" falls back; Integers are returned
     * directly; null, Long, Double or any other type return defaultValue.
     */
    @Override
    public int getIntProperty(T t, int defaultValue) {
        String key = propertiesHelper.transform(t);
        Object object = properties.get(key);
        Log.d("", "getIntProperty: object " + object);
        try {
            if (object instanceof String) {
                return Integer.valueOf((String) object);
            } else if (object instanceof Integer) {
                return (Integer) object;
            }
        } catch (Exception e) {

        }

        return defaultValue;
    }

    public int getIntProperty(T t) {
        return getIntProperty(t, 0);
    }

    @Override
    public Object getProperty(T t) {
        String key = propertiesHelper.transform(t);
        return properties.get(key);
    }


    /**
     * Sends the bare key string as the method name, with no get or set prefix, and adapts the
     * result to an IPropertiesCallback; a null callback just drops the result.
     */
    @Override
    public void callMethod(T t, JSONObject params, final IPropertiesCallback<String> callback) {
        callMethod(propertiesHelper.transform(t), params, new ImiCallback<String>() {
            @Override
            public void onSuccess(String rspParams) {
                if (callback != null) {
                    callback.onSuccess(rspParams);
                }
            }

            @Override
            public void onFailed(int errorCode, String errMsg) {
                if (callback != null) {
                    callback.onFailed(errorCode, errMsg);
                }
            }
        });
    }

    /**
     * Same as the JSONObject variant but sends a JSON array as params.
     */
    @Override
    public void callMethod(T t, JSONArray jsonArray, final IPropertiesCallback<String> callback) {
        callMethod(propertiesHelper.transform(t), jsonArray, new ImiCallback<String>() {
            @Override
            public void onSuccess(String rspParams) {
                if (callback != null) {
                    callback.onSuccess(rspParams);
                }
            }

            @Override
            public void onFailed(int errorCode, String errMsg) {
                if (callback != null) {
                    callback.onFailed(errorCode, errMsg);
                }
            }
        });
    }


    /**
     * Posts the failure to the global handler while holding the callback only weakly, so if the
     * callback is collected before the runnable runs nothing is delivered.
     */
    public void notifyOnUIFailed(final IPropertiesCallback<String> callback, final int errorCode, final String errMsg) {
        final WeakReference<IPropertiesCallback<String>> weakCallback = new WeakReference(callback);
        BaseApplication.getGlobalHandler().post(new Runnable() {
            @Override
            public void run() {
                if (weakCallback.get() != null) {
                    weakCallback.get().onFailed(errorCode, errMsg);
                }
            }
        });
    }

    /**
     * Success counterpart of notifyOnUIFailed, with the same weak-reference behaviour.
     */
    public void notifyOnUISuccess(final IPropertiesCallback<String> callback, final String rspParams) {
        final WeakReference<IPropertiesCallback<String>> weakCallback = new WeakReference(callback);
        BaseApplication.getGlobalHandler().post(new Runnable() {
            @Override
            public void run() {
                if (weakCallback.get() != null) {
                    weakCallback.get().onSuccess(rspParams);
                }
            }
        });
    }


    /**
     * Sends {"method": method, "params": [...]}; arrayParams must be non-null because it is logged
     * with toString() before the request is built.
     */
    public void callMethod(final String method, JSONArray arrayParams, final ImiCallback<String> callback) {
        System.out.println("callMethod:method:" + method + ",params:" + arrayParams.toString());

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("method", method);
            jsonParams.put("params", arrayParams);
        } catch (JSONException e) {
            // On a put failure the exception is only printed, and the partly built object is still
            // sent.
            e.printStackTrace();
        }

        baseRequest(jsonParams, callback);
    }

    /**
     * Object variant in which params is sent as a nested JSON object; jsonParams must likewise be
     * non-null.
     */
    public void callMethod(final String method, JSONObject jsonParams, final ImiCallback<String> callback) {
        System.out.println("callMethod:method:" + method + ",params:" + jsonParams.toString());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", method);
            jsonObject.put("params", jsonParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        baseRequest(jsonObject, callback);
    }

    /**
     * Unlike callMethod(T, ...), this adds the get prefix, so the device receives the same name
     * getGetMethod returns; callSetMethod does the same with the set prefix.
     */
    protected void callGetMethod(T t, JSONArray arrayParams, final ImiCallback<String> callback) {
        String methodGet = propertiesHelper.transform(t);
        String method = propertiesHelper.transformGet(t) + methodGet;
        callMethod(method, arrayParams, callback);
    }

    protected void callSetMethod(T t, JSONArray arrayParams, final ImiCallback<String> callback) {
        String methodGet = propertiesHelper.transform(t);
        String method = propertiesHelper.transformSet(t) + methodGet;
        callMethod(method, arrayParams, callback);
    }

    /**
     * Serializes the whole payload into one string under json_obj_key, adds the device id, and
     * sends both as an RPC through the shared request helper; the result reaches callback only if
     * callback is non-null.
     */
    public void baseRequest(JSONObject jsonParams, final ImiCallback<String> callback) {

        RequestParams params = new RequestParams();
        params.putPostData("json_obj_key", jsonParams.toString());
        params.putPostData("device_id_key", deviceInfo.getDeviceId());

        PluginRequestHelper.getSingleton().sendRpcMessage(params, new ImiCallback<String>() {
            @Override
            public void onSuccess(String rspParams) {
                System.out.println("callMethod:onSuccess:" + rspParams);

                if (callback != null) {
                    callback.onSuccess(rspParams);
                }
            }

            @Override
            public void onFailed(int errorCode, String errMsg) {
                System.out.println("callMethod:onFailed:" + errorCode + ":" + errMsg);
                if (callback != null) {
                    callback.onFailed(errorCode, errMsg);
                }
            }
        });

    }

    /**
     * Boolean values are returned as is; otherwise the value is compared with the onValue and
     * offValue strings using equals, so only a matching String converts. If onValue returned "1",
     * a stored "1" gives true, but a stored Integer 1 matches neither and returns defaultValue.
     */
    @Override
    public boolean getBooleanProperty(T t, boolean defaultValue) {
        String key = propertiesHelper.transform(t);
        Object value = properties.get(key);
        if (value == null) return defaultValue;
        if (value instanceof Boolean) {
            return (boolean) value;
        } else if (onValue().equals(value)) {
            return true;
        } else if (offValue().equals(value)) {
            return false;
        }
        return defaultValue;
    }

    public boolean getBooleanProperty(T t) {
        return getBooleanProperty(t, false);
    }

    /**
     * Same lookup, but a missing or unrecognised value counts as true.
     */
    public boolean getBooleanPropertyTrue(T t) {
        return getBooleanProperty(t, true);
    }

    /**
     * String form a subclass stores for the on state; getBooleanProperty matches stored values
     * against it and against offValue.
     */
    public abstract String onValue();

    public abstract String offValue();

}
