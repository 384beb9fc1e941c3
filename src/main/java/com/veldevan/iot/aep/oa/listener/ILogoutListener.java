/*
 * A single callback with no arguments; implementers learn only that logout happened.
 */
package com.veldevan.iot.aep.oa.listener;

/**
 * Told when the account has logged out (IMILogoutManager.notifyLogout).
 */
public interface ILogoutListener {
    void onLogout();
}
