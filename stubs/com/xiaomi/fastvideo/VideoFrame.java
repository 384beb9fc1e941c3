// Stand-in for the Xiaomi fastvideo library (video frame type, filters, log helper); not served by any
// registry. Written from the app's calls.
package com.xiaomi.fastvideo;

/**
 * One encoded video frame as the decoders take it.
 */
public class VideoFrame {
    public byte[] data;
    public int num;
    public int size;
    public int width;
    public int height;
    public long timeStamp;
    public boolean isIFrame;
    public boolean isWartTime;
    public boolean isReal;
    /** MIME type of the stream ("video/avc", "video/hevc"), which selects the decoder. */
    public String videoType;
    /** The stream's codec id as the device sends it (78 H.264, 80 H.265). */
    public int codecId;

    public static final int CODEC_H264 = 78;
    public static final int CODEC_H265 = 80;

    /** MIME type of a device codec id; unknown ids count as H.264. */
    public static String mimeOf(int codecId) {
        return codecId == CODEC_H265 ? "video/hevc" : "video/avc";
    }

    public VideoFrame(byte[] data, int num, int size, int width, int height, long timeStamp, boolean isIFrame,
                      boolean isWartTime, boolean isReal, int codecId) {
        this(data, num, size, width, height, timeStamp, isIFrame, isWartTime, isReal, mimeOf(codecId));
        this.codecId = codecId;
    }

    public VideoFrame(byte[] data, int num, int size, int width, int height, long timeStamp, boolean isIFrame,
                      boolean isWartTime, boolean isReal, String videoType) {
        this.data = data;
        this.num = num;
        this.size = size;
        this.width = width;
        this.height = height;
        this.timeStamp = timeStamp;
        this.isIFrame = isIFrame;
        this.isWartTime = isWartTime;
        this.isReal = isReal;
        this.videoType = videoType;
    }

    @Override
    public String toString() {
        return "VideoFrame{num=" + num + ", size=" + size + ", " + width + "x" + height + ", ts=" + timeStamp
                + ", iFrame=" + isIFrame + ", type=" + videoType + '}';
    }
}
