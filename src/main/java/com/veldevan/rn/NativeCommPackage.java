/*
 * Registers the NativeComm bridge module and two view managers, MessageDialogManager and
 * TimePickerDialogManager, as one React Native package, which RNManager adds to the instance it
 * builds.
 */
package com.veldevan.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class NativeCommPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> nativeModuleList = new ArrayList<>();
        // A fresh NativeComm is created per React context, so its progress dialog field is not
        // shared across contexts.
        nativeModuleList.add(new NativeComm(reactContext));
        return nativeModuleList;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> viewManagerList = new ArrayList<>();
        viewManagerList.add(new MessageDialogManager());
        viewManagerList.add(new TimePickerDialogManager());
        return viewManagerList;
    }
}
