/*
 * Registers a React Native native module that exposes nothing except its name, "ui-kit", through
 * `getName`.
 */
package com.veldevan.rn.core.uikit.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import javax.annotation.Nonnull;

public class UIModule extends ReactContextBaseJavaModule {

    private static String MODULE_NAME = "ui-kit";

    public UIModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return MODULE_NAME;
    }
}
