// Stand-in for the Xiaomi fastvideo library (video frame type, filters, log helper); not served by any
// registry. Written from the app's calls.
package com.xiaomi.fastvideo;

import android.util.Log;

/**
 * Log helper of the video library.
 */
public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
