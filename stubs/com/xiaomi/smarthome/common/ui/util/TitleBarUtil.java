// Stand-in for the Xiaomi UI kit's TitleBarUtil (status-bar and title-bar helpers), written from its callers.
package com.xiaomi.smarthome.common.ui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Draws screens under a transparent status bar and pads their title bar by its height.
 */
public class TitleBarUtil {

    /**
     * Height of the status bar in pixels (0 when the system does not say).
     */
    public static int getStatusHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Lets the activity draw under a transparent status bar.
     */
    public static void enableTranslucentStatus(Activity activity) {
        setTranslucent(activity, true);
    }

    /**
     * As enableTranslucentStatus, with light status-bar icons left as they are (for white titles).
     */
    public static void enableWhiteTranslucentStatus(Activity activity) {
        setTranslucent(activity, false);
    }

    private static void setTranslucent(Activity activity, boolean darkIcons) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (darkIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Transparent status bar with dark (true) or light icons, and the title bar moved below it.
     */
    public static void immersive(Activity activity, View titleBar, boolean dark) {
        setTranslucent(activity, dark);
        setTitleBarPadding(titleBar);
    }

    /**
     * Adds the status-bar height to the top padding of the title bar (once).
     */
    public static void setTitleBarPadding(View titleBar) {
        if (titleBar == null || Boolean.TRUE.equals(titleBar.getTag(titleBar.getId()))) {
            return;
        }
        int statusHeight = getStatusHeight(titleBar.getContext());
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + statusHeight,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        if (titleBar.getLayoutParams() != null && titleBar.getLayoutParams().height > 0) {
            titleBar.getLayoutParams().height += statusHeight;
        }
        if (titleBar.getId() != View.NO_ID) {
            titleBar.setTag(titleBar.getId(), Boolean.TRUE);
        }
    }

    public static void setTitleBar(Activity activity, View titleBar) {
        immersive(activity, titleBar, true);
    }

    public static void hideStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
