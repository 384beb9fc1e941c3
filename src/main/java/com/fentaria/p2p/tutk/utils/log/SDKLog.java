/*
 * Static wrappers over android.util.Log for the P2P layer, with a private constructor so the class
 * is never instantiated. Every message passes through String.valueOf, so a null message is logged
 * as the text "null".
 */
package com.fentaria.p2p.tutk.utils.log;

import android.util.Log;

/**
 * Log of the P2P layer: d debug, e errors, f the session's trace lines (connect steps, channel
 * and RDT progress).
 */
public final class SDKLog {

    private SDKLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Trace lines go out at info level.
     */
    public static void f(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * With a throwable, the trace line is logged at warn level together with the stack trace.
     */
    public static void f(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }
}
