/*
 * Registers the camera kit with React Native. createNativeModules returns one CameraKitModule
 * bound to the given context. createViewManagers returns three view managers: plain video, camera
 * video and mirrored video, in that order. Each call builds new instances and nothing is kept
 * between calls.
 */
package com.fentaria.rn;

import com.veldevan.rn.core.camerakit.module.CameraKitModule;
import com.veldevan.rn.core.camerakit.view.ILCameraVideoViewManager;
import com.veldevan.rn.core.camerakit.view.ILVideoViewManager;
import com.veldevan.rn.core.camerakit.view.ILVideoViewMirrorManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

public class ImiDevicePackage implements ReactPackage {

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
        ILVideoViewManager videoViewManager = new ILVideoViewManager();
        ILCameraVideoViewManager videoCameraViewManager = new ILCameraVideoViewManager();
        ILVideoViewMirrorManager videoViewMirrorManager = new ILVideoViewMirrorManager();
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove managers from it.
        return Arrays.asList(videoViewManager, videoCameraViewManager, videoViewMirrorManager);
    }
}
