/*
 * The two outcomes of a request: the typed result, or an int error code with its text.
 */
package com.veldevan.independent.iot.listener;

/**
 * Result of a sharing/member request.
 */
public interface IMemberCallback<T> {

    void onSuccess(T result);

    void onFailed(int error, String errorInfo);
}
