/*
 * Extends IOException because OkHttp's Interceptor.intercept may only throw IOException, which
 * lets the code reach ApiException.handleException unchanged.
 */
package com.veldevan.net.exception;

import java.io.IOException;

/**
 * Thrown by an interceptor to stop a call; OkHttp reports it to the caller like any other IO
 * failure, with the HTTP code kept.
 */
public class InterceptorException extends IOException {

    private final int code;

    public InterceptorException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "InterceptorException{code=" + code + ", message='" + getMessage() + "'}";
    }
}
