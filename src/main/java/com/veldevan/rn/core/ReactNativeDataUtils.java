/*
 * Static helpers for passing data between native code and React Native JavaScript: emitting global
 * and per-view events, reading ReadableMap and ReadableArray values with defaults, joining lists,
 * parsing require uris, recursively converting org.json objects into writable maps and arrays, and
 * finding native views by React tag. The typed getters return null, false or 0 instead of reading
 * when the container is null or the key is absent or JSON null, so callers cannot tell a missing
 * value from a real false or 0.
 */
package com.veldevan.rn.core;

import android.text.TextUtils;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.fentaria.loglib.Ilog;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReactNativeDataUtils {

    /**
     * 发送消息
     */
    public static void emit(ReactContext reactContext, String eventName, @Nullable Object params) {
        // Sends a global event through RCTDeviceEventEmitter, which JS receives by subscribing to
        // eventName; reactContext must be non-null.
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }


    public static void receiveEvent(ReactContext reactContext, int viewTag, String name, @Nullable WritableMap params) {
        // Logs the params, which may be null as marked nullable.
        Ilog.d("receiveEvent","   name " + name + " params " + String.valueOf(params));
        // Unlike emit, this targets the JS handlers bound to the view with React tag viewTag
        // rather than a global listener.
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(viewTag, name, params);
    }


    /**
     * List 转字符串 类似用“,”拼接
     */
    public static final String join(List<String> list, String join) {
        // Puts the separator before each element, then cuts the first one off: [a, b] with ","
        // builds ",a,b" and returns "a,b"; a null or empty list returns "".
        StringBuffer sb = new StringBuffer();
        if (list != null) {
            for (String str : list) {
                sb.append(join).append(str);
            }
        }
        return sb.length() == 0 ? "" : sb.substring(join.length());
    }

    /**
     * 解析require里的uri
     */
    public static String parseRequire(ReadableArray readableArray) {
        if (readableArray == null || readableArray.size() == 0) {
            return null;
        }
        String uri = null;
        //如果只有一个直接返回
        if (readableArray.size() == 1) {
            // With a single entry its uri is returned as is, even if empty or null, whereas with
            // several entries only a non-empty uri counts and null is returned when none has one.
            uri = readableArray.getMap(0).getString("uri");
        } else {
            //获取第一个含有uri的格式
            for (int i = 0; i < readableArray.size(); i++) {
                ReadableMap requireMap = readableArray.getMap(i);
                uri = requireMap.getString("uri");
                if (!TextUtils.isEmpty(uri)) {
                    return uri;
                }
            }
            return null;
        }
        return uri;
    }

    public static String getString(ReadableMap readableMap, String name) {
        if (readableMap == null) {
            return null;
        }
        // Both hasKey and isNull are checked, so a missing key and a JSON null both return the
        // default null without reading; the getters below follow the same pattern with false or 0
        // as the default.
        if (readableMap.hasKey(name) && !readableMap.isNull(name)) {
            return readableMap.getString(name);
        }
        return null;
    }

    public static boolean getBoolean(ReadableMap readableMap, String name) {
        if (readableMap == null) {
            return false;
        }
        if (readableMap.hasKey(name) && !readableMap.isNull(name)) {
            return readableMap.getBoolean(name);
        }
        return false;
    }

    public static double getDouble(ReadableMap readableMap, String name) {
        if (readableMap == null) {
            return 0;
        }
        if (readableMap.hasKey(name) && !readableMap.isNull(name)) {
            return readableMap.getDouble(name);
        }
        return 0;
    }

    public static int getInt(ReadableMap readableMap, String name) {
        if (readableMap == null) {
            return 0;
        }
        if (readableMap.hasKey(name) && !readableMap.isNull(name)) {
            return readableMap.getInt(name);
        }
        return 0;
    }

    public static ReadableArray getArray(ReadableMap readableMap, String name) {
        if (readableMap == null) {
            return null;
        }
        if (readableMap.hasKey(name) && !readableMap.isNull(name)) {
            return readableMap.getArray(name);
        }
        return null;
    }

    public static ReadableMap getMap(ReadableMap readableMap, String name) {
        if (readableMap == null) {
            return null;
        }
        if (readableMap.hasKey(name) && !readableMap.isNull(name)) {
            return readableMap.getMap(name);
        }
        return null;
    }


    /**
     * 区分RN中的单参数和多参数
     */
    public static String getArrayPositionStr(ReadableArray arguments, int position) {
        // Lets a JS method take one or several arguments: only the size is checked, so position 1
        // of a one-element array gives null here, and 0 in the int and double variants.
        if (arguments != null && arguments.size() > position) {
            return arguments.getString(position);
        }
        return null;
    }

    /**
     * 区分RN中的单参数和多参数
     */
    public static int getArrayPositionInt(ReadableArray arguments, int position) {
        if (arguments != null && arguments.size() > position) {
            return arguments.getInt(position);
        }
        return 0;
    }

    /**
     * 区分RN中的单参数和多参数
     */
    public static double getArrayPositionDouble(ReadableArray arguments, int position) {
        if (arguments != null && arguments.size() > position) {
            return arguments.getDouble(position);
        }
        return 0;
    }

    /**
     * 区分RN中的单参数和多参数
     */
    public static ReadableMap getMap(ReadableArray arguments, int position) {
        if (arguments == null) {
            return null;
        }
        // Unlike the positional string, int and double readers, this also checks isNull, so a JS
        // null at the position yields null.
        if (arguments.size() > position && !arguments.isNull(position)) {
            return arguments.getMap(position);
        }
        return null;
    }


    /**
     * 通过JSONObject 来装载WritableMap
     */
    public static void getMap(JSONObject jsonObject, WritableMap writableMap) {
        // Recurses into nested objects and arrays, converting each into a fresh writable container
        // before attaching it under the same key.
        if (jsonObject != null) {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object object = jsonObject.opt(key);
                if (object instanceof JSONObject) {
                    WritableMap map = Arguments.createMap();
                    getMap((JSONObject) object, map);
                    writableMap.putMap(key, map);
                } else if (object instanceof JSONArray) {
                    WritableArray array = Arguments.createArray();
                    getArray((JSONArray) object, array);
                    writableMap.putArray(key, array);
                } else if (object instanceof Boolean) {
                    writableMap.putBoolean(key, (boolean) object);
                } else if (object instanceof Integer) {
                    writableMap.putInt(key, (int) object);
                } else if (object instanceof String) {
                    writableMap.putString(key, (String) object);
                } else if (object instanceof Number) {
                    writableMap.putDouble(key, ((Number) object).doubleValue());
                }
            }
        }
    }

    /**
     * 通过JSONArray 来装载WritableArray
     */
    public static void getArray(JSONArray jsonArray, WritableArray writableArray) {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Same type dispatch as getMap, but values are pushed in index order, so a skipped
                // value such as JSONObject.NULL shortens the array and shifts later indices down
                // by one.
                Object object = jsonArray.opt(i);
                if (object instanceof JSONObject) {

                    WritableMap map = Arguments.createMap();
                    getMap((JSONObject) object, map);
                    writableArray.pushMap(map);
                } else if (object instanceof JSONArray) {
                    WritableArray array = Arguments.createArray();
                    getArray((JSONArray) object, array);
                    writableArray.pushArray(array);
                } else if (object instanceof Boolean) {
                    writableArray.pushBoolean((boolean) object);
                } else if (object instanceof Integer) {
                    writableArray.pushInt((int) object);
                } else if (object instanceof String) {
                    writableArray.pushString((String) object);
                } else if (object instanceof Number) {
                    writableArray.pushDouble(((Number) object).doubleValue());
                }
            }
        }
    }

    /**
     * The native view React rendered with this tag, or null when there is none (or no UI
     * manager).
     */
    @Nullable
    public static View resolveNativeView(ReactContext reactContext, int viewTag) {
        if (reactContext == null) {
            return null;
        }
        UIManagerModule uiManager = reactContext.getNativeModule(UIManagerModule.class);
        if (uiManager == null) {
            return null;
        }
        // Any RuntimeException from resolveView is logged and turned into null, so callers only
        // need a null check.
        try {
            return uiManager.resolveView(viewTag);
        } catch (RuntimeException e) {
            Ilog.e("ReactNativeDataUtils", "resolveNativeView " + viewTag + ": " + e);
            return null;
        }
    }

}
