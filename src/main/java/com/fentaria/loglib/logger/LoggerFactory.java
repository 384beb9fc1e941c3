/*
 * Builds loggers from a format strategy wrapped around a log strategy, and registers each with the
 * XLog singleton at once. The returned Logger is therefore already receiving calls, and a later
 * logger with the same name replaces it. Level filters are lists of level names, which
 * getSupportLogLevels derives from an Android priority.
 */
package com.fentaria.loglib.logger;

import com.fentaria.loglib.XLog;
import com.fentaria.loglib.strategy.format.DiskFormatStrategy;
import com.fentaria.loglib.strategy.format.PrettyFormatStrategy;
import com.fentaria.loglib.strategy.log.DiskLogStrategy;
import com.fentaria.loglib.strategy.log.LogcatLogStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the standard loggers and registers them with {@link XLog} under their names.
 */
public class LoggerFactory {

    /** Level names in Android's priority order, VERBOSE (2) to WTF (7). */
    public static final String[] LEVELS = {"VERBOSE", "DEBUG", "INFO", "WARN", "ERROR", "WTF"};

    /**
     * The level names from the given Android priority up, e.g. 4 gives INFO, WARN, ERROR, WTF.
     */
    public static List<String> getSupportLogLevels(int level) {
        List<String> levels = new ArrayList<>();
        for (int i = 0; i < LEVELS.length; i++) {
            // Index i of LEVELS stands for priority i + 2, so level 5 keeps indices 3 to 5 (WARN,
            // ERROR, WTF). A level of 2 or less keeps all six names, and one above 7 keeps none.
            if (i + 2 >= level) {
                levels.add(LEVELS[i]);
            }
        }
        return levels;
    }

    /**
     * A file log strategy writing the given levels to files named after prefix in the relative
     * dir logDir of the app's cache dir.
     */
    public static DiskLogStrategy getDiskLogStrategy(String prefix, String logDir, List<String> levels) {
        return DiskLogStrategy.newBuilder()
                .setLogPrefix(prefix)
                .setLogDir(logDir)
                .setLogLevels(levels)
                .build();
    }

    /**
     * Writes through DiskFormatStrategy, which puts the time, the level and, if asked, the thread
     * name before each line.
     */
    public static Logger getSimpleDiskLogger(String name, DiskLogStrategy strategy, int methodCount, boolean showThreadInfo) {
        Logger logger = new Logger(name, new DiskFormatStrategy(strategy, showThreadInfo));
        XLog.get().addLogger(logger);
        return logger;
    }

    /**
     * A logcat logger for the levels from the given Android priority up.
     */
    public static Logger getLowPrettyLogger(String name, int methodCount, int level) {
        LogcatLogStrategy strategy = new LogcatLogStrategy().setLogLevels(getSupportLogLevels(level));
        Logger logger = new Logger(name, new PrettyFormatStrategy(strategy, methodCount));
        XLog.get().addLogger(logger);
        return logger;
    }
}
