/*
 * Draws the parent cylinder view twice per frame, into the top and bottom halves of the viewport.
 * The second pass is turned 180 degrees about the vertical axis.
 */
package com.veldevan.vrlib.filters;

import android.content.Context;
import android.opengl.GLES20;

import com.veldevan.vrlib.ImageType;

import javax.microedition.khronos.opengles.GL10;

/**
 * The unwrapped fisheye cylinder shown as two halves, one above the other: the upper half looks
 * forward, the lower half the opposite way, so the whole 360 degrees is on screen at once.
 */
public class CylinderSplitViewFilter extends CylinderViewFilter {

    private int half;

    public CylinderSplitViewFilter(Context context, ImageType imageType) {
        super(context, imageType);
    }

    @Override
    protected void updateMVPMatrix() {
        super.updateMVPMatrix();
        int h = height / 2;
        // Half 0 draws in the upper band starting at y = height / 2, half 1 in the lower band from
        // 0; for a height of 1080 both bands are 540 high.
        GLES20.glViewport(0, half == 0 ? h : 0, width, h);
        mvpMatrix.rotate(180f * half, 0f, 1f, 0f);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        for (half = 0; half < 2; half++) {
            synchronized (mvpMatrix) {
                mvpDirty = true;
            }
            super.onDrawFrame(gl);
        }
        // Reset so that any updateMVPMatrix call outside onDrawFrame uses the upper-half settings.
        half = 0;
    }
}
