/*
 * Decodes AAC audio to 16-bit PCM with an Android MediaCodec. initial() must run before decode():
 * it creates and starts the codec for ADTS input with a fixed two-byte codec config. Each decode()
 * call queues one input chunk, then drains every output buffer ready within the timeout. It raises
 * each sample by gain with clipping and appends the blocks to the caller's array. The first
 * decoded block is also passed to TestAvUtils twice, before and after the gain step, with the
 * context set through setContext; release() stops and drops the codec.
 */
package com.veldevan.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.veldevan.util.TestAvUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AACDecodeEx {

    public final static String TAG = "AACDecodeEx";

    public MediaCodec codec;

    public MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Upper clip bound for a 16-bit sample; the lower bound is -CLASS_MASK - 1, which is -32768.
     */
    public static final int CLASS_MASK = Short.MAX_VALUE;// 32767.

    /**
     * Zero or below skips the gain loop entirely; at 3, a sample of 12000 becomes 36000 and is
     * clipped to 32767.
     */
    public int gain = 3;// 修改这里可以调整音频增益.

    public byte[] pcmBuffer;

    public Context context;

    /**
     * Both flags are set during the first output block and never reset in this class, so the
     * TestAvUtils pushes happen only once per instance.
     */
    public boolean firstPushed=false;

    public boolean secondPushed=false;

    @SuppressLint("ObsoleteSdkInt")
    public int decode(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) {
        int pcmSize = 0;

        // Waits up to 10000 microseconds for a free input slot; if none frees up, this chunk is
        // not queued, but pending output is still drained below.
        int inIndex = codec.dequeueInputBuffer(10000);
        if (inIndex >= 0) {
            ByteBuffer buffer = codec.getInputBuffers()[inIndex];
            ((Buffer) buffer).clear();
            buffer.put(input, inputOffset, inputLength);
            // The size matches the clear() and put() above, starting at position 0; presentation
            // time and flags are left at 0.
            codec.queueInputBuffer(inIndex, 0, inputLength, 0, 0);
        }

        int outIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);

        // A negative index, meaning no output yet or a format or buffer change, is only logged;
        // the loop then does not run and the call returns 0.
        if (outIndex < 0) {
            Log.e(TAG, "decode: outIndex " + outIndex);
        }

        while (outIndex >= 0) {
            ByteBuffer outBuffer =  codec.getOutputBuffer(outIndex);

            if (outBuffer != null && (pcmBuffer == null || pcmBuffer.length != outBuffer.remaining())) {
                // Sized to the bytes held by the current output buffer, and resized whenever a
                // later buffer holds a different number of bytes.
                pcmBuffer = new byte[outBuffer.remaining()];
            }
            if (outBuffer != null) {
                outBuffer.get(pcmBuffer, 0, pcmBuffer.length);
            }
            if (!firstPushed) {
                firstPushed=true;
                TestAvUtils.pushVideoData(context,pcmBuffer,"abc1");
            }
            if (pcmBuffer != null) {
                if (gain > 0) {
                    for (int i = 0; i < pcmBuffer.length; i = i + 2) {
                        // Samples are little-endian, low byte at i and high byte at i+1; bytes
                        // 0x10, 0x27 give 0x2710, which is 10000.
                        short sample = (short) (((pcmBuffer[i + 1] & 0xFF) << 8) | (pcmBuffer[i] & 0xFF));
                        // amplify in int range, then clip to 16-bit
                        int value = gain * sample;
                        if (value > CLASS_MASK) {
                            value = CLASS_MASK;
                        } else if (value < -CLASS_MASK - 1) {
                            value = -CLASS_MASK - 1;
                        }
                        // Writes the clipped value back over the same two bytes, low byte first;
                        // 30000 (0x7530) is stored as 0x30 then 0x75.
                        for (int j = 0; j < 2; j++) {
                            pcmBuffer[i + j] = Integer.valueOf(value & 255).byteValue();
                            value >>= 8;
                        }
                    }
                }
                // Appended from index 0 on: outputOffset is not applied, as AudioEngine passes the
                // buffer's length there and reads the PCM from the start.
                System.arraycopy(pcmBuffer, 0, output, pcmSize, pcmBuffer.length);
                // output must be long enough for every block drained in this call, or arraycopy
                // throws IndexOutOfBoundsException.
                pcmSize += pcmBuffer.length;
            }

            if (!secondPushed) {
                secondPushed = true;
                TestAvUtils.pushVideoData(context, pcmBuffer, "abc2");
            }
            // The codec was configured with no surface, so the render flag has nothing to draw to;
            // the buffer is just handed back to the codec.
            codec.releaseOutputBuffer(outIndex, true);
            // Loops to drain every output buffer ready now; decoded blocks are appended to
            // output in order and their total size is returned.
            outIndex = codec.dequeueOutputBuffer(bufferInfo, 10000);
        }

        return pcmSize;

    }

    public void initial() {
        // Defaults to 16 kHz mono at 32 kbit/s.
        final int SAMPLE_RATE = 16000;
        initial(SAMPLE_RATE, 1, 32000);
    }

    public void initial(int sampleRate, int channelCount, int bitRate) {

        try {
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            MediaFormat mediaFormat = new MediaFormat();
            mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
            mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);// 设置声道数量
            mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);// 设置采样率
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            // Each input chunk is expected to carry its own ADTS header.
            mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);

            // The codec-specific config is a fixed two-byte value and does not follow the
            // sampleRate or channelCount arguments.
            byte[] header = new byte[]{(byte) 0x14, (byte) 0x08};
            mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(header));
            mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            codec.configure(mediaFormat, null, null, 0);
            codec.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        if (codec != null) {
            try {
                codec.stop();
                codec.release();
                // codec is set to null only when both stop and release succeed.
                codec = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bufferInfo = null;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
