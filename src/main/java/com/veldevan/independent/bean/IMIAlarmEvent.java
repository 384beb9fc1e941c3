/*
 * Plain holder for one notice setting: the event name, the device it belongs to by iotId, and
 * whether its notice is on.
 */
package com.veldevan.independent.bean;

/**
 * Whether the user is told of one kind of device event (motion, person, sound, ...).
 */
public class IMIAlarmEvent {

    private String event;
    /**
     * False until set, so an unfilled record reads as notice off.
     */
    private boolean noticeEnabled;
    private String iotId;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public boolean isNoticeEnabled() {
        return noticeEnabled;
    }

    public void setNoticeEnabled(boolean noticeEnabled) {
        this.noticeEnabled = noticeEnabled;
    }

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    @Override
    public String toString() {
        // Prints the fields without quotes.
        return "IMIAlarmEvent{" + "event=" + event + ", noticeEnabled=" + noticeEnabled + ", iotId=" + iotId + "}";
    }
}
