package com.fentaria.p2p.camera;

/**
 * A failed step of a P2P camera session (session, connect, channel, AV client), with the SDK error
 * code and its text.
 */
public class CameraException extends Exception {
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
