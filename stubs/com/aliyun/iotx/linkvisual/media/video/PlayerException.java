// Stand-in for the Aliyun LinkVisual media SDK, older listener-style player API; not served by any
// registry. Written from the app's calls; the players run on the LV players of this stand-in.
package com.aliyun.iotx.linkvisual.media.video;

/** Why playback failed: a code (1 source error, 2 stream ended unexpectedly) and a sub-code. */
public class PlayerException extends Exception {
    public static final int SOURCE_ERROR = 1;
    public static final int STREAM_ENDED_UNEXPECTEDLY = 2;

    private final int code;
    private final int subCode;

    public PlayerException(int code, int subCode, String message) {
        super(message);
        this.code = code;
        this.subCode = subCode;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    @Override
    public String toString() {
        return "PlayerException{code=" + code + ", subCode=" + subCode + ", message=" + getMessage() + "}";
    }
}
