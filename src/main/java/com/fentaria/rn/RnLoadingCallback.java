/*
 * LoadSir loading page: onCreateView supplies the layout, onAttach looks up the image view, loads
 * the animation drawable and starts it, and onDetach stops it. The two fields carry the view and
 * the drawable from attach to detach, so onDetach stops the drawable loaded by the latest attach.
 */
package com.fentaria.rn;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.veldevan.rn.core.R;
import com.kingja.loadsir.callback.Callback;

/**
 * Loading page for LoadSir that shows a frame animation; the drawable is loaded fresh on each
 * attach so it starts from the first frame.
 */
public class RnLoadingCallback extends Callback {
    private ImageView animateView;
    private AnimationDrawable mLoadingAnimation;

    @Override
    protected int onCreateView() {
        return R.layout.layout_bundle_animatev2;
    }

    @Override
    protected void onViewCreate(Context context, View view) {
        // Adds nothing beyond the base behaviour; view setup is done in onAttach.
        super.onViewCreate(context, view);
    }

    @Override
    public void onAttach(Context context, View view) {
        // The layout must hold an ImageView with this id; without it, the next call on animateView
        // fails.
        animateView = view.findViewById(R.id.view_animate);
        // The cast requires page_loading_anim to be an animation-list drawable, otherwise this
        // throws ClassCastException.
        mLoadingAnimation = (AnimationDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.page_loading_anim, null);
        animateView.setImageDrawable(mLoadingAnimation);

        // Guard against restarting a drawable that is already running, which would reset it
        // mid-cycle.
        if (!mLoadingAnimation.isRunning()) {
            mLoadingAnimation.start();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only attached views have a drawable, so a detach without a prior attach skips stopping
        // it.
        if (animateView != null) {
            mLoadingAnimation.stop();
        }
    }
}
