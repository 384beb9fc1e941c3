/*
 * Plain holder of a compatibility verdict and the text to show when the check fails.
 */
package com.veldevan.independent.iot.api.req.compatible.bean;

/**
 * Whether a device's firmware works with this app version, and if not what the user is told.
 */
public class CheckVersionCompatResult {

    /**
     * Defaults to true, so an answer that never sets the flag counts as compatible rather than
     * blocking the device.
     */
    private boolean compatible = true;
    private String message;

    public boolean isCompatible() {
        return compatible;
    }

    public void setCompatible(boolean compatible) {
        this.compatible = compatible;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "CheckVersionCompatResult{compatible=" + compatible + ", message='" + message + "'}";
    }
}
