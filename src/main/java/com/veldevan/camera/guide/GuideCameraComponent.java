/*
 * Describes one piece of the guide overlay. It inflates layout_guide_camera and places it below
 * the highlighted target, centred on it, moved 10 down and not sideways.
 */
package com.veldevan.camera.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.veldevan.camera.R;
import com.fentaria.view.guideview.Component;

/**
 * The first-use hint of the live page: a note under the highlighted control telling what it does
 * (shown once per camera).
 */
public class GuideCameraComponent implements Component {

    @Override
    public View getView(LayoutInflater inflater) {
        // Inflated without a parent, so the layout's root layout parameters are not applied.
        return inflater.inflate(R.layout.layout_guide_camera, null);
    }

    @Override
    public int getAnchor() {
        return Component.ANCHOR_BOTTOM;
    }

    @Override
    public int getFitPosition() {
        return Component.FIT_CENTER;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 10;
    }
}
