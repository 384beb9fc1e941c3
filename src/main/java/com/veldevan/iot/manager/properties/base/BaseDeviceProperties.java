/*
 * Caches a device's property values in memory and sends service calls to the device identified by
 * did. Construction checks did, takes the unsupported-action map and the action-to-name helper
 * from the subclass, and registers a channel listener whose messages flow into putPropertiesMap.
 * putPropertiesMap stores each non-null value and, when the stored reference changes, posts a
 * change notice on the main thread to weakly held listeners. Typed getters read the same cache
 * through the helper's transform. Each callMethod overload wraps a method name and its params into
 * a JSON request, which baseRequest flattens into a parameter map for invokeService.
 */
package com.veldevan.iot.manager.properties.base;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.properties.IProperties;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.common.iot.protocol.properties.PropertiesChangedListener;
import com.veldevan.common.iot.protocol.properties.PropertiesChannelManager;
import com.veldevan.common.utils.ILStringUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.iot.manager.ILThingManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * T is the action type; the helper maps each action to the string key used both in the cache and
 * in method names.
 */
public abstract class BaseDeviceProperties<T> implements IProperties<T> {

    /**
     * Actions listed here are unsupported; isSupport checks only for the key, so an entry mapped
     * to false still marks its action unsupported.
     */
    private Map<T, Boolean> mNoSupportMap = new HashMap<>();

    /**
     * Property cache keyed by the helper's transformed name, or by the raw channel method, holding
     * whatever value object was stored last.
     */
    public HashMap<String, Object> mPropertiesMap = new HashMap<>();

    public String did;

    /**
     * Set once in the constructor from getPropertiesHelper(); every cache lookup and every method
     * name goes through it.
     */
    public BasePropertiesHelper<T> propertiesHelper;

    /**
     * 属性数据通道监听器
     */
    public PropertiesChannelManager.IPropertiesMsgListener mIPropertiesMsgListener =
            (method, data) -> {
                Log.d("BaseDeviceProperties", "onCommand: key"+method + " value"+data);
                // The channel's method string is used directly as the cache key, without the
                // helper, so it must already match transform's output for the typed getters to
                // find the value.
                putPropertiesMap(method, data);
            };
    /**
     * Scratch copy of the cache that putPropertiesMap refills on every put to read the previous
     * value.
     */
    private final HashMap<String, Object> mPropertiesMapTemp = new HashMap<>();
    /**
     * Listeners are held weakly, so registering does not keep them alive; an entry whose listener
     * was collected stays in the list and is skipped when notifying.
     */
    private final ArrayList<WeakReference<PropertiesChangedListener<String>>> mStateChangedListeners = new ArrayList<>();

    public abstract String onValue();

    public abstract String offValue();

    public abstract BasePropertiesHelper<T> getPropertiesHelper();

    /**
     * notSupportMap and getPropertiesHelper are called from this constructor, so a subclass
     * override runs before the subclass's own field initializers and must not depend on them. The
     * base notSupportMap returns the field as it stands, so the map stays empty unless a subclass
     * overrides it.
     */
    public BaseDeviceProperties(final String did) {
        if (TextUtils.isEmpty(did)) {
            throw new IllegalArgumentException("did can not be null");
        }
        this.did = did;
        mNoSupportMap = notSupportMap();
        propertiesHelper = getPropertiesHelper();

        //订阅属性数据通道
        ILThingManager.getInstance().getPropertiesChannelManager(did).registerListener(mIPropertiesMsgListener);
    }

    /**
     * Expects json with a "method" string and a "params" entry; the request goes out with the
     * entries of a params object, or of each object in a params array.
     */
    public void baseRequest(JSONObject json, final ILCallback<String> callback) {
        if (TextUtils.isEmpty(did)) {
            throw new NullPointerException(" rpc request deviceId == null");
        }
        String method = null;
        Map<String, Object> params = new HashMap<>();
        try {
            method = json.getString("method");
            if (TextUtils.isEmpty(method)) {
                throw new NullPointerException(" rpc request method == null");
            }
            // 解析 params：对象的各项，或数组中各对象的各项，写入请求参数
            Object paramsO = new JSONTokener(json.getString("params")).nextValue();
            if (paramsO instanceof JSONObject) {
                params.putAll(JSON.parseObject(paramsO.toString()));
            } else if (paramsO instanceof JSONArray) {
                // Entries from all objects in the array are merged into one map; for example
                // [{"a":1},{"b":2,"a":3}] gives {a=3, b=2}, because a later duplicate key
                // overwrites an earlier one. Array items that are not objects are ignored, and
                // params that are neither an object nor an array send an empty map.
                for (Object item : JSON.parseArray(paramsO.toString())) {
                    if (item instanceof com.alibaba.fastjson.JSONObject) {
                        params.putAll((com.alibaba.fastjson.JSONObject) item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The result is passed on as String.valueOf(data), so a null result reaches the caller as
        // the text "null".
        ILThingManager.getInstance().invokeService(did, method, params, new ILCallback<Object>() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(Object data) {
                System.out.println("callMethod:onSuccess:" + data);
                if (callback != null) {
                    callback.onSuccess((String.valueOf(data)));
                }
            }
        });
    }

    @Override
    public void callMethod(T action, JSONObject data, IPropertiesCallback<String> callback) {
        // Here the action becomes the method name through transform alone, without the helper's
        // get or set prefixes. The adapter turns an ILException into the code and message pair the
        // protocol callback expects, and delivers nothing when no callback was given.
        callMethod(propertiesHelper.transform(action), data, new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (callback != null)  callback.onSuccess(data);
            }

            @Override
            public void onFailed(ILException e) {
                if (callback != null)  callback.onFailed(e.getCode(), e.getMessage());
            }
        });
    }

    @Override
    public void callMethod(T action, JSONArray data, IPropertiesCallback<String> imiCallback) {
        callMethod(propertiesHelper.transform(action), data, new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (imiCallback != null)  imiCallback.onSuccess(data);
            }

            @Override
            public void onFailed(ILException e) {
                if (imiCallback != null)  imiCallback.onFailed(e.getCode(), e.getMessage());
            }
        });
    }

    /**
     * Builds the envelope with "method" and "params" that baseRequest reads back; data must not be
     * null, because it is printed before the envelope is built.
     */
    public void callMethod(String method, JSONArray data, ILCallback<String> callback) {
        System.out.println("callMethod:method:" + method + ",params:" + data.toString());
        JSONObject json = new JSONObject();
        try {
            json.put("method", method);
            json.put("params", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        baseRequest(json, callback);
    }

    public void callMethod(String method, JSONObject data, ILCallback<String> callback) {


        System.out.println("callMethod:method:" + method + ",params:" + data.toString());
        JSONObject json = new JSONObject();
        try {
            json.put("method", method);
            json.put("params", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        baseRequest(json, callback);
    }
    public void callMethodSet(T action, JSONArray data, ILCallback<String> callback) {
        // The set prefix comes first and the action name follows, so a helper returning "set" and
        // "Power" would yield "setPower".
        String setMethod = propertiesHelper.transformSet(action) + propertiesHelper.transform(action);
        callMethod(setMethod, data, callback);
    }

    public void callMethodGet(T action, JSONArray data, ILCallback<String> callback) {
        // Mirrors callMethodSet with the get prefix; getSetMethod and getGetMethod build the same
        // names without sending anything.
        String getMethod = propertiesHelper.transformGet(action) + propertiesHelper.transform(action);
        callMethod(getMethod, data, callback);
    }

    @Override
    public String getSetMethod(T action) {
        return propertiesHelper.transformSet(action) + propertiesHelper.transform(action);
    }

    @Override
    public String getGetMethod(T action) {
        return propertiesHelper.transformGet(action) + propertiesHelper.transform(action);
    }

    @Override
    public boolean isSupport(T action) {
        if (mNoSupportMap.containsKey(action)) {
            return false;
        }

        return true;
    }

    @Override
    public Map<T, Boolean> notSupportMap() {
        return mNoSupportMap;
    }


    @Override
    public Object getProperty(T action) {
        return mPropertiesMap.get(propertiesHelper.transform(action));
    }

    public String getStringProperty(T action) {
        return getStringProperty(action, "");
    }

    @Override
    public String getStringProperty(T action, String defaultValue) {
        Object obj = mPropertiesMap.get(propertiesHelper.transform(action));
        if (obj == null) {
            return defaultValue;
        }
        // An Integer is rendered in decimal; any other non-String type fails the cast and yields
        // "" rather than defaultValue.
        try {
            if (obj instanceof Integer) {
                return String.valueOf(obj);
            } else {
                return (String) obj;
            }
        }catch (Exception e) {

        }

        return "";
    }

    public boolean getBooleanPropertyTrue(T action) {
        return getBooleanProperty(action, true);
    }
    public boolean getBooleanProperty(T action) {
        return getBooleanProperty(action, false);
    }
    @Override
    public boolean getBooleanProperty(T action, boolean defaultValue) {
        Object obj = mPropertiesMap.get(propertiesHelper.transform(action));
        if (obj == null) {
            return defaultValue;
        }

        // 如果是boolean类型， 则直接返回
        if (obj instanceof Boolean) {
            return (boolean) obj;
        }

        // A value that is not a Boolean must equal the subclass's on or off marker by equals. With
        // String markers "1" and "0", a stored Integer 1 matches neither, so defaultValue is
        // returned.
        if (onValue().equals(obj)) {
            return true;
        } else if (offValue().equals(obj)) {
            return false;
        }

        return defaultValue;
    }

    public int getIntProperty(T action) {
        return getIntProperty(action, 0);
    }

    @Override
    public int getIntProperty(T action, int defaultValue) {
        Object object = mPropertiesMap.get(propertiesHelper.transform(action));
        Log.d("", "getIntProperty: object "+object);
        try {
            // Only String and Integer values are converted; any other type, or an exception during
            // conversion, yields defaultValue.
            if (object instanceof String) {
                return ILStringUtils.toInt((String) object);
            } else if (object instanceof Integer) {
                return (Integer) object;
            } else {
                return defaultValue;
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }


    @Override
    public void updatePropertyLocal(T action, Object data) {
        // Goes through putPropertiesMap, so a local update notifies listeners just as a channel
        // message does.
        putPropertiesMap(propertiesHelper.transform(action), data);
    }

    /**
     * 添加监听
     * @param listener
     */
    public void addStateChangedListener(PropertiesChangedListener listener) {
        if (listener == null) {
            return;
        }
        // The identity check keeps the same listener from being registered twice, which is why
        // removal can stop at its first match.
        for (WeakReference<PropertiesChangedListener<String>> reference : mStateChangedListeners) {
            if (reference.get() == listener) {
                return;
            }
        }
        mStateChangedListeners.add(new WeakReference<PropertiesChangedListener<String>>(listener));
    }

    /**
     * 删除监听
     * @param listener
     */
    public void removeStateChangedListener(PropertiesChangedListener listener) {
        if (listener == null) {
            return;
        }
        for (int i = 0; i < mStateChangedListeners.size(); i++) {
            if (mStateChangedListeners.get(i).get() == listener) {
                mStateChangedListeners.remove(i);
                return;
            }
        }
    }

    /**
     * 加入mPropertiesMap 属性
     * @param key
     * @param data
     */
    public void putPropertiesMap(String key, Object data) {
        if (data == null) {
            return ;
        }
        // The whole cache is copied before the put so that the previous value for key can still be
        // read afterwards.
        mPropertiesMapTemp.clear();
        mPropertiesMapTemp.putAll(mPropertiesMap);

        mPropertiesMap.put(key, data);
        Object oldValue = mPropertiesMapTemp.get(key);
        // The comparison is by reference. Storing an equal but distinct object, such as a newly
        // built "1" over an older "1", still notifies, while putting the same object again does
        // not. Null data is dropped above without clearing the key.
        boolean hasPut = oldValue == data;
        if (!hasPut) {
            notifyStateChanged(key);
        }
    }

    /**
     * 通知监听
     * @param property
     */
    public void notifyStateChanged(final String property) {
        // Listeners run later on the main thread, and the list is read when the task runs, not
        // when it is posted. Only the property name is passed, so listeners read the new value
        // from the cache.
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
            for (int i = 0; i < mStateChangedListeners.size(); i++) {
                PropertiesChangedListener<String> listener = mStateChangedListeners.get(i).get();
                if (listener != null) {
                    listener.onStateChanged(property);
                }
            }
        });
    }

    public void notifyOnUISuccess(IPropertiesCallback<String> callback, String result) {
        // Only a weak reference is captured, so a callback collected before the posted task runs
        // receives nothing; a null callback likewise gets no call.
        WeakReference<IPropertiesCallback<String>> callbackWeakReference = new WeakReference<>(callback);
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
            if (callbackWeakReference.get() != null) {
                callbackWeakReference.get().onSuccess(result);
            }
        });
    }

    public void notifyOnUIFailed(IPropertiesCallback<String> callback, int errorCode, String errorMsg) {
        // Failures are delivered the same way as successes: weakly held and on the main thread.
        WeakReference<IPropertiesCallback<String>> callbackWeakReference = new WeakReference<>(callback);
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
            if (callbackWeakReference.get() != null) {
                callbackWeakReference.get().onFailed(errorCode, errorMsg);
            }
        });
    }
}
