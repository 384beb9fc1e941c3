/*
 * A process-wide singleton that holds one integer status any code may read or set.
 */
package com.veldevan.independent.utils;

/**
 * Remembers how far the app has started (one of the AppStatusConstant status codes), so a screen
 * restored after the process was killed can tell that the start (splash) has not run.
 */
public class AppStatusManager {

    /**
     * A new process starts at STATUS_FORCE_KILLED and keeps that value until setAppStatus is
     * called.
     */
    private int appStatus = AppStatusConstant.STATUS_FORCE_KILLED;

    private static final AppStatusManager INSTANCE = new AppStatusManager();

    public static AppStatusManager getInstance() {
        return INSTANCE;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
