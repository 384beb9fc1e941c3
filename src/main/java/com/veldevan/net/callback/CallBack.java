/*
 * onStart and onCompleted have empty bodies, so subclasses override them only when needed; onError
 * and onSuccess must be implemented.
 */
package com.veldevan.net.callback;

import com.veldevan.net.exception.ApiException;

/**
 * Result callback of {@link com.veldevan.net.request.BaseRequest#execute(CallBack)}; all methods
 * run on the main thread.
 */
public abstract class CallBack<T> {

    public void onStart() {
    }

    public void onCompleted() {
    }

    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);
}
