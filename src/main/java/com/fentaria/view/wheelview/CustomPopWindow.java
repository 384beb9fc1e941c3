/*
 * Builds and shows a PopupWindow from settings collected by its nested builder, which writes
 * straight into a privately constructed instance. create calls build, which inflates the layout if
 * no view was given and wires this object in as the dismiss listener. Each show method dims the
 * host activity's window first, and does nothing if build has not run. onDismiss sets the alpha
 * back to 1 and then forwards to the caller's listener. Dimming and restoring both do nothing when
 * the background alpha is 1 or more, or when no Activity can be found behind the context.
 */
package com.fentaria.view.wheelview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow set up by {@link PopupWindowBuilder}. While it shows, the activity behind is
 * dimmed to the builder's background alpha.
 */
public class CustomPopWindow implements PopupWindow.OnDismissListener {

    private final Context mContext;
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mFocusable = true;
    private boolean mOutsideTouchable = true;
    /**
     * Used only when mContentView is null at build time; setView(View) sets it to -1.
     */
    private int mLayoutId;
    private View mContentView;
    /**
     * -1 keeps the PopupWindow's default animation.
     */
    private int mAnimationStyle = -1;
    /**
     * 1 means no dimming; e.g. 0.5 sets the activity window's alpha to 0.5 while the popup shows.
     */
    private float mBgAlpha = 1.0f;
    private PopupWindow mPopupWindow;
    private PopupWindow.OnDismissListener mOnDismissListener;

    private CustomPopWindow(Context context) {
        mContext = context;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    /**
     * Returns the size passed to the builder, which can be WRAP_CONTENT rather than a pixel size.
     */
    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public CustomPopWindow showAsDropDown(View anchor) {
        if (mPopupWindow != null) {
            dimBackground(mBgAlpha);
            mPopupWindow.showAsDropDown(anchor);
        }
        return this;
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        if (mPopupWindow != null) {
            dimBackground(mBgAlpha);
            mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        }
        return this;
    }

    public CustomPopWindow showAtLocation(View parent, int gravity, int x, int y) {
        if (mPopupWindow != null) {
            dimBackground(mBgAlpha);
            mPopupWindow.showAtLocation(parent, gravity, x, y);
        }
        return this;
    }

    public void dissmiss() {
        // Dismissing reaches onDismiss through the listener set in build, which undoes the
        // dimming.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    @Override
    public void onDismiss() {
        dimBackground(1.0f);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    private void dimBackground(float alpha) {
        Activity activity = findActivity(mContext);
        // Checks mBgAlpha, not the argument, so a builder alpha of 1 or more skips the restore in
        // onDismiss as well as the dimming.
        if (activity == null || mBgAlpha >= 1.0f) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(params);
    }

    private static Activity findActivity(Context context) {
        // Unwraps wrapper contexts such as a ContextThemeWrapper until an Activity turns up; an
        // application context yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private PopupWindow build() {
        if (mContentView == null) {
            // Inflated without a parent, so the layout_ attributes on the layout's root have no
            // parent to apply to.
            mContentView = LayoutInflater.from(mContext).inflate(mLayoutId, null);
        }
        mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
        if (mAnimationStyle != -1) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        mPopupWindow.setFocusable(mFocusable);
        mPopupWindow.setOutsideTouchable(mOutsideTouchable);
        // A background is needed for outside touches to dismiss the window.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOnDismissListener(this);
        // Measured with no limits so the content's natural size is known before showing, e.g. for
        // working out offsets from getMeasuredWidth.
        if (mWidth == ViewGroup.LayoutParams.WRAP_CONTENT || mHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        return mPopupWindow;
    }

    public static class PopupWindowBuilder {
        private final CustomPopWindow mCustomPopWindow;

        public PopupWindowBuilder(Context context) {
            mCustomPopWindow = new CustomPopWindow(context);
        }

        public PopupWindowBuilder size(int width, int height) {
            mCustomPopWindow.mWidth = width;
            mCustomPopWindow.mHeight = height;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            mCustomPopWindow.mFocusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
            mCustomPopWindow.mOutsideTouchable = outsideTouchable;
            return this;
        }

        public PopupWindowBuilder setView(View view) {
            mCustomPopWindow.mContentView = view;
            // The two setView overloads clear each other, so the later call decides the content.
            mCustomPopWindow.mLayoutId = -1;
            return this;
        }

        public PopupWindowBuilder setView(int layoutId) {
            mCustomPopWindow.mLayoutId = layoutId;
            mCustomPopWindow.mContentView = null;
            return this;
        }

        public PopupWindowBuilder setAnimationStyle(int animationStyle) {
            mCustomPopWindow.mAnimationStyle = animationStyle;
            return this;
        }

        /** Alpha of the activity behind while the popup shows, 0..1 (1 = no dimming). */
        public PopupWindowBuilder setBGAlpha(float alpha) {
            mCustomPopWindow.mBgAlpha = alpha;
            return this;
        }

        public PopupWindowBuilder setOnDissmissListener(PopupWindow.OnDismissListener listener) {
            mCustomPopWindow.mOnDismissListener = listener;
            return this;
        }

        public CustomPopWindow create() {
            // Each call builds a new PopupWindow and replaces the stored one.
            mCustomPopWindow.build();
            return mCustomPopWindow;
        }
    }
}
