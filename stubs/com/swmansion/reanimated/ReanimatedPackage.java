// Stand-in for the Java side of the npm package react-native-reanimated (no registry serves it as a
// jar): a ReactPackage that registers no native modules and no view managers, so a plug-in
// runtime that lists it starts; the JS side of the package is not served here.
package com.swmansion.reanimated;

import androidx.annotation.NonNull;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class ReanimatedPackage implements ReactPackage {

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        // The real react-native-reanimated package returns its native module here; this stub
        // returns an empty list.
        return Collections.emptyList();
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    /**
     * The instance manager the package works with; the real package asks the application, and a
     * runtime with its own React host overrides this (RnRuntime does).
     */
    public ReactInstanceManager getReactInstanceManager(ReactApplicationContext reactContext) {
        Object app = reactContext.getApplicationContext();
        return app instanceof ReactApplication
                ? ((ReactApplication) app).getReactNativeHost().getReactInstanceManager() : null;
    }
}
