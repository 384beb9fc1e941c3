/*
 * Lazily created singleton registry of binding components. The holder class defers creation until
 * the first getInstance call.
 */
package com.veldevan.sdk.bind;

import android.annotation.SuppressLint;

import com.veldevan.sdk.Component;
import com.veldevan.sdk.Platform;

/**
 * Holds the account-binding components, looked up by biz name.
 */
public class BindPlatform extends Platform<BindInfo> {
    private BindPlatform() {
    }

    public static BindPlatform getInstance() {
        return SingletonHolder.instance;
    }

    public BindComponent getBindComponent(String biz) {
        Component<BindInfo> component = findComponent(biz);
        // Null comes back both when nothing matches and when the match under that name isn't a
        // BindComponent.
        return component instanceof BindComponent ? (BindComponent) component : null;
    }

    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        public final static BindPlatform instance = new BindPlatform();
    }
}
