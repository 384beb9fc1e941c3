package com.melvenex.cameralib.alibaba.ui.alarm;

import android.app.Activity;

import com.veldevan.camera.DevicePluginApplication;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.activity.HomeSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

/**
 * Cloud video and alarm playback: the device's "cloud" page (a device tap) opens the alarm player,
 * whose time line shows the events the cloud holds for the camera.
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
    public void cloudPage_withAlarmOff_asksForTheAlarmBeforeTheTimeLine() throws Exception {
        session = HomeSession.start("alarm@example.com");
        String iotId = session.cloud.store().bind(session.uid, "pk026", "cam026", "cam1").iotId;
        long now = System.currentTimeMillis();
        session.cloud.store().addEvent(iotId, now - 600_000, now - 570_000, "move");
        session.cloud.store().addEvent(iotId, now - 300_000, now - 270_000, "humanShape");
        session.cloud.store().addCloudVideo(iotId, now - 600_000, now - 540_000, 1);

        session.cloud.store().setStoragePaidUntil(iotId, now + 86_400_000L * 30);

        Activity page = tapCloud(iotId);
        assertEquals(ALAlarmPlayerActivity.class, page.getClass());
        ALAlarmPlayerActivity alarm = (ALAlarmPlayerActivity) page;
        for (int i = 0; i < 20 && alarm.cloudStateText.getText().length() == 0 && alarm.timePickComponent.getTimeItemList().isEmpty(); i++) {
            HomeSession.settle();
        }
        // cloud storage is bought (the stand-in's state 1) but the camera's alarm switch is off: the
        // page asks for the alarm first and offers no purchase; the time line stays empty
        assertEquals("GET /api/app/storage/state -> 200", session.cloud.requests().get(session.cloud.requests().size() - 1));
        assertEquals(page.getString(com.melvenex.cameralib.R.string.alarm_turn_on_str), alarm.cloudStateText.getText().toString());
        assertEquals(android.view.View.VISIBLE, alarm.checkAlarmSwitch.getVisibility());
        assertEquals(android.view.View.GONE, alarm.cloudBuyButton.getVisibility());
        assertEquals(0, alarm.timePickComponent.getTimeItemList().size());
    }

    /**
     * The device tap of CameraLivePageTest.tapCamera on the "cloud" page; the page starts portrait
     * as its manifest entry asks (Robolectric does not apply screenOrientation itself).
     */
    static Activity tapCloud(String iotId) throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.veldevan.common.model.DeviceInfo info = new com.veldevan.common.model.DeviceInfo();
        info.mDeviceId = iotId;
        info.mModel = DevicePluginApplication.IPC026_AL;
        info.mDeviceName = "cam1";
        com.veldevan.independent.utils.IndependentHelper.getCommDeviceManager().updateDev(info);
        com.veldevan.framwork.plugin.PluginMgr.getInstance().registerPlugin(info.mModel, iotId);
        com.veldevan.independent.utils.IndependentHelper.getImiHostApi().startDevicePage(app, iotId, "cloud");
        com.veldevan.imihome.StartDriver.idle();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<ALAlarmPlayerActivity> c =
                org.robolectric.Robolectric.buildActivity(ALAlarmPlayerActivity.class, next);
        c.get().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        org.robolectric.Shadows.shadowOf((android.app.ActivityManager) c.get().getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        return c.setup().get();
    }

    static void collect(android.view.View v, StringBuilder out) {
        if (v.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        out.append(v.getClass().getSimpleName());
        if (v.getId() != android.view.View.NO_ID) {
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
}
