package com.veldevan.camera;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.veldevan.imihome.AppTestRunner;
import com.veldevan.camera.alicip026.ALIPC026CameraPlayerActivity;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.framwork.plugin.PluginMgr;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.application.HomeApplication;
import com.veldevan.independent.utils.IndependentHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudForApp;
import standin.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A camera's live page, opened by a device tap (startDevicePage -> PluginMgr ->
 * DevicePluginApplication -> the model's CameraPlayerActivity). The device is put in the device
 * list the way the list query does; the query itself needs a logged-in session, which the log-in
 * chain does not yet reach under the stand-ins.
 */
@RunWith(AppTestRunner.class)
public class CameraLivePageTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = startCloudAndApp();
    }

    @After
    public void tearDown() {
        CloudForApp.stop(cloud);
    }

    /** The stand-in cloud, the app pointed at it and its SDKs started (privacy accepted). */
    public static CloudServer startCloudAndApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudServer cloud = CloudForApp.start();
        CloudForApp.seedRegions(app, cloud);
        CloudForApp.pointApp(app, cloud);
        ExperiencePrivacyUtils.setShowAppPrivacy(app, false); // the user accepted the privacy dialog
        ((HomeApplication) app).thirdPartSDKInit();
        return cloud;
    }

    /**
     * A device tap (startDevicePage) on a camera the device list holds; returns the page it opened,
     * running.
     */
    public static Activity tapCamera(String iotId, String model, String name, String page) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceInfo info = new DeviceInfo();
        info.mDeviceId = iotId;
        info.mModel = model;
        info.mDeviceName = name;
        // what the device list does for each device it lists (the cloud's list needs a session)
        IndependentHelper.getCommDeviceManager().updateDev(info);
        PluginMgr.getInstance().registerPlugin(model, iotId);
        IndependentHelper.getImiHostApi().startDevicePage(app, iotId, page);
        StartDriver.idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("the tap opens a page", next);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return open(cls, next);
    }

    /** Runs a page the program asked to start, on a phone with OpenGL ES 2.0 (the players draw with it). */
    public static <A extends Activity> A open(Class<A> cls, Intent intent) {
        org.robolectric.android.controller.ActivityController<A> c = Robolectric.buildActivity(cls, intent);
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

    static android.widget.TextView findText(View v, String text) {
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
