/*
 * A plain data holder for IRecord.setRecordInfo, filled field by field; every field stays 0 until
 * it is set.
 */
package com.veldevan.mp4;

/**
 * The streams of a recording: container, video codec, frame rate and size, audio codec, sample
 * rate and channels.
 */
public class RecordInfo implements IRecordInfo {
    public int container;
    public int videoCodecID;
    public int audioCodecID;
    public int vFps;
    public int vWidth;
    public int vHeight;
    public int aSampleRate;
    public int aChannel;

    @Override
    public String toString() {
        // Prints every field on one line, so the whole recording setup can be logged at once.
        return "RecordInfo{container=" + container + ", videoCodecID=" + videoCodecID + ", audioCodecID=" + audioCodecID
                + ", vFps=" + vFps + ", vWidth=" + vWidth + ", vHeight=" + vHeight + ", aSampleRate=" + aSampleRate
                + ", aChannel=" + aChannel + '}';
    }
}
