/*
 * Static accessors. init stores the Application and seeds BaseApp's context only if BaseApp has
 * none. getInstance and getAppContext prefer the stored Application and fall back to BaseApp's.
 * getGlobalHandler returns one main-thread handler shared by the whole app.
 */
package com.veldevan.comm;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.veldevan.common.application.BaseApp;

/**
 * Application-wide holder of the older modules: the Application, its context and a handler on
 * the main thread. Without an explicit init it falls back to the context BaseApp holds.
 */
public class BaseApplication {

    private static Application sApplication;

    /**
     * Bound to the main looper when the class loads, so work posted from any thread runs on the UI
     * thread.
     */
    private static final Handler sGlobalHandler = new Handler(Looper.getMainLooper());

    public static void init(Application application) {
        sApplication = application;
        if (BaseApp.getContext() == null) {
            BaseApp.setContext(application);
        }
    }

    public static Application getInstance() {
        return sApplication != null ? sApplication : BaseApp.getApplication();
    }

    public static Context getAppContext() {
        Application application = getInstance();
        // If no Application is known at all, this falls back to BaseApp's context directly.
        return application != null ? application.getApplicationContext() : BaseApp.getContext();
    }

    public static Handler getGlobalHandler() {
        return sGlobalHandler;
    }
}
