/*
 * Drives ALDeviceUpgradeActivity through CommSettingActivity's upgrade item, with the device's
 * online state taken from the DeviceInfo given to the settings page. The first test sets a current
 * and an offered firmware on the store, checks the page offline and then online, starts the
 * upgrade and changes the version the device reports to see completion. The second opens the page
 * for an id the account does not hold and checks the failure state. open is the path both tests
 * share: it builds the DeviceInfo, opens settings, clicks the upgrade item and opens the recorded
 * intent.
 */
package com.veldevan.independent.ui.setting;

import android.content.Intent;
import android.widget.TextView;

import com.veldevan.camera.DevicePluginApplication;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.independent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A camera's firmware upgrade, opened as the React Native page opens it (the common settings page's
 * "upgrade" item; no native camera settings page has one): the cloud offers a newer version
 * (name_major.minor.patch_build), the user starts the upgrade, and once the camera reports the new
 * version the page reads it back.
 */
@RunWith(AppTestRunner.class)
public class DeviceUpgradeJobTest {

    @Test
    public void newerFirmware_isOfferedInstalledAndReadBack() throws Exception {
        HomeSession s = HomeSession.start("firmware@example.com");
        try {
            CloudStore store = s.cloud.store();
            // Bound under the same model that setFirmware is given, so the offered version applies
            // to this camera.
            CloudStore.Device cam = store.bind(s.uid, DevicePluginApplication.IPC026_AL, "cam-fw", "Porch cam");
            cam.firmwareVersion = "cam_1.0.0_5";
            // The firmware file's address is built from the session cloud's base URL.
            store.setFirmware(DevicePluginApplication.IPC026_AL, "cam_1.2.0_7", s.cloud.baseUrl() + "fw.bin", "night vision fix");

            ALDeviceUpgradeActivity page = open(cam.iotId, false);
            TextView title = page.findViewById(R.id.txt_update_title);
            // The title must name the offered version once loaded and the current one beside it.
            assertTrue(StartDriver.waitFor(() -> title.getText().toString().contains("cam_1.2.0_7")));
            assertTrue(title.getText().toString().contains("cam_1.0.0_5"));
            assertEquals("night vision fix", ((TextView) page.findViewById(R.id.txt_update_desc)).getText().toString());
            // an offline camera is shown the new version but can't be upgraded
            assertFalse(page.findViewById(R.id.btn_bottom).isEnabled());

            // A second page is opened for the same camera, this time online.
            ALDeviceUpgradeActivity online = open(cam.iotId, true);
            TextView onlineTitle = online.findViewById(R.id.txt_update_title);
            assertTrue(StartDriver.waitFor(() -> online.findViewById(R.id.btn_bottom).isEnabled()
                    && onlineTitle.getText().toString().contains("cam_1.2.0_7")));
            online.findViewById(R.id.btn_bottom).performClick();
            // the cloud holds the upgrade job: the page follows it as under way
            String updating = online.getString(R.string.model_updating);
            // Reads the activity's updateInfo directly to see when the page starts following the
            // job.
            assertTrue(StartDriver.waitFor(() -> online.updateInfo.isUpgrading()));
            assertEquals(updating, onlineTitle.getText().toString());
            // the camera installs it and reports its new version
            cam.firmwareVersion = "cam_1.2.0_7";
            String success = online.getString(R.string.model_update_success);
            // On completion the title starts with the success text and ends with the new version.
            assertTrue(StartDriver.waitFor(() -> onlineTitle.getText().toString().startsWith(success)));
            assertTrue(onlineTitle.getText().toString().endsWith("cam_1.2.0_7"));
        } finally {
            s.stop();
        }
    }

    @Test
    public void firmwareQueryRefused_showsTheFailure() throws Exception {
        HomeSession s = HomeSession.start("firmware-gone@example.com");
        try {
            // a camera no longer on the account: the cloud refuses its firmware query
            ALDeviceUpgradeActivity page = open("cam-removed", true);
            String retry = page.getString(R.string.common_retry_onece_more);
            // contentEquals compares against the button's CharSequence text without converting it
            // to a String.
            assertTrue(StartDriver.waitFor(() -> retry.contentEquals(page.bottomButton.getText())));
            // The view switcher must have moved off the loading view rather than stay on it.
            assertTrue(page.viewSwitcher.getCurrentView() != page.loadingView);
        } finally {
            s.stop();
        }
    }

    /** The common settings page for the camera (as the React Native page starts it), then its "upgrade" item. */
    private static ALDeviceUpgradeActivity open(String iotId, boolean online) {
        // Only id, model, name and online flag are set; the settings page gets no second argument.
        DeviceInfo info = new DeviceInfo();
        info.mDeviceId = iotId;
        info.mModel = DevicePluginApplication.IPC026_AL;
        info.mDeviceName = "Porch cam";
        info.isOnline = online;
        CommSettingActivity settings = HomeSession.open(CommSettingActivity.class,
                CommSettingActivity.createIntent(RuntimeEnvironment.getApplication(), info, null));
        settings.findViewById(R.id.comm_setting_upgrade).performClick();
        // Robolectric records the started activity instead of launching it, and the class name is
        // checked before opening so a wrong destination fails here.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ALDeviceUpgradeActivity.class.getName(), next.getComponent().getClassName());
        return HomeSession.open(ALDeviceUpgradeActivity.class, next);
    }
}
