/*
 * React Native package that the host asks for native modules and view managers while the bridge is
 * set up. Each call builds new instances bound to the React application context passed in: two
 * native modules, UIModule and ILWatchKitModule, and one view manager, IMIImageManager. The module
 * list and the view manager list are built independently, so either can be changed without
 * touching the other.
 */
package com.fentaria.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.veldevan.rn.core.uikit.image.IMIImageManager;
import com.veldevan.rn.core.uikit.module.UIModule;
import com.veldevan.rn.core.watchkit.module.ILWatchKitModule;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Registers the remaining native modules of the plug-in runtime: the UI kit ("ui-kit") and the
 * watch kit ("WatchKit") with the UI kit's image view manager, the IL counterparts of the older
 * NativeUIKitPackage and NativeWatchKitPackage.
 */
public class ImiExtraPackage implements ReactPackage {

    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new UIModule(reactContext));
        modules.add(new ILWatchKitModule(reactContext));
        return modules;
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        List<ViewManager> managers = new ArrayList<>();
        managers.add(new IMIImageManager());
        return managers;
    }
}
