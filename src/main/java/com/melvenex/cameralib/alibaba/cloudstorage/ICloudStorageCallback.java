/*
 * Carries a request's outcome: either the typed result, or an error code with its message.
 */
package com.melvenex.cameralib.alibaba.cloudstorage;

/**
 * Result of a cloud-storage member request.
 */
public interface ICloudStorageCallback<T> {

    void onSuccess(T result);

    void onFailed(int code, String message);
}
