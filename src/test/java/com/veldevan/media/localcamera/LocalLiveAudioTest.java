/*
 * Plays AAC sound from a LAN camera object through CameraPlayerProxy and checks the PCM that
 * reaches Robolectric's ShadowAudioTrack. setUp installs the codecs and hooks the speaker listener
 * before any player exists. startLanLive builds the camera, sets the wired-headset state, and
 * prepares and starts the player. Each test then polls playedBytes until enough PCM has arrived.
 * tearDown undoes everything: the listener, the player, the local camera client and the JNI
 * connection, and then the camera.
 */
package com.veldevan.media.localcamera;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.localdevkit.client.camea.ILLocalASyncCameraClient;
import com.veldevan.localdevkit.client.camea.bean.ILAVMode;
import com.veldevan.localdevkit.jni.ILJniLocalCamera;
import com.veldevan.media.player.CameraPlayerProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.camera.LanCamera;
import standin.codec.PlatformCodecs;

import static org.junit.Assert.assertTrue;

/** The camera's own sound on the phone: AAC from a LAN camera through the live player's audio engine to the speaker. */
@RunWith(AppTestRunner.class)
public class LocalLiveAudioTest {

    private LanCamera camera;
    private CameraPlayerProxy player;
    /**
     * Every buffer written to any AudioTrack. Each buffer is cloned, so later writes into the same
     * array cannot change what was recorded. The list is copy-on-write because writes arrive from
     * the audio thread while the test sums them.
     */
    private final List<byte[]> played = new CopyOnWriteArrayList<>();
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.add(data.clone());

    @Before
    public void setUp() {
        // Runs before startLanLive, so the codecs are in place before the player is prepared.
        PlatformCodecs.install();
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    @After
    public void tearDown() throws Exception {
        ShadowAudioTrack.removeAudioDataListener(speaker);
        // player and camera stay null if a test failed before startLanLive assigned them, hence
        // the checks.
        if (player != null) {
            player.destroy();
        }
        ILLocalASyncCameraClient.getInstance().stop();
        ILJniLocalCamera.getInstance().disConnect();
        if (camera != null) {
            camera.close();
        }
    }

    /** The ADTS frames of a resource: 1 s of a 1 kHz tone, AAC-LC 16 kHz mono (made with ffmpeg's encoder). */
    private static List<byte[]> adtsFrames(String name) throws Exception {
        byte[] all;
        try (InputStream in = LocalLiveAudioTest.class.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            all = out.toByteArray();
        }
        List<byte[]> frames = new ArrayList<>();
        // Walks ADTS frames back to back. The 13-bit frame length, which includes the 7-byte
        // header, sits in the low 2 bits of byte 3, all of byte 4 and the top 3 bits of byte 5.
        // Example: bytes 0x01, 0x2C, 0x60 give 2048 + 352 + 3 = 2403. The loop stops once fewer
        // than 7 bytes remain.
        for (int i = 0; i + 7 <= all.length; ) {
            int len = ((all[i + 3] & 3) << 11) | ((all[i + 4] & 0xFF) << 3) | ((all[i + 5] & 0xFF) >> 5);
            frames.add(Arrays.copyOfRange(all, i, i + len));
            i += len;
        }
        return frames;
    }

    private int playedBytes() {
        // PCM bytes so far. With 16-bit mono at 16 kHz, 16000 bytes are 8000 samples.
        return played.stream().mapToInt(b -> b.length).sum();
    }

    @Test
    public void theCamerasToneReachesTheSpeaker() throws Exception {
        List<byte[]> video = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Annex B start code, then an H.264 NAL header: 0x65 marks an IDR slice and 0x41 a
            // non-IDR slice, so only the first frame is a key frame.
            video.add(new byte[]{0, 0, 0, 1, (byte) (i == 0 ? 0x65 : 0x41), (byte) i});
        }
        // the engine plays the device's sound while earphones are in
        startLanLive("cam-lan-audio", video, true);

        // half a second of sound at the speaker
        assertTrue("played " + playedBytes(), StartDriver.waitFor(() -> playedBytes() >= 16000));
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (byte[] b : played) {
            pcm.write(b);
        }
        byte[] all = pcm.toByteArray();
        // its second quarter second: a 1 kHz tone crosses zero 2000 times a second, 0.125 per sample
        double crossings = crossings(Arrays.copyOfRange(all, 8000, 16000));
        assertTrue("crossings per sample " + crossings, crossings > 0.11 && crossings < 0.14);
    }

    @Test
    public void earphonesPluggedInAfterStartBringTheSound() throws Exception {
        List<byte[]> video = new ArrayList<>();
        video.add(new byte[]{0, 0, 0, 1, 0x65, 0});
        // Started with earphones out, so sound arriving afterwards shows the player reacts to a
        // change made after start.
        AudioManager audio = startLanLive("cam-lan-plug", video, false);

        // the earphones go in once the live view plays
        audio.setWiredHeadsetOn(true);
        // Both the AudioManager flag and an ACTION_HEADSET_PLUG broadcast with state 1 report
        // earphones in.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue("played " + playedBytes(), StartDriver.waitFor(() -> playedBytes() >= 16000));
    }

    /** The live page's player for a camera reached on the LAN, sending video and a 1 kHz tone. */
    private AudioManager startLanLive(String deviceId, List<byte[]> video, boolean earphonesIn) throws Exception {
        // 1024 samples at 16 kHz: a frame every 64 ms
        camera = new LanCamera(ILJniLocalCamera.DEFAULT_SDK_DEVICE_TOKEN, video).withAudio(1030, adtsFrames("tone-1khz.aac"), 64);
        camera.point();
        // The headset state is set before the player is built, so it is already in place when
        // prepare and start run.
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setWiredHeadsetOn(earphonesIn);

        DeviceInfo device = new DeviceInfo();
        device.setDeviceId(deviceId);
        device.setIsLocalConnect(true);
        player = new CameraPlayerProxy(device);
        Bundle source = new Bundle();
        source.putSerializable("bundle_key_av_mode", new ILAVMode(901, ""));
        player.setDataSource(source);
        player.prepare(RuntimeEnvironment.getApplication());
        // Set before start, so the first decoded audio is played at volume 1.
        player.setVolume(1);
        player.start();
        return audio;
    }

    private static double crossings(byte[] pcm) {
        // Reads little-endian signed 16-bit samples: the low byte is masked and the high byte
        // keeps its sign through the shift. It counts sign changes between neighbours, with 0
        // counted as positive, and divides by the sample count. Example: samples 100, -50, 30 give
        // 2 crossings over 3 samples, 0.667.
        int n = 0;
        short last = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            short s = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            if (i > 0 && (s >= 0) != (last >= 0)) {
                n++;
            }
            last = s;
        }
        return n / (pcm.length / 2.0);
    }
}
