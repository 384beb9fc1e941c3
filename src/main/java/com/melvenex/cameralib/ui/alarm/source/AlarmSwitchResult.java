/*
 * Plain holder for the alarm switch state the alarm net API returns: on / off, a daily window and
 * an interval, with getters and setters that check nothing.
 */
package com.melvenex.cameralib.ui.alarm.source;

/**
 * Alarm switch state of a camera as the alarm server reports it: whether alarms are on and the
 * daily window (minutes of the day) they are active in.
 */
public class AlarmSwitchResult {
    private boolean open;
    private int startTime;
    private int endTime;
    private int interval;

    public AlarmSwitchResult() {
    }

    /**
     * Values are stored as given; nothing checks that startTime comes before endTime or that
     * either lies within a day.
     */
    public AlarmSwitchResult(boolean open, int startTime, int endTime, int interval) {
        this.open = open;
        this.startTime = startTime;
        this.endTime = endTime;
        this.interval = interval;
    }

    public boolean isOpen() { return open; }
    public void setOpen(boolean open) { this.open = open; }
    public int getStartTime() { return startTime; }
    public void setStartTime(int startTime) { this.startTime = startTime; }
    public int getEndTime() { return endTime; }
    public void setEndTime(int endTime) { this.endTime = endTime; }
    public int getInterval() { return interval; }
    public void setInterval(int interval) { this.interval = interval; }
}
