/*
 * Checks the camera settings pages reached from the live page. openSettings goes from the live
 * page to the settings home and then, through the camera row, to CameraSettingsActivity. The
 * switches there mirror the camera's properties, and a switch turned by the user is written back
 * to the camera. The sleep and cruise pages open from their rows. The cruise path adds a
 * collection point: a rocker touch, then a save that writes CruisePoint and stores a picture in
 * the cloud. next() and cameraProperty both run StartDriver.idle so queued work finishes before
 * results are read. A registered camera stream is unregistered in a finally block.
 */
package com.melvenex.cameralib.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.iotx.linkvisual.media.LVStreamHub;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.ui.setting.Adapter.CollectionPointAdapter;
import com.veldevan.camera.CameraLivePageTest;
import com.veldevan.camera.DevicePluginApplication;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean.CollectionBean;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import standin.camera.CameraStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Camera settings from the live page's settings button: the switches show what the camera holds,
 * and a switch the user turns is set on the camera; the sleep and cruise pages open, and a
 * collection point is saved through the cruise page.
 */
@RunWith(AppTestRunner.class)
public class CameraSettingsJobTest {

    /**
     * Set by cameraOf; tearDown stops it.
     */
    private HomeSession session;

    @After
    public void tearDown() {
        if (session != null) {
            session.stop();
        }
    }

    @Test
    public void settings_showTheCamerasSwitches_andSetTheLight() throws Exception {
        String iotId = cameraOf("settings@example.com");
        // Light off and flip on, so the two switches must come up in opposite states.
        new PanelDevice(iotId).setProperties("{\"items\":{\"StatusLightSwitch\":0,\"ImageFlipState\":1}}", null);
        CameraSettingsActivity settings = openSettings(iotId);

        View root = settings.getWindow().getDecorView();
        SettingsItemView light = (SettingsItemView) StartDriver.view(root, "settings_light");
        SettingsItemView flip = (SettingsItemView) StartDriver.view(root, "settings_flip");
        // Waiting on flip shows the properties have arrived; the light is then checked against its
        // 0.
        assertTrue(StartDriver.waitFor(flip::isChecked));
        assertFalse(light.isChecked());

        light.getSwitchButton().performClick();
        // Clicking the switch sends the property to the camera, so the value is read back from the
        // camera itself.
        assertTrue(StartDriver.waitFor(() -> "1".equals(cameraProperty(iotId, "StatusLightSwitch"))));
        assertTrue(light.isChecked());
        // Flip keeps its 1, so turning the light writes only its own property.
        assertEquals("1", cameraProperty(iotId, "ImageFlipState"));
    }

    @Test
    public void sleepAndCruisePages_open_andACollectionPointIsAdded() throws Exception {
        String iotId = cameraOf("cruise@example.com");
        // the camera streams its picture and reports where its head points
        CameraStream stream = new CameraStream(64, 36, 15, 0, Collections.emptySet()).register(iotId);
        try {
            // The saved point later reads [120,45], the last two numbers of this position.
            new PanelDevice(iotId).setProperties("{\"items\":{\"MotorPosition\":\"0,120,45\"}}", null);
            CameraSettingsActivity settings = openSettings(iotId);
            View root = settings.getWindow().getDecorView();

            StartDriver.view(root, "settings_power").performClick();
            SleepSettingActivity sleep = CameraLivePageTest.open(SleepSettingActivity.class, next(settings));
            assertTrue(StartDriver.view(sleep.getWindow().getDecorView(), "sleep_item").isShown());

            StartDriver.view(root, "settings_cruise").performClick();
            CruiseSettingsActivity cruise = CameraLivePageTest.open(CruiseSettingsActivity.class, next(settings));
            StartDriver.view(cruise.getWindow().getDecorView(), "collection_point").performClick();
            // Kept so the same points page can be opened again after saving.
            Intent pointsPage = next(cruise);
            AddCollectionPointActivity points = CameraLivePageTest.open(AddCollectionPointActivity.class, pointsPage);
            RecyclerView grid = (RecyclerView) ((ViewGroup) points.findViewById(R.id.setting_container)).getChildAt(0);
            // A fresh camera has no points, so the only cell is the add cell.
            assertTrue("the add cell", StartDriver.waitFor(() -> grid.getChildCount() == 1));
            grid.getChildAt(0).performClick();
            // Captured before the choose page opens, so only opens made by that page count below.
            int playing = stream.opened;
            ChooseCollectionPointsActivity choose = CameraLivePageTest.open(ChooseCollectionPointsActivity.class, next(points));

            // the user turns the camera with the rocker and saves the view
            View rocker = choose.findViewById(R.id.view_rocker);
            // Draws the rocker once into an off-screen bitmap, so its drawing pass has run before
            // the touches arrive.
            rocker.draw(new Canvas(Bitmap.createBitmap(rocker.getWidth(), rocker.getHeight(), Bitmap.Config.ARGB_8888)));
            long t = SystemClock.uptimeMillis();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // Down then up at one timestamp, near the right edge and at half height.
                rocker.dispatchTouchEvent(MotionEvent.obtain(t, t, action, rocker.getWidth() - 4, rocker.getHeight() / 2f, 0));
            }
            assertTrue("the page plays the camera", StartDriver.waitFor(() -> stream.opened > playing));
            StartDriver.view(choose.getWindow().getDecorView(), "dialog_save_button").performClick();
            assertTrue("saved", StartDriver.waitFor(choose::isFinishing));
            // Spaces are removed so the comparison does not depend on how the value was formatted.
            assertEquals("[\"[120,45]\"]", cameraProperty(iotId, "CruisePoint").replace(" ", ""));

            // the point is listed with its picture, stored in the cloud
            AddCollectionPointActivity again = CameraLivePageTest.open(AddCollectionPointActivity.class, pointsPage);
            RecyclerView listed = (RecyclerView) ((ViewGroup) again.findViewById(R.id.setting_container)).getChildAt(0);
            // Two items: the add cell plus the saved point, which is why the point is read at
            // index 1.
            assertTrue(StartDriver.waitFor(() -> listed.getAdapter().getItemCount() == 2));
            CollectionBean.ResultBean.RecordsBean point = ((CollectionPointAdapter) listed.getAdapter()).list.get(1);
            assertEquals("[120,45]", point.getPosition());
            // The store key is the part of the URL after "files/"; for a URL ending in files/a.jpg
            // that is a.jpg.
            byte[] picture = session.cloud.store().file(point.getUrl().substring(point.getUrl().indexOf("files/") + "files/".length()));
            assertNotNull(point.getUrl(), picture);
            // The stored bytes must decode as a bitmap, not merely exist.
            assertNotNull(BitmapFactory.decodeByteArray(picture, 0, picture.length));
        } finally {
            // Unregistered even when an assertion fails, so the stream never outlives the test.
            LVStreamHub.unregister(iotId);
        }
    }

    @Test
    public void cruisePage_namesTheDaysOfARangeEndingOnSunday() throws Exception {
        String iotId = cameraOf("cruisedays@example.com");
        // a panoramic cruise at 08:30 from Tuesday to Sunday
        new PanelDevice(iotId).setProperties("{\"items\":{\"CruisePanoramic\":[\"[1 2 08:30 2-7 5]\"]}}", null);
        CameraSettingsActivity settings = openSettings(iotId);

        StartDriver.view(settings.getWindow().getDecorView(), "settings_cruise").performClick();
        CruiseSettingsActivity cruise = CameraLivePageTest.open(CruiseSettingsActivity.class, next(settings));
        // The cruise list fills asynchronously, so its single entry is awaited.
        assertTrue(StartDriver.waitFor(() -> cruise.panoramicList.size() == 1));
        assertEquals(cruise.getString(R.string.plug_timer_tuesday) + "到" + cruise.getString(R.string.plug_timer_sunday),
                cruise.panoramicList.get(0).getFrqStr());
    }

    /** A session of the account, whose camera cam1 is bound; returns the camera's iotId. */
    private String cameraOf(String account) throws Exception {
        // Stored in the field so tearDown can stop it.
        session = HomeSession.start(account);
        return session.cloud.store().bind(session.uid, DevicePluginApplication.IPC026_AL, "cam026", "cam1").iotId;
    }

    /** The live page of a device tap, its settings button and the camera row of the settings home. */
    private static CameraSettingsActivity openSettings(String iotId) throws Exception {
        Activity live = CameraLivePageTest.tapCamera(iotId, DevicePluginApplication.IPC026_AL, "cam1", "LAUNCHER");
        StartDriver.view(live.getWindow().getDecorView(), "title_bar_more").performClick();
        CameraSettingHomeActivity home = CameraLivePageTest.open(CameraSettingHomeActivity.class, next(live));
        // The row is found by its visible text, because that text view is not the clickable view.
        TextView cameraRow = CameraLivePageTest.findText(home.getWindow().getDecorView(), home.getString(R.string.camera_setting_home_camera));
        assertNotNull(cameraRow);
        clickRow(cameraRow);
        return CameraLivePageTest.open(CameraSettingsActivity.class, next(home));
    }

    private static Intent next(Activity from) {
        // Runs queued work so the click's started activity is recorded before it is read; the
        // intent is consumed, and a null fails the test.
        StartDriver.idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** A row's click goes to the row (the title's parent chain up to a clickable view). */
    private static void clickRow(View v) {
        // Climbs the parents until a view with a click listener is found; a null here fails the
        // assertion below.
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        assertNotNull(v);
        v.performClick();
    }

    /** The value the camera (the device stand-in) holds for a property. */
    private static String cameraProperty(String iotId, String name) {
        AtomicReference<Object> answer = new AtomicReference<>();
        // The answer comes through a callback, which StartDriver.idle then lets run before the
        // reference is read.
        new PanelDevice(iotId).getProperties((ok, data) -> answer.set(data));
        StartDriver.idle();
        // Reads data.<name>.value; a property the camera does not hold gives null.
        com.alibaba.fastjson.JSONObject p = JSON.parseObject(String.valueOf(answer.get())).getJSONObject("data").getJSONObject(name);
        return p == null ? null : p.getString("value");
    }
}
