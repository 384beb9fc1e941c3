/*
 * Static view animation helpers: a short horizontal shake and a two-stage flip that swaps one view
 * for another.
 */
package com.fentaria.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * View animations.
 */
public class AnimUtil {

    /**
     * Shakes the view sideways (a wrong-input hint); the listener gets the animation's events.
     */
    public static void shake(Context context, View view, Animation.AnimationListener listener) {
        if (view == null) return;
        // Ten dp in pixels; for example, at density 3 the view moves 30 px.
        float distance = 10 * context.getResources().getDisplayMetrics().density;
        TranslateAnimation animation = new TranslateAnimation(0, distance, 0, 0);
        // CycleInterpolator(3) follows a sine over three full cycles, so within the 500 ms the
        // view swings between -distance and +distance three times and ends where it started.
        animation.setInterpolator(new CycleInterpolator(3));
        animation.setDuration(500);
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        view.startAnimation(animation);
    }

    /**
     * Flips from hideView to showView around the Y axis: the first half turns hideView away and
     * hides it, the second half turns showView in.
     */
    public static void flipAnimatorXViewShow(final View hideView, final View showView, final long time) {
        ObjectAnimator out = ObjectAnimator.ofFloat(hideView, "rotationY", 0f, 90f);
        final ObjectAnimator in = ObjectAnimator.ofFloat(showView, "rotationY", -90f, 0f);
        out.setDuration(time);
        in.setDuration(time);
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs only after the first half finishes, so the views swap while both are
                // edge-on; resetting hideView's rotation keeps it from staying turned away if it
                // is shown again. The whole flip takes twice time.
                hideView.setVisibility(View.GONE);
                hideView.setRotationY(0f);
                showView.setVisibility(View.VISIBLE);
                in.start();
            }
        });
        out.start();
    }
}
