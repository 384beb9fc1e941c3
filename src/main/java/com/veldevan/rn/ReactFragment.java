/*
 * Base fragment for hosting React Native content: its view is a bare ReactRootView, and subclasses
 * name the JavaScript component to show.
 */
package com.veldevan.rn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

public abstract class ReactFragment extends Fragment {

    private ReactRootView mReactRootView;
    private ReactInstanceManager mReactInstanceManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new root view is created every time the view is created, using the host activity as
        // its context.
        mReactRootView = new ReactRootView(getActivity());
        return mReactRootView;
    }

    public abstract String getMainComponentName();

}
