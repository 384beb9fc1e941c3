/*
 * Supplies LoadSir's loading layout and spins its view_animate child while the page is attached,
 * stopping it in onDetach.
 */
package com.fentaria.view.load.callback;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.kingja.loadsir.callback.Callback;
import com.xiaomi.common.R;

/**
 * LoadSir loading page: its loading image turns while the page shows.
 */
public class AnimateCallback extends Callback {

    private View animateView;

    @Override
    protected int onCreateView() {
        return R.layout.imi_load_animate;
    }

    @Override
    public void onAttach(Context context, View view) {
        animateView = view.findViewById(R.id.view_animate);
        if (animateView != null) {
            // Pivots at half the view's own width and height, so it turns about its centre; 1000
            // ms per turn, repeated forever, linear so the speed never changes.
            RotateAnimation rotate = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            animateView.startAnimation(rotate);
        }
    }

    @Override
    public void onDetach() {
        // Null when the layout has no view_animate child.
        if (animateView != null) {
            animateView.clearAnimation();
        }
    }
}
