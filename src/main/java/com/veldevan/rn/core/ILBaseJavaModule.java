/*
 * Gives the app's React Native native modules one common supertype that adds nothing beyond
 * forwarding the context.
 */
package com.veldevan.rn.core;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import javax.annotation.Nonnull;

/**
 * Base for the native modules plug-in pages call; subclasses pass the application context straight
 * to the bridge base class.
 */
public abstract class ILBaseJavaModule extends ReactContextBaseJavaModule {

    public ILBaseJavaModule(@Nonnull ReactApplicationContext reactContext) {
        // ReactContextBaseJavaModule keeps this context, and subclasses reach it through
        // getReactApplicationContext.
        super(reactContext);
    }
}
