/*
 * Formats the current time and parses server time strings by trying several ISO-8601 and plain
 * layouts in turn.
 */
package com.veldevan.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time formatting and parsing.
 */
public class ILTimeUtils {

    /**
     * The patterns are tried in order. The fractional and literal-Z layouts come first, XXX
     * accepts offsets such as +08:00, and the last layout has no zone mark and is read as UTC.
     */
    private static final String[] UTC_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd HH:mm:ss"
    };

    /**
     * The current local time in the given pattern, e.g. "yyyyMMddHHmmss".
     */
    public static String getNowDate(String pattern) {
        // This uses the device's default locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * Parses an ISO-8601 UTC time such as 2023-05-01T08:30:00.000Z. Text that does not parse
     * (or null) gives the epoch, so callers always get a Date.
     */
    public static Date parseUTCText(String text) {
        if (text != null) {
            for (String pattern : UTC_PATTERNS) {
                // A new formatter is made each time because SimpleDateFormat is not thread-safe. A
                // parse failure falls through to the next pattern.
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    return format.parse(text.trim());
                } catch (ParseException ignored) {
                }
            }
        }
        return new Date(0);
    }
}
