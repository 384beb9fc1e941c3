/*
 * Measures the frame rate in windows of at least one second, and updates the stored value only
 * when a window closes.
 */
package com.veldevan.decoder.performance;

import android.os.SystemClock;
import android.util.Log;

/**
 * Counts decoded frames and logs the frame rate once a second.
 */
public class FpsHelper {

    private String tagClassName = "FpsHelper";
    private long windowStart;
    private int frames;
    private float fps;

    public void setTagClassName(String tagClassName) {
        this.tagClassName = tagClassName;
    }

    public void reset() {
        windowStart = 0;
        frames = 0;
        fps = 0;
    }

    /**
     * Counts one frame; returns the frames per second of the last full second.
     */
    public float calculationFps() {
        long now = SystemClock.elapsedRealtime();
        // Zero means no window is open yet, so the first frame after construction or reset starts
        // one.
        if (windowStart == 0) {
            windowStart = now;
        }
        frames++;
        long elapsed = now - windowStart;
        if (elapsed >= 1000) {
            // 31 frames over 1033 ms gives 31 * 1000 / 1033, about 30.0. Between windows the
            // previous value is returned, which is 0 until the first window closes.
            fps = frames * 1000f / elapsed;
            Log.d(tagClassName, "fps " + fps);
            windowStart = now;
            frames = 0;
        }
        return fps;
    }

    public float getFps() {
        return fps;
    }
}
