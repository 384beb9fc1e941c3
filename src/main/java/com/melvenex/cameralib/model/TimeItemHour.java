/*
 * One hour bucket of a day, holding the hour number, its start in milliseconds and the recordings
 * that TimeItemDay's grouping appends in order.
 */
package com.melvenex.cameralib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The SD-card recordings that start in one hour of one day ({@link #hour} 0..23), in start
 * order. Built by {@link TimeItemDay#getTimeItemDays(List)}.
 */
public class TimeItemHour implements Serializable {

    public int hour;
    /** Start of the hour, in milliseconds. */
    public long startTime;
    public List<TimeItem> timeItemList = new ArrayList<>();

    public TimeItemHour() {
    }

    public TimeItemHour(int hour, long startTime) {
        this.hour = hour;
        this.startTime = startTime;
    }

    public int getHour() {
        return hour;
    }

    public List<TimeItem> getTimeItemList() {
        return timeItemList;
    }

    /** The first recording of the hour, or null when there is none. */
    public TimeItem getFirstItem() {
        // The list is filled in start order, so index 0 is the earliest recording of the hour.
        return timeItemList.isEmpty() ? null : timeItemList.get(0);
    }
}
