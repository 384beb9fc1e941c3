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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A camera's live page, opened by a device tap (startDevicePage -> PluginMgr ->
 * DevicePluginApplication -> the model's CameraPlayerActivity), for a user logged in.
 */
@RunWith(AppTestRunner.class)
public class CameraLivePageTest {

    private HomeSession session;

    @Before
    public void setUp() throws Exception {
        session = HomeSession.start("live@example.com");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * A device tap (startDevicePage) on a camera the device list holds; returns the intent of the
     * page the program asked to start.
     */
    public static Intent tap(String iotId, String model, String name, String page) {
        Application app = RuntimeEnvironment.getApplication();
        DeviceInfo info = new DeviceInfo();
        info.mDeviceId = iotId;
        info.mModel = model;
        info.mDeviceName = name;
        // what the device list does for each device it lists
        IndependentHelper.getCommDeviceManager().updateDev(info);
        PluginMgr.getInstance().registerPlugin(model, iotId);
        IndependentHelper.getImiHostApi().startDevicePage(app, iotId, page);
        StartDriver.idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap opens a page", next);
        return next;
    }

    /** The page a device tap opened, running. */
    public static Activity tapCamera(String iotId, String model, String name, String page) throws Exception {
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
        org.robolectric.android.controller.ActivityController<A> c = Robolectric.buildActivity(cls, intent);
        c.get().setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((android.app.ActivityManager) c.get().getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        A a = c.setup().get();
        StartDriver.idle();
        return a;
    }

    static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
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
    public void deviceTap_opensTheModelsLivePage() throws Exception {
        Activity page = tapCamera("iot026", DevicePluginApplication.IPC026_AL, "cam1", "LAUNCHER");
        assertEquals(ALIPC026CameraPlayerActivity.class, page.getClass());
        StringBuilder shown = new StringBuilder();
        collect(page.getWindow().getDecorView(), shown);
        String s = shown.toString();
        // the player, the PTZ rocker, snapshot, recording, talk and full screen are on the page
        for (String v : new String[]{"CommCameraVideoView", "#view_rocker", "#iv_screen_shot", "#cb_record_video",
                "#tv_call_phone", "#full_screen"}) {
            assertTrue(v + " in " + s, s.contains(v));
        }
        // the model's own panorama button turns the panorama over the live view on
        android.widget.TextView panorama = findText(page.getWindow().getDecorView(), "Panorama");
        assertNotNull(s, panorama);
        panorama.performClick();
        assertTrue(panorama.isSelected());
    }

    /** The shown text view holding text, or null. */
    public static android.widget.TextView findText(View v, String text) {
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
