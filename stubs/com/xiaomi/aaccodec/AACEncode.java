// Stand-in for the Xiaomi aaccodec library (G.711 A-law and AAC encoding); not served by any registry.
// Written from the app's calls: G.711 is done in Java, AAC with the platform encoder.
package com.xiaomi.aaccodec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * PCM to ADTS-framed AAC with the platform encoder.
 */
public class AACEncode {
    private MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int sampleRate;
    private int channels;
    private long pts;

    public int initial(int sampleRate, int channels, int bitRate) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        try {
            MediaFormat f = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
            f.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            f.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(f, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            return 0;
        } catch (Exception e) {
            codec = null;
            return -1;
        }
    }

    public byte[] encode(byte[] pcm, int offset, int length) {
        if (codec == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int in = codec.dequeueInputBuffer(10000);
        if (in >= 0) {
            ByteBuffer b = codec.getInputBuffer(in);
            b.clear();
            int n = Math.min(length, b.remaining());
            b.put(pcm, offset, n);
            codec.queueInputBuffer(in, 0, n, pts, 0);
            pts += 1_000_000L * (n / (2 * Math.max(1, channels))) / Math.max(1, sampleRate);
        }
        int idx = codec.dequeueOutputBuffer(info, 10000);
        while (idx >= 0) {
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                ByteBuffer b = codec.getOutputBuffer(idx);
                int len = info.size + 7;
                int freq = sampleRate == 8000 ? 11 : sampleRate == 16000 ? 8 : sampleRate == 44100 ? 4 : 3;
                byte[] frame = new byte[len];
                frame[0] = (byte) 0xFF;
                frame[1] = (byte) 0xF1;
                frame[2] = (byte) ((1 << 6) + (freq << 2) + (channels >> 2));
                frame[3] = (byte) (((channels & 3) << 6) + (len >> 11));
                frame[4] = (byte) ((len & 0x7FF) >> 3);
                frame[5] = (byte) (((len & 7) << 5) + 0x1F);
                frame[6] = (byte) 0xFC;
                b.position(info.offset);
                b.get(frame, 7, info.size);
                out.write(frame, 0, len);
            }
            codec.releaseOutputBuffer(idx, false);
            idx = codec.dequeueOutputBuffer(info, 0);
        }
        return out.toByteArray();
    }

    public void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception ignored) {
            }
            codec.release();
            codec = null;
        }
    }
}
