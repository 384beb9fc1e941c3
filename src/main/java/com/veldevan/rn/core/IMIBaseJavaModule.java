/*
 * Abstract base for React Native native modules; it passes the application context up to
 * ReactContextBaseJavaModule and offers subclasses a protected formatReject(Promise) to override.
 */
package com.veldevan.rn.core;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import javax.annotation.Nonnull;

public abstract class IMIBaseJavaModule extends ReactContextBaseJavaModule {

    public IMIBaseJavaModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    protected void formatReject(Promise mPromise){

    }
}
