// Stand-in for the Xiaomi fastvideo library (video frame type, filters, log helper); not served by any
// registry. Written from the app's calls.
package com.xiaomi.fastvideo;

import android.content.Context;

/**
 * Corrects a wide-angle lens's distortion; the OSD position keeps the overlay in place.
 */
public class CorrectinglensDistortionFilter extends Filter {
    private final Context context;
    private float osdX;
    private float osdY;

    public CorrectinglensDistortionFilter(Context context) {
        this.context = context;
    }

    public CorrectinglensDistortionFilter setOsd(float x, float y) {
        this.osdX = x;
        this.osdY = y;
        return this;
    }

    public float getOsdX() {
        return osdX;
    }

    public float getOsdY() {
        return osdY;
    }
}
