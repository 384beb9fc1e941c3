/*
 * Checked exception that pairs a message with the server's numeric code; toString shows both.
 */
package com.veldevan.iotplan.aliyun.bind;

/**
 * A bind refused by the server, with the server's code.
 */
public class BindException extends Exception {
    /**
     * Fixed at construction and has no setter, so it always equals the code passed in.
     */
    private final int errorCode;

    public BindException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "BindException{errorCode=" + errorCode + ", message=" + getMessage() + '}';
    }
}
