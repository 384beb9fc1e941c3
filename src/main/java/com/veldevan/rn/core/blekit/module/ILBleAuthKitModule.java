/*
 * Registers a React Native module named RTCIMIBleAuth that adds nothing to ILBaseJavaModule and
 * only answers getName.
 */
package com.veldevan.rn.core.blekit.module;

import com.veldevan.rn.core.ILBaseJavaModule;
import com.facebook.react.bridge.ReactApplicationContext;

import javax.annotation.Nonnull;

/**
 * The Bluetooth authentication module of plug-in pages (registered by ImiMediaPackage beside the
 * Bluetooth module). The pages reach it by name; the authenticated connection itself runs in the
 * app's binding flow, so the module offers no methods of its own.
 */
public class ILBleAuthKitModule extends ILBaseJavaModule {

    /**
     * JS finds the module through NativeModules by this exact string, so a different value
     * registers it under a different name.
     */
    public static final String MODULE_NAME = "RTCIMIBleAuth";

    public ILBleAuthKitModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
