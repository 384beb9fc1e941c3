/*
 * One alarm as the alarm list shows it, filled by the data source from a cloud event. Identity
 * rests only on time, alarmType and fileId. equals and hashCode ignore title, URLs, event id and
 * duration, so a reloaded copy with a new URL still matches the kept item in lists and maps.
 */
package com.melvenex.cameralib.ui.alarm.bean;

import java.io.Serializable;

/**
 * One alarm (event) of a camera as the alarm list shows it: when it happened ({@link #time},
 * milliseconds), its type code (1 movement, 3 people, 10 sound, 11 cry, as IAlarmNetApi), the
 * title shown for it and where its picture and video are. Two items are the same alarm when
 * time, type and file id match (the alarm list keeps its check states in a map keyed by items).
 */
public class AlarmItem implements Serializable {

    public long time;
    /** Device id, alarm kind ("event") and key ("motion") as the alarm server stores the alarm. */
    public String did;
    public String type;
    public String key;
    public int alarmType;
    public String title;
    public String fileId;
    public String eventId;
    public String picUrl;
    public String videoUrl;
    /** Video length in milliseconds, 0 when not known. */
    public long duration;

    public AlarmItem() {
    }

    /**
     * This leaves fileId null, so two such items are equal when time and type match.
     */
    public AlarmItem(long time, int alarmType, String title) {
        this.time = time;
        this.alarmType = alarmType;
        this.title = title;
    }

    public long getTime() {
        return time;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AlarmItem)) {
            return false;
        }
        AlarmItem other = (AlarmItem) o;
        // fileId may be null, and two null ids count as equal.
        return time == other.time && alarmType == other.alarmType
                && (fileId == null ? other.fileId == null : fileId.equals(other.fileId));
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit time into an int the way Long.hashCode does, then mixes in alarmType
        // and fileId with factor 31, covering exactly the fields equals compares.
        int h = (int) (time ^ (time >>> 32));
        h = 31 * h + alarmType;
        return 31 * h + (fileId == null ? 0 : fileId.hashCode());
    }

    @Override
    public String toString() {
        return "AlarmItem{time=" + time + ", alarmType=" + alarmType + ", title='" + title + "'}";
    }
}
