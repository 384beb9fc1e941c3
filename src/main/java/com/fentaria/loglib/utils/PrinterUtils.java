/*
 * Splits text into logcat-sized chunks, and appends lines to log files named by time segment. File
 * names come from UTC time shifted by an offset the caller supplies, so segments follow the
 * caller's clock rather than the device zone.
 */
package com.fentaria.loglib.utils;

import android.util.Log;

import com.fentaria.loglib.XLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes log text to logcat or to segmented log files.
 */
public class PrinterUtils {

    /** Logcat drops the rest of a longer line. */
    public static final int MAX_LOGCAT_LENGTH = 4000;

    public static void printConsole(String priority, String tag, String message) {
        int level = XLog.priorityOf(priority);
        if (message == null) message = "";
        // The i == 0 clause prints an empty message once as a blank line, and the break then stops
        // the loop. A 9000-char message prints chars 0-3999, then 4000-7999, then 8000-8999.
        for (int i = 0; i < message.length() || i == 0; i += MAX_LOGCAT_LENGTH) {
            Log.println(level, tag, message.substring(i, Math.min(message.length(), i + MAX_LOGCAT_LENGTH)));
            if (message.isEmpty()) break;
        }
    }

    /**
     * Appends msg as one line to the file of the current time segment: prefix_yyyyMMdd.log for
     * a 24-hour segment, prefix_yyyyMMdd_HH.log (the segment's first hour) for shorter ones. The
     * date is taken at the given offset from UTC.
     */
    public static void printFile(String dir, String prefix, int segmentHours, long zoneOffset, String msg) {
        File logDir = new File(dir);
        // The folder is created on first write; if that fails the line is dropped and a logcat
        // error is printed.
        if (!logDir.exists() && !logDir.mkdirs()) {
            Log.e("PrinterUtils", "cannot create log dir " + dir);
            return;
        }
        File file = new File(logDir, getFileName(prefix, segmentHours, zoneOffset, System.currentTimeMillis()));
        // The file is opened in append mode on every call, so each line is written and the file
        // closed before returning.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(msg);
            writer.write('\n');
        } catch (IOException e) {
            Log.e("PrinterUtils", "write log file failed: " + e.getMessage());
        }
    }

    public static String getFileName(String prefix, int segmentHours, long zoneOffset, long timeMillis) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Shifting the instant and formatting it in UTC gives the date at that offset; 23:30 UTC
        // with an offset of 3600000 formats as the next day.
        long local = timeMillis + zoneOffset;
        StringBuilder name = new StringBuilder();
        if (prefix != null && !prefix.isEmpty()) {
            name.append(prefix).append('_');
        }
        name.append(day.format(new Date(local)));
        if (segmentHours > 0 && segmentHours < 24) {
            long hourOfDay = (local / 3_600_000L) % 24;
            // Rounds down to the segment start: hour 14 with 6-hour segments gives 12, hence
            // prefix_yyyyMMdd_12.log. A segmentHours of 0 or of 24 and above leaves only the date.
            long start = hourOfDay - hourOfDay % segmentHours;
            name.append('_').append(String.format(Locale.US, "%02d", start));
        }
        return name.append(".log").toString();
    }
}
