/*
 * Feeds a raw PCM file through the platform Opus encoder in 20 ms frames and writes each encoded
 * packet, prefixed by its length, to the output file. Input and output alternate in one loop. A
 * free input buffer takes the next frame or the end-of-stream marker, and each ready output buffer
 * is copied out and released until the encoder reports end of stream. The codec is always stopped
 * and released, and failures map to negative return codes.
 */
package com.veldevan.opuscodec.utils;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Encodes a 16 kHz mono 16-bit PCM file to Opus with the platform's encoder. The output holds the
 * Opus packets, each after its length as a 4-byte big-endian int.
 */
public class IMIOpusEncoder {

    private static final String TAG = "IMIOpusEncoder";
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNELS = 1;
    private static final int BIT_RATE = 24000;
    /**
     * 16000 / 50 = 320 samples per 20 ms; at 2 bytes per sample and 1 channel that is 640 bytes
     * per frame.
     */
    private static final int FRAME_BYTES = SAMPLE_RATE / 50 * 2 * CHANNELS; // 20 ms

    /**
     * Returns the number of packets written, or a negative value on failure.
     */
    public int encoderFile(String srcFile, String outFile) {
        MediaCodec codec;
        try {
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, SAMPLE_RATE, CHANNELS);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_OPUS);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (Exception e) {
            Log.e(TAG, "no Opus encoder: " + e);
            return -1;
        }
        int packets = 0;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try (InputStream in = new FileInputStream(srcFile);
             DataOutputStream out = new DataOutputStream(new FileOutputStream(outFile))) {
            byte[] frame = new byte[FRAME_BYTES];
            long pts = 0;
            boolean inputDone = false;
            boolean outputDone = false;
            while (!outputDone) {
                if (!inputDone) {
                    // The 10 ms timeout lets the loop go on draining output while no input buffer
                    // is free.
                    int index = codec.dequeueInputBuffer(10000);
                    if (index >= 0) {
                        int n = readFully(in, frame);
                        // A zero-length read means the file is used up, and an empty buffer
                        // flagged end-of-stream tells the encoder to flush. A short last frame is
                        // still queued as it is.
                        if (n <= 0) {
                            codec.queueInputBuffer(index, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            ByteBuffer buffer = codec.getInputBuffer(index);
                            buffer.clear();
                            buffer.put(frame, 0, n);
                            codec.queueInputBuffer(index, 0, n, pts, 0);
                            // The timestamp in microseconds is counted from samples sent; a full
                            // 640-byte frame is 320 samples, adding 1000000 * 320 / 16000 = 20000.
                            pts += 1_000_000L * (n / 2) / SAMPLE_RATE;
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    // Codec-config buffers are not audio packets, so they are released without
                    // being written.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                        byte[] packet = new byte[info.size];
                        buffer.position(info.offset);
                        buffer.get(packet);
                        // writeInt is big-endian, so a 60-byte packet takes 64 bytes in the file:
                        // its length, then its bytes.
                        out.writeInt(packet.length);
                        out.write(packet);
                        packets++;
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    // Only the end-of-stream buffer ends the loop; INFO_TRY_AGAIN_LATER after the
                    // last input keeps draining.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                }
            }
        } catch (IOException | IllegalStateException e) {
            Log.e(TAG, "encode failed: " + e);
            return -2;
        } finally {
            try {
                codec.stop();
            } catch (Exception ignored) {
            }
            codec.release();
        }
        return packets;
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        // Loops because read may return fewer bytes than asked. The count falls below the buffer
        // size only at end of file, and it is 0 when nothing is left.
        int total = 0;
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n < 0) break;
            total += n;
        }
        return total;
    }
}
