/*
 * LoadSir page state that shows a frame animation while content loads. onCreateView supplies the
 * layout, onAttach puts the page_loading_anim drawable into view_animate and starts it, and
 * onDetach stops it again.
 */
package com.veldevan.imihome.iview.callback;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.veldevan.imihome.R;
import com.kingja.loadsir.callback.Callback;

public class AnimatePageCallback extends Callback {


    private ImageView animateView;
    private AnimationDrawable mLoadingAnimation;

    @Override
    protected void onViewCreate(Context context, View view) {
        super.onViewCreate(context, view);
    }

    @Override
    public void onAttach(Context context, View onAttach) {
        animateView = onAttach.findViewById(R.id.view_animate);
        // A new AnimationDrawable is loaded on each attach and replaces the previous one in the
        // field.
        mLoadingAnimation = (AnimationDrawable) ResourcesCompat.getDrawable(context.getResources(), R.drawable.page_loading_anim, null);
        animateView.setImageDrawable(mLoadingAnimation);
        if (!mLoadingAnimation.isRunning()) {
            mLoadingAnimation.start();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // animateView is set only in onAttach, so this check skips stop when the page was never
        // attached.
        if (animateView != null) {
            mLoadingAnimation.stop();
        }
    }

    @Override
    protected int onCreateView() {
        return R.layout.layout_bundle_animatev2;
    }
}
