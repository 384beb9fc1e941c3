/*
 * Reports surface creation, and then each new width and height.
 */
package com.veldevan.vrlib;

/**
 * The render surface's life: created, then resized.
 */
public interface RenderStatusListener {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);
}
