/*
 * Defines two fixed error codes with their messages, each exposed both as public final fields and
 * as getters.
 */
package com.veldevan.rn.core.rnutils;

/**
 * Errors a plug-in page's cloud request is answered with before it is sent: the code and the
 * message the JS side receives.
 */
public enum RNReqErrorCode {
    REQ_URL_NULL(-10001, "request url is null"),
    REQ_PARAM_MAP_NULL(-10002, "request params is null");

    /**
     * The fields are public and final, so code and getCode() always return the same value and
     * either may be read.
     */
    public final int code;
    public final String msg;

    RNReqErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
