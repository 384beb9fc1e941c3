package com.fentaria.loglib.strategy.log;

/**
 * Where a formatted log line goes (logcat, a file, ...).
 */
public interface ILogStrategy {

    /**
     * @param priority level name: VERBOSE, DEBUG, INFO, WARN, ERROR or WTF
     */
    void log(String priority, String tag, String message);
}
