/*
 * Callback receiving the SurfaceTexture a decoder has just filled with a new frame.
 */
package com.veldevan.vrlib;

import android.graphics.SurfaceTexture;

/**
 * A decoder wrote a new frame into the SurfaceTexture.
 */
public interface OnFrameAvailableListener {
    void onFrameAvailable(SurfaceTexture surfaceTexture);
}
