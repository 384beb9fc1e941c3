/*
 * Writes package-private debug messages to logcat at DEBUG level under one fixed tag.
 */
package com.veldevan.security;

import android.util.Log;

/**
 * Debug log of the security module.
 */
class LogUtil {

    private static final String TAG = "IMISecurity";

    static void log(String message) {
        Log.d(TAG, message);
    }
}
