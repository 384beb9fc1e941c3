/*
 * Registers this library's React Native native UI components; the package exposes no native
 * modules and only view managers. React Native calls both factory methods once per application
 * context when it loads the package.
 */
package com.veldevan.rn.core.uikit;

import com.veldevan.rn.core.uikit.image.IMIImageManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

public class NativeUIKitPackage implements ReactPackage {

    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        // The list is empty, so this package adds no JS-callable native modules.
        return new ArrayList<>();
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // Arrays.asList returns a fixed-size list backed by the array, so a caller cannot add more
        // managers to it.
        return Arrays.asList(new ViewManager[]{new IMIImageManager()});
    }
}
