package com.melvenex.cameralib.core;

/**
 * Camera functions beyond the player, that go through the cloud to the device. The Aliyun
 * implementation is alibaba.cameraext.CameraExtFunctionImpl; ALPanoramaComponent uses it to ask
 * the device to draw a panorama picture.
 */
public interface ICameraExtFunction {

    /**
     * Asks device {@code did} to capture a panorama; on success the callback gets the id of the
     * picture the device is going to upload.
     */
    void picPanoramaCapture(String did, CameraExtFunctionCallback callback);

    interface CameraExtFunctionCallback {
        void onSuccess(String data);

        void onFailed(int code, String reason);
    }
}
