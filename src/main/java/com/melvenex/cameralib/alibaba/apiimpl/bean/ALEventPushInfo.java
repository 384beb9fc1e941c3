/*
 * Holds the three values with no logic and no defaults beyond Java's own: a missing string reads
 * null, and a missing flag reads false, so that entry counts as not enabled.
 */
package com.melvenex.cameralib.alibaba.apiimpl.bean;

/**
 * One entry of an Aliyun device's notice list (IPCManager getDevNoticeList), parsed by fastjson:
 * the event id and whether its push notice is enabled.
 */
public class ALEventPushInfo {
    private String eventId;
    private String eventName;
    private boolean noticeEnabled;

    public String getEventId() { return eventId; }
    public void setEventId(String eventId) { this.eventId = eventId; }
    public String getEventName() { return eventName; }
    public void setEventName(String eventName) { this.eventName = eventName; }
    public boolean isNoticeEnabled() { return noticeEnabled; }
    public void setNoticeEnabled(boolean noticeEnabled) { this.noticeEnabled = noticeEnabled; }
}
