// Stand-in for the Xiaomi account SDK's XiaomiOAuthResults (com.xiaomi.account.openauth): the
// outcome of an authorization, here the one-time authorization code.
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {

    private final String code;
    private final String errorMessage;

    XiaomiOAuthResults(String code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean hasError() {
        return errorMessage != null;
    }
}
