/*
 * Turns any request failure into one exception type with an int code, so callers handle a single
 * type. Codes from interceptors are kept, timeout, connection and JSON failures map to the ERROR
 * constants, and anything else becomes UNKNOWN.
 */
package com.veldevan.net.exception;

import com.veldevan.common.exception.ILException;

/**
 * 网络请求异常: HTTP 状态码或业务 code 加上说明
 */
public class ApiException extends ILException {

    public ApiException(int code, String message) {
        super(code, message);
    }

    public ApiException(Throwable cause, int code) {
        super(cause, code);
    }

    /**
     * Wraps any throwable from the request chain; an ApiException passes through unchanged.
     */
    public static ApiException handleException(Throwable e) {
        // Checked first, so an exception that already has a code is not remapped to UNKNOWN.
        if (e instanceof ApiException) {
            return (ApiException) e;
        }
        if (e instanceof InterceptorException) {
            // Example: an InterceptorException with code 401 becomes an ApiException with code 401
            // that wraps it as its cause.
            return new ApiException(e, ((InterceptorException) e).getCode());
        }
        if (e instanceof java.net.SocketTimeoutException) {
            return new ApiException(e, ERROR.TIMEOUT_ERROR);
        }
        if (e instanceof java.net.UnknownHostException || e instanceof java.net.ConnectException) {
            return new ApiException(e, ERROR.NETWORD_ERROR);
        }
        if (e instanceof com.google.gson.JsonParseException) {
            return new ApiException(e, ERROR.PARSE_ERROR);
        }
        return new ApiException(e, ERROR.UNKNOWN);
    }

    /**
     * Codes for failures that carry no HTTP status.
     */
    public static final class ERROR {
        /**
         * These start at 1000, above the range of HTTP status codes, so they never clash with
         * them.
         */
        public static final int UNKNOWN = 1000;
        public static final int PARSE_ERROR = 1001;
        public static final int NETWORD_ERROR = 1002;
        public static final int TIMEOUT_ERROR = 1005;
    }
}
