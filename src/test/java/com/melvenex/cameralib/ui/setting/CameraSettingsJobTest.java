package com.melvenex.cameralib.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.melvenex.cameralib.R;
import com.veldevan.camera.CameraLivePageTest;
import com.veldevan.camera.DevicePluginApplication;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Camera settings from the live page's settings button: the switches show what the camera holds,
 * and a switch the user turns is set on the camera.
 */
@RunWith(AppTestRunner.class)
public class CameraSettingsJobTest {

    private HomeSession session;

    @After
    public void tearDown() {
        if (session != null) {
            session.stop();
        }
    }

    @Test
    public void settings_showTheCamerasSwitches_andSetTheLight() throws Exception {
        session = HomeSession.start("settings@example.com");
        String iotId = session.cloud.store().bind(session.uid, DevicePluginApplication.IPC026_AL, "cam026", "cam1").iotId;
        new PanelDevice(iotId).setProperties("{\"items\":{\"StatusLightSwitch\":0,\"ImageFlipState\":1}}", null);
        Activity live = CameraLivePageTest.tapCamera(iotId, DevicePluginApplication.IPC026_AL, "cam1", "LAUNCHER");

        StartDriver.view(live.getWindow().getDecorView(), "title_bar_more").performClick();
        CameraSettingHomeActivity home = CameraLivePageTest.open(CameraSettingHomeActivity.class, next(live));
        TextView cameraRow = CameraLivePageTest.findText(home.getWindow().getDecorView(), home.getString(R.string.camera_setting_home_camera));
        assertNotNull(cameraRow);
        clickRow(cameraRow);
        CameraSettingsActivity settings = CameraLivePageTest.open(CameraSettingsActivity.class, next(home));

        View root = settings.getWindow().getDecorView();
        SettingsItemView light = (SettingsItemView) StartDriver.view(root, "settings_light");
        SettingsItemView flip = (SettingsItemView) StartDriver.view(root, "settings_flip");
        assertTrue(StartDriver.waitFor(flip::isChecked));
        assertFalse(light.isChecked());

        light.getSwitchButton().performClick();
        assertTrue(StartDriver.waitFor(() -> "1".equals(cameraProperty(iotId, "StatusLightSwitch"))));
        assertTrue(light.isChecked());
        assertEquals("1", cameraProperty(iotId, "ImageFlipState"));
    }

    private static Intent next(Activity from) {
        StartDriver.idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** A row's click goes to the row (the title's parent chain up to a clickable view). */
    private static void clickRow(View v) {
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        assertNotNull(v);
        v.performClick();
    }

    /** The value the camera (the device stand-in) holds for a property. */
    private static String cameraProperty(String iotId, String name) {
        AtomicReference<Object> answer = new AtomicReference<>();
        new PanelDevice(iotId).getProperties((ok, data) -> answer.set(data));
        StartDriver.idle();
        com.alibaba.fastjson.JSONObject p = JSON.parseObject(String.valueOf(answer.get())).getJSONObject("data").getJSONObject(name);
        return p == null ? null : p.getString("value");
    }
}
