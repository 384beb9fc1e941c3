package com.veldevan.comm.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

/**
 * dp/px conversion and screen sizes.
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the activity's visible window area (below the status bar); the screen height
     * when the window has not been laid out yet.
     */
    public static int getCompatActivityHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int height = rect.height();
        return height > 0 ? height : getScreenHeight(activity);
    }
}
