package com.veldevan.personal.page.upgrade;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.personal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The upgrade page: of the account's devices only the one behind the product's newest firmware is
 * listed, and a newer app release on the cloud shows the app row with its notes.
 */
@RunWith(AppTestRunner.class)
public class UpgradeTest {

    @Test
    public void listsDevicesWithNewerFirmware_andTheNewerApp() throws Exception {
        HomeSession s = HomeSession.start("upgrade@example.com");
        try {
            CloudStore store = s.cloud.store();
            store.addProduct("pkplug", "Plug", "plug", "plug.v1");
            store.bind(s.uid, "pkplug", "plug-a", "Hall plug").firmwareVersion = "1.0.0";
            store.bind(s.uid, "pkplug", "plug-b", "Desk plug").firmwareVersion = "1.2.0";
            store.setFirmware("pkplug", "1.2.0", s.cloud.baseUrl() + "fw.bin", "night vision fix");
            store.setAppRelease(99_999, "9.9.9", s.cloud.baseUrl() + "app.apk", "faster start", false);
            HomeSession.open(ImiHomeMainActivity.class, s.homeIntent);

            UpgradeActivity page = HomeSession.open(UpgradeActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), UpgradeActivity.class));
            RecyclerView devices = page.findViewById(R.id.device_upgrade_list);
            assertEquals(1, devices.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, page.findViewById(R.id.app_upgrade_root_ll).getVisibility());
            assertEquals("faster start", ((TextView) page.findViewById(R.id.upgrade_view).findViewById(R.id.upgrade_info)).getText().toString());
            assertTrue(page.findViewById(R.id.message_default_view).getVisibility() != View.VISIBLE);
        } finally {
            s.stop();
        }
    }
}
