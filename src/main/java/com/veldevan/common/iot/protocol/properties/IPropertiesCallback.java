/*
 * Each call answers through onSuccess or onFailed; 0 and 1 are the generic codes an implementation
 * can pass.
 */
package com.veldevan.common.iot.protocol.properties;

/**
 * Result of a property read, write or method call on a device.
 */
public interface IPropertiesCallback<T> {

    int ERROR_CODE_SUCCESS = 0;
    int ERROR_CODE_FAILURE = 1;

    void onSuccess(T data);

    void onFailed(int errorCode, String errorMsg);
}
