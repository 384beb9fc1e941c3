// Stand-in for the Aliyun LinkVisual media SDK (camera live/recorded players and talk); not served by
// any registry. Written from the app's calls: the players pull frames from a stream stand-in
// registered in LVStreamHub, keep the newest picture for the app's own renderer and report state,
// size, first frame, end and errors the way the app expects.
package com.aliyun.iotx.linkvisual.media.player.bean;

/**
 * Why playback failed.
 */
public class LVPlayerError {
    public static final int SOURCE_ERROR = 1;
    public static final int STREAM_ENDED_UNEXPECTEDLY = 2;
    public static final int SUB_CODE_DEVICE_OFFLINE = 1001;
    public static final int SUB_CODE_STREAM_LOST = 1002;

    private final int code;
    private final int subCode;
    private final String message;

    public LVPlayerError(int code, int subCode, String message) {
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
        return "LVPlayerError{code=" + code + ", subCode=" + subCode + ", message='" + message + "'}";
    }
}
