package com.fentaria.media;

import android.util.Log;

/**
 * The media engine's one-time setup; touching INSTANCE runs it once per process.
 */
public enum MediaManager {
    INSTANCE;

    private final long initTime;

    MediaManager() {
        initTime = System.currentTimeMillis();
        Log.i("MediaManager", "media engine ready");
    }

    public long getInitTime() {
        return initTime;
    }
}
