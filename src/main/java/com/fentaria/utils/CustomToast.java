/*
 * Keeps the last toast in a static field and cancels it before showing the next one; the
 * application context is used so that static field holds no activity.
 */
package com.fentaria.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast at a time: a new message replaces the one showing.
 */
public class CustomToast {

    private static Toast sToast;

    public static void showToast(Context context, String text, int duration) {
        if (context == null) return;
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context.getApplicationContext(), text, duration);
        sToast.show();
    }
}
