package com.veldevan.localdevkit.client.camea;

/**
 * A failed step of a LAN or P2P camera session (connect, start, pause, resume, stop), with the error
 * code the listener is told. Unchecked, so the session steps need not declare it.
 */
public class CameraException extends RuntimeException {
    private final int error;

    public CameraException(int error, String message) {
        super(message);
        this.error = error;
    }

    public int getError() {
        return error;
    }

    @Override
    public String toString() {
        return "CameraException{error=" + error + ", message=" + getMessage() + '}';
    }
}
