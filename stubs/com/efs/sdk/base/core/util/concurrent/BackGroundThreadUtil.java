// Stand-in for the efs SDK (app statistics, not served by any registry): the reporter's background looper.
package com.efs.sdk.base.core.util.concurrent;

import android.os.HandlerThread;

public class BackGroundThreadUtil {
    public static final HandlerThread sHandlerThread;

    static {
        sHandlerThread = new HandlerThread("efs-background");
        sHandlerThread.start();
    }
}
