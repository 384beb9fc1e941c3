/*
 * Fades a view in or out with an AlphaAnimation and, once the fade ends, sets the view VISIBLE or
 * GONE to match the requested state.
 */
package com.fentaria.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtils {
    public enum AnimationState {
        STATE_SHOW, STATE_HIDDEN
    }

    /**
     * 显隐动画
     * @param view  view
     * @param state {@link AnimationState}
     * @param time  动画时间（毫秒）
     */
    public static void showAndHiddenAnimation(final View view, final AnimationState state, long time) {
        // These defaults stay when state is null, giving a 0-to-0 fade that leaves the view
        // transparent and changes no visibility at the end.
        float fromAlpha = 0f;
        float toAlpha = 0f;
        if (state == AnimationState.STATE_SHOW) {
            fromAlpha = 0f;
            toAlpha = 1.0f;
        } else if (state == AnimationState.STATE_HIDDEN) {
            fromAlpha = 1.0f;
            toAlpha = 0f;
        }
        final AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(time);
        // Keeps the end alpha applied after the animation finishes, so a shown view stays opaque
        // and a hidden one stays transparent.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is changed only on completion; during a fade-in the view keeps
                // whatever visibility the caller left it with.
                if (state == AnimationState.STATE_SHOW) {
                    view.setVisibility(View.VISIBLE);
                } else if (state == AnimationState.STATE_HIDDEN) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Attaches the animation to the view and starts it; time is the duration in milliseconds.
        view.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }
}
