/*
 * A snapshot of one UI event: its type, the wall-clock time at construction, and a mutable string
 * map. The constructor seeds the map with the activity's names, and the monitor adds view keys for
 * clicks.
 */
package com.telvelia.statistics.monitor.model;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * One recorded UI event. Data keys: "an" activity name, "w" window, "vi" view id name,
 * "vp" view path, "vr" view reference (class and text of the view).
 */
public class EventData {

    public static final int TYPE_CLICK = 0;
    public static final int TYPE_BACK = 1;
    public static final int TYPE_DIALOG_SHOW = 4;
    public static final int TYPE_DIALOG_CLOSE = 5;
    public static final int TYPE_ACTIVITY_START = 6;
    public static final int TYPE_ACTIVITY_RESUME = 10;
    public static final int TYPE_ACTIVITY_PAUSE = 11;

    public final int eventType;
    public final long eventTime;
    public final Map<String, String> data = new HashMap<>();
    /**
     * Weak, so a kept event does not hold a finished activity in memory. get() may return null
     * later.
     */
    public final WeakReference<Activity> activityWeakReference;

    public EventData(int eventType, Activity activity) {
        this.eventType = eventType;
        this.eventTime = System.currentTimeMillis();
        this.activityWeakReference = new WeakReference<>(activity);
        if (activity != null) {
            // For example, an activity class com.example.MainActivity gives "an" as the full name
            // and "w" as "MainActivity".
            data.put("an", activity.getClass().getName());
            data.put("w", activity.getClass().getSimpleName());
        }
    }

    @Override
    public String toString() {
        return "EventData{eventType=" + eventType + ", eventTime=" + eventTime + ", data=" + data + '}';
    }
}
