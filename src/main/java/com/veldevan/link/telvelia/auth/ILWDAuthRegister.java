/*
 * Default AuthProviderHolder that starts with a BleAuthProvider and lets it be swapped for another
 * provider. setAuthProvider returns false and keeps the current provider when given null.
 */
package com.veldevan.link.telvelia.auth;

import com.fentaria.link.BleAuthProvider;
import com.fentaria.link.AuthProviderHolder;

public class ILWDAuthRegister implements AuthProviderHolder {

    public IAuthProvider authProvider;

    public ILWDAuthRegister() {
        authProvider = new BleAuthProvider();
    }

    @Override
    public IAuthProvider getProvider() {
        return authProvider;
    }

    @Override
    public boolean setAuthProvider(IAuthProvider services) {
        if (null == services) {
            return false;
        }

        authProvider = services;
        return true;
    }

}
