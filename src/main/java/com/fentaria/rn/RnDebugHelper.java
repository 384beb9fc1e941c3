/*
 * Lazily created singleton that attaches a debug floating button to an activity; a null activity
 * or host shows nothing.
 */
package com.fentaria.rn;

import android.app.Activity;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.veldevan.rn.core.debug.DebugFloatBtn;

/**
 * Plug-in debugging (switched on in RNConfig): a floating button on the plug-in page that
 * reloads its JS with remote debugging on.
 */
public class RnDebugHelper {

    private static volatile RnDebugHelper instance;

    public static RnDebugHelper getInstance() {
        // Double-checked locking: the volatile field publishes a fully built instance, and the
        // second check inside the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (RnDebugHelper.class) {
                if (instance == null) {
                    instance = new RnDebugHelper();
                }
            }
        }
        return instance;
    }

    public void attach(Activity activity, ReactNativeHost reactNativeHost) {
        if (activity == null || reactNativeHost == null) {
            return;
        }
        DebugFloatBtn.show(activity, v -> {
            // The dev support manager is looked up again on every click, not captured once.
            DevSupportManager devSupportManager = reactNativeHost.getReactInstanceManager().getDevSupportManager();
            if (!devSupportManager.getDevSettings().isRemoteJSDebugEnabled()) {
                devSupportManager.getDevSettings().setRemoteJSDebugEnabled(true);
            }
            devSupportManager.handleReloadJS();
        });
    }
}
