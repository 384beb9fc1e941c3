/*
 * Single-method callback; result is an untyped Object, so receivers must cast it to whatever the
 * provider passes.
 */
package com.veldevan.link.telvelia.callback;

/**
 * Told once the device answers a bind result with its final state.
 */
public interface IAuthProviderListener {
    void onComplete(Object result);
}
