package com.veldevan.common.callback;

import com.veldevan.common.exception.ILException;

/**
 * Result of an asynchronous call: exactly one of the two methods is called.
 */
public interface ILCallback<T> {

    void onSuccess(T t);

    void onFailed(ILException e);
}
