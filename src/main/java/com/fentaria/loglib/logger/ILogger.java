/*
 * XLog stores loggers under getName() and passes each call's level name, tag, message and
 * throwable to log.
 */
package com.fentaria.loglib.logger;

/**
 * A named log output registered with {@link com.fentaria.loglib.XLog}.
 */
public interface ILogger {

    String getName();

    void log(String priority, String tag, String message, Throwable throwable);
}
