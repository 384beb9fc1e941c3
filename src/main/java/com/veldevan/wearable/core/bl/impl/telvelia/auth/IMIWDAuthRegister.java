/*
 * Holds the auth provider that callers read through getProvider. It starts as a new
 * IMIAuthProvider and setAuthProvider can replace it.
 */
package com.veldevan.wearable.core.bl.impl.telvelia.auth;

import com.veldevan.wearable.core.bl.auth.IAuthProvider;
import com.veldevan.wearable.core.bl.auth.IWDAuthRegister;

public class IMIWDAuthRegister implements IWDAuthRegister {

    private IAuthProvider mIAuthProvider = new IMIAuthProvider();

    public IMIWDAuthRegister() {
    }

    @Override
    public boolean setAuthProvider(IAuthProvider provider) {
        // A null provider is refused and the current one is kept, so getProvider never returns
        // null.
        if (provider == null) {
        	return false;
        }
        this.mIAuthProvider = provider;
        return true;
    }

    @Override
    public IAuthProvider getProvider() {
        return mIAuthProvider;
    }
}
