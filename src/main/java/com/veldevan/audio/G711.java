/*
 * Converts between 16-bit PCM and 8-bit A-law. Decoding is a lookup in a 256-entry table filled
 * once by the static initializer. Encoding computes each byte by a segment search.
 */
package com.veldevan.audio;

/**
 * G.711 A-law: 16-bit little-endian PCM to one byte a sample and back.
 */
public class G711 {

    private static final short[] ALAW_DECODE = new short[256];

    static {
        for (int i = 0; i < 256; i++) {
            // XOR with 0x55 undoes A-law's inverted even bits. After that, 0x80 is the sign, 0x70
            // the segment and 0x0F the step.
            int a = i ^ 0x55;
            int t = (a & 0x0F) << 4;
            int seg = (a & 0x70) >> 4;
            switch (seg) {
                case 0:
                    t += 8;
                    break;
                case 1:
                    t += 0x108;
                    break;
                default:
                    t += 0x108;
                    t <<= seg - 1;
            }
            ALAW_DECODE[i] = (short) ((a & 0x80) != 0 ? t : -t);
        }
    }

    private static byte linearToAlaw(int pcm) {
        int mask;
        if (pcm >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            // Negative samples become -pcm-1, so -32768 maps to 32767 and stays in range.
            pcm = -pcm - 1;
        }
        if (pcm > 32767) pcm = 32767;
        int seg = 0;
        // seg counts how many doubling thresholds (255, 511, 1023, ...) pcm exceeds. For example,
        // 1000 gives seg 2, aval 0x2F, and the byte 0xFA for a positive sample.
        for (int end = 0xFF; seg < 8 && pcm > end; seg++) {
            end = (end << 1) | 1;
        }
        if (seg >= 8) {
            return (byte) (0x7F ^ mask);
        }
        int aval = seg << 4;
        aval |= seg < 2 ? (pcm >> 4) & 0x0F : (pcm >> (seg + 3)) & 0x0F;
        return (byte) (aval ^ mask);
    }

    /**
     * Decodes length A-law bytes from in[offset] into out as 16-bit little-endian samples;
     * returns the number of bytes written (two per sample, as far as out has room).
     */
    public static int decode(byte[] in, int offset, int length, byte[] out) {
        // Writes always start at out[0], and input beyond the room in out is ignored.
        int n = Math.min(length, out.length / 2);
        for (int i = 0; i < n; i++) {
            short s = ALAW_DECODE[in[offset + i] & 0xFF];
            out[2 * i] = (byte) s;
            out[2 * i + 1] = (byte) (s >> 8);
        }
        return n * 2;
    }

    /**
     * Encodes 16-bit little-endian PCM bytes to A-law, one byte a sample.
     */
    public static byte[] encode(byte[] pcm, int offset, int length) {
        // An odd trailing byte is dropped.
        int n = length / 2;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            // The high byte is sign-extended and the cast keeps 16 bits, giving a signed sample.
            int s = (short) ((pcm[offset + 2 * i] & 0xFF) | (pcm[offset + 2 * i + 1] << 8));
            out[i] = linearToAlaw(s);
        }
        return out;
    }
}
