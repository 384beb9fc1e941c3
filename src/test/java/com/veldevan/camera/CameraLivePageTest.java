/*
 * Tests a camera model's live page, opened the way the device list opens it, for a user logged in
 * through a HomeSession. tap records the device, registers its plugin, and asks the host API to
 * start the device page, then returns the intent that was started. open builds that page in
 * portrait, with the ActivityManager reporting OpenGL ES 2.0. The first test plays a CameraStream
 * and checks PTZ, snapshot, recording, talk and full screen against the camera's /thing/events
 * topic, the album folder and the camera's received audio. The second sends numbered frames from a
 * LanCamera and checks that the video display queues them unchanged. tearDown removes the iot026
 * stream and the microphone source that the first test installs.
 */
package com.veldevan.camera;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.veldevan.imihome.AppTestRunner;
import com.veldevan.camera.alicip026.ALIPC026CameraPlayerActivity;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.framwork.plugin.PluginMgr;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.localdevkit.client.camea.ILLocalASyncCameraClient;
import com.veldevan.localdevkit.jni.ILJniLocalCamera;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.iotx.linkvisual.media.LVStreamHub;
import com.melvenex.cameralib.utils.FilePathUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.camera.CameraStream;
import standin.camera.LanCamera;
import standin.codec.PlatformCodecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A camera's live page, opened by a device tap (startDevicePage -> PluginMgr ->
 * DevicePluginApplication -> the model's CameraPlayerActivity), for a user logged in.
 */
@RunWith(AppTestRunner.class)
public class CameraLivePageTest {

    /**
     * One logged-in session per test, started in setUp and stopped last in tearDown.
     */
    private HomeSession session;

    @Before
    public void setUp() throws Exception {
        session = HomeSession.start("live@example.com");
    }

    @After
    public void tearDown() {
        // The stream registration and the microphone source are removed before the session stops,
        // so neither reaches the next test.
        LVStreamHub.unregister("iot026");
        org.robolectric.shadows.ShadowAudioRecord.clearSource();
        session.stop();
    }

    /**
     * A device tap (startDevicePage) on a camera the device list holds; returns the intent of the
     * page the program asked to start.
     */
    public static Intent tap(String iotId, String model, String name, String page) {
        // The device is always marked online; its model is what registerPlugin keys the plugin on.
        DeviceInfo info = new DeviceInfo();
        info.mDeviceId = iotId;
        info.mModel = model;
        info.mDeviceName = name;
        info.isOnline = true;
        return tap(info, page);
    }

    /** A device tap on the device info the device list holds. */
    public static Intent tap(DeviceInfo info, String page) {
        // The started intent is read from the application's shadow, because startDevicePage is
        // given the application as its context.
        Application app = RuntimeEnvironment.getApplication();
        // what the device list does for each device it lists
        IndependentHelper.getCommDeviceManager().updateDev(info);
        // The device update and the plugin registration come before the page start, in the order
        // the device list uses.
        PluginMgr.getInstance().registerPlugin(info.getModel(), info.getDeviceId());
        IndependentHelper.getImiHostApi().startDevicePage(app, info.getDeviceId(), page);
        // Idled so a start that was posted rather than made at once is queued before the intent is
        // read.
        StartDriver.idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap opens a page", next);
        return next;
    }

    /** The page a device tap opened, running. */
    public static Activity tapCamera(String iotId, String model, String name, String page) throws Exception {
        // The class comes from the started intent rather than being fixed, so whichever page the
        // model maps to is the one built.
        Intent next = tap(iotId, model, name, page);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return open(cls, next);
    }

    /**
     * Runs a page the program asked to start, portrait as the manifest asks (Robolectric does not
     * apply screenOrientation itself), on a phone with OpenGL ES 2.0 (the players draw with it).
     */
    public static <A extends Activity> A open(Class<A> cls, Intent intent) {
        // The orientation and the GL configuration are set on the built but not yet set-up
        // activity, so they are in place before setup runs its lifecycle.
        org.robolectric.android.controller.ActivityController<A> c = Robolectric.buildActivity(cls, intent);
        c.get().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        // Set through the ActivityManager's shadow, so getDeviceConfigurationInfo reports the
        // given GL version.
        shadowOf((android.app.ActivityManager) c.get().getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        A a = c.setup().get();
        StartDriver.idle();
        return a;
    }

    /**
     * Walks the visible tree depth-first and writes, for each view, its simple class name, then #
     * and the id's entry name when there is one, then the quoted text for a text view, followed by
     * a space. A visible TextView with id title and text Hi adds TextView#title"Hi". A view that
     * is not VISIBLE is skipped along with all its children.
     */
    static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // An id with no resource entry makes getResourceEntryName throw; the view is then
            // written without its id.
            try {
                out.append('#').append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception ignored) {
            }
        }
        if (v instanceof android.widget.TextView) {
            out.append('"').append(((android.widget.TextView) v).getText()).append('"');
        }
        out.append(' ');
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    @Test
    public void deviceTap_opensTheModelsLivePageAndItsControlsWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Codecs are installed before the page opens.
        PlatformCodecs.install();
        // the phone's microphone hears a tone; the camera streams pictures and takes the talk audio
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Fills a byte ramp (0, 7, 14, ..., wrapping past 255) and sleeps size/32 ms per
                // read, so reads arrive at 32 bytes per ms: 640 bytes take 20 ms.
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (byte) (i * 7);
                }
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    // The interrupt flag is set again, so the reading thread can still see it.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        // A 64x36 stream, the size the recording's metadata is later given. Its opened and
        // talkAudio fields are read below to see the player connect and the talk audio arrive.
        CameraStream camera = new CameraStream(64, 36, 15, 0, Collections.emptySet()).register("iot026");
        List<String> serviceCalls = new CopyOnWriteArrayList<>();
        // Every /thing/events payload is collected, and PTZ commands are searched for in this
        // list. It is a CopyOnWriteArrayList because callbacks can add while the test thread
        // streams over it.
        new PanelDevice("iot026").subAllEvents((id, topic, payload) -> {
            if ("/thing/events".equals(topic)) {
                serviceCalls.add(String.valueOf(payload));
            }
        }, null);
        // LAUNCHER is the page name handed to startDevicePage.
        Activity page = tapCamera("iot026", DevicePluginApplication.IPC026_AL, "cam1", "LAUNCHER");
        assertEquals(ALIPC026CameraPlayerActivity.class, page.getClass());
        StringBuilder shown = new StringBuilder();
        collect(page.getWindow().getDecorView(), shown);
        // The whole visible page as one string, searched for view types and #ids.
        String s = shown.toString();
        // the player, the PTZ rocker, snapshot, recording, talk and full screen are on the page
        for (String v : new String[]{"CommCameraVideoView", "#view_rocker", "#iv_screen_shot", "#cb_record_video",
                "#tv_call_phone", "#full_screen"}) {
            assertTrue(v + " in " + s, s.contains(v));
        }
        // the model's own panorama button turns the panorama over the live view on
        android.widget.TextView panorama = findText(page.getWindow().getDecorView(), "Panorama");
        // On failure, the message prints the page's whole visible tree.
        assertNotNull(s, panorama);
        panorama.performClick();
        assertTrue(panorama.isSelected());

        // the live view plays the camera's stream: the function buttons turn on when it is ready
        View shot = page.findViewById(R.id.iv_screen_shot);
        // The snapshot button stays disabled until the stream plays, so both are polled together.
        assertTrue(StartDriver.waitFor(() -> camera.opened > 0 && shot.isEnabled()));

        // a tap on the rocker's right side turns the camera right
        View rocker = page.findViewById(R.id.view_rocker);
        // Drawn once into an off-screen bitmap of its own size before the touches, which are
        // placed by its width and height.
        rocker.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(rocker.getWidth(), rocker.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // A down and an up with the same time, 4 px in from the right edge at mid height, make
            // a tap on the right; a PTZ event with ActionType 1 is awaited.
            rocker.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, rocker.getWidth() - 4, rocker.getHeight() / 2f, 0));
        }
        assertTrue(serviceCalls.toString(), StartDriver.waitFor(() -> serviceCalls.stream()
                .anyMatch(c -> c.contains("PTZActionControl") && c.replace(" ", "").contains("\"ActionType\":1"))));
        // a tap halfway between the rocker's centre and the top of its circle turns the camera up
        float upY = rocker.getHeight() / 2f - Math.min(rocker.getWidth(), rocker.getHeight()) / 4f;
        t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            rocker.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, rocker.getWidth() / 2f, upY, 0));
        }
        // Spaces are stripped before matching, so ActionType 2 counts however the payload is
        // spaced.
        assertTrue(serviceCalls.toString(), StartDriver.waitFor(() -> serviceCalls.stream()
                .anyMatch(c -> c.contains("PTZActionControl") && c.replace(" ", "").contains("\"ActionType\":2"))));

        // a snapshot of the live picture and a recording go into the camera's album folder
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The album folder for the device id; snapshots and recordings are looked for there.
        File album = new File(FilePathUtils.getExternalDir("iot026"));
        shot.performClick();
        // largest stays 0 until a non-empty .jpg exists.
        assertTrue(StartDriver.waitFor(() -> largest(album, ".jpg") > 0));
        View record = page.findViewById(R.id.cb_record_video);
        View albumButton = page.findViewById(R.id.tv_video_album);
        // The first click starts recording; the second, about a second later, stops it.
        record.performClick();
        // while recording, leaving the live view is locked, back too
        assertTrue(StartDriver.waitFor(() -> !albumButton.isEnabled() && largest(album, ".mp4") > 0));
        // Robolectric's MediaMetadataRetriever reads no file: it is told what the phone's would read
        String recording = album.listFiles((d, n) -> n.endsWith(".mp4"))[0].getPath();
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(recording, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(recording, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "36");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(recording, android.media.MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(recording, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // The recording's size so far; the stopped file must end up larger.
        long started = largest(album, ".mp4");
        // Back during a recording is refused with a toast and does not finish the page.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(page.getString(R.string.is_recording_not_quit), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // About one second of recording, matching the duration given to the metadata.
        Thread.sleep(1000);
        record.performClick();
        // stopped: the recording holds the pictures since the start
        assertTrue(StartDriver.waitFor(() -> albumButton.isEnabled() && largest(album, ".mp4") > started));

        // talk without the microphone permission: the page asks, the user refuses, the page says where to allow it
        View talk = page.findViewById(R.id.tv_call_phone);
        View more = page.findViewById(R.id.title_bar_more);
        talk.performClick();
        StartDriver.idle();
        // The permission request lives in a fragment tagged with the page's class name. Its
        // callback is called directly with a denial, using request code 1001.
        android.app.Fragment asking = page.getFragmentManager().findFragmentByTag(page.getClass().getName());
        assertNotNull("the page asks for the microphone", asking);
        asking.onRequestPermissionsResult(1001, new String[]{android.Manifest.permission.RECORD_AUDIO},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        StartDriver.idle();
        // The refusal dialog must hold the text telling the user where to allow the microphone.
        android.app.Dialog refused = StartDriver.shownDialog();
        assertNotNull(refused);
        assertNotNull(findText(refused.getWindow().getDecorView(),
                page.getString(com.veldevan.independent.R.string.def_denied_message)));
        refused.dismiss();
        // Nothing was sent to the camera while the permission was refused.
        assertTrue(camera.talkAudio.isEmpty());
        // with it allowed, the voice reaches the camera and the other pages are locked while talking
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        talk.performClick();
        // At least three audio chunks must reach the camera while the more button is disabled; the
        // next click ends the talk and enables it again.
        assertTrue(StartDriver.waitFor(() -> camera.talkAudio.size() >= 3 && !more.isEnabled()));
        talk.performClick();
        assertTrue(StartDriver.waitFor(more::isEnabled));
        // the single call button talks as well
        View talkSingle = page.findViewById(R.id.tv_call_phone_single);
        talkSingle.performClick();
        assertTrue(StartDriver.waitFor(() -> !more.isEnabled()));
        talkSingle.performClick();
        assertTrue(StartDriver.waitFor(more::isEnabled));

        // full screen turns the phone to landscape with the landscape controls; back returns
        page.findViewById(R.id.full_screen).performClick();
        // Full screen requests sensor landscape, hides the title bar and shows the landscape
        // container; back restores portrait and the bar.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
        assertEquals(View.GONE, page.findViewById(R.id.title_bar).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_land_view_container).getVisibility());
        page.onBackPressed();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertEquals(View.VISIBLE, page.findViewById(R.id.title_bar).getVisibility());
    }

    @Test
    public void lanCameraTap_livePageShowsTheCamerasFrames() throws Exception {
        // four seconds of pictures, one every 40 ms: the stream starts as the page opens
        List<byte[]> frames = new java.util.ArrayList<>();
        // Each frame is a four-byte prefix, then a header byte that differs for the first frame,
        // then its own index at byte 5, so any received frame names the one it must equal.
        for (int i = 0; i < 100; i++) {
            frames.add(new byte[]{0, 0, 0, 1, (byte) (i == 0 ? 0x65 : 0x41), (byte) i});
        }
        // One frame every 40 ms, 100 frames in about 4 s. The finally block stops the local
        // client, disconnects, and closes the camera even when an assertion fails.
        LanCamera camera = new LanCamera(ILJniLocalCamera.DEFAULT_SDK_DEVICE_TOKEN, frames).pacedVideo(40);
        camera.point();
        try {
            DeviceInfo info = new DeviceInfo();
            info.mDeviceId = "cam-lan";
            info.mModel = DevicePluginApplication.IPC026_AL;
            info.mDeviceName = "lan cam";
            info.isOnline = true;
            // The local-connect flag is what sets this tap apart from the first test's.
            info.setIsLocalConnect(true);
            Intent next = tap(info, "LAUNCHER");
            Activity page = open(ALIPC026CameraPlayerActivity.class, next);
            // the live view's video display gets the camera's frames (its decoder takes them from there)
            com.veldevan.decoder.videoview.VideoGLTextureView display = find(page.getWindow().getDecorView(),
                    com.veldevan.decoder.videoview.VideoGLTextureView.class);
            assertNotNull("the live view has a video display", display);
            assertTrue(StartDriver.waitFor(() -> !display.getAVFrameQueue().isEmpty()));
            for (com.xiaomi.fastvideo.VideoFrame f : display.getAVFrameQueue()) {
                // Byte 5 holds the index, so each queued frame is compared with the frame sent at
                // that index, and any change to its bytes fails.
                assertTrue(java.util.Arrays.equals(frames.get(f.data[5]), f.data));
            }
        } finally {
            // Cleanup order: the async client, then the JNI connection, then the camera itself.
            ILLocalASyncCameraClient.getInstance().stop();
            ILJniLocalCamera.getInstance().disConnect();
            camera.close();
        }
    }

    /** The first view of type cls under v, or null. */
    private static <T> T find(View v, Class<T> cls) {
        // Depth-first with the parent before its children, so the outermost match, and then the
        // earliest child's, is returned.
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = find(((android.view.ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Size of the largest file in dir whose name ends with suffix, 0 if none. */
    private static long largest(File dir, String suffix) {
        // listFiles gives null for a missing folder, which counts as empty, so the result is 0
        // until the folder and a matching file exist.
        long max = 0;
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().endsWith(suffix)) {
                max = Math.max(max, f.length());
            }
        }
        return max;
    }

    /** The shown text view holding text, or null. */
    public static android.widget.TextView findText(View v, String text) {
        // contentEquals compares the characters, so a styled CharSequence matches its plain
        // string; the first match in depth-first order is returned.
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return (android.widget.TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.TextView t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
