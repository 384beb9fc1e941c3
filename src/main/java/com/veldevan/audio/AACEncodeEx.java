/*
 * Wraps a MediaCodec AAC-LC encoder. initial configures and starts it, encode pushes one PCM chunk
 * and drains whatever output is ready, and release stops it. Headers are built from the sample
 * rate and channel count saved by initial, so initial must run before encode. Timestamps advance
 * from an internal microsecond counter that assumes 16-bit samples.
 */
package com.veldevan.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * PCM to AAC with the platform's encoder; every encoded frame comes out with its ADTS header, so
 * the result can be written or sent as it is.
 */
public class AACEncodeEx {

    public static final String TAG = "AACEncodeEx";
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    /**
     * Null before initial, after a failed initial and after release; encode returns null in those
     * states.
     */
    public MediaCodec codec;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private int sampleRate;
    private int channelCount;
    private long presentationUs;

    public void initial(int sampleRate, int channelCount, int bitRate) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            // Caps one input buffer at 16 KiB, so encode queues at most what one buffer holds per
            // call.
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16 * 1024);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (Exception e) {
            Log.e(TAG, "AAC encoder unavailable: " + e);
            codec = null;
        }
    }

    /**
     * Encodes the PCM and returns the AAC frames ready so far (ADTS framed); empty when the encoder
     * holds them back, null when there is no encoder.
     */
    public byte[] encode(byte[] data, int offset, int length) {
        if (codec == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Waits up to 10 ms for an input buffer. If none frees up, this call queues no PCM but
            // still drains any output.
            int in = codec.dequeueInputBuffer(10000);
            if (in >= 0) {
                ByteBuffer buffer = codec.getInputBuffer(in);
                buffer.clear();
                // Only as many bytes as fit in the buffer are queued.
                int n = Math.min(length, buffer.remaining());
                buffer.put(data, offset, n);
                codec.queueInputBuffer(in, 0, n, presentationUs, 0);
                int bytesPerFrame = 2 * Math.max(1, channelCount);
                // For example, 2048 bytes of 16 kHz mono are 1024 frames, adding 1,000,000 × 1024
                // / 16000 = 64000 µs.
                presentationUs += 1_000_000L * (n / bytesPerFrame) / Math.max(1, sampleRate);
            }
            int outIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
            while (outIndex >= 0) {
                // Codec config buffers carry no audio and are skipped; the ADTS header carries the
                // format instead.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size > 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                    byte[] frame = new byte[bufferInfo.size + 7];
                    addAdtsHeader(frame, frame.length);
                    buffer.position(bufferInfo.offset);
                    buffer.get(frame, 7, bufferInfo.size);
                    out.write(frame, 0, frame.length);
                }
                // Every dequeued buffer is released, whether or not it was written, so the codec
                // keeps free output buffers.
                codec.releaseOutputBuffer(outIndex, false);
                // After the first wait, this waits 0 ms, so only output that is already ready is
                // taken. A negative index ends the loop.
                outIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
            }
        } catch (Exception e) {
            Log.e(TAG, "encode failed: " + e);
        }
        return out.toByteArray();
    }

    private void addAdtsHeader(byte[] packet, int packetLen) {
        int profile = 2; // AAC LC
        // Default index 8 is 16000 in SAMPLE_RATES and is used for any rate not in the table.
        int freqIdx = 8;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                freqIdx = i;
                break;
            }
        }
        int chanCfg = channelCount;
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        // packetLen is the 13-bit frame length including the 7 header bytes, split over bytes 3 to
        // 5. For example, 307 gives 0 here, 38 in byte 4 and 127 in byte 5.
        packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    public void release() {
        if (codec != null) {
            try {
                // stop can throw in some codec states; release still runs after it.
                codec.stop();
            } catch (Exception ignored) {
            }
            codec.release();
            codec = null;
        }
    }
}
