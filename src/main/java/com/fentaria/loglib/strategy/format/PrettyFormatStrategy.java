/*
 * Optionally puts the source file and line of the first stack frame outside the log library in
 * front of the message, then passes it to its log strategy.
 */
package com.fentaria.loglib.strategy.format;

import com.fentaria.loglib.strategy.log.ILogStrategy;

/**
 * Logcat output: the message, preceded by up to methodCount caller frames when asked for.
 */
public class PrettyFormatStrategy implements IFormatStrategy {

    private final ILogStrategy logStrategy;
    private final int methodCount;

    public PrettyFormatStrategy(ILogStrategy logStrategy, int methodCount) {
        this.logStrategy = logStrategy;
        this.methodCount = methodCount;
    }

    public ILogStrategy getLogStrategy() {
        return logStrategy;
    }

    @Override
    public void log(String priority, String tag, String message) {
        // Any positive methodCount only switches the prefix on and a single frame is added, e.g.
        // "(Main.java:42) started".
        if (methodCount > 0) {
            StackTraceElement caller = findCaller();
            if (caller != null) {
                message = "(" + caller.getFileName() + ":" + caller.getLineNumber() + ") " + message;
            }
        }
        logStrategy.log(priority, tag, message);
    }

    /** The first frame outside this log library. */
    private static StackTraceElement findCaller() {
        for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
            String name = element.getClassName();
            // Skips frames of this library, of java.lang.Thread (getStackTrace itself comes first)
            // and of dalvik. ImiLogger, in com.fentaria.log, is not skipped and can show up as the
            // caller.
            if (!name.startsWith("com.fentaria.loglib.") && !name.startsWith("java.lang.Thread")
                    && !name.startsWith("dalvik.")) {
                return element;
            }
        }
        return null;
    }
}
