/*
 * An auth failure of the BLE link that carries two integer codes, errorCode and cloudCode,
 * alongside its message. Each constructor sets as many codes as it takes, and the setters can
 * change both later.
 */
package com.veldevan.wearable.core.bl.auth;

public class BleAuthException extends Exception {

    /**
     * App鉴权失败的错误码
     */
    public int errorCode;

    /**
     * Stays 0 unless set through the three-argument constructor or setCloudCode.
     */
    private int cloudCode;

    /**
     * Leaves errorCode and cloudCode at 0.
     */
    public BleAuthException(String message) {
        super(message);
    }

    /**
     * cloudCode stays 0.
     */
    public BleAuthException(String message, int code) {
        super(message);
        this.errorCode = code;
    }

    public BleAuthException(String message, int code, int cloudCode) {
        super(message);
        this.errorCode = code;
        this.cloudCode = cloudCode;
    }

    public int getCloudCode() {
        return cloudCode;
    }

    /**
     * errorCode is also public, so it can be read or written directly as well.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public void setCloudCode(int cloudCode) {
        this.cloudCode = cloudCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // Prints errorCode and the message only; cloudCode is left out, and there is no separator
        // before "message=".
        return "BleAuthException{" +
                "errorCode=" + errorCode +
                "message=" + this.getMessage() +
                '}';
    }
}
