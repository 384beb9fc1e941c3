/*
 * An error value that pairs an integer code with an optional message; the static factories build
 * two preset cases, each with a fixed code and message text.
 */
package com.veldevan.netkit.token.message;

public class TokenManageError {
    public static final int TOKEN_ERROR_INVALIDATE = -1;
    public static final int TOKEN_ERROR_AUTHENTICATOR = -2;
    public static final int TOKEN_ERROR_TOKEN_NULL = -3;
    
    private final int errorCode;
    /**
     * Left null when the one-argument constructor is used, so getErrorInfo and toString can show
     * null.
     */
    private String errorInfo;

    public TokenManageError(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Each call returns a new instance, so callers can compare errors only by getErrorCode, not by
     * identity.
     */
    public static TokenManageError TOKEN_ERROR_INVALIDATE() {
        return new TokenManageError(TOKEN_ERROR_INVALIDATE, "token error invalidate");
    }

    public static TokenManageError TOKEN_ERROR_TOKEN_NULL() {
        return new TokenManageError(TOKEN_ERROR_TOKEN_NULL, "token error,->token null");
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    @Override
    public String toString() {
        return "TokenManageError{" +
                "errorCode=" + errorCode +
                ", errorInfo='" + errorInfo + '\'' +
                '}';
    }

    public TokenManageError(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }
}
