package com.melvenex.cameralib.alibaba.ui.alarm;

import android.view.View;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.veldevan.camera.CameraLivePageTest;
import com.veldevan.camera.DevicePluginApplication;
import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashSet;

import com.aliyun.iotx.linkvisual.media.LVStreamHub;
import standin.camera.CameraStream;

import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Cloud video and alarm playback: the device's "cloud" page (a device tap) opens the alarm player,
 * whose time line shows the alarms the cloud holds for the camera.
 */
@RunWith(AppTestRunner.class)
public class CloudAlarmPlaybackTest {

    private HomeSession session;
    private String streamed;
    private CameraStream stream;

    @After
    public void tearDown() {
        if (session != null) {
            session.stop();
        }
        if (streamed != null) {
            LVStreamHub.unregister(streamed);
        }
    }

    @Test
    public void cloudPage_showsTheAlarmsOnTheTimeLine_orAsksForTheAlarm() throws Exception {
        session = HomeSession.start("alarm@example.com");
        CloudStore store = session.cloud.store();
        long base = todayBase();
        String cam1 = camera(store, "cam026a", 1);
        String[] recs = twoAlarms(store, cam1, base);
        String rec1 = recs[0];
        String rec2 = recs[1];

        ALAlarmPlayerActivity page = tapCloud(cam1, true);
        // storage bought and the alarm on: the camera's two alarms on the time line
        assertTrue(StartDriver.waitFor(() -> page.timePickComponent.getTimeItemList().size() == 2));
        assertEquals(View.GONE, page.cloudNeedBuyContainer.getVisibility());
        assertEquals(View.VISIBLE, page.bottomRootLayout.getVisibility());
        // the newest alarm plays at once, its recording streamed from the cloud, and the page's
        // controls come on
        assertTrue(StartDriver.waitFor(() -> page.videoView.isPlaying() && page.findViewById(R.id.iv_screen_shot).isEnabled()));
        assertEquals(rec2, page.selectedTimeItem.fileName);
        // the day's list holds both alarms; a tap on the older one stops the playing one and loads
        // its recording, the page standing paused until play is tapped
        page.findViewById(R.id.time_view_list_mode).performClick();
        assertEquals(2, page.playbackAdapter.getItemCount());
        assertTrue(StartDriver.waitFor(() -> page.videoListView.getChildCount() == 2));
        for (int i = 0; i < 2; i++) {
            View row = page.videoListView.getChildAt(i);
            if (rec1.equals(((com.melvenex.cameralib.ui.sdcard.TimeItemData) row.getTag()).timeItem.fileName)) {
                row.performClick();
            }
        }
        View play = page.findViewById(R.id.btn_alert_main_play);
        assertTrue(StartDriver.waitFor(() -> rec1.equals(page.selectedTimeItem.fileName) && !page.videoView.isPlaying()
                && play.getVisibility() == View.VISIBLE && play.isEnabled()));
        play.performClick();
        assertTrue(StartDriver.waitFor(() -> page.videoView.isPlaying()));
        assertTrue(stream.opened >= 2);

        // a camera whose alarm switch is off: the page asks for the alarm first and offers no
        // purchase; its time line stays empty
        String cam2 = camera(store, "cam026b", 0);
        store.addEvent(cam2, base, base + 30_000, "move");
        ALAlarmPlayerActivity off = tapCloud(cam2, false);
        assertTrue(StartDriver.waitFor(() -> off.cloudStateText.getText().length() > 0));
        assertEquals(off.getString(com.melvenex.cameralib.R.string.alarm_turn_on_str), off.cloudStateText.getText().toString());
        assertEquals(View.VISIBLE, off.checkAlarmSwitch.getVisibility());
        assertEquals(View.GONE, off.cloudBuyButton.getVisibility());
        assertEquals(0, off.timePickComponent.getTimeItemList().size());
    }

    /**
     * Opened at an alarm's time (as the React Native page opens it with the alarm picture's time),
     * the page plays that alarm's recording rather than the newest.
     */
    @Test
    public void openedAtAnAlarmsTime_playsThatAlarm() throws Exception {
        session = HomeSession.start("alarmtime@example.com");
        CloudStore store = session.cloud.store();
        long base = todayBase();
        String cam = camera(store, "cam026c", 1);
        String rec1 = twoAlarms(store, cam, base)[0];
        tapCloudIntent(cam, true);
        String at = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
                .format(new java.util.Date(base + 10_000));
        ALAlarmPlayerActivity page = CameraLivePageTest.open(ALAlarmPlayerActivity.class,
                ALAlarmPlayerActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), 102, at));
        assertTrue(StartDriver.waitFor(() -> page.videoView.isPlaying() && page.selectedTimeItem != null));
        assertEquals(rec1, page.selectedTimeItem.fileName);
    }

    /**
     * A snapshot of the playing alarm lands in the camera's album folder. The phone (API 33 and
     * up) no longer grants the legacy storage permission, and the page doesn't need it.
     */
    @Test
    public void snapshotOfThePlayingAlarm_landsInTheAlbum() throws Exception {
        session = HomeSession.start("alarmshot@example.com");
        CloudStore store = session.cloud.store();
        long base = todayBase();
        String cam = camera(store, "cam026d", 1);
        twoAlarms(store, cam, base);
        ALAlarmPlayerActivity page = tapCloud(cam, true);
        View shot = page.findViewById(R.id.iv_screen_shot);
        assertTrue(StartDriver.waitFor(() -> page.videoView.isPlaying() && shot.isEnabled()));
        java.io.File album = new java.io.File(com.melvenex.cameralib.utils.FilePathUtils.getExternalDir(cam));
        shot.performClick();
        assertTrue(StartDriver.waitFor(() -> {
            java.io.File[] shots = album.listFiles((d, n) -> n.endsWith(".jpg"));
            return shots != null && shots.length > 0;
        }));
    }

    /** A closed page polls its playing alarm's progress no more. */
    @Test
    public void closedPage_stopsPollingTheProgress() throws Exception {
        session = HomeSession.start("alarmclose@example.com");
        String cam = camera(session.cloud.store(), "cam026e", 1);
        twoAlarms(session.cloud.store(), cam, todayBase());
        ALAlarmPlayerActivity page = tapCloud(cam, true);
        assertTrue(StartDriver.waitFor(() -> page.videoView.isPlaying()));
        android.os.Handler polling = org.robolectric.util.ReflectionHelpers.getField(
                page.videoView.getCameraViewComponent().get("progress_cover"), "mHandler");
        assertTrue(polling.hasMessages(1001));
        android.app.Instrumentation closing = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        closing.callActivityOnPause(page);
        closing.callActivityOnStop(page);
        closing.callActivityOnDestroy(page);
        StartDriver.idle();
        assertFalse(polling.hasMessages(1001));
    }

    /**
     * The day loaded again (the error cover's retry) while its first load's event page and alarm
     * list are still out, their answers coming late: the time line's events are the day's two,
     * not each twice.
     */
    @Test
    public void dayLoadedAgainWhileItsEventsAreOut_showsEachEventOnce() throws Exception {
        session = HomeSession.start("alarmagain@example.com");
        String cam = camera(session.cloud.store(), "cam026f", 1);
        twoAlarms(session.cloud.store(), cam, todayBase());
        java.util.concurrent.atomic.AtomicInteger asked = new java.util.concurrent.atomic.AtomicInteger();
        java.util.concurrent.CountDownLatch first = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch second = new java.util.concurrent.CountDownLatch(1);
        session.cloud.beforeAnswer = path -> {
            if (path.endsWith("event/query")) {
                try {
                    (asked.incrementAndGet() <= 2 ? first : second).await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        };
        ALAlarmPlayerActivity page = tapCloud(cam, true);
        // the first load's event page and alarm list are asked for and held; then the retry
        assertTrue(StartDriver.waitFor(() -> asked.get() == 2));
        page.timePickComponent.onReceiverData(com.melvenex.cameralib.alibaba.component.ALErrorComponent.ERROR_RETRY_ON_CLICK, null);
        assertTrue(StartDriver.waitFor(() -> asked.get() == 4));
        // the first load's answers, then the second's
        first.countDown();
        assertTrue(StartDriver.waitFor(() -> page.timePickComponent.getTimeItemList().size() == 2));
        second.countDown();
        assertTrue(StartDriver.waitFor(() -> page.videoView.isPlaying() && !events(page).isEmpty()));
        // the second load's event page settles
        for (int i = 0; i < 25; i++) {
            StartDriver.idle();
            Thread.sleep(20);
        }
        assertEquals(2, events(page).size());
    }

    /** The events the page's time line shows (its time line component's event list). */
    private static java.util.List<?> events(ALAlarmPlayerActivity page) {
        return org.robolectric.util.ReflectionHelpers.getField(page.timePickComponent, "eventTimeList");
    }

    /**
     * An hour ago, for alarms of today (from midnight on, so a run just after midnight still has
     * them).
     */
    private static long todayBase() {
        return Math.max(System.currentTimeMillis() - 3_600_000L,
                LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + 1_000);
    }

    /**
     * A camera of the user's with cloud storage bought for 30 days and its alarm switch as given
     * (the camera's own state, which the device stand-in holds).
     */
    private String camera(CloudStore store, String name, int alarmSwitch) {
        String iotId = store.bind(session.uid, DevicePluginApplication.IPC026_AL, name, name).iotId;
        new PanelDevice(iotId).setProperties("{\"items\":{\"AlarmSwitch\":" + alarmSwitch + "}}", null);
        store.setStoragePaidUntil(iotId, System.currentTimeMillis() + 86_400_000L * 30);
        return iotId;
    }

    /**
     * Two alarms of the camera 10 minutes apart, each held by a cloud recording that the camera's
     * stream serves to the player; returns the recordings' names, older first.
     */
    private String[] twoAlarms(CloudStore store, String cam, long base) {
        store.addEvent(cam, base, base + 30_000, "move");
        store.addEvent(cam, base + 600_000, base + 630_000, "humanShape");
        String rec1 = store.addCloudVideo(cam, base - 5_000, base + 55_000, 1).getString("fileName");
        String rec2 = store.addCloudVideo(cam, base + 595_000, base + 655_000, 1).getString("fileName");
        streamed = cam;
        stream = new CameraStream(64, 36, 25, 60_000, new HashSet<>(Arrays.asList(rec1, rec2))).register(cam);
        return new String[]{rec1, rec2};
    }

    /**
     * A device tap on the camera's "cloud" page; the page opens once the alarm setting the tap
     * fetches is back, as a user's next look at the phone would be.
     */
    private ALAlarmPlayerActivity tapCloud(String iotId, boolean alarmOn) throws Exception {
        return CameraLivePageTest.open(ALAlarmPlayerActivity.class, tapCloudIntent(iotId, alarmOn));
    }

    /** The device tap on the camera's "cloud" page: the intent it starts, once the alarm setting is back. */
    private android.content.Intent tapCloudIntent(String iotId, boolean alarmOn) throws Exception {
        android.content.Intent next = CameraLivePageTest.tap(iotId, DevicePluginApplication.IPC026_AL, "cam", "cloud");
        DeviceInfo info = new DeviceInfo();
        info.mDeviceId = iotId;
        info.mModel = DevicePluginApplication.IPC026_AL;
        assertTrue(StartDriver.waitFor(() -> CameraManagerSDK.getALAlarmManager(info).getAlarmConfig().alarmSwitch == alarmOn));
        return next;
    }
}
