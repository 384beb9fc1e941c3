/*
 * Subclasses put their action in onMultiClick, which onClick runs only when at least 800 ms passed
 * since the last accepted tap.
 */
package com.veldevan.independent.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores taps following the previous accepted one too closely, so a
 * double tap does not run an action twice.
 */
public abstract class MultiClickListener implements View.OnClickListener {

    public static final long MIN_CLICK_INTERVAL_MS = 800;

    private long lastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        // elapsedRealtime is monotonic, so changing the wall clock cannot block or release taps.
        long now = SystemClock.elapsedRealtime();
        // lastClickTime starts at 0, so the first tap passes; rejected taps don't move the window.
        if (now - lastClickTime >= MIN_CLICK_INTERVAL_MS) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}
