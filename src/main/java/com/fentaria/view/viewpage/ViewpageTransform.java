/*
 * Applies a stacked-card effect to ViewPager2 pages: each page is shifted along the pager's axis
 * and shrunk as it moves away from the centre, with the horizontal shift mirrored for
 * right-to-left layouts.
 */
package com.fentaria.view.viewpage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

public class ViewpageTransform implements ViewPager2.PageTransformer {

    /**
     * Equals 1 - 1/15, the scale the in-between branches reach at position -1 or 1, so pages
     * beyond that range match the edge of the animation.
     */
    private float defaultScale = 0.93333334f;
    private float defaultTrans = 3.6f;
    private final ViewPager2 viewPager2;

    public ViewpageTransform(ViewPager2 viewPage) {
        this.viewPager2 = viewPage;
    }

    private boolean isRtl1() {
        return viewPager2.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void transformPage(@NonNull View view, float position) {
        // Only the vertical translationY from this step lasts, because every branch below sets
        // translationX again.
        float offsetX = 40.0f * position;
        if (viewPager2.getOrientation() == ViewPager2.ORIENTATION_HORIZONTAL) {
            if (isRtl1()) {
                view.setTranslationX(-offsetX);
            } else {
                view.setTranslationX(offsetX);
            }
        } else {
            view.setTranslationY(offsetX);
        }


        if (position <= -1.0f) {
            view.setScaleX(defaultScale);
            view.setScaleY(defaultScale);
            view.setTranslationX(defaultTrans);
        } else if (position <= 0.0f) {
            // For example, position -0.5 gives scale 1 - 0.5/15 ≈ 0.967 and translationX 0.5 ×
            // 0.933 ≈ 0.467 pixels.
            float scale = 1 + position / 15;
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationX((0 - position) * defaultScale);
        } else if (position <= 1.0f) {
            float scale = 1 - position / 15;
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationX((0 - position) * defaultScale);
        } else {
            view.setScaleX(defaultScale);
            view.setScaleY(defaultScale);
            view.setTranslationX(defaultTrans);
        }
    }
}
