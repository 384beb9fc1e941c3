/*
 * Single callback that receives the app context, the handler that caught the crash, and the
 * throwable.
 */
package com.fentaria.loglib.crash;

import android.content.Context;

/**
 * Told about an uncaught exception before the process's previous handler gets it.
 */
public interface OnCrashListener {

    void onCrash(Context appContext, ICrashHandler crashHandler, Throwable throwable);
}
