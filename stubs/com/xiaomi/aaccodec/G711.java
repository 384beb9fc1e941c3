// Stand-in for the Xiaomi aaccodec library (G.711 A-law and AAC encoding); not served by any registry.
// Written from the app's calls: G.711 is done in Java, AAC with the platform encoder.
package com.xiaomi.aaccodec;

/**
 * G.711 A-law: 16-bit little-endian PCM to one byte a sample and back.
 */
public class G711 {

    private static final short[] DECODE = new short[256];

    static {
        for (int i = 0; i < 256; i++) {
            int a = i ^ 0x55;
            int t = (a & 0x0F) << 4;
            int seg = (a & 0x70) >> 4;
            if (seg == 0) t += 8;
            else if (seg == 1) t += 0x108;
            else {
                t += 0x108;
                t <<= seg - 1;
            }
            DECODE[i] = (short) ((a & 0x80) != 0 ? t : -t);
        }
    }

    public static int decode(byte[] in, int offset, int length, byte[] out) {
        int n = Math.min(length, out.length / 2);
        for (int i = 0; i < n; i++) {
            short s = DECODE[in[offset + i] & 0xFF];
            out[2 * i] = (byte) s;
            out[2 * i + 1] = (byte) (s >> 8);
        }
        return n * 2;
    }

    public static byte[] encode(byte[] pcm, int offset, int length) {
        int n = length / 2;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            int s = (short) ((pcm[offset + 2 * i] & 0xFF) | (pcm[offset + 2 * i + 1] << 8));
            int mask;
            if (s >= 0) {
                mask = 0xD5;
            } else {
                mask = 0x55;
                s = -s - 1;
            }
            int seg = 0;
            for (int end = 0xFF; seg < 8 && s > end; seg++) end = (end << 1) | 1;
            int aval;
            if (seg >= 8) aval = 0x7F;
            else aval = (seg << 4) | (seg < 2 ? (s >> 4) & 0x0F : (s >> (seg + 3)) & 0x0F);
            out[i] = (byte) (aval ^ mask);
        }
        return out;
    }
}
