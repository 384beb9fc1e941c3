/*
 * Outcome callback for binding to an account: success gives the iotId, failure comes either as a
 * server code, message and data or as an exception.
 */
package com.veldevan.link.telvelia.callback;

/**
 * Result of binding a device to the account: its iotId, or why it failed.
 */
public interface OnBindDeviceCompletedListener {

    void onSuccess(String iotId);

    void onFailed(int code, String message, String data);

    void onFailed(Exception ex);
}
