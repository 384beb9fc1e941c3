/*
 * React Native package that contributes nothing: both factory methods return the shared immutable
 * empty list, so listing it among the host's packages registers no module and no view. Adding a
 * module here means returning a new mutable list, since Collections.emptyList rejects add.
 */
package com.fentaria.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The storage package of the plug-in runtime. The plug-ins' key-value storage module
 * (ILStorageModule, "IMIStorage") is registered by ImiUtilPackage and files by ILFileModule, so
 * this package adds nothing of its own: registering a module twice under one name would make
 * React Native refuse to start the bundle.
 */
public class ImiStoragePackage implements ReactPackage {

    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
