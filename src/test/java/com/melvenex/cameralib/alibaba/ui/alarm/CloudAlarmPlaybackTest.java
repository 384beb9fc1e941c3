package com.melvenex.cameralib.alibaba.ui.alarm;

import android.view.View;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.veldevan.camera.CameraLivePageTest;
import com.veldevan.camera.DevicePluginApplication;
import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.LocalDate;
import java.time.ZoneId;

import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Cloud video and alarm playback: the device's "cloud" page (a device tap) opens the alarm player,
 * whose time line shows the alarms the cloud holds for the camera.
 */
@RunWith(AppTestRunner.class)
public class CloudAlarmPlaybackTest {

    private HomeSession session;

    @After
    public void tearDown() {
        if (session != null) {
            session.stop();
        }
    }

    @Test
    public void cloudPage_showsTheAlarmsOnTheTimeLine_orAsksForTheAlarm() throws Exception {
        session = HomeSession.start("alarm@example.com");
        CloudStore store = session.cloud.store();
        // alarms of today (from midnight on, so a run just after midnight still has them)
        long base = Math.max(System.currentTimeMillis() - 3_600_000L,
                LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() + 1_000);
        String cam1 = camera(store, "cam026a", 1);
        store.addEvent(cam1, base, base + 30_000, "move");
        store.addEvent(cam1, base + 600_000, base + 630_000, "humanShape");

        ALAlarmPlayerActivity page = tapCloud(cam1, true);
        // storage bought and the alarm on: the camera's two alarms on the time line
        assertTrue(StartDriver.waitFor(() -> page.timePickComponent.getTimeItemList().size() == 2));
        assertEquals(View.GONE, page.cloudNeedBuyContainer.getVisibility());
        assertEquals(View.VISIBLE, page.bottomRootLayout.getVisibility());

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
     * A device tap on the camera's "cloud" page; the page opens once the alarm setting the tap
     * fetches is back, as a user's next look at the phone would be.
     */
    private ALAlarmPlayerActivity tapCloud(String iotId, boolean alarmOn) throws Exception {
        android.content.Intent next = CameraLivePageTest.tap(iotId, DevicePluginApplication.IPC026_AL, "cam", "cloud");
        DeviceInfo info = new DeviceInfo();
        info.mDeviceId = iotId;
        info.mModel = DevicePluginApplication.IPC026_AL;
        assertTrue(StartDriver.waitFor(() -> CameraManagerSDK.getALAlarmManager(info).getAlarmConfig().alarmSwitch == alarmOn));
        return CameraLivePageTest.open(ALAlarmPlayerActivity.class, next);
    }
}
