/*
 * Builds the maps that native code hands back to React Native callbacks and converts data between
 * org.json trees and the bridge's Readable and Writable types, in both directions. Error maps
 * carry a "code" and a "message", and success maps carry a "code" and a "data" entry whose bridge
 * type is chosen from the Java runtime type of the value. The four JSON converters call each other
 * recursively, so nested objects and arrays are converted to any depth. Each converter creates a
 * new output container and fills it in the order its input iterates.
 */
package com.veldevan.rn.core.rnutils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.veldevan.common.utils.ILMediaStoreUtil;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RnCallbackMapUtil {

    /**
     * Error code -1 is used when the caller gives none.
     */
    public static WritableMap getCommonErrorMap(String msg) {
        return getCommonErrorMap(-1, msg);
    }

    /**
     * A null message is replaced by an empty string, so the JS side always reads a string
     * "message". The code is written exactly as given.
     */
    public static WritableMap getCommonErrorMap(String code, String msg) {
        WritableMap map = Arguments.createMap();
        map.putString("code", code);
        if (null == msg) {
            msg = "";
        }
        map.putString("message", msg);
        return map;
    }

    /**
     * Same as the String-code variant, but the code is written as a bridge int.
     */
    public static WritableMap getCommonErrorMap(int code, String msg) {
        WritableMap map = Arguments.createMap();
        map.putInt("code", code);
        if (null == msg) {
            msg = "";
        }
        map.putString("message", msg);
        return map;
    }

    /**
     * Both the code and the message come from errorCode, and the work is delegated to the overload
     * that matches getCode's type.
     */
    public static WritableMap getCommonErrorMap(RNReqErrorCode errorCode) {
        return getCommonErrorMap(errorCode.getCode(), errorCode.getMsg());
    }

    /**
     * The caller's msg replaces the message carried by errorCode. Only the code is taken from
     * errorCode.
     */
    public static WritableMap getCommonErrorMap(RNReqErrorCode errorCode, String msg) {
        return getCommonErrorMap(errorCode.getCode(), msg);
    }


    /**
     * Code 0 marks a plain success.
     */
    public static WritableMap getCommonSuccessMap(Object data) {
        return getSuccessMap(0, data);
    }

    /**
     * msg is written as given, without the empty-string substitution that the error maps apply.
     */
    public static WritableMap getCommonSuccessMap(int code, Object data, String msg) {
        WritableMap map = getSuccessMap(code, data);
        map.putString("message", msg);
        return map;
    }

    public static WritableMap getCommonSuccessMap(int code, Object data) {
        return getSuccessMap(code, data);
    }

    /**
     * Picks the bridge type for "data" by testing the runtime type in a fixed order. Null becomes
     * an empty string. Any type not tested here falls through to toString(), so a Long 5 arrives
     * as the string "5" and a Float 1.5f as "1.5".
     */
    private static WritableMap getSuccessMap(int code, Object data) {
        WritableMap map = Arguments.createMap();
        map.putInt("code", code);
        if (data == null) {
            map.putString("data", "");
        } else if (data instanceof Boolean) {
            map.putBoolean("data", (boolean) data);
        } else if (data instanceof Double) {
            map.putDouble("data", (double) data);
        } else if (data instanceof Integer) {
            map.putInt("data", (int) data);
        } else if (data instanceof WritableArray) {
            map.putArray("data", (WritableArray) data);
        } else if (data instanceof WritableMap) {
            map.putMap("data", (WritableMap) data);
        } else {
            map.putString("data", data.toString());
        }
        return map;
    }


    /**
     * Converts each element by its org.json runtime type. Any type not listed, such as a Float
     * stored in the array, makes the method throw.
     */
    public static WritableArray convertJsonArrayToWritable(final JSONArray array)
            throws Exception {
        final WritableArray conversionArray = Arguments.createArray();

        for (int i = 0; i < array.length(); i++) {
            Object value;

            try {
                // A JSONException from get is rethrown with the index and the array's text,
                // keeping the original as the cause.
                value = array.get(i);
            } catch (final JSONException e) {
                throw new Exception(
                        i + " should be within bounds of array " + array.toString(), e);
            }

            if (value instanceof JSONObject) {
                conversionArray.pushMap(convertJsonObjectToWritable((JSONObject) value));
            } else if (value instanceof JSONArray) {
                conversionArray.pushArray(convertJsonArrayToWritable((JSONArray) value));
            } else if (value instanceof String) {
                conversionArray.pushString((String) value);
            } else if (value instanceof Double) {
                conversionArray.pushDouble((Double) value);
            } else if (value instanceof Long) {
                // The bridge has no long type, so longs become doubles. Values above 2^53 lose
                // precision; for example, 9007199254740993 becomes 9007199254740992.0.
                conversionArray.pushDouble(((Long) value).doubleValue());
            } else if (value instanceof Integer) {
                conversionArray.pushInt((Integer) value);
            } else if (value instanceof Boolean) {
                conversionArray.pushBoolean((Boolean) value);
            } else if (value == null || value == JSONObject.NULL) {
                conversionArray.pushNull();
            } else {
                throw new Exception("Unrecognized object: " + value);
            }
        }

        return conversionArray;
    }

    /**
     * Uses the same type dispatch as convertJsonArrayToWritable but writes keyed entries. Keys are
     * visited in the order jsonObject.keys() yields them.
     */
    public static WritableMap convertJsonObjectToWritable(final JSONObject jsonObject)
            throws Exception {
        WritableMap writableMap = Arguments.createMap();

        Iterator<String> iterator = jsonObject.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value;

            try {
                value = jsonObject.get(key);
            } catch (JSONException e) {
                throw new Exception(
                        "Key " + key + " should exist in " + jsonObject.toString() + ".", e);
            }

            if (value instanceof JSONObject) {
                writableMap.putMap(key, convertJsonObjectToWritable((JSONObject) value));
            } else if (value instanceof JSONArray) {
                writableMap.putArray(key, convertJsonArrayToWritable((JSONArray) value));
            } else if (value instanceof String) {
                writableMap.putString(key, (String) value);
            } else if (value instanceof Double) {
                writableMap.putDouble(key, (Double) value);
            } else if (value instanceof Long) {
                writableMap.putDouble(key, ((Long) value).doubleValue());
            } else if (value instanceof Integer) {
                writableMap.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                writableMap.putBoolean(key, (Boolean) value);
            } else if (value == null || value == JSONObject.NULL) {
                writableMap.putNull(key);
            } else {
                throw new Exception("Unrecognized object: " + value);
            }
        }

        return writableMap;
    }

    /**
     * Walks the bridge array by index and appends each element to a new JSONArray. Nested maps and
     * arrays are converted recursively.
     */
    public static JSONArray convertReadableToJsonArray(ReadableArray readableArray) throws Exception {
        final JSONArray conversionArray = new JSONArray();
        for (int i = 0; i < readableArray.size(); i++) {
            final ReadableType readableType = readableArray.getType(i);
            switch (readableType) {
                case Null:
                    conversionArray.put(null);
                    break;
                case Boolean:
                    conversionArray.put(readableArray.getBoolean(i));
                    break;
                case Number:
                    // Can be int or double. JavaScript does not have int vs
                    // double, so
                    // work
                    // around it.
                    final Double aDouble = readableArray.getDouble(i);
                    // A whole, finite number is stored as a long, so 3.0 becomes 3 while 2.5 stays
                    // a double. NaN fails the equality test and infinities are excluded
                    // explicitly, so both reach the else branch.
                    if (aDouble == Math.floor(aDouble) && !Double.isInfinite(aDouble)) {
                        // Lossless conversion to long
                        final long aLong = aDouble.longValue();
                        conversionArray.put(aLong);
                    } else {
                        try {
                            // org.json refuses NaN and infinite doubles with a JSONException.
                            // Those values are the reason for this catch.
                            conversionArray.put(readableArray.getDouble(i));
                        } catch (final JSONException e) {
                            throw new Exception(
                                    "Unable to put value " + readableArray.getDouble(i) + " in JSONArray");
                        }
                    }
                    break;
                case String:
                    conversionArray.put(readableArray.getString(i));
                    break;
                case Map:
                    conversionArray.put(convertReadableToJsonObject(readableArray.getMap(i)));
                    break;
                case Array:
                    conversionArray.put(convertReadableToJsonArray(readableArray.getArray(i)));
                    break;
                // Element types not listed here are skipped without error, so the result can be
                // shorter than the input. convertReadableToJsonObject throws in the same case.
                default:
                    break;
            }
        }

        return conversionArray;
    }

    /**
     * Unlike the array converter, numbers are always stored as doubles here, so a JS 3 becomes
     * 3.0.
     */
    public static JSONObject convertReadableToJsonObject(ReadableMap readableMap) throws Exception {
        JSONObject jsonObject = new JSONObject();
        final ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            final String key = iterator.nextKey();
            final ReadableType readableType = readableMap.getType(key);
            try {
                switch (readableType) {
                    case Null:
                        // org.json treats put with a null value as removing the key, so fields
                        // that are null on the JS side are absent from the result.
                        jsonObject.put(key, null);
                        break;
                    case Boolean:
                        jsonObject.put(key, readableMap.getBoolean(key));
                        break;
                    case Number:
                        jsonObject.put(key, readableMap.getDouble(key));
                        break;
                    case String:
                        jsonObject.put(key, readableMap.getString(key));
                        break;
                    case Map:
                        jsonObject.put(key, convertReadableToJsonObject(readableMap.getMap(key)));
                        break;
                    case Array:
                        jsonObject.put(key, convertReadableToJsonArray(readableMap.getArray(key)));
                        break;
                    default:
                        throw new Exception("Unrecognized type: " + readableType + " of key: " + key);
                }
            } catch (final JSONException e) {
                // Wraps put failures, such as a NaN number, with the name of the offending key.
                throw new Exception("Error setting key: " + key + " in JSONObject", e);
            }
        }
        return jsonObject;
    }
    /**
     * One picture or video of the album as the JS side reads it.
     */
    public static WritableMap convertMediaInfoToWritable(ILMediaStoreUtil.MediaInfo mediaInfo) {
        WritableMap map = Arguments.createMap();
        map.putInt("id", mediaInfo.id);
        // size and dateTaken are written with putDouble, while the other numeric fields are
        // written with putInt.
        map.putDouble("size", mediaInfo.size);
        map.putInt("width", mediaInfo.width);
        map.putInt("height", mediaInfo.height);
        map.putString("mimeType", mediaInfo.mimeType);
        map.putString("name", mediaInfo.name);
        map.putInt("duration", mediaInfo.duration);
        map.putInt("dateModified", mediaInfo.dateModified);
        map.putDouble("dateTaken", mediaInfo.dateTaken);
        map.putString("url", mediaInfo.url);
        // A missing mUri is written as a null "uri". Otherwise the value is the Uri's string form.
        map.putString("uri", mediaInfo.mUri == null ? null : mediaInfo.mUri.toString());
        return map;
    }
}
