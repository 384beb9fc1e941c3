/*
 * React activity that shows the IMIReactApp component inside a gesture-handler root view, started
 * through showRnHelpActivity after an overlay permission check.
 */
package com.veldevan.rn;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

public class RnHelpActivity extends ReactActivity {

    public static void showRnHelpActivity(Activity activity) {
        // On API 23 and above, when drawing over other apps is not permitted, the system settings
        // screen opens instead and this activity is not started, so the caller has to invoke this
        // again once permission is granted.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(activity)) {
                activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
                return;
            }
        }
        activity.startActivity(new Intent(activity,RnHelpActivity.class));
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                return new RNGestureHandlerEnabledRootView(RnHelpActivity.this);
            }
        };
    }

    @Override
    protected String getMainComponentName() {
        // Must match the name the JavaScript bundle registers with AppRegistry.
        return "IMIReactApp";
    }
}
