package com.melvenex.cameralib.device;

/**
 * The answer to a command sent to a camera (pan-tilt, angle, quality): its result, or an error
 * code with the device's text.
 */
public interface IClientMessageCallback<T> {

    void onSuccess(T result);

    void onFailure(int error, String errorInfo);
}
