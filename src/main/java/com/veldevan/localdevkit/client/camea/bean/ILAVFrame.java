package com.veldevan.localdevkit.client.camea.bean;

/**
 * One audio or video frame from the camera with its header, which is little-endian:
 * codec id (u16), flags (u8, bit 0 key frame, bit 1 playback, bit 2 wait time), reserved (u8),
 * frame number (u32), timestamp in ms (u32), width (u16), height (u16), real timestamp in ms (u64).
 */
public class ILAVFrame {

    public static final int HEADER_SIZE = 24;

    public byte[] frmData = new byte[0];
    public int codecType;
    private int frmSize;
    private int frmNo;
    private int flags;
    private long timeStamp;
    private long timeStampReal;
    private int videoWidth;
    private int videoHeight;
    private boolean audio;
    private byte frameState;

    public void setAVFrame(byte frameState, byte[] frameInfo, byte[] data, int size, boolean copyHeaderOnly, boolean isAudio) {
        this.frameState = frameState;
        this.audio = isAudio;
        int n = data == null ? 0 : Math.min(size, data.length);
        if (frmData.length != n) {
            frmData = new byte[n];
        }
        if (n > 0) {
            System.arraycopy(data, 0, frmData, 0, n);
        }
        this.frmSize = n;
        if (frameInfo != null && frameInfo.length >= 16) {
            codecType = u16(frameInfo, 0);
            flags = frameInfo[2] & 0xFF;
            frmNo = (int) u32(frameInfo, 4);
            timeStamp = u32(frameInfo, 8);
            videoWidth = u16(frameInfo, 12);
            videoHeight = u16(frameInfo, 14);
            timeStampReal = frameInfo.length >= HEADER_SIZE ? u64(frameInfo, 16) : timeStamp;
        }
    }

    private static int u16(byte[] b, int o) {
        return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8;
    }

    private static long u32(byte[] b, int o) {
        return (u16(b, o) & 0xFFFFL) | ((long) u16(b, o + 2) << 16);
    }

    private static long u64(byte[] b, int o) {
        return u32(b, o) | (u32(b, o + 4) << 32);
    }

    public int getCodecId() {
        return codecType;
    }

    public int getFrmNo() {
        return frmNo;
    }

    public int getFrmSize() {
        return frmSize;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public long getTimeStampReal() {
        return timeStampReal;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public boolean isIFrame() {
        return (flags & 0x01) != 0;
    }

    public boolean isPlayback() {
        return (flags & 0x02) != 0;
    }

    public boolean isWartTime() {
        return (flags & 0x04) != 0;
    }

    public boolean isAudio() {
        return audio;
    }

    public byte getFrameState() {
        return frameState;
    }
}
