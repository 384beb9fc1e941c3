/*
 * Wraps View.postOnAnimation so the runnable runs when the view draws its next animation frame.
 */
package com.veldevan.decoder.utils;

import android.view.View;

/**
 * Runs an animation step on the view's next frame.
 */
public class CompatAnimoation {
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
