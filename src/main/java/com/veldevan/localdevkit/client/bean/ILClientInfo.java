package com.veldevan.localdevkit.client.bean;

/**
 * State of a camera connection: the last error code and whether the camera is asleep.
 */
public class ILClientInfo {
    public int code;
    public boolean sleep;
    public int sessionMode;

    public void resetSleepState() {
        sleep = false;
    }

    @Override
    public String toString() {
        return "ILClientInfo{code=" + code + ", sleep=" + sleep + ", sessionMode=" + sessionMode + '}';
    }
}
