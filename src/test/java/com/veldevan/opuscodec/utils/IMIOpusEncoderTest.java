/*
 * Writes 0.51 s of a 16 kHz, 16-bit mono tone to a PCM file, encodes it with
 * IMIOpusEncoder.encoderFile, and decodes the output with the Concentus OpusDecoder. The output is
 * read as packets, each preceded by a 4-byte big-endian length. The test checks the packet count,
 * 320 samples per packet, the tone's pitch through zero crossings, and the -2 result for a missing
 * input.
 */
package com.veldevan.opuscodec.utils;

import com.veldevan.imihome.AppTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import io.github.jaredmdobson.concentus.OpusDecoder;
import standin.codec.PlatformCodecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A recorded voice (16 kHz PCM file) to Opus through the platform encoder, as the plug-ins' audio module asks for it. */
@RunWith(AppTestRunner.class)
public class IMIOpusEncoderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void encodesEveryTwentyMillisecondsIntoPacketsADecoderPlays() throws Exception {
        // This runs before any encoding, because the encoder goes through the platform codecs.
        PlatformCodecs.install();
        // 0.51 s of a 1 kHz tone: 25 whole frames of 20 ms and a short last one
        byte[] pcm = new byte[8160 * 2];
        for (int i = 0; i < 8160; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 1000 * i / 16000.0));
            // Samples are stored little-endian, low byte first.
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        File src = tmp.newFile("voice.pcm");
        Files.write(src.toPath(), pcm);
        File out = new File(tmp.getRoot(), "voice.opus");
        assertEquals(26, new IMIOpusEncoder().encoderFile(src.getPath(), out.getPath()));

        OpusDecoder decoder = new OpusDecoder(16000, 1);
        short[] frame = new short[320];
        int crossings = 0;
        int samples = 0;
        try (DataInputStream in = new DataInputStream(new FileInputStream(out))) {
            for (int p = 0; p < 26; p++) {
                byte[] packet = new byte[in.readInt()];
                in.readFully(packet);
                // Every packet, the short last one included, must decode to a full 320-sample
                // frame.
                int n = decoder.decode(packet, 0, packet.length, frame, 0, 320, false);
                assertEquals(320, n);
                // past the codec's start-up, count the tone's sign changes
                for (int i = 1; p >= 5 && p < 25 && i < n; i++) {
                    if ((frame[i] >= 0) != (frame[i - 1] >= 0)) {
                        crossings++;
                    }
                }
                samples += p >= 5 && p < 25 ? n : 0;
            }
            // -1 after the 26th packet means the file holds nothing more.
            assertEquals(-1, in.read());
        }
        double perSample = crossings / (double) samples;
        // A 1 kHz tone at 16 kHz crosses zero twice every 16 samples, which is 0.125 per sample,
        // inside the 0.11 to 0.14 bounds.
        assertTrue("crossings per sample " + perSample, perSample > 0.11 && perSample < 0.14);

        // a recording that is not there: the encoder says so (-2), and writes no packets
        assertEquals(-2, new IMIOpusEncoder().encoderFile(new File(tmp.getRoot(), "gone.pcm").getPath(),
                new File(tmp.getRoot(), "gone.opus").getPath()));
    }
}
