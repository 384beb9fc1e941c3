/*
 * Holds a process-wide list of recorded EventData and converts single events into EventInfo rows
 * for a text replay. It also formats click details from the event's data keys. Conversion maps
 * each known event type to a fixed label and shares, rather than copies, the event's data map and
 * activity reference.
 */
package com.telvelia.statistics.playback;

import com.telvelia.statistics.monitor.model.EventData;
import com.telvelia.statistics.playback.model.EventInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the recorded UI events of this run and turns them into readable replay entries.
 */
public class PlaybackHelper {

    /**
     * Public and mutable. Copy-on-write lets recording and replay threads use it without locking,
     * at the cost of a full array copy on every add.
     */
    public static final List<EventData> mPlaybackEvents = new CopyOnWriteArrayList<>();

    /**
     * The replay entry of an event, or null for a kind the replay does not show.
     */
    public static EventInfo convertEventInfo(EventData data) {
        if (data == null) {
            return null;
        }
        String desc;
        switch (data.eventType) {
            case EventData.TYPE_CLICK:
                desc = "点击";
                break;
            case EventData.TYPE_BACK:
                desc = "返回";
                break;
            case EventData.TYPE_DIALOG_SHOW:
                desc = "弹窗展示";
                break;
            case EventData.TYPE_DIALOG_CLOSE:
                desc = "弹窗关闭";
                break;
            case EventData.TYPE_ACTIVITY_START:
                desc = "页面跳转";
                break;
            case EventData.TYPE_ACTIVITY_RESUME:
                desc = "页面显示";
                break;
            case EventData.TYPE_ACTIVITY_PAUSE:
                desc = "页面隐藏";
                break;
            default:
                return null;
        }
        EventInfo info = new EventInfo();
        info.eventType = data.eventType;
        info.eventTime = data.eventTime;
        // The same map instance as the event, so later changes to either one show in both.
        info.eventData = data.data;
        info.activityWeakReference = data.activityWeakReference;
        info.eventDesc = desc;
        // content starts as the full activity class name, and takeTime is left at 0 for the replay
        // to fill in.
        info.content = data.data.get("an");
        return info;
    }

    /**
     * What was tapped: the view's id name (or its path) in its window, with its text when shown.
     */
    public static String getClickInfo(EventInfo info) {
        Map<String, String> data = info.eventData;
        if (data == null) {
            return "";
        }
        // Prefers the id name and uses the view path only when there is no "vi". For example,
        // w=MainActivity, vi=btn_ok and vr=Button:OK give "MainActivity: btn_ok (Button:OK)".
        String view = data.get("vi") != null ? data.get("vi") : data.get("vp");
        StringBuilder text = new StringBuilder();
        if (data.get("w") != null) {
            text.append(data.get("w")).append(": ");
        }
        text.append(view == null ? "" : view);
        if (data.get("vr") != null) {
            text.append(" (").append(data.get("vr")).append(')');
        }
        return text.toString();
    }
}
