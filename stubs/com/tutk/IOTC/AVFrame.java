// Stand-in for the TUTK IOTC/AV/RDT P2P SDK (native, not served by any registry); written from the
// app's calls. Sessions reach devices registered in-process with IOTCDeviceHub.
package com.tutk.IOTC;

/**
 * A received audio/video frame with its frame information. The app's devices send a 28-byte
 * header: codec id (u16 @0), flags (u8 @2: bit 0 key frame, bit 1 playback, bit 2 wait time),
 * camera index (@3), online number (@4), frame number (u32 @8), timestamp in ms (u32 @12), width
 * (u16 @16), height (u16 @18), real timestamp (u64 @20); a plain 16-byte header has the first five
 * and the timestamp only.
 */
public class AVFrame {
    public static final int FRAMEINFO_SIZE = 28;

    public byte[] frmData;
    public int length;
    private final byte frmState;
    private short codecId;
    private byte flags;
    private int frmNo;
    private long timeStamp;
    private long timeStampReal;
    private int videoWidth;
    private int videoHeight;

    public AVFrame(byte frmState, byte[] frameInfo, byte[] frameData, int size, boolean bigOrder) {
        this.frmState = frmState;
        int n = frameData == null ? 0 : Math.max(0, Math.min(size, frameData.length));
        this.frmData = new byte[n];
        if (n > 0) {
            System.arraycopy(frameData, 0, frmData, 0, n);
        }
        this.length = n;
        if (frameInfo != null && frameInfo.length >= 16) {
            codecId = Packet.byteArrayToShort(frameInfo, 0, bigOrder);
            flags = frameInfo[2];
            timeStamp = Packet.byteArrayToInt(frameInfo, 12, bigOrder) & 0xFFFFFFFFL;
            timeStampReal = timeStamp;
            if (frameInfo.length >= FRAMEINFO_SIZE) {
                frmNo = Packet.byteArrayToInt(frameInfo, 8, bigOrder);
                videoWidth = Packet.byteArrayToShort(frameInfo, 16, bigOrder) & 0xFFFF;
                videoHeight = Packet.byteArrayToShort(frameInfo, 18, bigOrder) & 0xFFFF;
                long lo = Packet.byteArrayToInt(frameInfo, bigOrder ? 24 : 20, bigOrder) & 0xFFFFFFFFL;
                long hi = Packet.byteArrayToInt(frameInfo, bigOrder ? 20 : 24, bigOrder) & 0xFFFFFFFFL;
                long real = hi << 32 | lo;
                if (real != 0) {
                    timeStampReal = real;
                }
            }
        }
    }

    public short getCodecId() {
        return codecId;
    }

    public int getFrmNo() {
        return frmNo;
    }

    public int getFrmSize() {
        return length;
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
}
