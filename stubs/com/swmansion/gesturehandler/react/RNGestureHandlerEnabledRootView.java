// Stand-in for react-native-gesture-handler's RNGestureHandlerEnabledRootView (npm package, no
// jar served): the plain ReactRootView, since no gesture handler module runs here.
package com.swmansion.gesturehandler.react;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.react.ReactRootView;

/**
 * Touches reach only the plain ReactRootView handling here, unlike the library's view, which first
 * routes them through its gesture handler root helper.
 */
public class RNGestureHandlerEnabledRootView extends ReactRootView {

    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }

    public RNGestureHandlerEnabledRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
