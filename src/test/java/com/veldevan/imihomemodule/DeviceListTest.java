package com.veldevan.imihomemodule;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihomemodule.adapter.DeviceMainAdapterV2;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.imihome.activity.ImiHomeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page's device list from the cloud stand-in (two devices of the account), and a tap on a
 * device that opens its page through the plug-in manager.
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
            List<RecyclerView> lists = new ArrayList<>();
            RecyclerView list = null;
            DeviceMainAdapterV2 devices = null;
            List<String> names = new ArrayList<>();
            for (long end = System.currentTimeMillis() + 30_000; list == null && System.currentTimeMillis() < end; ) {
                HomeSession.settle();
                lists.clear();
                collect(home.getWindow().getDecorView(), lists);
                for (RecyclerView r : lists) {
                    // the all-devices page puts the device adapter behind the banner and camera rows
                    List<RecyclerView.Adapter<? extends RecyclerView.ViewHolder>> adapters = new ArrayList<>();
                    if (r.getAdapter() instanceof ConcatAdapter) {
                        adapters.addAll(((ConcatAdapter) r.getAdapter()).getAdapters());
                    } else if (r.getAdapter() != null) {
                        adapters.add(r.getAdapter());
                    }
                    for (RecyclerView.Adapter<?> a : adapters) {
                        if (a instanceof DeviceMainAdapterV2 && a.getItemCount() > 0) {
                            list = r;
                            devices = (DeviceMainAdapterV2) a;
                            for (DeviceInfo d : ((DeviceMainAdapterV2) a).list) {
                                names.add(d.getNickName());
                            }
                        }
                    }
                }
            }
            assertTrue(lists.size() + " lists " + names, names.contains("Hall plug") && names.contains("Desk plug"));
            // the first device's row as the list binds it
            com.veldevan.comm.adapter.BaseRecyclerHolder holder = devices.createViewHolder(list, devices.getItemViewType(0));
            devices.bindViewHolder(holder, 0);
            View row = holder.itemView.findViewById(R.id.enter_device_home_root);
            row.performClick();
            Intent page = null;
            for (long end = System.currentTimeMillis() + 30_000; page == null && System.currentTimeMillis() < end; ) {
                HomeSession.settle();
                page = shadowOf(home).getNextStartedActivity();
                if (page == null) {
                    page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
            }
            assertNotNull("the device page is started", page);
            assertEquals(page.toString(), true, page.getComponent() != null);
        } finally {
            s.stop();
        }
    }

    private static void collect(View v, List<RecyclerView> out) {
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
