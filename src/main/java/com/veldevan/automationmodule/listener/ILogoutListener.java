/*
 * One-method callback; implementers drop their cached account state inside onLogoutListener.
 */
package com.veldevan.automationmodule.listener;

/**
 * Told when the user logs out, so cached account data (the home id) is dropped.
 */
public interface ILogoutListener {
    void onLogoutListener();
}
