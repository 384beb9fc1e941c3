/*
 * Keeps one shared instance whose methods all lock it, so feeding and draining from different
 * threads do not interleave. putSamples turns little-endian bytes into shorts and calls process,
 * which emits half-grain blocks only while two full grains of frames are buffered. The last part
 * of a stream therefore waits for more input, or is dropped by clear. Output bytes queue until
 * receiveSamples takes them. setPitch and setPitchSemiTones set the same ratio, so whichever is
 * called later wins.
 */
package com.fenrotor.soundtouch;

/**
 * Changes the pitch of 16-bit PCM while keeping its length (the voice changer of talk): the
 * input is read at the pitch ratio by two grains that overlap half a grain apart, each faded in
 * and out, so the output has as many samples as went in. putSamples takes bytes, receiveSamples
 * hands out what is ready.
 */
public class SoundTouch {

    /**
     * Counted in frames: each pass of process emits GRAIN/2 = 512 frames and needs 2048 buffered.
     */
    private static final int GRAIN = 1024;

    private static final SoundTouch INSTANCE = new SoundTouch();

    private int channels = 1;
    private int sampleRate = 16000;
    private double ratio = 1.0;
    private short[] input = new short[0];
    private int inputLength;
    private double readPos;
    private final java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();

    public static SoundTouch getInstance() {
        return INSTANCE;
    }

    public synchronized void setChannels(int channels) {
        this.channels = Math.max(1, channels);
    }

    public synchronized void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public synchronized void setPitchSemiTones(float semiTones) {
        // For example, 12 semitones give 2.0, -12 give 0.5 and 0 gives 1.0.
        this.ratio = Math.pow(2.0, semiTones / 12.0);
    }

    public synchronized void setPitch(float ratio) {
        this.ratio = ratio <= 0 ? 1.0 : ratio;
    }

    public synchronized void clear() {
        inputLength = 0;
        readPos = 0;
        output.reset();
    }

    public synchronized void putSamples(byte[] pcm, int length) {
        // An odd length's last byte is ignored: length 5 gives 2 samples.
        int samples = length / 2;
        if (input.length < inputLength + samples) {
            short[] bigger = new short[Math.max(input.length * 2, inputLength + samples)];
            System.arraycopy(input, 0, bigger, 0, inputLength);
            input = bigger;
        }
        for (int i = 0; i < samples; i++) {
            // The low byte is masked to unsigned and the high byte is shifted with its sign, so
            // bytes 0x00, 0xFF give -256.
            input[inputLength + i] = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
        }
        inputLength += samples;
        process();
    }

    /**
     * Copies up to maxBytes processed bytes into out; returns how many.
     */
    public synchronized int receiveSamples(byte[] out, int maxBytes) {
        byte[] ready = output.toByteArray();
        int n = Math.min(Math.min(maxBytes, out.length), ready.length);
        // Rounded down to an even count so no sample is split; for example, maxBytes 7 with 10
        // bytes ready copies 6 and leaves 4 queued in order.
        n -= n % 2;
        if (n <= 0) return 0;
        System.arraycopy(ready, 0, out, 0, n);
        output.reset();
        output.write(ready, n, ready.length - n);
        return n;
    }

    private void process() {
        int hop = GRAIN / 2;
        int frames = inputLength / channels;
        while (frames >= GRAIN * 2) {
            short[] block = new short[hop * channels];
            for (int i = 0; i < hop; i++) {
                double w = (double) i / hop;
                for (int c = 0; c < channels; c++) {
                    double a = sample(readPos + i * ratio, c, frames);
                    double b = sample(hop + i * ratio, c, frames);
                    double v = a * (1 - w) + b * w;
                    // Clamped before narrowing, so loud sums saturate instead of wrapping their
                    // sign.
                    block[i * channels + c] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
                }
            }
            for (short s : block) {
                output.write(s & 0xFF);
                output.write((s >> 8) & 0xFF);
            }
            int consumed = hop;
            // Reduces to hop * ratio: 512 at ratio 1.0, 1024 at 2.0 and 256 at 0.5.
            readPos = hop + hop * ratio - consumed;
            if (readPos < 0) readPos = 0;
            System.arraycopy(input, consumed * channels, input, 0, (frames - consumed) * channels);
            inputLength -= consumed * channels;
            frames -= consumed;
        }
    }

    private double sample(double pos, int channel, int frames) {
        int i = (int) pos;
        if (i < 0) i = 0;
        // Keeps i + 1 inside the buffered frames; for example, pos 3.25 mixes frames 3 and 4 at a
        // weight of 0.25.
        if (i >= frames - 1) i = frames - 2;
        double f = pos - i;
        double s0 = input[i * channels + channel];
        double s1 = input[(i + 1) * channels + channel];
        return s0 + (s1 - s0) * f;
    }
}
