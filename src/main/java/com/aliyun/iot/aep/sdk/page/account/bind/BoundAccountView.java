/*
 * Adds callbacks for a found account's type and id, and for a failed query.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

public interface BoundAccountView extends AccountView {
    public void onQueryFailure(int code, String msg, Exception ex);

    public void onBoundAccount(String accountType, String accountId);
}
