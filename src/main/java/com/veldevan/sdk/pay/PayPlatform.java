/*
 * Lazily created singleton registry of payment components with Object results; lookup goes through
 * Platform.findComponent.
 */
package com.veldevan.sdk.pay;

import android.annotation.SuppressLint;

import com.veldevan.sdk.Component;
import com.veldevan.sdk.Platform;

/**
 * Holds the payment components, looked up by name (the SDK type value or PayType value).
 */
public class PayPlatform extends Platform<Object> {
    private PayPlatform() {
    }

    public static PayPlatform getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The payment component named name, or null when none is set up under it.
     */
    public PayComponent getPayComponent(String name) {
        Component<Object> component = findComponent(name);
        // A match that isn't a PayComponent also yields null, so callers need only check for null.
        return component instanceof PayComponent ? (PayComponent) component : null;
    }

    private static class SingletonHolder {
        /**
         * The lint suppression covers the context kept in Platform.mContext, which setup always
         * fills with the application context.
         */
        @SuppressLint("StaticFieldLeak")
        public final static PayPlatform instance = new PayPlatform();
    }
}
