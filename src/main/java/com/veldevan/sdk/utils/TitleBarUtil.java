/*
 * Makes an activity's content lay out behind a transparent status bar, and does nothing for a null
 * activity.
 */
package com.veldevan.sdk.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar helpers for full-screen pages.
 */
public class TitleBarUtil {

    /**
     * Lets the page draw under a transparent status bar.
     */
    public static void enableTranslucentStatus(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // setStatusBarColor has no effect while FLAG_TRANSLUCENT_STATUS is set, and it needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS. That is why the flag is cleared and the other added
        // around it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // LAYOUT_FULLSCREEN lets content extend under the bar; LAYOUT_STABLE keeps the insets
        // steady.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
