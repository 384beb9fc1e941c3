/*
 * Puts a timestamp, the level name and optionally the thread name in front of the tag, then hands
 * the line to its log strategy.
 */
package com.fentaria.loglib.strategy.format;

import com.fentaria.loglib.strategy.log.ILogStrategy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One line per call for a log file: "yyyy-MM-dd HH:mm:ss.SSS LEVEL/[thread] tag: message".
 */
public class DiskFormatStrategy implements IFormatStrategy {

    private final ILogStrategy logStrategy;
    private final boolean showThreadInfo;

    public DiskFormatStrategy(ILogStrategy logStrategy, boolean showThreadInfo) {
        this.logStrategy = logStrategy;
        this.showThreadInfo = showThreadInfo;
    }

    public ILogStrategy getLogStrategy() {
        return logStrategy;
    }

    @Override
    public void log(String priority, String tag, String message) {
        StringBuilder head = new StringBuilder();
        // A new SimpleDateFormat per call keeps that non-thread-safe class from being shared
        // between logging threads; the time uses the device's default zone.
        head.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()))
                .append(' ').append(priority).append('/');
        if (showThreadInfo) {
            // For example, an INFO call from thread main with tag Net passes "<time> INFO/[main]
            // Net: " as the tag.
            head.append('[').append(Thread.currentThread().getName()).append("] ");
        }
        // DiskLogStrategy writes tag + message, so the time and level lead the tag.
        logStrategy.log(priority, head.append(tag).append(": ").toString(), message);
    }
}
