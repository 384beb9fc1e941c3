/*
 * Groups SD-card recordings into day and hour buckets for the SD-card pages. getTimeItemDays sorts
 * a copy of the list and walks it once. It opens a new TimeItemDay whenever local midnight changes
 * and a new TimeItemHour whenever the hour changes, so each bucket is a contiguous run of the
 * sorted list. At the end the days are reversed while the hours inside each day stay ascending.
 */
package com.melvenex.cameralib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The SD-card recordings of one local calendar day, split by the hour they start in. The SD-card
 * file managers turn their merged recording list into these with {@link #getTimeItemDays(List)}
 * (newest day first), and the SD-card pages pick a day by index and an hour by
 * {@link #getTimeItemHour(int)}.
 */
public class TimeItemDay implements Serializable {

    /** Local midnight of the day, in milliseconds. */
    public long startTime;
    public int year;
    public int month;
    public int day;
    /** Hours that have at least one recording, in increasing hour order. */
    public List<TimeItemHour> timeItemHourList = new ArrayList<>();

    public TimeItemDay() {
    }

    /**
     * Derives year, month and day in the default time zone; Calendar.MONTH is zero-based, so
     * January gives month 1.
     */
    public TimeItemDay(long startTime) {
        this.startTime = startTime;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startTime);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    /** The hour entry for {@code hour} (0..23), or null when nothing was recorded in it. */
    public TimeItemHour getTimeItemHour(int hour) {
        // A linear scan is enough, since a day holds at most 24 hour entries.
        for (TimeItemHour item : timeItemHourList) {
            if (item.hour == hour) {
                return item;
            }
        }
        return null;
    }

    public List<TimeItemHour> getTimeItemHourList() {
        return timeItemHourList;
    }

    /** Number of recordings of the day. */
    public int getCount() {
        int n = 0;
        for (TimeItemHour h : timeItemHourList) {
            n += h.timeItemList.size();
        }
        return n;
    }

    /**
     * Groups {@code items} by local day and start hour. Days come newest first, hours and the
     * recordings within an hour in start order. A null or empty list gives an empty list.
     */
    public static List<TimeItemDay> getTimeItemDays(List<TimeItem> items) {
        List<TimeItemDay> days = new ArrayList<>();
        if (items == null || items.isEmpty()) {
            return days;
        }
        // Sorting a copy leaves the caller's list in its order. The grouping below needs sorted
        // input, because a day or hour met again later would open a second bucket.
        List<TimeItem> sorted = new ArrayList<>(items);
        Collections.sort(sorted);
        Calendar c = Calendar.getInstance();
        TimeItemDay currentDay = null;
        TimeItemHour currentHour = null;
        for (TimeItem item : sorted) {
            if (item == null) {
                continue;
            }
            c.setTimeInMillis(item.startTime);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            // Truncating to the hour, then to hour 0, gives the bucket starts: a recording at
            // 14:37:12 gets hour 14, hourStart at 14:00:00.000 and dayStart at that day's
            // 00:00:00.000.
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long hourStart = c.getTimeInMillis();
            c.set(Calendar.HOUR_OF_DAY, 0);
            long dayStart = c.getTimeInMillis();
            if (currentDay == null || currentDay.startTime != dayStart) {
                currentDay = new TimeItemDay(dayStart);
                days.add(currentDay);
                // A new day starts its hour run afresh, or hour 9 of the next day could be
                // appended to hour 9 of this one.
                currentHour = null;
            }
            if (currentHour == null || currentHour.hour != hour) {
                currentHour = new TimeItemHour(hour, hourStart);
                currentDay.timeItemHourList.add(currentHour);
            }
            currentHour.timeItemList.add(item);
        }
        // Example: recordings at 09:10 and 09:40 on one day and at 08:00 on the next give [next
        // day: hour 8 with 1], [first day: hour 9 with 2].
        Collections.reverse(days);
        return days;
    }
}
