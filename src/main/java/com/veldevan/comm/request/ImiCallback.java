/*
 * Delivers an asynchronous result either as data or as an error code with a message.
 */
package com.veldevan.comm.request;

/**
 * Result of an asynchronous request: exactly one of the two methods is called.
 */
public interface ImiCallback<T> {

    void onSuccess(T data);

    void onFailed(int errorCode, String errorInfo);
}
