/*
 * Gives an activity a root view taken from ReactNativePreLoader by component name instead of
 * building a fresh one each time. When none is cached, it starts a new root view on the shared
 * ReactInstanceManager and hands it to the preloader. The content view is set only once the root
 * view attaches to a React instance. The host comes from the ImiRNManager singleton, and onDestroy
 * unmounts the view and notifies the instance manager.
 */
package com.veldevan.rn.core.updatekit.preloadreact;

import android.app.Activity;

import com.veldevan.rn.core.updatekit.ImiRNManager;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;

import javax.annotation.Nullable;

public class PreLoadReactDelegate extends ReactActivityDelegate {
    private final Activity mActivity;
    private final String mMainComponentName;
    private ReactRootView mReactRootView;

    public PreLoadReactDelegate(Activity activity, @Nullable String mainComponentName) {
        super(activity, mainComponentName);
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    /**
     * Expects a non-null component name, because the listener below is set on mReactRootView
     * unconditionally.
     */
    public void onCreate() {
        if (mMainComponentName != null) {
            mReactRootView = ReactNativePreLoader.getReactRootView(mMainComponentName);
            if (mReactRootView == null) {
                mReactRootView = new ReactRootView(mActivity);
                mReactRootView.startReactApplication(getReactInstanceManager(), mMainComponentName, null);
                ReactNativePreLoader.preLoad(mReactRootView, mMainComponentName);
            }
        }
        mReactRootView.setEventListener(new ReactRootView.ReactRootViewEventListener() {
            @Override
            public void onAttachedToReactInstance(ReactRootView rootView) {
                // The activity shows this view only after attachment to a React instance.
                getPlainActivity().setContentView(mReactRootView);
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mReactRootView != null) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        // getReactInstanceManager creates a manager on demand, so this guard avoids building one
        // just to destroy it.
        if (getReactNativeHost().hasInstance()) {
            getReactInstanceManager().onHostDestroy(mActivity);
        }
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        // Resolved on each call from the singleton using the application, so every delegate gets
        // the same host.
        return ImiRNManager.getSingleton().getReactNativeHost(mActivity.getApplication());
    }

    @Override
    public ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }
}
