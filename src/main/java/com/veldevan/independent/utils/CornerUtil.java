/*
 * Gives a view a rounded-rectangle outline and turns on clipping to that outline.
 */
package com.veldevan.independent.utils;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds the corners of a view (its content is clipped to the rounded outline).
 */
public class CornerUtil {

    private CornerUtil() {
    }

    /**
     * @param radius corner radius in pixels (callers convert from dp)
     */
    public static void clipViewCornerByDp(View view, final int radius) {
        if (view == null) {
            return;
        }
        // The size is read from the view whenever the outline is asked for, so the rounding
        // follows the view's current bounds rather than its size at this call.
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // Without clipping, the outline would shape only the shadow and not the drawn content.
        view.setClipToOutline(true);
    }
}
