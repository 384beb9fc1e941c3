package com.veldevan.localdevkit.client.bean;

/**
 * One media packet from the camera: its index, type (0 video, 1 audio), the frame header and the
 * payload.
 */
public class ILMediaInfo {
    private int frameIndex;
    private int frameType;
    private byte[] frameInfo;
    private int infoLen;
    private byte[] data;
    private int dataLen;

    public int getFrameIndex() {
        return frameIndex;
    }

    public ILMediaInfo setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
        return this;
    }

    public int getFrameType() {
        return frameType;
    }

    public ILMediaInfo setFrameType(int frameType) {
        this.frameType = frameType;
        return this;
    }

    public byte[] getFrameInfo() {
        return frameInfo;
    }

    public ILMediaInfo setFrameInfo(byte[] frameInfo) {
        this.frameInfo = frameInfo;
        return this;
    }

    public int getInfoLen() {
        return infoLen;
    }

    public ILMediaInfo setInfoLen(int infoLen) {
        this.infoLen = infoLen;
        return this;
    }

    public byte[] getData() {
        return data;
    }

    public ILMediaInfo setData(byte[] data) {
        this.data = data;
        return this;
    }

    public int getDataLen() {
        return dataLen;
    }

    public ILMediaInfo setDataLen(int dataLen) {
        this.dataLen = dataLen;
        return this;
    }
}
