package com.veldevan.imihomemodule;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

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
            HomeSession.settle();
            List<RecyclerView> lists = new ArrayList<>();
            collect(home.getWindow().getDecorView(), lists);
            RecyclerView list = null;
            List<String> names = new ArrayList<>();
            for (RecyclerView r : lists) {
                if (r.getAdapter() instanceof DeviceMainAdapterV2 && r.getAdapter().getItemCount() > 0) {
                    list = r;
                    for (DeviceInfo d : ((DeviceMainAdapterV2) r.getAdapter()).list) {
                        names.add(d.getNickName());
                    }
                }
            }
            assertTrue(lists.size() + " lists " + names + " login " + com.veldevan.independent.utils.IndependentHelper.getImiHostApi().isLogin()
                    + " cache " + com.veldevan.independent.utils.IndependentHelper.getCommDeviceManager().getDevList().size(), names.contains("Hall plug") && names.contains("Desk plug"));
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 3000);

            list.getChildAt(0).findViewById(R.id.enter_device_home_root).performClick();
            HomeSession.settle();
            Intent page = shadowOf(home).getNextStartedActivity();
            if (page == null) {
                page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
