/*
 * Static front end over XLog and LoggerFactory that sets up the app's logging and forwards log
 * calls. initDefault runs init first, so XLog has the Application before anything else. It then
 * installs a crash listener that marks each crash as handled, and registers a disk logger under
 * DISK_LOGGER_NAME and a logcat logger. The level helpers d, i, w and e call log with a fixed
 * level string and no throwable. getLogDirPath finds the disk logger again by that name to read
 * its folder.
 */
package com.fentaria.loglib;

import android.app.Application;
import android.content.Context;

import com.fentaria.loglib.crash.CrashHandler;
import com.fentaria.loglib.crash.ICrashHandler;
import com.fentaria.loglib.crash.OnCrashListener;
import com.fentaria.loglib.logger.ILogger;
import com.fentaria.loglib.logger.Logger;
import com.fentaria.loglib.logger.LoggerFactory;
import com.fentaria.loglib.strategy.format.DiskFormatStrategy;
import com.fentaria.loglib.strategy.log.DiskLogStrategy;

public class Ilog {

    /**
     * The registration key shared by initDiskLog and getLogDirPath; changing it in one place only
     * makes getLogDirPath return an empty string.
     */
    public static final String DISK_LOGGER_NAME = "DiskLogger";

    public static void initDefault(Application app, boolean isDebug) {
        init(app);
        XLog.setOnCrashListener(new OnCrashListener() {
            @Override
            public void onCrash(Context appContext, ICrashHandler crashHandler, Throwable throwable) {
                CrashHandler.getInstance().setIsHandledCrash(true);
            }
        });
        // The level is 2 in debug builds and 4 otherwise; it is passed through
        // LoggerFactory.getSupportLogLevels to choose which level names the disk strategy accepts.
        initDiskLog("telvelia", isDebug ? 2 : 4);
        // Uses the same debug-based level rule as the disk logger.
        initLogcat("logcat", isDebug ? 2 : 4);
    }

    public static void init(Application app) {
        XLog.init(app);
    }

    public static void initDiskLog(String filePrefix, int level) {
        LoggerFactory.getSimpleDiskLogger(DISK_LOGGER_NAME,
                LoggerFactory.getDiskLogStrategy(filePrefix, "app_log", LoggerFactory.getSupportLogLevels(level)), 0, false);
    }

    public static void initLogcat(String tag, int level) {
        LoggerFactory.getLowPrettyLogger(tag,1,level);
    }



    public static void debug(boolean isLogDebug){
        XLog.get().debug(isLogDebug);
    }

    public static void log(String level, String tag, String msg, Throwable throwable){
        XLog.get().log(level,tag,msg,throwable);
    }

    /**
     * Returns an empty string when no logger is registered under DISK_LOGGER_NAME. Otherwise it
     * casts along the Logger, DiskFormatStrategy, DiskLogStrategy chain, so a logger of another
     * shape under that name throws ClassCastException.
     */
    public static String getLogDirPath(){
        ILogger logger =  XLog.get().getLogger(DISK_LOGGER_NAME);
        if(logger != null ){
            DiskLogStrategy diskLog= (DiskLogStrategy)((DiskFormatStrategy) ((Logger)logger).getIFormatStrategy()).getLogStrategy();
            return diskLog.getLogDirPath();
        }
        return "";
    }

    public static void d(String tag,String msg, Object... args){
        log("DEBUG",tag,msg,null);
    }

    public static void i(String tag,String msg, Object... args){
        log("INFO",tag,msg,null);
    }

    public static void w(String tag,String msg, Object... args){
        log("WARN",tag,msg,null);
    }


    public static void e(String tag,String msg, Object... args){
        log("ERROR",tag,msg,null);
    }

    /**
     * A quick debug line on standard output (and the DEBUG log).
     */
    public static void sout(String msg) {
        System.out.println(msg);
        log("DEBUG", "sout", msg, null);
    }

    /**
     * Builds the text with no separator before the second label, so code 404 and text "x" give "[
     * error code:  ->404errorInto :->x]", logged at ERROR.
     */
    public static void reqErrorLogForamt(String tag,int errorCode, String errorInto){
        e(tag,"[ error code:  ->"+ errorCode  + "errorInto :->"+ errorInto +"]");
    }

    /**
     * An extra log output (e.g. a statistics backend) that takes the calls it finds loggable.
     */
    public abstract static class LogConfig {

        /**
         * Final, so subclasses cannot bypass the isLoggable gate; log runs only when isLoggable
         * returns true for that level.
         */
        public final void println(int logLevel, String model, String tag, Throwable tr) {
            if (isLoggable(logLevel)) {
                log(logLevel, model, tag, tr);
            }
        }

        protected abstract boolean isLoggable(int logLevel);

        protected abstract void log(int logLevel, String model, String tag, Throwable tr);
    }
}
