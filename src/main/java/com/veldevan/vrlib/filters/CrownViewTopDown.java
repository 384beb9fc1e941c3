/*
 * Takes the front crown view's matrix, then turns it 90 degrees about the x axis, on top of the
 * parent's rotation, so the view looks down onto the cap.
 */
package com.veldevan.vrlib.filters;

import android.content.Context;

import com.veldevan.vrlib.ImageType;

/**
 * The fisheye crown seen from above, looking straight down onto the cap instead of at its front.
 */
public class CrownViewTopDown extends CrownFrontViewFilter {

    public CrownViewTopDown(Context context, ImageType imageType) {
        super(context, imageType);
    }

    @Override
    protected void updateMVPMatrix() {
        super.updateMVPMatrix();
        mvpMatrix.rotate(90f, 1f, 0f, 0f);
    }
}
