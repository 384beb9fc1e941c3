/*
 * Callback contract shared by all components; T is the success payload, such as BindInfo for
 * binding.
 */
package com.veldevan.sdk;

/**
 * Result listener of a component call (login, logout, pay, bind): loading first, then exactly one
 * of success, error or cancel.
 */
public interface ComponentListener<T> {

    void onLoading();

    void onSuccess(T result);

    void onError(String error, int code);

    void onCancel();
}
