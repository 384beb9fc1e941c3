/*
 * Registers the Bluetooth bridge modules with React Native. createNativeModules returns
 * IMIBleKitModule and ILBleAuthKitModule, both bound to the given context. createViewManagers
 * returns an empty list, so this package adds no native views.
 */
package com.veldevan.rn.core.blekit;

import com.veldevan.rn.core.blekit.module.ILBleAuthKitModule;
import com.veldevan.rn.core.blekit.module.IMIBleKitModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class NativeBleKitPackage implements ReactPackage {


    @Override
    public @Nonnull
    List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        // Each call builds a new list and new module instances. No module is shared between two
        // contexts.
        List<NativeModule> nativeModules = new ArrayList<>();

        nativeModules.add(new IMIBleKitModule(reactContext));  //添加模块
        nativeModules.add(new ILBleAuthKitModule(reactContext));  //添加模块
        return nativeModules;
    }

    @Override
    public @Nonnull
    List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        return Collections.emptyList(); // 暂无原生UI组件
    }

}
