/*
 * Adapts ILogger to an IFormatStrategy: it normalises the message and hands the level, tag and
 * text on to the strategy.
 */
package com.fentaria.loglib.logger;

import android.util.Log;

import com.fentaria.loglib.strategy.format.IFormatStrategy;

/**
 * A logger that formats each call with its format strategy; a throwable's stack trace is added
 * to the message.
 */
public class Logger implements ILogger {

    private final String name;
    private final IFormatStrategy formatStrategy;

    public Logger(String name, IFormatStrategy formatStrategy) {
        this.name = name;
        this.formatStrategy = formatStrategy;
    }

    @Override
    public String getName() {
        return name;
    }

    public IFormatStrategy getIFormatStrategy() {
        return formatStrategy;
    }

    @Override
    public void log(String priority, String tag, String message, Throwable throwable) {
        // A null message becomes empty, so a call with only a throwable logs just the stack trace
        // after a leading newline.
        if (message == null) {
            message = "";
        }
        if (throwable != null) {
            message = message + "\n" + Log.getStackTraceString(throwable);
        }
        // The throwable itself is not passed on; the strategy sees only the combined text.
        formatStrategy.log(priority, tag, message);
    }
}
