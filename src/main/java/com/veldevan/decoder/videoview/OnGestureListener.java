/*
 * CustomGestureDetector sends drag deltas since the last delivered drag, fling velocities in
 * pixels per second already negated, and per-step scale factors.
 */
package com.veldevan.decoder.videoview;

/**
 * Gestures {@link CustomGestureDetector} recognises: one-finger drags and flings, and pinch
 * scaling with its start and end.
 */
public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScaleBegin();

    void onScaleEnd();
}
