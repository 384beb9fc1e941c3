/*
 * Static helpers for moving data between Java and the React Native bridge: joining strings,
 * picking a URI from an image source array, reading typed values from ReadableMap and
 * ReadableArray with defaults, and copying org.json trees into WritableMap and WritableArray. The
 * two JSON copy methods recurse into each other for nested objects and arrays.
 */
package com.veldevan.rn;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReactNativeUtils {
    public static final String join(List<String> list, String join) {
        StringBuffer result = new StringBuffer();
        if (list != null) {
            // Each item is prefixed with the separator and the leading one is cut off at the end,
            // e.g. [a, b] with "," builds ",a,b" and returns "a,b"; a null or empty list returns
            // "".
            for (String str : list) {
                result.append(join);
                result.append(str);
            }
        }
        if (result.length() == 0) {
            return "";
        }
        return result.substring(join.length());
    }

    public static String parseRequire(ReadableArray sources) {
        // Null or empty sources give null; a single entry returns its uri as is, even if empty,
        // while with several entries the first non-empty uri wins, e.g. [{uri: ""}, {uri: "x"}]
        // gives "x".
        if (sources == null || sources.size() == 0) {
            return null;
        }

        if (sources.size() == 1) {
            ReadableMap readableMap = sources.getMap(0);
            return readableMap.getString("uri");
        } else {
            for (int i = 0; i < sources.size(); i++) {
                ReadableMap readableMap = sources.getMap(i);
                String uri = readableMap.getString("uri");
                if (!TextUtils.isEmpty(uri)) {
                    return uri;
                }
            }
        }
        return null;
    }

    /**
     * 获取String
     *
     * @param readableMap
     * @param key
     * @return
     */
    public static String getString(ReadableMap readableMap, String key) {
        // A null map gives null, and so does a missing key or a key holding JS null.
        if (readableMap == null) {
            return null;
        }
        String value = null;
        if (readableMap.hasKey(key) && !readableMap.isNull(key)) {
            value = readableMap.getString(key);
        }
        return value;
    }

    /**
     * 获取boolean
     *
     * @param readableMap
     * @param key
     * @return
     */
    public static boolean getBoolean(ReadableMap readableMap, String key) {
        // A null map, missing key or JS null all give false, so callers cannot tell an absent flag
        // from an explicit false.
        if (readableMap == null) {
            return false;
        }
        boolean value = false;
        if (readableMap.hasKey(key) && !readableMap.isNull(key)) {
            value = readableMap.getBoolean(key);
        }
        return value;
    }

    /**
     * 获取double
     *
     * @param readableMap
     * @param key
     * @return
     */
    public static double getDouble(ReadableMap readableMap, String key) {
        // Falls back to 0.0 for a null map, a missing key or JS null.
        if (readableMap == null) {
            return 0d;
        }
        double value = 0d;
        if (readableMap.hasKey(key) && !readableMap.isNull(key)) {
            value = readableMap.getDouble(key);
        }
        return value;
    }

    /**
     * 获取int
     *
     * @param readableMap
     * @param key
     * @return
     */
    public static int getInt(ReadableMap readableMap, String key) {
        // Falls back to 0 for a null map, a missing key or JS null.
        if (readableMap == null) {
            return 0;
        }
        int value = 0;
        if (readableMap.hasKey(key) && !readableMap.isNull(key)) {
            value = readableMap.getInt(key);
        }
        return value;
    }

    /**
     * 获取array
     *
     * @param readableMap
     * @param key
     * @return
     */
    public static ReadableArray getArray(ReadableMap readableMap, String key) {
        // Returns null when the map, the key or its value is missing.
        if (readableMap == null) {
            return null;
        }
        ReadableArray value = null;
        if (readableMap.hasKey(key) && !readableMap.isNull(key)) {
            value = readableMap.getArray(key);
        }
        return value;
    }

    /**
     * 获取object
     *
     * @param readableMap
     * @param key
     * @return
     */
    public static ReadableMap getMap(ReadableMap readableMap, String key) {
        // Returns null when the map, the key or its value is missing.
        if (readableMap == null) {
            return null;
        }
        ReadableMap value = null;
        if (readableMap.hasKey(key) && !readableMap.isNull(key)) {
            value = readableMap.getMap(key);
        }
        return value;
    }

    /**
     * 获取object
     *
     * @param readableArray
     * @param index
     * @return
     */
    public static ReadableMap getMap(ReadableArray readableArray, int index) {
        if (readableArray == null) {
            return null;
        }
        ReadableMap value = null;
        // Returns null when the index is past the end, e.g. index 3 in an array of size 3, or when
        // that slot holds JS null.
        if (readableArray.size() > index && !readableArray.isNull(index)) {
            value = readableArray.getMap(index);
        }
        return value;
    }

    /**
     * 遍历json对象
     *
     * @param object
     * @param writableMap
     */
    public static void getMap(JSONObject object, WritableMap writableMap) {
        if (object == null) {
            return;
        }
        // Walks every key; nested objects and arrays are converted recursively into new writable
        // containers and attached under the same key.
        Iterator<String> iterator = object.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = object.opt(key);
            if (value instanceof JSONObject) {
                WritableMap writableMap2 = Arguments.createMap();
                getMap((JSONObject) value, writableMap2);
                writableMap.putMap(key, writableMap2);
            } else if (value instanceof JSONArray) {
                WritableArray writableArray = Arguments.createArray();
                getArray((JSONArray) value, writableArray);
                writableMap.putArray(key, writableArray);
            } else if (value instanceof Boolean) {
                writableMap.putBoolean(key, (boolean) value);
            } else if (value instanceof Integer) {
                writableMap.putInt(key, (int) value);
            } else if (value instanceof String) {
                writableMap.putString(key, (String) value);
            } else if (value instanceof Number) {
                writableMap.putDouble(key, ((Number) value).doubleValue());
            }
        }
    }

    /**
     * 遍历json数组
     *
     * @param array
     * @param writableArray
     */
    public static void getArray(JSONArray array, WritableArray writableArray) {
        if (array == null) {
            return;
        }
        // Mirrors the object copy element by element; values matching no branch, such as
        // JSONObject.NULL, are skipped, so the output can be shorter and later indices shift, e.g.
        // [1, null, "x"] becomes [1, "x"].
        for (int i = 0; i < array.length(); i++) {
            Object value = array.opt(i);
            if (value instanceof JSONObject) {
                WritableMap writableMap = Arguments.createMap();
                getMap((JSONObject) value, writableMap);
                writableArray.pushMap(writableMap);
            } else if (value instanceof JSONArray) {
                WritableArray writableArray2 = Arguments.createArray();
                getArray((JSONArray) value, writableArray2);
                writableArray.pushArray(writableArray2);
            } else if (value instanceof Boolean) {
                writableArray.pushBoolean((boolean) value);
            } else if (value instanceof Integer) {
                writableArray.pushInt((int) value);
            } else if (value instanceof String) {
                writableArray.pushString((String) value);
            } else if (value instanceof Number) {
                writableArray.pushDouble(((Number) value).doubleValue());
            }
        }
    }
}
