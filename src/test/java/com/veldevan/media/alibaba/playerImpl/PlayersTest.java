/*
 * Drives three players against one camera registered under CAM: the live CameraPlayerProxy, the
 * recording player ALVodPlayerImpl and ALHlsPlayerImpl. Each player is wired to its own event and
 * error lists through listen, then taken through setDataSource, prepare and start, in that order.
 * The players report from other threads, so every check waits with StartDriver.waitFor on those
 * lists. The lists are CopyOnWriteArrayList so those threads can append while the test thread
 * reads them. The second test builds an HLS player with no source and no camera registration and
 * checks only its prepare result.
 */
package com.veldevan.media.alibaba.playerImpl;

import android.app.Application;
import android.os.Bundle;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.media.player.CameraPlayerProxy;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.aliyun.iotx.linkvisual.media.LVStreamHub;

import standin.camera.CameraStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Live, recorded (VOD) and HLS playback through the player implementations, fed by a camera stream stand-in. */
@RunWith(AppTestRunner.class)
public class PlayersTest {

    private static final String CAM = "cam-live-1";

    @After
    public void tearDown() {
        // Runs after each test, pass or fail, so the stream registered under CAM by one test is
        // not found by the next.
        LVStreamHub.unregister(CAM);
    }

    /** The live player holds its listeners weakly, as a page holds them in its fields: the test keeps them here. */
    private final List<Object> listeners = new ArrayList<>();

    /**
     * Records each event id and each error code, ignoring the Bundle argument. Both listeners are
     * stored in the listeners field before they are registered, so they stay reachable for as long
     * as the test instance.
     */
    private void listen(IPlayer p, List<Integer> events, List<Integer> errors) {
        OnPlayerEventListener onEvent = (id, b) -> events.add(id);
        OnErrorEventListener onError = (code, b) -> errors.add(code);
        listeners.add(onEvent);
        listeners.add(onError);
        p.registerOnPlayerEventListener(onEvent);
        p.registerOnErrorEventListener(onError);
    }

    @Test
    public void liveRecordedAndHlsPlaybackReachTheListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The camera holds only rec-1 and rec-2, which the VOD and HLS parts name; no-such-record
        // is therefore a file it lacks.
        CameraStream camera = new CameraStream(64, 36, 25, 800, new HashSet<>(Arrays.asList("rec-1", "rec-2"))).register(CAM);
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId(CAM);

        // live, as the live page builds it
        List<Integer> events = new CopyOnWriteArrayList<>();
        List<Integer> errors = new CopyOnWriteArrayList<>();
        CameraPlayerProxy live = new CameraPlayerProxy(device);
        listen(live, events, errors);
        Bundle source = new Bundle();
        source.putParcelable("bundle_key_device_info", device);
        live.setDataSource(source);
        live.prepare(app);
        live.start();
        // waitFor yields a boolean that assertTrue checks, so a player that never reports its
        // first frame fails the test rather than hanging or passing.
        assertTrue(StartDriver.waitFor(() -> events.contains(OnPlayerEventListener.PLAYER_EVENT_ON_FIRST_FRAME)));
        live.setVolume(0);
        // Volume 0 must read back as mute.
        assertTrue(live.isMute());
        live.pause();
        // Pause is awaited as an event before isPlaying is checked, while resume is checked at
        // once, so isPlaying has to change synchronously on resume.
        assertTrue(StartDriver.waitFor(() -> events.contains(OnPlayerEventListener.PLAYER_EVENT_ON_PAUSE)));
        assertFalse(live.isPlaying());
        live.resume();
        assertTrue(live.isPlaying());
        live.stop();
        // Checked after stop, so no error anywhere in the live session is allowed.
        assertTrue(errors.isEmpty());

        // a recording the camera holds, sought half way: it plays to its end
        List<Integer> vodEvents = new CopyOnWriteArrayList<>();
        List<Integer> vodErrors = new CopyOnWriteArrayList<>();
        ALVodPlayerImpl vod = new ALVodPlayerImpl(device, app);
        listen(vod, vodEvents, vodErrors);
        // A one-element array because the lambda may only capture effectively final locals; the
        // completion listener sets it and waitFor polls it.
        boolean[] completed = new boolean[1];
        vod.setOnCompletionListener(p -> completed[0] = true);
        Bundle rec = new Bundle();
        rec.putString(ALVodPlayerImpl.BUNDLE_KEY_FILE_NAME, "rec-1");
        vod.setDataSource(rec);
        vod.prepare(app);
        vod.start();
        // The seek follows start directly, so the player must accept it before reporting any
        // progress; completion then shows playback ran on to the end.
        vod.seekTo(400);
        assertTrue(StartDriver.waitFor(() -> completed[0]));
        assertTrue(vodErrors.isEmpty());

        // HLS (cloud) playback: a file the camera does not hold reports an error; then one it holds plays
        List<Integer> hlsEvents = new CopyOnWriteArrayList<>();
        List<Integer> hlsErrors = new CopyOnWriteArrayList<>();
        ALHlsPlayerImpl hls = new ALHlsPlayerImpl(app, device);
        listen(hls, hlsEvents, hlsErrors);
        boolean[] hlsDone = new boolean[1];
        hls.setOnCompletionListener(p -> hlsDone[0] = true);
        Bundle missing = new Bundle();
        missing.putString(ALHlsPlayerImpl.BUNDLE_KEY_FILE_NAME, "no-such-record");
        hls.setDataSource(missing);
        hls.prepare(app);
        hls.start();
        assertTrue(StartDriver.waitFor(() -> !hlsErrors.isEmpty()));
        // Waits for the first error, then requires exactly one, so reporting the missing file
        // twice also fails.
        assertEquals(1, hlsErrors.size());
        // The same instance is stopped and given a new source, so prepare and start must work
        // again after stop.
        hls.stop();
        Bundle held = new Bundle();
        held.putString(ALHlsPlayerImpl.BUNDLE_KEY_FILE_NAME, "rec-2");
        hls.setDataSource(held);
        hls.prepare(app);
        hls.start();
        assertTrue(StartDriver.waitFor(() -> hlsDone[0]));
    }

    /** An HLS player given no recording reports only the missing source, and closes though it never had a view. */
    @Test
    public void hlsWithoutRecordOrViewFailsPrepareAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        DeviceInfo device = new DeviceInfo();
        device.setDeviceId(CAM);
        ALHlsPlayerImpl hls = new ALHlsPlayerImpl(app, device);
        List<Integer> prepared = new CopyOnWriteArrayList<>();
        hls.setOnPreparedListener((p, code) -> prepared.add(code));
        // No data source is ever set, and Arrays.asList equality requires exactly one prepared
        // callback carrying -88000.
        hls.prepare(app);
        // Lets pending posted work run so the prepared callback has fired before the list is
        // compared.
        StartDriver.idle();
        assertEquals(Arrays.asList(-88000), prepared);
        // Passes as long as destroy returns without throwing on a player that never had a view.
        hls.destroy();
    }
}
