package com.veldevan.comm.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Locale;

/**
 * A stopwatch that tells its listener the elapsed time as "mm:ss" (or "h:mm:ss") on the main
 * thread, once every period.
 */
public class DiyTimer {

    public interface ITimerListener {
        void onResult(String time);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITimerListener listener;
    private long periodMs = 1000;
    private long startTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (listener != null) {
                listener.onResult(format(SystemClock.elapsedRealtime() - startTime));
            }
            handler.postDelayed(this, periodMs);
        }
    };

    /**
     * Starts counting from 0, telling the listener every periodMs milliseconds.
     */
    public void running(ITimerListener listener, long periodMs) {
        this.listener = listener;
        this.periodMs = periodMs > 0 ? periodMs : 1000;
        this.startTime = SystemClock.elapsedRealtime();
        this.running = true;
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    /**
     * Reports the current time again at once (e.g. when the screen comes back).
     */
    public void onResume() {
        if (running) {
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(tick);
    }

    private static String format(long elapsedMs) {
        long seconds = elapsedMs / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
