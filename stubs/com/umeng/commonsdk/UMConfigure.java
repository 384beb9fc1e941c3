// Stand-in for the Umeng common SDK (statistics, not served by any registry): keeps the settings.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static boolean initialized;
    private static boolean processEvent;
    private static boolean logEnabled;

    /**
     * Arguments are ignored; Umeng's init registers appKey and channel.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = true;
    }

    public static void setProcessEvent(boolean enable) { processEvent = enable; }
    public static void setLogEnabled(boolean enable) { logEnabled = enable; }
    public static boolean isInit() { return initialized; }
}
