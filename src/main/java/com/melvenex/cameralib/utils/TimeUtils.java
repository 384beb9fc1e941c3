package com.melvenex.cameralib.utils;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers of the camera pages (time lines, event lists, recordings), all in the phone's time
 * zone.
 */
public class TimeUtils {

    /**
     * The time zone recordings and events are shown in: the phone's.
     */
    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * The start of the day (00:00) and the start of the next day, in milliseconds, in the phone's
     * time zone: {start, end}.
     */
    public static long[] getLocalDateStartTime(LocalDate date) {
        ZoneId zone = ZoneId.of(getTimeZone().getID());
        long start = date.atStartOfDay(zone).toInstant().toEpochMilli();
        long end = date.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
        return new long[]{start, end};
    }

    public static String millis2String(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(getTimeZone());
        return format.format(new Date(millis));
    }
}
