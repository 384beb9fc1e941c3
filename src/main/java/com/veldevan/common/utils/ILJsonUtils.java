/*
 * Wraps one shared Gson instance, built once with HTML escaping off, plus org.json for field
 * lookups. Each String-taking field helper goes through parse, which turns empty or malformed text
 * into null, and then falls back to null, 0, -1 or false. parseMap2JSON walks a map recursively
 * into a JSONObject.
 */
package com.veldevan.common.utils;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * JSON helpers over Gson and org.json. Parsing helpers never throw: a value that cannot be read
 * gives null, 0 or false.
 */
public class ILJsonUtils {

    private static final String TAG = "ILJsonUtils";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static String toJson(Object object, Type type) {
        return GSON.toJson(object, type);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            // Empty or null text returns null before Gson sees it, and text Gson cannot map to
            // clazz is logged and also gives null, so a null result cannot tell the two apart.
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, "fromJson failed: " + e.getMessage());
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            Log.e(TAG, "fromJson failed: " + e.getMessage());
            return null;
        }
    }

    private static JSONObject parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Text that is valid JSON but not an object, such as an array, also fails here and
            // gives null.
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The "code" field of a server reply; -1 when there is none.
     */
    public static int parseResultCode(String json) {
        JSONObject object = parse(json);
        // optInt coerces: {"code":"200"} gives 200 and {"code":2.9} gives 2, while a non-numeric
        // code gives -1, the same as an absent one.
        return object == null ? -1 : object.optInt("code", -1);
    }

    /**
     * A field of the reply as text (objects and arrays as their JSON text); null when absent.
     */
    public static String parseResultString(String json, String key) {
        JSONObject object = parse(json);
        // isNull also catches an explicit JSON null, so {"k":null} gives null rather than the text
        // null.
        if (object == null || !object.has(key) || object.isNull(key)) {
            return null;
        }
        // A number comes back as its decimal text, so 5 becomes "5", and a boolean comes back as
        // "true" or "false".
        return object.opt(key).toString();
    }

    public static String parseJsonString(String json, String key) {
        return parseResultString(json, key);
    }

    public static String parseJsonString(JSONObject object, String key) {
        if (object == null || !object.has(key) || object.isNull(key)) {
            return null;
        }
        return object.opt(key).toString();
    }

    /**
     * A field of a fastjson object as text; null when absent.
     */
    public static String parseJsonValue(com.alibaba.fastjson.JSONObject object, String key) {
        if (object == null) {
            return null;
        }
        Object value = object.get(key);
        // String.valueOf turns a nested fastjson object or array into its JSON text.
        return value == null ? null : String.valueOf(value);
    }

    public static int parseJsonInt(String json, String key) {
        JSONObject object = parse(json);
        // An absent key, unparseable text and a real 0 all give 0, so callers cannot tell them
        // apart.
        return object == null ? 0 : object.optInt(key, 0);
    }

    public static int parseJsonInt(JSONObject object, String key) {
        return object == null ? 0 : object.optInt(key, 0);
    }

    public static boolean parseJsonBoolean(String json, String key) {
        JSONObject object = parse(json);
        // optBoolean also accepts the strings "true" and "false" in any case; any other value
        // gives false.
        return object != null && object.optBoolean(key, false);
    }

    /**
     * The map as JSON text (nested maps become nested objects).
     */
    public static String parseMap2JSON(Map<String, ?> map) {
        return toJSONObject(map).toString();
    }

    private static JSONObject toJSONObject(Map<String, ?> map) {
        JSONObject object = new JSONObject();
        // A null map gives an empty object, so parseMap2JSON(null) returns {}.
        if (map == null) {
            return object;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            try {
                Object value = entry.getValue();
                // Nested maps recurse; every other value goes through JSONObject.wrap, which turns
                // null into JSON null and turns collections and arrays into JSON arrays.
                object.put(entry.getKey(), value instanceof Map ? toJSONObject((Map<String, ?>) value) : JSONObject.wrap(value));
            } catch (JSONException e) {
                Log.e(TAG, "parseMap2JSON: " + e.getMessage());
            }
        }
        return object;
    }
}
