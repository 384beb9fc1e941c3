/*
 * Fragment whose view is a ReactRootView that runs a subclass-named React component on the
 * application's shared React instance, taken from ImiRNManager.
 */
package com.veldevan.rn.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.veldevan.comm.BaseApplication;
import com.veldevan.rn.core.updatekit.ImiRNManager;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

public abstract class ReactFragment extends Fragment {

    private ReactRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mReactRootView = new ReactRootView(getActivity());
        mReactInstanceManager = ImiRNManager.getSingleton().getReactNativeHost(BaseApplication.getInstance()).getReactInstanceManager();
        // The saved state bundle is passed as the component's initial properties;
        // getMainComponentName must name a component registered in the loaded JS bundle.
        mReactRootView.startReactApplication(mReactInstanceManager, getMainComponentName(), savedInstanceState);
        return mReactRootView;
    }

    public abstract String getMainComponentName();
}
