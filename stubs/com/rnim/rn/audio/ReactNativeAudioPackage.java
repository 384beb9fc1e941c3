// Stand-in for the Java side of the npm package react-native-audio (no registry serves it as a
// jar): a ReactPackage that registers no native modules and no view managers, so a plug-in
// runtime that lists it starts; the JS side of the package is not served here.
package com.rnim.rn.audio;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class ReactNativeAudioPackage implements ReactPackage {

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        // The library's package returns its AudioRecorderManager module here, while this stub
        // returns none.
        return Collections.emptyList();
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
