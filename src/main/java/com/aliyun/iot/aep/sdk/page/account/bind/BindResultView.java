/*
 * Adds bind and unbind success callbacks, and failure callbacks carrying code, message and
 * exception.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

public interface BindResultView extends AccountView {
    void onBindSuccess();

    void onBindFailure(int code, String msg, Exception ex);

    void onUnbindSuccess();

    void onUnbindFailure(int code, String msg, Exception ex);
}
