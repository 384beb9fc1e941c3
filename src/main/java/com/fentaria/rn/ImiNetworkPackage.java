/*
 * React Native package supplying five IoT native modules and no view managers. Each
 * createNativeModules call builds new instances of ILDeviceManagerModule, ILMessageEventModule,
 * ILDeviceModule, ILIotRequestModule and ILPropertiesModule, all bound to the React application
 * context passed in.
 */
package com.fentaria.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.veldevan.rn.core.iotkit.module.ILDeviceManagerModule;
import com.veldevan.rn.core.iotkit.module.ILDeviceModule;
import com.veldevan.rn.core.iotkit.module.ILIotRequestModule;
import com.veldevan.rn.core.iotkit.module.ILMessageEventModule;
import com.veldevan.rn.core.iotkit.module.ILPropertiesModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Registers the IoT (cloud) native modules of the plug-in runtime: the device list manager,
 * message events, the current device, cloud requests and device properties (the IL
 * counterparts of the older NativeIotKitPackage).
 */
public class ImiNetworkPackage implements ReactPackage {

    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        // The list is mutable and built anew on each call, so adding a module needs only one more
        // add line; each module's registered name must stay unique across all packages.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new ILDeviceManagerModule(reactContext));
        modules.add(new ILMessageEventModule(reactContext));
        modules.add(new ILDeviceModule(reactContext));
        modules.add(new ILIotRequestModule(reactContext));
        modules.add(new ILPropertiesModule(reactContext));
        return modules;
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // An immutable, shared empty list, because this package contributes no view managers.
        return Collections.emptyList();
    }
}
