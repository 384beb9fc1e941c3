/*
 * Shows toasts from any thread, posting to the main-thread handler when called off the main
 * looper.
 */
package com.veldevan.common.utils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts; may be called from any thread.
 */
public class ILToastUtil {

    public static void showLongToast(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    /**
     * The null check is needed here too, because getString would fail on a null context before
     * show could check it.
     */
    public static void showLongToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    public static void showShortToast(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    private static void show(Context context, String message, int duration) {
        if (context == null || message == null) {
            return;
        }
        // Using the application context keeps the toast from holding the given context. A null
        // application context falls back to the one passed in.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, message, duration).show();
        } else {
            ILThreadPool.MainThreadHandler.getInstance().post(() -> Toast.makeText(app, message, duration).show());
        }
    }
}
