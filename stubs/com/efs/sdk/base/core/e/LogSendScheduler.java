// Stand-in for the efs SDK (app statistics, not served by any registry): the handler that schedules log sending.
package com.efs.sdk.base.core.e;

import android.os.Handler;

import com.efs.sdk.base.core.util.concurrent.BackGroundThreadUtil;

public class LogSendScheduler extends Handler {
    private static LogSendScheduler instance;

    private LogSendScheduler() {
        super(BackGroundThreadUtil.sHandlerThread.getLooper());
    }

    public static synchronized LogSendScheduler getInstance() {
        if (instance == null) {
            instance = new LogSendScheduler();
        }
        return instance;
    }
}
