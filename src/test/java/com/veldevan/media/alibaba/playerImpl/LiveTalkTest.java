/*
 * Checks talking from CameraPlayerProxy to a camera. Microphone audio from a shadowed AudioRecord
 * playing a tone must reach a CameraStream as pieces of talk audio, and the voice changer must
 * shift their pitch. Pitch is measured as zero crossings per sample in the latest piece. Each test
 * builds a player that keeps strong references to its listeners, starts it talking, and waits for
 * ten pieces plus the intercom-start event. It then switches the voice type and waits before
 * measuring again. tearDown unregisters CAM and clears the microphone source.
 */
package com.veldevan.media.alibaba.playerImpl;

import android.app.Application;
import android.os.Bundle;

import com.aliyun.iotx.linkvisual.media.LVStreamHub;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.media.player.CameraPlayerProxy;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.camera.CameraStream;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Talk to a camera from the live player: the microphone goes to the device, with and without the voice changer. */
@RunWith(AppTestRunner.class)
public class LiveTalkTest {

    private static final String CAM = "cam-talk-1";

    @After
    public void tearDown() {
        LVStreamHub.unregister(CAM);
        ShadowAudioRecord.clearSource();
    }

    /** Sign changes per sample of 16-bit little-endian PCM: follows the pitch. */
    private static double crossings(byte[] pcm) {
        // n counts sign changes, and last carries the previous sample.
        int n = 0;
        short last = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // The low byte is masked and the high byte shifted with its sign kept. For example,
            // bytes 0x40, 0x1F give 0x1F40 = 8000.
            short s = (short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8));
            // The first sample has no predecessor, so it starts the comparison without counting.
            if (i > 0 && (s >= 0) != (last >= 0)) {
                n++;
            }
            last = s;
        }
        // Divides by the number of samples, so a trailing odd byte is ignored. A 1 kHz tone at 16
        // kHz crosses zero twice per cycle: 2000 / 16000 = 0.125.
        return n / (pcm.length / 2.0);
    }

    /** The live player holds its listeners weakly, as a page holds them in its fields: the test keeps them here. */
    private final List<Object> listeners = new ArrayList<>();

    private CameraPlayerProxy player(String iotId, List<Integer> events, List<Integer> errors) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId(iotId);
        CameraPlayerProxy p = new CameraPlayerProxy(device);
        OnPlayerEventListener onEvent = (id, b) -> events.add(id);
        OnErrorEventListener onError = (code, b) -> errors.add(code);
        listeners.add(onEvent);
        listeners.add(onError);
        p.registerOnPlayerEventListener(onEvent);
        p.registerOnErrorEventListener(onError);
        Bundle source = new Bundle();
        source.putParcelable("bundle_key_device_info", device);
        // The device travels in the source bundle and must be set before prepare.
        p.setDataSource(source);
        p.prepare(RuntimeEnvironment.getApplication());
        return p;
    }

    /** The microphone hears a 1 kHz tone (16 kHz, 16-bit mono). */
    private static void hearTone() {
        // A one-element array keeps the sample counter across reads, so the tone's phase continues
        // from each read into the next.
        long[] sample = new long[1];
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    // Amplitude is 8000 out of 32767. At sample 4, sin(2π·1000·4/16000) = sin(π/2)
                    // = 1, which gives 8000.
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 1000 * sample[0]++ / 16000.0));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                try {
                    // 16000 samples per second at 2 bytes each is 32 bytes per millisecond, so a
                    // read of 3200 bytes sleeps 100 ms and the microphone runs at real speed.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Always reports the full size. With an odd size, the last byte is left as it was.
                return size;
            }
        });
    }

    /** The live player of CAM, talking: the camera has the intercom start and 10 pieces of voice. */
    private CameraPlayerProxy talking(CameraStream camera, List<Integer> errors) throws Exception {
        List<Integer> events = new CopyOnWriteArrayList<>();
        CameraPlayerProxy live = player(CAM, events, errors);
        live.start();
        live.startSpeak();
        // The wait needs both ten pieces of voice and the intercom-start event, so talking is
        // fully underway before anything is measured.
        assertTrue(StartDriver.waitFor(() -> camera.talkAudio.size() >= 10
                && events.contains(OnPlayerEventListener.PLAYER_EVENT_ON_INTERCOM_START)));
        return live;
    }

    /** Switches the voice changer to type; the crossings of a piece of voice sent well after. */
    private static double pitchAfter(CameraPlayerProxy live, CameraStream camera, int type) throws Exception {
        live.setVoiceChangeType(type);
        // Skips ten pieces after the switch and then waits for five more, so the measured piece is
        // one made after the new type took effect.
        int from = camera.talkAudio.size() + 10;
        assertTrue(StartDriver.waitFor(() -> camera.talkAudio.size() >= from + 5));
        return crossings(camera.talkAudio.get(camera.talkAudio.size() - 1));
    }

    @Test
    public void talkReachesTheDeviceAndTheVoiceChangerLowersIt() throws Exception {
        hearTone();
        // The stream is registered under CAM only, which leaves "cam-not-there" without a camera.
        CameraStream camera = new CameraStream(32, 18, 15, 0, Collections.emptySet()).register(CAM);

        // a camera that is offline: talking to it reports an error to the app
        List<Integer> offEvents = new CopyOnWriteArrayList<>();
        List<Integer> offErrors = new CopyOnWriteArrayList<>();
        CameraPlayerProxy offline = player("cam-not-there", offEvents, offErrors);
        offline.start();
        offline.startSpeak();
        // Any error counts; its code is not checked.
        assertTrue(StartDriver.waitFor(() -> !offErrors.isEmpty()));
        // Destroys the offline player before the live one starts.
        offline.destroy();

        List<Integer> errors = new CopyOnWriteArrayList<>();
        CameraPlayerProxy live = talking(camera, errors);
        assertTrue(live.isSpeaking());
        double original = crossings(camera.talkAudio.get(camera.talkAudio.size() - 1));

        // Switches the live player to the VOICE_TYPE_UNCLE voice type and measures the crossings
        // of a later piece.
        double changed = pitchAfter(live, camera, ALLivePlayerImpl.VOICE_TYPE_UNCLE);
        // five semitones down: about three quarters of the crossings
        assertTrue(original + " -> " + changed, changed < original * 0.85 && changed > original * 0.6);

        live.stopSpeak();
        assertFalse(live.isSpeaking());
        live.destroy();
        // The error list belongs to the live player only, so the offline player's errors do not
        // count here.
        assertTrue(errors.isEmpty());
    }

    @Test
    public void theVoiceChangerRaisesTheVoice() throws Exception {
        hearTone();
        CameraStream camera = new CameraStream(32, 18, 15, 0, Collections.emptySet()).register(CAM);
        List<Integer> errors = new CopyOnWriteArrayList<>();
        CameraPlayerProxy live = talking(camera, errors);
        // the voice changer is shared by all players: start from the original voice
        live.setVoiceChangeType(ALLivePlayerImpl.VOICE_TYPE_ORIGINAL);
        // Waits five more pieces so the baseline piece is one made with the original voice.
        int start = camera.talkAudio.size() + 5;
        assertTrue(StartDriver.waitFor(() -> camera.talkAudio.size() >= start));
        double original = crossings(camera.talkAudio.get(camera.talkAudio.size() - 1));

        double changed = pitchAfter(live, camera, ALLivePlayerImpl.VOICE_TYPE_JOKER);
        // six semitones up: about 1.4 times the crossings
        assertTrue(original + " -> " + changed, changed > original * 1.2 && changed < original * 1.6);

        // Puts the shared voice changer back to the original voice before the player is destroyed.
        live.setVoiceChangeType(ALLivePlayerImpl.VOICE_TYPE_ORIGINAL);
        live.stopSpeak();
        live.destroy();
        assertTrue(errors.isEmpty());
    }
}
