/*
 * Subclasses must handle failure and may override the two success hooks, which do nothing by
 * default, so a caller that cares only about errors implements just onFailed.
 */
package com.veldevan.netkit.callback;

import com.veldevan.common.exception.ILException;

/**
 * Result of an {@link com.veldevan.netkit.ILNetKit} request, delivered on the main thread.
 * onResponse gets the raw body first; onSuccess then gets the "result" part when the business
 * code is 0, otherwise onFailed is called.
 */
public abstract class ILRequestCallback {

    public abstract void onFailed(ILException e);

    public void onSuccess(String result) {
    }

    public void onResponse(String response) {
    }
}
