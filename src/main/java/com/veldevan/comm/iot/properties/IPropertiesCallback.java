/*
 * Result callback for property operations: success data, or an error code and message.
 */
package com.veldevan.comm.iot.properties;

public interface IPropertiesCallback<T> {

    int ERROR_CODE_SUCCESS = 0;
    int ERROR_CODE_FAILURE = 1;


    void onSuccess(T data);

    void onFailed(int errorCode, String errorMsg);


}
