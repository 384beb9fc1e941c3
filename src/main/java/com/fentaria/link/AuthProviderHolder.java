/*
 * Contract for objects that accept an IAuthProvider and return the current one.
 */
package com.fentaria.link;

import com.veldevan.link.telvelia.auth.IAuthProvider;

public interface AuthProviderHolder {
    /**
     * 设置认证provider
     */
    boolean setAuthProvider(IAuthProvider authProvider);


    IAuthProvider getProvider();
}
