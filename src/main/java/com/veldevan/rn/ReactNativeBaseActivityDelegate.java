/*
 * Activity delegate whose root view is gesture-handler enabled and built for the activity held in
 * its field.
 */
package com.veldevan.rn;

import android.app.Activity;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

class ReactNativeBaseActivityDelegate extends ReactActivityDelegate {

    ReactNativeBaseActivity activity;

    @Override
    protected ReactRootView createRootView() {
        return new RNGestureHandlerEnabledRootView(activity);
    }

    /**
     * The superclass receives a null activity and a null component name, so the activity field has
     * to be set before createRootView runs.
     */
    protected ReactNativeBaseActivityDelegate() {
        super((Activity) null, (String) null);
    }
}
