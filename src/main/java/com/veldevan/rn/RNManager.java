/*
 * Keeps one lazily created RNManager per process and builds React instance managers that load the
 * bundled JavaScript with the app's native packages.
 */
package com.veldevan.rn;

import android.app.Activity;

import com.AlexanderZaytsev.RNI18n.RNI18nPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;

public class RNManager {

    private static RNManager singleton;
    private ReactInstanceManager mReactInstanceManager;

    private RNManager() {
    }

    public static RNManager getSingleton() {
        if (singleton == null) {
            synchronized (RNManager.class) {
                if (singleton == null)
                    singleton = new RNManager();
            }
        }
        return singleton;
    }

    //Add all packages here.
    public ReactInstanceManager getReactInstanceManager(Activity activity) {
        // Each call builds a new ReactInstanceManager and overwrites the stored one; developer
        // support is off, so the bundle is read from the index.android.bundle asset, and the
        // instance starts in the RESUMED lifecycle state.
        mReactInstanceManager = ReactInstanceManager.builder().setApplication(activity.getApplication()).setBundleAssetName("index.android.bundle").addPackage(new MainReactPackage()).addPackage(new NativeCommPackage()).addPackage(new RNI18nPackage()).addPackage(new NativeSDKPackage()).setUseDeveloperSupport(false).setInitialLifecycleState(LifecycleState.RESUMED).build();
        return mReactInstanceManager;
    }
}
