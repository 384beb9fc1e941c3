/*
 * Takes start and end events like GestureDetector.OnGestureListener.onFling; true means the fling
 * was consumed.
 */
package com.veldevan.decoder.videoview;

import android.view.MotionEvent;

/**
 * Told of a one-finger fling over the video; returns whether it used the fling.
 */
public interface OnSingleFlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
