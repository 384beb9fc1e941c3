/*
 * Registers the BLE kit with React Native: two native modules, ILBleKitModule and then
 * ILBleAuthKitModule, both built on the given context, and no view managers.
 */
package com.fentaria.rn;

import com.veldevan.rn.core.blekit.module.ILBleAuthKitModule;
import com.veldevan.rn.core.blekit.module.ILBleKitModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class ImiMediaPackage implements ReactPackage {

    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new ILBleKitModule(reactContext));
        modules.add(new ILBleAuthKitModule(reactContext));
        return modules;
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // Collections.emptyList is a shared immutable list, so it cannot be added to.
        return Collections.emptyList();
    }
}
