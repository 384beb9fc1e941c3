package com.veldevan.mp4;

import com.veldevan.imihome.AppTestRunner;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recording a camera stream to an MP4 file (the recorder the players make), then muxing it again (VideoListMuxerFFMPEG). */
@RunWith(AppTestRunner.class)
public class VideoRecordTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** H.264 frames of a 160x120 picture that changes each frame (a key frame with its SPS/PPS every 25 frames). */
    private static List<byte[]> h264(int count) {
        H264Encoder encoder = H264Encoder.createH264Encoder();
        Picture pic = Picture.create(160, 120, ColorSpace.YUV420J);
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Arrays.fill(pic.getPlaneData(0), (byte) (i * 2 - 128));
            ByteBuffer out = encoder.encodeFrame(pic, ByteBuffer.allocate(64 * 1024)).getData();
            byte[] frame = new byte[out.remaining()];
            out.get(frame);
            frames.add(frame);
        }
        return frames;
    }

    /** An ADTS-framed AAC LC frame (8 kHz, mono) as the app's AACEncodeEx writes them. */
    private static byte[] aac(int i) {
        byte[] f = {(byte) 0xFF, (byte) 0xF1, (byte) 0x6C, 0x40, 0, 0x1F, (byte) 0xFC, 0x21, 0x10, (byte) i};
        f[3] |= (byte) (f.length >> 11);
        f[4] = (byte) ((f.length & 0x7FF) >> 3);
        f[5] = (byte) (((f.length & 7) << 5) | 0x1F);
        return f;
    }

    /** One recording, with a new recorder as the players make one per recording. */
    private static String[] record(String path, List<byte[]> frames) {
        RecordInfo info = new RecordInfo();
        info.vFps = 20;
        info.vWidth = 160;
        info.vHeight = 120;
        info.aSampleRate = 8000;
        info.aChannel = 1;
        VideoRecord rec = new VideoRecord();
        rec.setRecordInfo(info);
        assertEquals(0, rec.startRecord(path));
        // a P-frame before the first key frame cannot be decoded: the recorder drops it
        assertEquals(0, rec.writeVideoData(frames.get(1), false, 0));
        for (int i = 0; i < frames.size(); i++) {
            rec.writeVideoData(frames.get(i), i % 25 == 0, 0);
            if (i % 10 == 0) {
                rec.writeAudioData(aac(i));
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
    public void twoRecordingsMuxInToOneFile() throws Exception {
        List<byte[]> frames = h264(120);
        File rec1 = new File(tmp.getRoot(), "rec1.mp4");
        File rec2 = new File(tmp.getRoot(), "rec2.mp4");
        assertEquals(rec1.getPath(), record(rec1.getPath(), frames)[0]);
        assertEquals(rec2.getPath(), record(rec2.getPath(), frames)[0]);
        File merged = new File(tmp.getRoot(), "merged.mp4");
        assertTrue(new VideoListMuxerFFMPEG(Arrays.asList(rec1.getPath(), rec2.getPath()), merged.getPath()).muxerVideo());
        // every frame is written at its own length, so none is refused
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VideoListMuxer")) {
            assertFalse(item.msg, item.msg.contains("Ret -"));
        }
        // both recordings, one after the other: 240 frames, 24 AAC frames
        try (FileChannelWrapper ch = NIOUtils.readableChannel(merged)) {
            MP4Demuxer mp4 = MP4Demuxer.createMP4Demuxer(ch);
            assertEquals(240, mp4.getVideoTrack().getMeta().getTotalFrames());
            assertEquals(24, mp4.getAudioTracks().get(0).getMeta().getTotalFrames());
        }
    }

    @Test
    public void recordsAndMuxesToAnMp4ASecondReadFindsWhole() throws Exception {
        List<byte[]> frames = h264(120);
        // 40 frames at 20 fps are 2 s, under the 5 s the recorder keeps: refused and deleted
        File shortFile = new File(tmp.getRoot(), "short.mp4");
        assertEquals("-2", record(shortFile.getPath(), frames.subList(0, 40))[1]);
        assertFalse(shortFile.exists());

        File rec1 = new File(tmp.getRoot(), "rec1.mp4");
        assertEquals(rec1.getPath(), record(rec1.getPath(), frames)[0]);

        File merged = new File(tmp.getRoot(), "merged.mp4");
        assertTrue(new VideoListMuxerFFMPEG(Collections.singletonList(rec1.getPath()), merged.getPath()).muxerVideo());

        // the merged file as an MP4: an H.264 track of 120 frames lasting 6 s, an AAC track of 12 frames
        try (FileChannelWrapper ch = NIOUtils.readableChannel(merged)) {
            MP4Demuxer mp4 = MP4Demuxer.createMP4Demuxer(ch);
            DemuxerTrackMeta video = mp4.getVideoTrack().getMeta();
            assertEquals(120, video.getTotalFrames());
            assertEquals(6.0, video.getTotalDuration(), 0.001);
            assertEquals(160, video.getVideoCodecMeta().getSize().getWidth());
            assertEquals(12, mp4.getAudioTracks().get(0).getMeta().getTotalFrames());
            assertEquals(8000, mp4.getAudioTracks().get(0).getMeta().getAudioCodecMeta().getSampleRate());
        }

        // and through the app's reader: every frame as it was written, in time order
        ImiVideoSynthesis read = new ImiVideoSynthesis();
        assertEquals(0, read.openFileJava(merged.getPath()));
        assertEquals(160, read.vWidth[0]);
        assertEquals(20, read.vFps[0]);
        assertEquals(8000, read.aSampleRate[0]);
        byte[] buf = new byte[500 * 1024];
        int video = 0;
        int audio = 0;
        while (read.getVideoFrameJava(buf) >= 0) {
            byte[] got = Arrays.copyOf(buf, read.dataLen[0]);
            if (read.isAudioFrame[0] == 1) {
                // the same AAC frame with an ADTS header of the same profile, rate, channels and length (its
                // MPEG version bit and buffer fullness are the reader's own)
                byte[] sent = aac(audio * 10);
                assertEquals(sent.length, got.length);
                assertEquals(sent[2], got[2]);
                assertArrayEquals(Arrays.copyOfRange(sent, 7, sent.length), Arrays.copyOfRange(got, 7, got.length));
                assertEquals(audio * 128, read.vTimesTamp[0]); // 1024 samples at 8 kHz each
                audio++;
            } else {
                assertArrayEquals(frames.get(video), got);
                assertEquals(video % 25 == 0 ? 1 : 0, read.isKeyFrame[0]);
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
