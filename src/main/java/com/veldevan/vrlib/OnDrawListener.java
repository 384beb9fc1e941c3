/*
 * Hook run on the render thread after each finished frame.
 */
package com.veldevan.vrlib;

import javax.microedition.khronos.opengles.GL10;

/**
 * Called on the render thread after each frame is drawn.
 */
public interface OnDrawListener {
    void onDrawFrame(GL10 gl);
}
