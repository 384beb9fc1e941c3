/*
 * Runs two home-page cases on a session whose cloud holds plug devices bound to the user. listing
 * polls for up to 30 s, settling the session each round, until some device_list RecyclerView's
 * DeviceMainAdapterV2 holds every given nick name. adapter pulls that adapter out of a
 * ConcatAdapter when the page wraps it. The first test binds the first row by hand, clicks it and
 * looks for a started activity on the home page or on the application. The second renames the
 * device through its settings page's dialog, then forces the home list to refresh so the new name
 * comes back from the cloud.
 */
package com.veldevan.imihomemodule;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihomemodule.adapter.DeviceMainAdapterV2;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.StartDriver;
import com.veldevan.independent.ui.setting.CommSettingActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page's device list from the cloud stand-in (two devices of the account), and a tap on a
 * device that opens its page through the plug-in manager; a device renamed on its settings page shows
 * its new name there and in the list.
 */
@RunWith(AppTestRunner.class)
public class DeviceListTest {

    @Test
    public void homeListsTheAccountsDevices_tapOpensTheDevicePage() throws Exception {
        HomeSession s = HomeSession.start("devices@example.com");
        try {
            s.cloud.store().addProduct("pkplug", "Plug", "plug", "plug.v1");
            s.cloud.store().bind(s.uid, "pkplug", "plug-a", "Hall plug");
            s.cloud.store().bind(s.uid, "pkplug", "plug-b", "Desk plug");

            ImiHomeMainActivity home = HomeSession.open(ImiHomeMainActivity.class, s.homeIntent);
            RecyclerView list = listing(home, "Hall plug", "Desk plug");
            assertNotNull("the home list shows both devices", list);
            DeviceMainAdapterV2 devices = adapter(list);
            // the first device's row as the list binds it
            com.veldevan.comm.adapter.BaseRecyclerHolder holder = devices.createViewHolder(list, devices.getItemViewType(0));
            devices.bindViewHolder(holder, 0);
            // The click goes to enter_device_home_root inside the row, not to the item view
            // itself.
            View row = holder.itemView.findViewById(R.id.enter_device_home_root);
            row.performClick();
            Intent page = null;
            // The device page may be started from the activity or from the application, so both
            // shadows are polled until one gives an intent or 30 s pass.
            for (long end = System.currentTimeMillis() + 30_000; page == null && System.currentTimeMillis() < end; ) {
                HomeSession.settle();
                page = shadowOf(home).getNextStartedActivity();
                if (page == null) {
                    page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
            }
            assertNotNull("the device page is started", page);
            // Only some component is required, not a given class; the intent's text is the failure
            // message.
            assertEquals(page.toString(), true, page.getComponent() != null);
        } finally {
            s.stop();
        }
    }

    @Test
    public void deviceRenamedOnItsSettingsPage_showsTheNewNameThereAndInTheHomeList() throws Exception {
        HomeSession s = HomeSession.start("rename@example.com");
        try {
            s.cloud.store().addProduct("pkplug", "Plug", "plug", "plug.v1");
            s.cloud.store().bind(s.uid, "pkplug", "plug-a", "Hall plug");
            ImiHomeMainActivity home = HomeSession.open(ImiHomeMainActivity.class, s.homeIntent);
            RecyclerView list = listing(home, "Hall plug");
            assertNotNull(list);
            // the device's settings page, as its device page opens it
            CommSettingActivity settings = HomeSession.open(CommSettingActivity.class, CommSettingActivity.createIntent(
                    RuntimeEnvironment.getApplication(), adapter(list).list.get(0), null));
            TextView name = settings.findViewById(com.veldevan.independent.R.id.comm_setting_device_name);
            assertEquals("Hall plug", name.getText().toString());
            settings.findViewById(com.veldevan.independent.R.id.comm_setting_rename).performClick();
            // The latest dialog is taken as the rename dialog and cast to the androidx AlertDialog
            // to reach its positive button.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // the name field starts with the device's name
            EditText input = (EditText) com.veldevan.camera.CameraLivePageTest.findText(dialog.getWindow().getDecorView(), "Hall plug");
            // findText looks for the text field that holds the current name, so null means the
            // field was not filled with it.
            assertNotNull(input);
            input.setText("Porch plug");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The name updates later, so waitFor polls for it, and a false result fails the
            // assertion.
            assertTrue(StartDriver.waitFor(() -> "Porch plug".equals(name.getText().toString())));
            // pulled again from the cloud, the home list shows the new name
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                // Only FragmentMain fragments are refreshed, and autoRefresh(0) starts the pull
                // with no delay.
                if (f instanceof FragmentMain) {
                    ((SmartRefreshLayout) f.getView().findViewById(R.id.refreshLayout)).autoRefresh(0);
                }
            }
            // listing then waits up to 30 s for the refreshed adapter to hold the new name.
            assertNotNull(listing(home, "Porch plug"));
        } finally {
            s.stop();
        }
    }

    /** The home list once its device adapter lists every name given (30 s at most), or null. */
    private static RecyclerView listing(ImiHomeMainActivity home, String... names) {
        // The lists are gathered again each round because the page may swap its RecyclerViews
        // while loading; null means no list showed every name in time.
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; ) {
            HomeSession.settle();
            List<RecyclerView> lists = new ArrayList<>();
            collect(home.getWindow().getDecorView(), lists);
            for (RecyclerView r : lists) {
                List<String> shown = new ArrayList<>();
                DeviceMainAdapterV2 a = adapter(r);
                // A list without a non-empty DeviceMainAdapterV2 counts as showing nothing; with
                // no names given, the first list found matches.
                for (DeviceInfo d : a == null ? new ArrayList<DeviceInfo>() : a.list) {
                    shown.add(d.getNickName());
                }
                // containsAll ignores order and extra devices, so a list with more devices still
                // matches.
                if (shown.containsAll(Arrays.asList(names))) {
                    return r;
                }
            }
        }
        return null;
    }

    /** The device adapter of a home list (the all-devices page puts it behind the banner and camera rows). */
    private static DeviceMainAdapterV2 adapter(RecyclerView r) {
        List<RecyclerView.Adapter<? extends RecyclerView.ViewHolder>> adapters = new ArrayList<>();
        if (r.getAdapter() instanceof ConcatAdapter) {
            adapters.addAll(((ConcatAdapter) r.getAdapter()).getAdapters());
        } else if (r.getAdapter() != null) {
            adapters.add(r.getAdapter());
        }
        for (RecyclerView.Adapter<?> a : adapters) {
            // An empty DeviceMainAdapterV2 is passed over, so a list that has not loaded yet gives
            // null.
            if (a instanceof DeviceMainAdapterV2 && a.getItemCount() > 0) {
                return (DeviceMainAdapterV2) a;
            }
        }
        return null;
    }

    private static void collect(View v, List<RecyclerView> out) {
        // Only RecyclerViews with the device_list id are collected, nested ones included.
        if (v instanceof RecyclerView && v.getId() == R.id.device_list) {
            out.add((RecyclerView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
