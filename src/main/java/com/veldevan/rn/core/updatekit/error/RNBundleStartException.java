/*
 * A checked exception that carries a message plus a numeric errorCode, and toString prints both
 * together.
 */
package com.veldevan.rn.core.updatekit.error;

/**
 * Why a plug-in page could not be started: checking, downloading or unpacking its bundle failed.
 * errorCode is the step's code (30000: the app is too old for the plug-in).
 */
public class RNBundleStartException extends Exception {

    /**
     * Public and not final, so a catcher can read or change it. For example, code 30000 with
     * message m prints RNBundleStartException{errorCode=30000, message=m}.
     */
    public int errorCode;

    public RNBundleStartException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }


    @Override
    public String toString() {
        return "RNBundleStartException{errorCode=" + errorCode + ", message=" + getMessage() + '}';
    }
}
