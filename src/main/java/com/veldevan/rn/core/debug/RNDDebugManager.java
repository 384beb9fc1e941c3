/*
 * Lazily created singleton that adds the debug Reload button for React Native. init and exit act
 * only when ImiSDKManager reports debug and the app channel is not "google". A tap turns on remote
 * JS debugging if it is off, then reloads the JS bundle through the host's DevSupportManager.
 */
package com.veldevan.rn.core.debug;

import android.app.Activity;
import android.view.View;

import com.veldevan.comm.sdk.ImiSDKManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.devsupport.interfaces.DevSupportManager;

public class RNDDebugManager {
    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile RNDDebugManager instance;
    private static final Object lock = new Object();

    public static RNDDebugManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RNDDebugManager();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity, final ReactNativeHost reactNativeHost) {
        boolean isGooglePlay = "google".equals(ImiSDKManager.getInstance().getAppCHANNEL());
        if (ImiSDKManager.getInstance().isDebug() && !isGooglePlay) {
            // Without a host there is nothing to reload, so no button is shown.
            if (reactNativeHost == null) {
                return;
            }
            DebugFloatBtn.show(activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DevSupportManager devSupportManager = reactNativeHost.getReactInstanceManager().getDevSupportManager();
                    if (!devSupportManager.getDevSettings().isRemoteJSDebugEnabled()) {
                        devSupportManager.getDevSettings().setRemoteJSDebugEnabled(true);
                    }
                    devSupportManager.handleReloadJS();
                }
            });
        }
    }

    public void exit() {
        boolean isGooglePlay = "google".equals(ImiSDKManager.getInstance().getAppCHANNEL());
        // Same check as init, so exit removes the button only in the cases where init could show
        // it.
        if (ImiSDKManager.getInstance().isDebug() && !isGooglePlay) {
            DebugFloatBtn.exit();
        }
    }
}
