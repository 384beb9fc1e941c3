/*
 * Holds a video codec type code as a serializable value, with two shared instances carrying codes
 * 1 and 2.
 */
package com.veldevan.video;

import java.io.Serializable;

public class VideoParams implements Serializable {
    public int videoCodeType;
    public static final VideoParams VIDEO_PARAM_264 = new VideoParams(1);
    public static final VideoParams VIDEO_PARAM_265 = new VideoParams(2);

    public VideoParams(int videoCodeType) {
        this.videoCodeType = videoCodeType;
    }

    public int getVideoCodeType() {
        return videoCodeType;
    }
}
