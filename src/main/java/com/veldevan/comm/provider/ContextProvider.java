/*
 * Static access to the application context and the Application object, both taken from BaseApp on
 * each call rather than stored here.
 */
package com.veldevan.comm.provider;

import android.app.Application;
import android.content.Context;

import com.veldevan.common.application.BaseApp;

/**
 * The application context for code that has none of its own.
 */
public class ContextProvider {

    public static Context getContext() {
        return BaseApp.getContext();
    }

    public static Application getApplication() {
        return BaseApp.getApplication();
    }
}
