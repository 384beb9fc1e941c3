/*
 * Checked exception carrying a numeric code beside its message; the code is fixed at construction
 * and read through getErrorCode.
 */
package com.veldevan.link.telvelia.exception;

/**
 * A bind refused by the server or the provisioning step, with its code.
 */
public class ILBindException extends Exception {
    private final int errorCode;

    public ILBindException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        // Includes both code and message so a logged exception shows why the bind was refused.
        return "ILBindException{errorCode=" + errorCode + ", message=" + getMessage() + '}';
    }
}
