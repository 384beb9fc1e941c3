/*
 * Static helper; a null array (an explicit null passed as the varargs) returns at once, and each
 * non-null view gets the same enabled state.
 */
package com.fentaria.util;

import android.view.View;

/**
 * Enables or disables several views at once; null views are skipped.
 */
public class ViewUtils {

    public static void setEnabled(boolean enabled, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }
}
