// Stand-in for the efs SDK (app statistics, not served by any registry): the reporter's logcat output.
package com.efs.sdk.base.core.util;

public class Log {
    public static void e(String tag, Throwable t) {
        android.util.Log.e(tag, String.valueOf(t), t);
    }

    public static void e(String tag, String msg, Throwable t) {
        android.util.Log.e(tag, msg, t);
    }
}
