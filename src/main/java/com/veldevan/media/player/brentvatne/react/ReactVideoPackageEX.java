package com.veldevan.media.player.brentvatne.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.veldevan.media.player.brentvatne.exoplayer.ReactExoplayerViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the cloud video view (ReactExoplayerViewManager) with React Native.
 */
public class ReactVideoPackageEX implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.singletonList(new ReactExoplayerViewManager());
    }
}
