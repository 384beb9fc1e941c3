/*
 * Registers six native modules with React Native and no view managers. React Native calls
 * createNativeModules with the application context, and each module is built around that same
 * context.
 */
package com.veldevan.rn.core.iotkit;

import com.veldevan.rn.core.iotkit.module.IDeviceManagerModule;
import com.veldevan.rn.core.iotkit.module.IMIDeviceModule;
import com.veldevan.rn.core.iotkit.module.IMIIotRequestModule;
import com.veldevan.rn.core.iotkit.module.IMIPropertiesModule;
import com.veldevan.rn.core.iotkit.module.IMIUserMangerModule;
import com.veldevan.rn.core.iotkit.module.IMessageEventModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class NativeIotKitPackage implements ReactPackage {

    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        // A new list and new module instances are made on each call, so modules are not shared
        // between React contexts.
        List<NativeModule> nativeModules = new ArrayList<>();
        nativeModules.add(new IDeviceManagerModule(reactContext));
        nativeModules.add(new IMessageEventModule(reactContext));
        nativeModules.add(new IMIDeviceModule(reactContext));
        nativeModules.add(new IMIUserMangerModule(reactContext));
        nativeModules.add(new IMIIotRequestModule(reactContext));
        nativeModules.add(new IMIPropertiesModule(reactContext));
        return nativeModules;
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // The package adds no native UI components, only modules.
        return Collections.emptyList();
    }

}
