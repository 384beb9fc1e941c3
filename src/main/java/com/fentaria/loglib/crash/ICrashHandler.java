/*
 * Crash handling contract: install with init, register a listener, and set or read a handled-crash
 * flag.
 */
package com.fentaria.loglib.crash;

import android.content.Context;

/**
 * Catches uncaught exceptions of the process.
 */
public interface ICrashHandler {

    void init(Context context);

    void setOnCrashListener(OnCrashListener listener);

    void setIsHandledCrash(boolean isHandledCrash);

    boolean isHandledCrash();
}
