/*
 * Fans each log call out to every logger registered by name, and falls back to logcat when none is
 * registered. init stores the application context, which Utils.getDeviceIdInner reads through
 * getContext, and installs CrashHandler. get() works before init, but getContext stays null until
 * then. The debug flag is checked before any output, so turning it off silences VERBOSE, DEBUG and
 * INFO for all loggers at once.
 */
package com.fentaria.loglib;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.fentaria.loglib.crash.CrashHandler;
import com.fentaria.loglib.crash.OnCrashListener;
import com.fentaria.loglib.logger.ILogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The log hub: every call goes to each registered logger (disk, logcat, ...). Until a logger is
 * registered, calls go straight to logcat.
 */
public class XLog {

    @SuppressLint("StaticFieldLeak")
    private static Context sContext;
    private static final XLog INSTANCE = new XLog();

    /**
     * Keyed by logger name, so adding a second logger with the same name replaces the first;
     * concurrent so loggers can be added or removed while log() iterates on another thread.
     */
    private final Map<String, ILogger> loggers = new ConcurrentHashMap<>();
    private volatile boolean debug = true;

    private XLog() {
    }

    /**
     * Keeps the application context (the disk log resolves its dir from it) and installs the
     * crash handler.
     */
    public static XLog init(Application app) {
        sContext = app;
        CrashHandler.getInstance().init(app);
        return INSTANCE;
    }

    public static XLog get() {
        return INSTANCE;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setOnCrashListener(OnCrashListener listener) {
        CrashHandler.getInstance().setOnCrashListener(listener);
    }

    /**
     * With debug off, only WARN and above are written.
     */
    public void debug(boolean isLogDebug) {
        this.debug = isLogDebug;
    }

    public void addLogger(ILogger logger) {
        loggers.put(logger.getName(), logger);
    }

    public ILogger getLogger(String name) {
        return name == null ? null : loggers.get(name);
    }

    public void removeLogger(String name) {
        loggers.remove(name);
    }

    public void log(String level, String tag, String msg, Throwable throwable) {
        // Level names are compared exactly and case-sensitively, so a null or lower-case "warn"
        // counts as below WARN and is dropped while debug is off.
        if (!debug && !"WARN".equals(level) && !"ERROR".equals(level) && !"WTF".equals(level)) {
            return;
        }
        if (loggers.isEmpty()) {
            // On the fallback path a null tag becomes "XLog", a null message becomes empty, and a
            // throwable's stack trace follows after a newline.
            Log.println(priorityOf(level), tag == null ? "XLog" : tag,
                    (msg == null ? "" : msg) + (throwable == null ? "" : "\n" + Log.getStackTraceString(throwable)));
            return;
        }
        for (ILogger logger : loggers.values()) {
            // A logger that throws is reported to logcat and does not stop the remaining loggers
            // from getting the call.
            try {
                logger.log(level, tag, msg, throwable);
            } catch (Exception e) {
                Log.e("XLog", "logger " + logger.getName() + " failed: " + e);
            }
        }
    }

    public static int priorityOf(String level) {
        // Null and unknown names map to DEBUG; for example "warn" in lower case is printed at
        // DEBUG priority.
        if (level == null) return Log.DEBUG;
        switch (level) {
            case "VERBOSE":
                return Log.VERBOSE;
            case "INFO":
                return Log.INFO;
            case "WARN":
                return Log.WARN;
            case "ERROR":
                return Log.ERROR;
            case "WTF":
                return Log.ASSERT;
            default:
                return Log.DEBUG;
        }
    }
}
