/*
 * Registers the bridge-facing native modules of this kit with React Native. When React Native asks
 * the package for modules, it builds one instance of each module, each bound to the same
 * application context. Module constructors run here, so any setup they do also happens at this
 * point, such as the lifecycle module registering itself as a listener. The package supplies no UI
 * components.
 */
package com.veldevan.rn.core.localkit;

import com.veldevan.rn.core.localkit.module.IMIAppLifecycleModule;
import com.veldevan.rn.core.localkit.module.IMIAudioUtilsModule;
import com.veldevan.rn.core.localkit.module.IMIDownloadFileModule;
import com.veldevan.rn.core.localkit.module.IMIFfmpegModule;
import com.veldevan.rn.core.localkit.module.IMIFileModule;
import com.veldevan.rn.core.localkit.module.IMIGotoPageModule;
import com.veldevan.rn.core.localkit.module.IMIHostModule;
import com.veldevan.rn.core.localkit.module.IMILogUtilModule;
import com.veldevan.rn.core.localkit.module.IMIPackageModule;
import com.veldevan.rn.core.localkit.module.IMIPermissionManagerModule;
import com.veldevan.rn.core.localkit.module.IMIStorageModule;
import com.veldevan.rn.core.localkit.module.IMIVideoUtilsModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class LocalKitManagerPackage implements ReactPackage {

    @Override
    @Nonnull
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();

        // A constructor that throws here aborts the whole list, so no module of this package is
        // registered.
        modules.add(new IMIFileModule(reactContext));
        modules.add(new IMIPermissionManagerModule(reactContext));
        modules.add(new IMILogUtilModule(reactContext));
        modules.add(new IMIDownloadFileModule(reactContext));
        modules.add(new IMIGotoPageModule(reactContext));
        modules.add(new IMIVideoUtilsModule(reactContext));
        modules.add(new IMIAppLifecycleModule(reactContext));
        modules.add(new IMIStorageModule(reactContext));
        modules.add(new IMIPackageModule(reactContext));
        modules.add(new IMIHostModule(reactContext));
        modules.add(new IMIFfmpegModule(reactContext));
        modules.add(new IMIAudioUtilsModule(reactContext));

        return modules;
    }

    @Override
    @Nonnull
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }


}
