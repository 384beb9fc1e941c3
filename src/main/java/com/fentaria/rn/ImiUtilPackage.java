/*
 * Registers the local-kit modules with React Native. createNativeModules builds twelve modules on
 * each call, all built on the same application context. The list is a fresh ArrayList in the order
 * shown, and callers may change it. No view managers are supplied.
 */
package com.fentaria.rn;

import com.veldevan.rn.core.localkit.module.ILAppLifecycleModule;
import com.veldevan.rn.core.localkit.module.ILAudioUtilsModule;
import com.veldevan.rn.core.localkit.module.ILDownloadFileModule;
import com.veldevan.rn.core.localkit.module.ILFfmpegModule;
import com.veldevan.rn.core.localkit.module.ILFileModule;
import com.veldevan.rn.core.localkit.module.ILGotoPageModule;
import com.veldevan.rn.core.localkit.module.ILHostModule;
import com.veldevan.rn.core.localkit.module.ILLogUtilModule;
import com.veldevan.rn.core.localkit.module.ILPackageModule;
import com.veldevan.rn.core.localkit.module.ILPermissionManagerModule;
import com.veldevan.rn.core.localkit.module.ILStorageModule;
import com.veldevan.rn.core.localkit.module.ILVideoUtilsModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class ImiUtilPackage implements ReactPackage {

    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();

        // The order of these adds is the order of the returned list; one line here adds or removes
        // a module.
        modules.add(new ILFileModule(reactContext));
        modules.add(new ILPermissionManagerModule(reactContext));
        modules.add(new ILLogUtilModule(reactContext));
        modules.add(new ILDownloadFileModule(reactContext));
        modules.add(new ILGotoPageModule(reactContext));
        modules.add(new ILVideoUtilsModule(reactContext));
        modules.add(new ILAppLifecycleModule(reactContext));
        modules.add(new ILStorageModule(reactContext));
        modules.add(new ILPackageModule(reactContext));
        modules.add(new ILHostModule(reactContext));
        modules.add(new ILFfmpegModule(reactContext));
        modules.add(new ILAudioUtilsModule(reactContext));
        return modules;
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // An immutable empty list; this package contributes native modules only.
        return Collections.emptyList();
    }
}
