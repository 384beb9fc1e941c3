/*
 * Extends CommVideoView and hands out the public reactContext field through ReactContextProvider;
 * getReactContext returns null until that field is assigned.
 */
package com.fentaria.rn;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veldevan.media.videoviewImpl.CommVideoView;
import com.facebook.react.bridge.ReactContext;

public class ReactVideoView extends CommVideoView implements ReactContextProvider {

    public ReactContext reactContext;

    public ReactVideoView(@NonNull Context context) {
        super(context);
    }

    @Override
    public ReactContext getReactContext() {
        return reactContext;
    }
}
