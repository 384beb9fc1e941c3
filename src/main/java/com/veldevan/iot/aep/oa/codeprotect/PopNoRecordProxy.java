/*
 * Sets FLAG_SECURE on the window that holds a PopupWindow's content view, which makes the system
 * leave that window out of screenshots and recordings. noScreenRecord hooks the content view's
 * attach event and also secures it at once if the popup is already showing. secure finds the
 * window's root view, adds the flag to its WindowManager layout params and pushes them back with
 * updateViewLayout.
 */
package com.veldevan.iot.aep.oa.codeprotect;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Keeps a popup (the captcha) out of screenshots and screen recordings by marking its window
 * secure once it is shown.
 */
public class PopNoRecordProxy {

    private static final PopNoRecordProxy INSTANCE = new PopNoRecordProxy();

    public static PopNoRecordProxy instance() {
        return INSTANCE;
    }

    private PopNoRecordProxy() {
    }

    public void noScreenRecord(final PopupWindow popupWindow) {
        if (popupWindow == null || popupWindow.getContentView() == null) {
            return;
        }
        final View content = popupWindow.getContentView();
        // Runs on every attach, so a popup that is dismissed and shown again is secured again.
        content.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                secure(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        if (content.isAttachedToWindow()) {
            secure(content);
        }
    }

    private void secure(View v) {
        View root = v.getRootView();
        // Only a window's root carries WindowManager.LayoutParams; a view that is not in a window
        // is left alone.
        if (!(root.getLayoutParams() instanceof WindowManager.LayoutParams)) {
            return;
        }
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        // The flag is already set, so the layout update is skipped.
        if ((lp.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
            return;
        }
        lp.flags |= WindowManager.LayoutParams.FLAG_SECURE;
        WindowManager wm = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            try {
                wm.updateViewLayout(root, lp);
            } catch (IllegalArgumentException ignored) {
                // the popup was already dismissed
            }
        }
    }
}
