package com.xiaomi.audioprocess;

/**
 * One received audio frame waiting to be decoded and played: the coded bytes, the stream's time
 * stamp and the codec (1027 G.711, 1030 AAC).
 */
public class SAudioFrame {
    public byte[] data;
    public long timeStamp;
    public int type;
}
