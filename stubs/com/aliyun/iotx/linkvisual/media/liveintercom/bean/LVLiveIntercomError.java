// Stand-in for the Aliyun LinkVisual media SDK (camera live/recorded players and talk); not served by
// any registry. Written from the app's calls: talk captures the phone's microphone with AudioRecord
// and hands the PCM (after the app's voice change) to the device's stream stand-in in LVStreamHub.
package com.aliyun.iotx.linkvisual.media.liveintercom.bean;

/**
 * Why talk failed.
 */
public class LVLiveIntercomError {
    public static final int ERROR_RECORD = 1;
    public static final int ERROR_DEVICE = 2;

    private final int code;
    private final int subCode;
    private final String message;

    public LVLiveIntercomError(int code, int subCode, String message) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LVLiveIntercomError{code=" + code + ", subCode=" + subCode + ", message='" + message + "'}";
    }
}
