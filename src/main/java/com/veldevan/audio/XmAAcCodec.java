/*
 * AAC codec contract: encode returns new bytes, while decode fills a caller buffer from outOffset
 * and returns an int.
 */
package com.veldevan.audio;

/**
 * An AAC codec for talk and recording audio: PCM in, AAC out, or the other way.
 */
public interface XmAAcCodec {

    byte[] encode(byte[] data, int offset, int length);

    int decode(byte[] data, int offset, int length, byte[] out, int outOffset);

    int getOneFrameSamplesCount();

    void release();
}
