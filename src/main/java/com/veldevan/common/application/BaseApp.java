package com.veldevan.common.application;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own. Set once at start
 * (ILHomeSDK / GlobalApp).
 */
public class BaseApp {

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context == null ? null : (context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static Context getContext() {
        return sContext;
    }

    public static Application getApplication() {
        return (Application) sContext;
    }
}
