package com.veldevan.windows.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * A small view floating over the screen (the plug-in debug button): FloatWindow.with(context)
 * .setView(view).setX(..).setY(..).setDesktopShow(..).build() puts it in a window of its own;
 * destroy() takes it away. setY(type, ratio) places it at a share of the screen height when type
 * is 1 (of the width when 0).
 */
public class FloatWindow {

    private static final int SCREEN_WIDTH = 0;
    private static final int SCREEN_HEIGHT = 1;

    private static WindowManager sWindowManager;
    private static View sView;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * Removes the floating view, if one is shown.
     */
    public static void destroy() {
        if (sWindowManager != null && sView != null) {
            try {
                sWindowManager.removeView(sView);
            } catch (IllegalArgumentException ignored) {
                // already gone with its window
            }
        }
        sView = null;
        sWindowManager = null;
    }

    public static class Builder {
        private final Context mContext;
        private View mView;
        private int mX;
        private int mY;
        private boolean mDesktopShow;

        Builder(Context context) {
            mContext = context;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setX(int x) {
            mX = x;
            return this;
        }

        public Builder setY(int screenType, float ratio) {
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            int size = screenType == SCREEN_WIDTH ? metrics.widthPixels : metrics.heightPixels;
            mY = (int) (size * ratio);
            return this;
        }

        public Builder setDesktopShow(boolean desktopShow) {
            mDesktopShow = desktopShow;
            return this;
        }

        public void build() {
            if (mView == null) {
                return;
            }
            destroy();
            WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.format = PixelFormat.RGBA_8888;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.gravity = Gravity.START | Gravity.TOP;
            params.x = mX;
            params.y = mY;
            if (mDesktopShow && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            }
            windowManager.addView(mView, params);
            sWindowManager = windowManager;
            sView = mView;
        }
    }
}
