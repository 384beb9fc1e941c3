/*
 * Lazily created singleton registry of push components; lookup here is by position rather than
 * name.
 */
package com.veldevan.sdk.push;

import android.annotation.SuppressLint;

import com.veldevan.sdk.Component;
import com.veldevan.sdk.Platform;

/**
 * Holds the push components; the app uses one push channel at a time, the first set up.
 */
public class PushPlatform extends Platform<String> {
    private PushPlatform() {
    }

    public static PushPlatform getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The first push component set up, or null before setup.
     */
    public PushComponent getPushComponent() {
        // Scans in setup order. A replaced component is appended at the end, so after a
        // replacement a different one may come first.
        for (Component<String> component : components) {
            if (component instanceof PushComponent) {
                return (PushComponent) component;
            }
        }
        return null;
    }

    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        public final static PushPlatform instance = new PushPlatform();
    }
}
