/*
 * Checks the SD-card pages of a bound camera. Camera properties set the card's state (status,
 * total and free capacity), and three card recordings are placed around midnight. The live page's
 * history button leads to the day playback page, which should list only today's recordings. The
 * settings' card status page should then show the sizes, and confirming a format should bring free
 * space up to the total and show the success toast. openPlayback finds the started intent through
 * the live activity's shadow, so StartDriver.idle must run before it is read.
 */
package com.melvenex.cameralib.alibaba.ui.alarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.ui.sdcard.ALSDCardPlayerActivity;
import com.melvenex.cameralib.alibaba.ui.setting.ALSDCardStatusActivity;
import com.veldevan.camera.CameraLivePageTest;
import com.veldevan.camera.DevicePluginApplication;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera's SD card (its time-line player shares TimeLineVideoPlayerActivity with the alarm
 * player): playback by day from the live page's history button (the recordings the card holds),
 * and the card's status and formatting from the settings, which frees the card.
 */
@RunWith(AppTestRunner.class)
public class SDCardJobTest {

    private HomeSession session;

    @After
    public void tearDown() {
        // Null when the session never started.
        if (session != null) {
            session.stop();
        }
    }

    @Test
    public void cardRecordingsByDay_statusAndFormat() throws Exception {
        session = HomeSession.start("sdcard@example.com");
        String iotId = session.cloud.store().bind(session.uid, DevicePluginApplication.IPC026_AL, "cam026", "cam1").iotId;
        // the camera's card: 32 GB, 20 GB free, two recordings of today and one of yesterday
        new PanelDevice(iotId).setProperties("{\"items\":{\"StorageStatus\":1,\"StorageTotalCapacity\":32768,"
                + "\"StorageRemainCapacity\":20480}}", null);
        // Card times are in seconds, unlike the millisecond times of the cloud store, so midnight
        // is taken in epoch seconds.
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        // An hour back, but never before today: at 00:30 this gives today+1, which keeps both of
        // today's recordings on today's line.
        long base = Math.max(System.currentTimeMillis() / 1000 - 3600, today + 1);
        PanelDevice.recordOnCard(iotId, base, base + 60, 1);
        PanelDevice.recordOnCard(iotId, base + 600, base + 660, 1);
        // Two hours before midnight, so it belongs to yesterday and must not appear on today's
        // time line.
        PanelDevice.recordOnCard(iotId, today - 7200, today - 7140, 1);

        Activity live = CameraLivePageTest.tapCamera(iotId, DevicePluginApplication.IPC026_AL, "cam1", "LAUNCHER");
        ALSDCardPlayerActivity playback = openPlayback(live);
        // today's two recordings on the time line (yesterday's is on another day)
        assertTrue(StartDriver.waitFor(() -> playback.timePickComponent.getTimeItemList().size() == 2));

        // the settings' SD-card page: status and sizes from the camera
        ALSDCardStatusActivity status = CameraLivePageTest.open(ALSDCardStatusActivity.class,
                new Intent(live, ALSDCardStatusActivity.class));
        TextView free = (TextView) StartDriver.view(status.getWindow().getDecorView(), "sdcard_free_size");
        // 20480 is shown as 20.00GB and 32768 as 32.00GB, which implies 1024 units per GB.
        assertTrue(StartDriver.waitFor(() -> "20.00GB".contentEquals(free.getText())));
        TextView total = (TextView) StartDriver.view(status.getWindow().getDecorView(), "sdcard_total");
        // Checked with contains because the total text can carry more than the size.
        assertTrue(total.getText().toString().contains("32.00GB"));

        // format, confirmed: the card is empty afterwards
        StartDriver.view(status.getWindow().getDecorView(), "sdcard_format").performClick();
        // Lets the click show its confirm dialog before the latest dialog is read.
        StartDriver.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After formatting, the free size equals the 32768 total.
        assertTrue(StartDriver.waitFor(() -> "32.00GB".contentEquals(free.getText())));
        assertEquals(status.getString(R.string.sdcard_format_success), ShadowToast.getTextOfLatestToast());
    }

    /** The live page's history button opens the card's playback page. */
    private static ALSDCardPlayerActivity openPlayback(Activity live) {
        StartDriver.view(live.getWindow().getDecorView(), "tv_video_history").performClick();
        StartDriver.idle();
        // Consumes the intent the history click started; it is null if no activity was started.
        Intent next = shadowOf(live).getNextStartedActivity();
        assertEquals(ALSDCardPlayerActivity.class.getName(), next.getComponent().getClassName());
        return CameraLivePageTest.open(ALSDCardPlayerActivity.class, next);
    }
}
