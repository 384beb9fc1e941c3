/*
 * Lets an object hold an IAuthProvider; setAuthProvider returns a boolean result.
 */
package com.veldevan.wearable.core.bl.auth;

/**
 * 具备去注册授权的功能
 */
public interface IWDAuthRegister {
    boolean setAuthProvider(IAuthProvider authProvider);
    IAuthProvider getProvider();
}
