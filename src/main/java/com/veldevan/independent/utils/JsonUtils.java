/*
 * Reads single fields from JSON text, returning "" or 0 instead of throwing. It also turns an
 * Intent's extras into a JSONObject through toJsonValue, which parses strings that look like JSON,
 * walks nested Bundles and turns any other type into text.
 */
package com.veldevan.independent.utils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small org.json helpers for push payloads and device model descriptions: read one field of a
 * JSON string without throwing, and turn the extras of an intent into a JSON object.
 */
public class JsonUtils {

    private JsonUtils() {
    }

    /**
     * @return the value of key as a string, or "" when the text is no JSON object or lacks the key
     */
    public static String parseJsonString(String json, String key) {
        // Empty text or an empty key returns "" without parsing.
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            // Values that are not strings come back as text, e.g. a field holding 5 reads as "5";
            // array text such as "[1]" is not an object, so parsing throws and the result is "".
            return new JSONObject(json).optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * @return the value of key as an int, or 0 when the text is no JSON object or lacks the key
     */
    public static int parseJsonInt(String json, String key) {
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(key)) {
            return 0;
        }
        try {
            // A numeric string such as "12" reads as 12, and a value that is no number gives 0.
            return new JSONObject(json).optInt(key, 0);
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Every extra of the intent becomes a field; a string extra that holds a JSON object or array
     * is put in parsed, so nested values (e.g. "value" of a push) can be read with optJSONObject.
     * A null intent, or one without extras, gives an empty object.
     */
    public static JSONObject generationIntent2JSon(Intent intent) {
        JSONObject json = new JSONObject();
        if (intent == null) {
            return json;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return json;
        }
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            try {
                // put throws for a NaN or infinite number; that one extra is then left out while
                // the rest are kept.
                json.put(key, toJsonValue(value));
            } catch (JSONException ignored) {
            }
        }
        return json;
    }

    private static Object toJsonValue(Object value) {
        if (value == null) {
            // JSONObject.NULL keeps the key in the object, whereas a plain null passed to put
            // would remove it.
            return JSONObject.NULL;
        }
        if (value instanceof String) {
            // The trimmed text only serves to spot a leading brace or bracket; a string that fails
            // to parse, e.g. "{bad", goes in as the original, untrimmed text.
            String text = ((String) value).trim();
            try {
                if (text.startsWith("{")) {
                    return new JSONObject(text);
                }
                if (text.startsWith("[")) {
                    return new JSONArray(text);
                }
            } catch (JSONException ignored) {
            }
            return value;
        }
        if (value instanceof Bundle) {
            // Nested bundles become nested objects, converted by the same rules.
            JSONObject nested = new JSONObject();
            Bundle bundle = (Bundle) value;
            for (String key : bundle.keySet()) {
                try {
                    nested.put(key, toJsonValue(bundle.get(key)));
                } catch (JSONException ignored) {
                }
            }
            return nested;
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value;
        }
        // Other types, such as arrays, lists or Parcelables, go in as their toString() text.
        return String.valueOf(value);
    }
}
