package com.veldevan.comm.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts; may be called from any thread. A null context or message shows nothing.
 */
public class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static void show(Context context, CharSequence message, int duration) {
        if (context == null || message == null) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, message, duration).show();
        } else {
            MAIN.post(() -> Toast.makeText(app, message, duration).show());
        }
    }

    private static CharSequence text(Context context, int resId) {
        return context == null ? null : context.getText(resId);
    }

    public static void showMessage(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, int resId) {
        show(context, text(context, resId), Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, CharSequence message, int duration) {
        show(context, message, duration);
    }

    public static void showMessage(Context context, int resId, int duration) {
        show(context, text(context, resId), duration);
    }

    public static void showMessageComm(Context context, int resId) {
        show(context, text(context, resId), Toast.LENGTH_SHORT);
    }

    public static void showMessageComm(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, int resId) {
        show(context, text(context, resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, int resId) {
        show(context, text(context, resId), Toast.LENGTH_LONG);
    }

    /**
     * As showLongToast; safe to call from a background thread.
     */
    public static void showLongToastSafe(Context context, int resId) {
        show(context, text(context, resId), Toast.LENGTH_LONG);
    }

    public static void showLongToastSafe(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_LONG);
    }
}
