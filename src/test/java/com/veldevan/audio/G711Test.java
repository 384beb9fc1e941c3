/*
 * Checks that G711 turns little-endian 16-bit PCM into one A-law byte per sample and back. It pins
 * the codes for silence and for both extremes, and shows that an odd trailing byte is dropped. It
 * also encodes and decodes a 440 Hz tone: every sample must come back within its segment's step,
 * and the whole signal must stay above 30 dB signal-to-noise.
 */
package com.veldevan.audio;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** G.711 A-law of talk audio: what the camera decodes must be what the phone heard. */
public class G711Test {

    /**
     * Packs each sample low byte first: 0x1234 gives 0x34 then 0x12. The cast keeps the low eight
     * bits, and the shift by 8 supplies the high ones.
     */
    private static byte[] pcm(short... s) {
        byte[] b = new byte[s.length * 2];
        for (int i = 0; i < s.length; i++) {
            b[2 * i] = (byte) s[i];
            b[2 * i + 1] = (byte) (s[i] >> 8);
        }
        return b;
    }

    @Test
    public void silenceAndTheExtremesHaveTheirStandardCodes() {
        byte[] a = G711.encode(pcm((short) 0, Short.MAX_VALUE, Short.MIN_VALUE), 0, 6);
        assertEquals((byte) 0xD5, a[0]);
        assertEquals((byte) 0xAA, a[1]);
        assertEquals((byte) 0x2A, a[2]);
        // an odd trailing byte is no sample
        assertEquals(1, G711.encode(pcm((short) 100, (short) 200), 0, 3).length);
    }

    @Test
    public void aToneSurvivesTheRoundTrip() {
        short[] tone = new short[1600];
        for (int i = 0; i < tone.length; i++) {
            // At 8000 samples a second, 1600 samples last 0.2 s. That is 88 cycles of 440 Hz, with
            // a peak of 12000, well inside the short range.
            tone[i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        }
        byte[] alaw = G711.encode(pcm(tone), 0, tone.length * 2);
        byte[] back = new byte[alaw.length * 2];
        assertEquals(back.length, G711.decode(alaw, 0, alaw.length, back));
        double signal = 0, noise = 0;
        for (int i = 0; i < tone.length; i++) {
            // The low byte is masked so it is not sign-extended. The high byte's sign carries
            // through the shift, so negative samples come back negative.
            short s = (short) ((back[2 * i] & 0xFF) | (back[2 * i + 1] << 8));
            signal += (double) tone[i] * tone[i];
            noise += (double) (s - tone[i]) * (s - tone[i]);
            // same sign, and within the step of its segment
            assertTrue(i + ": " + tone[i] + " -> " + s, Math.abs(s - tone[i]) <= Math.max(16, Math.abs(tone[i]) / 16 + 1));
        }
        // Above 30 dB, the summed squared error is under a thousandth of the summed squared
        // signal.
        assertTrue(10 * Math.log10(signal / noise) > 30);
    }
}
