/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the handler it
 * replaced. On a crash it logs through XLog at ERROR, calls the listener with the application
 * context, then passes the exception to that previous handler.
 */
package com.fentaria.loglib.crash;

import android.content.Context;

import com.fentaria.loglib.XLog;

/**
 * Logs an uncaught exception (level ERROR, so the disk log keeps it), tells the listener, then
 * passes the exception to the handler that was installed before.
 */
public class CrashHandler implements ICrashHandler, Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";

    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private OnCrashListener mOnCrashListener;
    private volatile boolean mIsHandledCrash;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void init(Context context) {
        // Falls back to the given context when that context has no application context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Guards repeated init: without this check a second call would store this handler as its
        // own predecessor, and chaining would recurse forever.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void setOnCrashListener(OnCrashListener listener) {
        mOnCrashListener = listener;
    }

    @Override
    public void setIsHandledCrash(boolean isHandledCrash) {
        mIsHandledCrash = isHandledCrash;
    }

    @Override
    public boolean isHandledCrash() {
        return mIsHandledCrash;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Logging and the listener are wrapped so that a failure in either still lets the previous
        // handler receive the original exception.
        try {
            XLog.get().log("ERROR", TAG, "uncaught exception in thread " + thread.getName(), throwable);
            if (mOnCrashListener != null) {
                mOnCrashListener.onCrash(mContext, this, throwable);
            }
        } catch (Throwable ignored) {
            // the crash itself is what gets reported
        }
        // When no handler was installed before, the exception ends here after being logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }
}
