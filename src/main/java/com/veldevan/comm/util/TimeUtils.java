package com.veldevan.comm.util;

import com.veldevan.common.utils.ILTimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting and parsing in local time.
 */
public class TimeUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * When the last verification code was sent (ms), 0 when no countdown is pending.
     */
    public static long LAST_COUNT_TIME = 0;

    public static String millis2String(long millis) {
        return millis2String(millis, DEFAULT_PATTERN);
    }

    public static String millis2String(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static Date millis2Date(long millis) {
        return new Date(millis);
    }

    /**
     * Text in "yyyy-MM-dd HH:mm:ss" as milliseconds; -1 when it does not parse.
     */
    public static long string2Millis(String time) {
        return string2Millis(time, DEFAULT_PATTERN);
    }

    public static long string2Millis(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * An ISO-8601 UTC time (e.g. 2023-05-01T08:30:00.000Z) as a Date.
     */
    public static Date parseUTCText(String text) throws java.text.ParseException {
        return ILTimeUtils.parseUTCText(text);
    }

    /**
     * True when time lies in [startTime, endTime].
     */
    public static boolean isEffectiveTime(long startTime, long endTime, long time) {
        return time >= startTime && time <= endTime;
    }

    /**
     * The start (00:00) of the local day that holds the time, in milliseconds.
     */
    public static long get0Hours(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The end (24:00) of the local day that holds the time, in milliseconds.
     */
    public static long get24Hours(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    public static boolean isThisYear(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
    }

    /**
     * The number with at least two digits, e.g. 5 gives "05".
     */
    public static String formatDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
