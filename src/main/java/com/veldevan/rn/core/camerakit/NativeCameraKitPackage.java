/*
 * Registers the camera-kit native parts with React Native. It supplies CameraKitModule, the native
 * module for converting playback video files, and two view managers: the base video view and the
 * camera video view. React Native reads these lists when it builds its module and view registries.
 */
package com.veldevan.rn.core.camerakit;

import com.veldevan.rn.core.camerakit.module.CameraKitModule;
import com.veldevan.rn.core.camerakit.view.IMICameraVideoViewManager;
import com.veldevan.rn.core.camerakit.view.IMIVideoViewManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

public class NativeCameraKitPackage implements ReactPackage {

    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new CameraKitModule(reactContext));
        return modules;
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        return Arrays.asList(new IMIVideoViewManager(), new IMICameraVideoViewManager());
    }
}
