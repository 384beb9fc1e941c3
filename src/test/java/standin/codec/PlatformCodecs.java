/*
 * Stands in for the phone's platform audio codecs behind android.media.MediaCodec, of which Robolectric has
 * none: AAC decoding by jaad (inside jcodec) and Opus encoding by Concentus, both pure Java from Maven
 * Central, registered with Robolectric's ShadowMediaCodec so that the app's own MediaCodec code does the work.
 */
package standin.codec;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.jcodec.codecs.aac.AACDecoder;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

public final class PlatformCodecs {

    private PlatformCodecs() {
    }

    /** Registers the codecs; call before the code under test creates its MediaCodec. */
    public static void install() {
        // Registered by MIME type, so any MediaCodec the app creates for AAC decoding or Opus
        // encoding gets these codecs; the two numbers are the shadow's input and output buffer
        // sizes in bytes.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8192, 8192, new Aac()));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_OPUS, new ShadowMediaCodec.CodecConfig(8192, 4096, new Opus()));
    }

    /** AAC frames (ADTS, or raw with the csd-0 config) in, 16-bit little-endian PCM out; a frame it can't read gives none. */
    private static final class Aac implements ShadowMediaCodec.CodecConfig.Codec {
        /**
         * Built lazily on the first non-empty input and dropped on each configure, so a
         * reconfigured codec starts with a fresh decoder.
         */
        private AACDecoder decoder;
        private ByteBuffer config;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            ByteBuffer csd = format.getByteBuffer("csd-0");
            // Duplicated so the decoder reading the config later does not move the position of the
            // format's own buffer.
            config = csd == null ? null : csd.duplicate();
            decoder = null;
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            if (!in.hasRemaining()) {
                return;
            }
            try {
                if (decoder == null) {
                    // With no csd-0 the first input frame itself is used to set up the decoder,
                    // which suits ADTS frames carrying their own header; duplicate keeps the
                    // input's position for the decode below.
                    decoder = new AACDecoder(config != null ? config.duplicate() : in.duplicate());
                }
                // The output buffer is sized to the space left in out, so the decoded PCM fits
                // where the shadow expects it.
                out.put(decoder.decodeFrame(in, ByteBuffer.allocate(out.remaining())).getData());
            } catch (Exception e) {
                // A frame that fails to decode is marked fully consumed and gives no output, so
                // the codec moves on to the next frame.
                in.position(in.limit());
            }
        }
    }

    /** One frame of 16-bit little-endian PCM (20 ms; a shorter last one is padded with silence) in, one Opus packet out. */
    private static final class Opus implements ShadowMediaCodec.CodecConfig.Codec {
        private OpusEncoder encoder;
        /**
         * Samples per channel in one 20 ms frame, set on configure.
         */
        private int frameSamples;
        private int channels;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // Worked number: 48000 Hz divided by 50 gives 960 samples per channel; at 2 channels
            // the frame holds 1920 shorts, 3840 bytes.
            frameSamples = rate / 50;
            try {
                encoder = new OpusEncoder(rate, channels, OpusApplication.OPUS_APPLICATION_VOIP);
            } catch (Exception e) {
                throw new IllegalArgumentException("no Opus encoder for " + format, e);
            }
            // Without a bit rate in the format, the encoder keeps its own default rate.
            if (format.containsKey(MediaFormat.KEY_BIT_RATE)) {
                encoder.setBitrate(format.getInteger(MediaFormat.KEY_BIT_RATE));
            }
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            if (!in.hasRemaining()) {
                return;
            }
            // Zero-filled, so input shorter than one frame leaves the rest as silence.
            short[] pcm = new short[frameSamples * channels];
            // Sliced so reading does not move in's position, and set to little-endian to match the
            // PCM the app feeds.
            ByteBuffer le = in.slice().order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < pcm.length && le.remaining() >= 2; i++) {
                pcm[i] = le.getShort();
            }
            // The whole input buffer counts as used, so each input buffer gives exactly one
            // packet.
            in.position(in.limit());
            byte[] packet = new byte[1275];
            try {
                // The frame size is given per channel; n is the number of bytes of the packet that
                // encode wrote.
                int n = encoder.encode(pcm, 0, frameSamples, packet, 0, packet.length);
                out.put(packet, 0, n);
            } catch (Exception e) {
                throw new IllegalStateException("opus: " + e, e);
            }
        }
    }
}
