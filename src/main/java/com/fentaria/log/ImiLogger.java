/*
 * Maps an Android log priority onto the four Ilog levels: ERROR and ASSERT go to e, WARN to w,
 * INFO to i, and everything else, VERBOSE included, to d.
 */
package com.fentaria.log;

import android.util.Log;

import com.fentaria.loglib.Ilog;

/**
 * Logging by Android priority, through the app's log hub.
 */
public class ImiLogger {

    public static void log(int priority, String tag, String msg) {
        switch (priority) {
            case Log.ERROR:
            case Log.ASSERT:
                Ilog.e(tag, msg);
                break;
            case Log.WARN:
                Ilog.w(tag, msg);
                break;
            case Log.INFO:
                Ilog.i(tag, msg);
                break;
            default:
                Ilog.d(tag, msg);
                break;
        }
    }

    public static void debug(String tag, String msg) {
        Ilog.d(tag, msg);
    }
}
