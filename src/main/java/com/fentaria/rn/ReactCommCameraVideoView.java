/*
 * Subclasses CommCameraVideoView so the view can hand out a React context through
 * ReactContextProvider.
 */
package com.fentaria.rn;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veldevan.media.videoviewImpl.CommCameraVideoView;
import com.facebook.react.bridge.ReactContext;

public class ReactCommCameraVideoView extends CommCameraVideoView implements ReactContextProvider {

    /**
     * The constructor does not set this, so getReactContext returns null until a caller assigns
     * it.
     */
    public ReactContext reactContext;

    public ReactCommCameraVideoView(@NonNull Context context) {
        super(context);
    }

    @Override
    public ReactContext getReactContext() {
        return reactContext;
    }
}
