/*
 * All six values arrive together, so one callback describes the full pan state.
 */
package com.veldevan.decoder.videoview;

/**
 * A zoomed picture was dragged: how far it may move, where it is, and the last drag distance.
 */
public interface OnScrollListener {
    void onScroll(float maxOffsetX, float maxOffsetY, float realX, float realY, float distanceX, float distanceY);
}
