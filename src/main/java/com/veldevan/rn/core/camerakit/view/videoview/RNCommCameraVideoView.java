/*
 * Camera video view that carries a React Native context: whoever creates it assigns the public
 * mReactContext field, and getReactContext returns that value, or null before it is assigned.
 */
package com.veldevan.rn.core.camerakit.view.videoview;

import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactContext;
import com.melvenex.cameralib.alibaba.videoviewImpl.CommCameraVideoView;

public class RNCommCameraVideoView extends CommCameraVideoView implements IReactNativeContext {

    public ReactContext mReactContext;

    public RNCommCameraVideoView(@NonNull Context context) {
        super(context);
    }

    @Override
    public ReactContext getReactContext() {
        return mReactContext;
    }
}
