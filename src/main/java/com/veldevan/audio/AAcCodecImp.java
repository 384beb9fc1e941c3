/*
 * Implements XmAAcCodec as either a decoder or an encoder, chosen by the constructor: the
 * no-argument form builds a default AAC decoder, the three-argument form an encoder with the given
 * settings. Each call delegates to whichever side exists and returns null or 0 for the other.
 */
package com.veldevan.audio;

public class AAcCodecImp implements XmAAcCodec {

    // 引入aac编码
    public AACEncodeEx encoder = null;

    public AACDecodeEx decoder = null;

    public AAcCodecImp() {
        decoder = new AACDecodeEx();
        decoder.initial();
    }

    public AAcCodecImp(int sampleRate, int channelCount, int bitRate) {
        encoder = new AACEncodeEx();
        encoder.initial(sampleRate, channelCount, bitRate);
    }

    @Override
    public byte[] encode(byte[] data, int offset, int length) {
        if (encoder != null) {
            return encoder.encode(data, offset, length);
        }
        return null;
    }

    @Override
    public int decode(byte[] data, int offset, int length, byte[] out, int outOffset) {
        if (decoder != null) {
            return decoder.decode(data, offset, length, out, outOffset);
        }
        return 0;
    }

    @Override
    public int getOneFrameSamplesCount() {
        // Reports 1 for an encoder instance and 0 for a decoder instance.
        if (encoder != null) {
            return 1;
        }
        return 0;
    }

    @Override
    public void release() {
        if (encoder != null) {
            encoder.release();
        }
        if (decoder != null) {
            decoder.release();
        }
    }
}
