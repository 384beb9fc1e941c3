/*
 * Static helpers that apply one change to many views or dialogs; a null array returns at once, and
 * null entries are skipped.
 */
package com.fentaria.utils;

import android.app.Dialog;
import android.view.View;

/**
 * View helpers that act on several views at once.
 */
public class UIUtils {

    /** Enables or disables the views; a disabled view is shown at half alpha. Null views are skipped. */
    public static void setEnableView(boolean enable, View... views) {
        if (views == null) return;
        for (View view : views) {
            if (view != null) {
                view.setEnabled(enable);
                // Alpha is 1.0 when enabled and 0.5 when disabled, the same values setAlpha uses,
                // so both helpers give the same look.
                view.setAlpha(enable ? 1.0f : 0.5f);
            }
        }
    }

    /** Full alpha when enabled, half alpha otherwise; the enabled state is not changed. */
    public static void setAlpha(boolean enable, View... views) {
        if (views == null) return;
        for (View view : views) {
            if (view != null) {
                view.setAlpha(enable ? 1.0f : 0.5f);
            }
        }
    }

    public static void goneViews(View... views) {
        if (views == null) return;
        for (View view : views) {
            if (view != null) {
                // GONE also takes the view out of layout, unlike INVISIBLE.
                view.setVisibility(View.GONE);
            }
        }
    }

    /** Dismisses the dialogs that are showing. */
    public static void dismissDialogs(Dialog... dialogs) {
        if (dialogs == null) return;
        for (Dialog dialog : dialogs) {
            // Checking isShowing first leaves dialogs that are already closed or were never shown
            // alone.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
