/*
 * PhotoGLSurfaceView calls onZoomScale after each scale change, passing the value clamped to 1 to
 * 3.
 */
package com.veldevan.decoder.videoview;

/**
 * A pinch zoom on the picture: begin, each change, end, with the scale.
 */
public interface OnZoomScaleListener {
    void onZoomScaleBegin(float scale);

    void onZoomScale(float scale);

    void onZoomScaleEnd(float scale);
}
