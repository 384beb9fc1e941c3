package com.veldevan.mp4;

import com.veldevan.imihome.AppTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recording a camera stream to a file (the recorder the players make), then muxing it again (VideoListMuxerFFMPEG). */
@RunWith(AppTestRunner.class)
public class VideoRecordTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] frame(int i) {
        return new byte[]{0, 0, 0, 1, (byte) (i == 0 ? 0x65 : 0x41), (byte) i, (byte) (i >> 8)};
    }

    private static RecordInfo info() {
        RecordInfo info = new RecordInfo();
        info.vFps = 20;
        info.vWidth = 640;
        info.vHeight = 360;
        info.aSampleRate = 8000;
        info.aChannel = 1;
        return info;
    }

    /** One recording, with a new recorder as the players make one per recording. */
    private static String[] record(String path, int frames) {
        VideoRecord rec = new VideoRecord();
        rec.setRecordInfo(info());
        assertEquals(0, rec.startRecord(path));
        // a P-frame before the first key frame cannot be decoded: the recorder drops it
        assertEquals(0, rec.writeVideoData(new byte[]{0, 0, 0, 1, 0x41, 9}, false, 0));
        for (int i = 0; i < frames; i++) {
            rec.writeVideoData(frame(i), i == 0, 0);
            if (i % 10 == 0) {
                rec.writeAudioData(new byte[]{(byte) 0xD5, (byte) i});
            }
        }
        String[] result = new String[2];
        rec.stopRecord(new IRecordListener() {
            @Override
            public void onSuccess(String p) {
                result[0] = p;
            }

            @Override
            public void onFailed(int code, String msg) {
                result[1] = String.valueOf(code);
            }
        });
        return result;
    }

    @Test
    public void recordsAndMuxesToAFileASecondReadFindsWhole() throws Exception {
        // 40 frames at 20 fps are 2 s, under the 5 s the recorder keeps: refused and deleted
        File shortFile = new File(tmp.getRoot(), "short.mp4");
        assertEquals("-2", record(shortFile.getPath(), 40)[1]);
        assertFalse(shortFile.exists());

        File rec1 = new File(tmp.getRoot(), "rec1.mp4");
        assertEquals(rec1.getPath(), record(rec1.getPath(), 120)[0]);

        File merged = new File(tmp.getRoot(), "merged.mp4");
        assertTrue(new VideoListMuxerFFMPEG(Collections.singletonList(rec1.getPath()), merged.getPath()).muxerVideo());

        ImiVideoSynthesis read = new ImiVideoSynthesis();
        assertEquals(0, read.openFileJava(merged.getPath()));
        assertEquals(640, read.vWidth[0]);
        assertEquals(8000, read.aSampleRate[0]);
        byte[] buf = new byte[500 * 1024];
        int video = 0;
        int audio = 0;
        while (read.getVideoFrameJava(buf) >= 0) {
            if (read.isAudioFrame[0] == 1) {
                audio++;
            } else {
                assertArrayEquals(frame(video), Arrays.copyOf(buf, read.dataLen[0]));
                video++;
            }
        }
        read.closeFileForOpenJava();
        assertEquals(120, video);
        assertEquals(12, audio);

        // a file cut short (a recording never closed) is not taken as whole
        File cut = new File(tmp.getRoot(), "cut.mp4");
        byte[] all = java.nio.file.Files.readAllBytes(merged.toPath());
        java.nio.file.Files.write(cut.toPath(), Arrays.copyOf(all, all.length - 3));
        assertTrue(new ImiVideoSynthesis().openFileJava(cut.getPath()) < 0);
    }
}
