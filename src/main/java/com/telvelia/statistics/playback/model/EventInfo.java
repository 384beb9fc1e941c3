/*
 * Mutable replay row built by PlaybackHelper.convertEventInfo from an EventData. It carries that
 * event's data map and weak activity reference, plus display fields.
 */
package com.telvelia.statistics.playback.model;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * A recorded UI event as the text replay shows it.
 */
public class EventInfo {

    public int eventType;
    public long eventTime;
    /**
     * Shared with the source EventData, not a copy.
     */
    public Map<String, String> eventData;
    /**
     * May yield null once the activity has been collected.
     */
    public WeakReference<Activity> activityWeakReference;
    /** What kind of event, e.g. "点击". */
    public String eventDesc;
    /** Details shown beside it; callers may replace them. */
    public String content;
    /** Time since the previous shown event, ms; set by the replay. */
    public long takeTime;

    @Override
    public String toString() {
        return "EventInfo{eventType=" + eventType + ", eventTime=" + eventTime + ", eventData=" + eventData
                + ", eventDesc='" + eventDesc + "', content='" + content + "', takeTime=" + takeTime + '}';
    }
}
