/*
 * Delivers each event twice: first to the native listener, if one is set, then to the React Native
 * JavaScript side when the view's context is a ReactContext and the view has an id. The same
 * JSONObject goes to both and is converted into a WritableMap for JavaScript. info builds these
 * objects from alternating key and value arguments.
 */
package com.fentaria.media;

import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Sends a video view's events: to the listener the native player set, and to JavaScript when
 * the view lives in a React Native screen.
 */
public class PlayerEventEmitter {

    public interface EventListener {
        void receiveEvent(String event, JSONObject info);
    }

    private final View view;
    private EventListener listener;

    public PlayerEventEmitter(View view) {
        this.view = view;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void emit(String event, JSONObject info) {
        // Read once into a local, so a listener changed on another thread cannot become null
        // between the check and the call.
        EventListener l = listener;
        if (l != null) {
            l.receiveEvent(event, info);
        }
        // React Native routes the event by view id, so a view without one gets no JavaScript
        // event.
        if (view.getContext() instanceof ReactContext && view.getId() != View.NO_ID) {
            try {
                ((ReactContext) view.getContext()).getJSModule(RCTEventEmitter.class)
                        .receiveEvent(view.getId(), event, toWritable(info));
            } catch (RuntimeException ignored) {
                // no JavaScript bridge running
            }
        }
    }

    public void emit(String event) {
        emit(event, new JSONObject());
    }

    private static WritableMap toWritable(JSONObject info) {
        WritableMap map = Arguments.createMap();
        // A null info gives an empty map.
        if (info == null) return map;
        Iterator<String> keys = info.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = info.opt(key);
            // Every Number is sent as a double, and values that are not Boolean, Number or null,
            // such as nested objects, arrive as their string form.
            if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
            else if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
            else if (value == null || value == JSONObject.NULL) map.putNull(key);
            else map.putString(key, value.toString());
        }
        return map;
    }

    public static JSONObject info(Object... keyValues) {
        JSONObject json = new JSONObject();
        // Reads pairs and drops a trailing key with no value: info("a", 1, "b") gives {"a":1}. A
        // pair JSONObject rejects, such as a NaN double, is skipped.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            try {
                json.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
            } catch (JSONException ignored) {
            }
        }
        return json;
    }
}
