/*
 * Typed result callback: onSuccess receives the result value, and onFailed receives an error code
 * and a message.
 */
package com.veldevan.independent.iot.listener;

public interface IDeviceListListener<T> {
    int ERROR_CODE_SUCCESS = 0;
    int ERROR_CODE_FAILURE = -1;
    int ERROR_JSON_PARSER_EXCEPTION = -3;

    void onSuccess(T t);

    void onFailed(int errCode, String errMsg);

}
