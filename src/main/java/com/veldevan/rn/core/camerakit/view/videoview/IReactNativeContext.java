/*
 * Exposes the React Native context that a native view belongs to.
 */
package com.veldevan.rn.core.camerakit.view.videoview;

import com.facebook.react.bridge.ReactContext;

public interface IReactNativeContext {
    ReactContext getReactContext();
}
