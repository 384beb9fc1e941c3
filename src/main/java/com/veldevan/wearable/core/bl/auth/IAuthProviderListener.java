/*
 * Single callback that receives an untyped completion result; bindResultAck takes it.
 */
package com.veldevan.wearable.core.bl.auth;

public interface IAuthProviderListener {
    void onComplete(Object result);
}
