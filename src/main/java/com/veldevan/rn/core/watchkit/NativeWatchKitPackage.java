/*
 * Registers the watch bridge with React Native: each call to createNativeModules builds a new list
 * holding one IMIWatchKitModule bound to the given context, and the package adds no view managers.
 */
package com.veldevan.rn.core.watchkit;

import com.veldevan.rn.core.watchkit.module.IMIWatchKitModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * @desc 智能手表 react native 插件管理类
 */
public class NativeWatchKitPackage implements ReactPackage {

    @Override
    @Nonnull
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new IMIWatchKitModule(reactContext));
        return modules;
    }

    @Override
    @Nonnull
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // An empty list means this package adds no native UI components.
        return Collections.emptyList();
    }
}
