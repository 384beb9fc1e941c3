// Stand-in for the Umeng analytics SDK (statistics, not served by any registry): events are
// written to logcat only, nothing is sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    private static PageMode pageMode = PageMode.AUTO;
    private static long sessionContinueMillis = 30_000L;
    private static boolean catchUncaughtExceptions = true;
    private static String profileId;

    public static void setPageCollectionMode(PageMode mode) { pageMode = mode; }
    public static void setSessionContinueMillis(long interval) { sessionContinueMillis = interval; }
    /**
     * This flag and the session interval are only stored; Umeng's SDK installs a crash handler
     * when the flag is on, which never happens here.
     */
    public static void setCatchUncaughtExceptions(boolean enable) { catchUncaughtExceptions = enable; }

    public static void onResume(Context context) { Log.d(TAG, "onResume " + name(context)); }
    public static void onPause(Context context) { Log.d(TAG, "onPause " + name(context)); }
    public static void onKillProcess(Context context) { Log.d(TAG, "onKillProcess"); }
    public static void onPageStart(String page) { Log.d(TAG, "onPageStart " + page); }
    public static void onPageEnd(String page) { Log.d(TAG, "onPageEnd " + page); }

    public static void onProfileSignIn(String id) { onProfileSignIn("_adhoc", id); }
    public static void onProfileSignIn(String provider, String id) {
        profileId = id;
        Log.d(TAG, "onProfileSignIn " + provider);
    }
    public static void onProfileSignOff() { profileId = null; }

    public static void reportError(Context context, String error) { Log.d(TAG, "reportError " + error); }
    public static void reportError(Context context, Throwable e) { Log.d(TAG, "reportError " + e); }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.d(TAG, "onEvent " + eventId + " " + map);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Log.d(TAG, "onEventObject " + eventId + " " + map);
    }

    private static String name(Context context) {
        return context == null ? "null" : context.getClass().getSimpleName();
    }
}
