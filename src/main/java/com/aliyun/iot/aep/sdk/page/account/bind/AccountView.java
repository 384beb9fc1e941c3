/*
 * Declares the login-required callback shared by the account and device views.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

public interface AccountView {

    void onLoginRequired();

}
