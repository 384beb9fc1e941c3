/*
 * Checks the upgrade page, the Me tab's upgrade dot and the upgrade dialog against the app's
 * upgrade rules. Each session test starts a HomeSession for its own account and seeds that
 * session's cloud store. The shared helper adds plug-a, which runs a firmware older than its
 * product's newest. The test then opens the home activity so the device manager loads the bound
 * devices, and only after that opens the upgrade page or the Me tab. Waits are polls, either
 * settle loops with a 30 s deadline or StartDriver.waitFor, and every session is stopped in a
 * finally block; the dialog test needs only a bare Robolectric activity.
 */
package com.veldevan.personal.page.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.fentaria.view.indicator.HomeMainPageIndicator;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.adapter.HomeMainPageAdapter;
import com.veldevan.imihome.dialog.ImiUpgradeDialog;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.personal.R;
import com.veldevan.personal.page.FragmentMy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The upgrade page: of the account's devices only the one behind the product's newest firmware is
 * listed (firmware versions in the devices' form name_major.minor.patch_build; one in another form is
 * not), and a newer app release on the cloud shows the app row with its notes. The Me tab's upgrade
 * dot goes out once the device that needed new firmware runs it and the device list comes again.
 */
@RunWith(AppTestRunner.class)
public class UpgradeTest {

    /**
     * Three plugs are bound: plug-a behind the newest firmware, plug-b already on it, and plug-c
     * with a version in another form. A single device row is expected, along with the app row for
     * the newer release.
     */
    @Test
    public void listsDevicesWithNewerFirmware_andTheNewerApp() throws Exception {
        HomeSession s = HomeSession.start("upgrade@example.com");
        try {
            CloudStore store = s.cloud.store();
            hallPlugBehindTheNewestFirmware(s);
            // plug-b runs exactly the product's newest firmware, so it has nothing to upgrade to
            // and must stay off the list.
            store.bind(s.uid, "pkplug", "plug-b", "Desk plug").firmwareVersion = "plug_1.2.0_7";
            // a version not in that form is never taken as older (AlDeviceManager.compareVersion)
            store.bind(s.uid, "pkplug", "plug-c", "Shed plug").firmwareVersion = "1.0";
            // The version code 99_999 sits above the installed app's, so the page shows the app
            // row; "faster start" is the note the assertion further down reads back.
            store.setAppRelease(99_999, "9.9.9", s.cloud.baseUrl() + "app.apk", "faster start", false);
            HomeSession.open(ImiHomeMainActivity.class, s.homeIntent);
            // the upgrade page checks the devices the home page has loaded
            for (long end = System.currentTimeMillis() + 30_000; IndependentHelper.getCommDeviceManager().getDevList().size() < 3
                    && System.currentTimeMillis() < end; ) {
                // Polls until all three devices are in the device manager or 30 s pass, because
                // the upgrade page only checks what the home page has loaded; on a timeout the
                // assertions below fail instead of hanging.
                HomeSession.settle();
            }

            UpgradeActivity page = HomeSession.open(UpgradeActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), UpgradeActivity.class));
            RecyclerView devices = page.findViewById(R.id.device_upgrade_list);
            // each device's firmware check answers on its own; the list fills as they come back
            for (long end = System.currentTimeMillis() + 30_000; (devices.getAdapter() == null || devices.getAdapter().getItemCount() < 1
                    || page.findViewById(R.id.app_upgrade_root_ll).getVisibility() != View.VISIBLE) && System.currentTimeMillis() < end; ) {
                // Polls until at least one device row and the app row are both showing, or the 30
                // s deadline passes.
                HomeSession.settle();
            }
            // Only plug-a is counted: plug-b is current and plug-c's version is not taken as
            // older.
            assertEquals(1, devices.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, page.findViewById(R.id.app_upgrade_root_ll).getVisibility());
            assertEquals("faster start", ((TextView) page.findViewById(R.id.upgrade_view).findViewById(R.id.upgrade_info)).getText().toString());
            // With a row listed, the default message view must not be visible.
            assertTrue(page.findViewById(R.id.message_default_view).getVisibility() != View.VISIBLE);
        } finally {
            // Runs even when an assertion fails, so the session ends before the next test starts.
            s.stop();
        }
    }

    @Test
    public void meTabUpgradeDotGoesOutOnceTheDeviceIsUpgraded() throws Exception {
        HomeSession s = HomeSession.start("dot@example.com");
        try {
            CloudStore.Device plug = hallPlugBehindTheNewestFirmware(s);
            // the app is the newest release (the answer the app keeps may be another run's newer one)
            AppUpgradeTest.installedIsTheNewestRelease(s);
            ImiHomeMainActivity home = HomeSession.open(ImiHomeMainActivity.class, s.homeIntent);
            StartDriver.waitFor(() -> !IndependentHelper.getCommDeviceManager().getDevList().isEmpty());
            HomeMainPageIndicator tabs = home.findViewById(com.veldevan.imihome.R.id.imi_main_indicator);
            // The last tab is clicked, and the pager's current fragment is then cast to
            // FragmentMy, so that tab's page is the one read.
            tabs.getTabView(tabs.getTabViewList().size() - 1).performClick();
            HomeSession.settle();
            ViewPager2 pager = home.findViewById(com.veldevan.imihome.R.id.man_fragment_viewpager);
            FragmentMy me = (FragmentMy) ((HomeMainPageAdapter) pager.getAdapter()).getFragmentList().get(pager.getCurrentItem());
            View dot = me.getView().findViewById(R.id.new_update_red);
            // The dot has to come on first, since plug-a is behind the newest firmware; otherwise
            // its going out later would prove nothing.
            StartDriver.waitFor(() -> dot.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, dot.getVisibility());

            // the device now runs the newest firmware, and the home page's device list comes again
            plug.firmwareVersion = "plug_1.2.0_7";
            // The new version on the returned device object reaches the app only through a fresh
            // device-list query; without it the dot keeps the old state.
            IndependentHelper.getCommDeviceManager().queryDeviceList(null);
            StartDriver.waitFor(() -> dot.getVisibility() != View.VISIBLE);
            assertNotEquals(View.VISIBLE, dot.getVisibility());
        } finally {
            s.stop();
        }
    }

    @Test
    public void upgradeAllUpgradesTheRowsOffTheScreenToo() throws Exception {
        HomeSession s = HomeSession.start("all@example.com");
        try {
            hallPlugBehindTheNewestFirmware(s);
            for (int i = 0; i < 5; i++) {
                // Five more plugs on the old firmware give six devices that need an upgrade.
                s.cloud.store().bind(s.uid, "pkplug", "plug-" + i, "Plug " + i).firmwareVersion = "plug_1.0.0_5";
            }
            HomeSession.open(ImiHomeMainActivity.class, s.homeIntent);
            StartDriver.waitFor(() -> IndependentHelper.getCommDeviceManager().getDevList().size() == 6);
            UpgradeActivity page = HomeSession.open(UpgradeActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), UpgradeActivity.class));
            RecyclerView devices = page.findViewById(R.id.device_upgrade_list);
            // All six rows must be in the adapter before the button is pressed, including those
            // the RecyclerView has not laid out.
            StartDriver.waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() == 6);
            page.findViewById(R.id.upgrade_all_btn).performClick();
            // One batchUpgradeByUser request is expected per device: six, counted over every
            // request the cloud received.
            StartDriver.waitFor(() -> s.cloud.requests().stream().filter(r -> r.contains("batchUpgradeByUser")).count() == 6);
            assertEquals(6, s.cloud.requests().stream().filter(r -> r.contains("batchUpgradeByUser")).count());
        } finally {
            s.stop();
        }
    }

    @Test
    public void upgradeDialogShowsItsCancelButton_andATapOnItIsHeard() {
        // A plain set-up activity is enough, because the dialog is checked on its own without a
        // session or the home page.
        ImiUpgradeDialog dialog = new ImiUpgradeDialog(Robolectric.buildActivity(Activity.class).setup().get());
        AtomicReference<View> cancelled = new AtomicReference<>();
        dialog.setOnClickDecisionListener(new ImiUpgradeDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View v) {
                cancelled.set(v);
            }

            @Override
            public void onClickOk(View v) {
            }
        });
        dialog.setCancelButton("Later");
        dialog.setCancelButtonShow(true);
        AlertDialog shown = dialog.show();
        TextView cancel = shown.findViewById(com.veldevan.imihome.R.id.alarm_upgrade_dialog_cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals("Later", cancel.getText().toString());
        cancel.performClick();
        // The listener must receive the very view that was clicked.
        assertEquals(cancel, cancelled.get());
    }

    /** The account's Hall plug on firmware plug_1.0.0_5, behind its product's newest, plug_1.2.0_7. */
    private static CloudStore.Device hallPlugBehindTheNewestFirmware(HomeSession s) {
        CloudStore store = s.cloud.store();
        // Registers product pkplug, which the bind and the firmware entry below refer to.
        store.addProduct("pkplug", "Plug", "plug", "plug.v1");
        // The device is returned so a caller can change its firmware later, as the Me-tab test
        // does.
        CloudStore.Device plug = store.bind(s.uid, "pkplug", "plug-a", "Hall plug");
        plug.firmwareVersion = "plug_1.0.0_5";
        store.setFirmware("pkplug", "plug_1.2.0_7", s.cloud.baseUrl() + "fw.bin", "night vision fix");
        return plug;
    }
}
