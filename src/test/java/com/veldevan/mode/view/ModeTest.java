package com.veldevan.mode.view;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSONObject;
import com.fentaria.view.indicator.HomeMainPageIndicator;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.adapter.HomeMainPageAdapter;
import com.veldevan.mode.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Home/away mode from the mode tab: two disarmed mains cameras of the account; the mode button
 * arms them (SleepStatus and AlarmSwitch set to 1 on the cloud) and the page says armed.
 */
@RunWith(AppTestRunner.class)
public class ModeTest {

    @Test
    public void modeButtonArmsTheCameras() throws Exception {
        HomeSession s = HomeSession.start("mode@example.com");
        try {
            CloudStore store = s.cloud.store();
            store.addProduct("pkplug", "Plug", "plug", "plug.v1");
            CloudStore.Device a = store.bind(s.uid, "pkplug", "plug-a", "Hall plug");
            CloudStore.Device b = store.bind(s.uid, "pkplug", "plug-b", "Desk plug");
            for (CloudStore.Device d : new CloudStore.Device[]{a, b}) {
                d.properties.put("SleepStatus", value(0));
                d.properties.put("AlarmSwitch", value(0));
            }
            ImiHomeMainActivity home = HomeSession.open(ImiHomeMainActivity.class, s.homeIntent);
            ((HomeMainPageIndicator) home.findViewById(com.veldevan.imihome.R.id.imi_main_indicator)).getTabView(2).performClick();
            HomeSession.settle();
            ViewPager2 pager = home.findViewById(com.veldevan.imihome.R.id.man_fragment_viewpager);
            Fragment mode = ((HomeMainPageAdapter) pager.getAdapter()).getFragmentList().get(2);
            assertTrue(mode.isResumed());
            TextView explain = mode.requireView().findViewById(R.id.tv_mode_explain);
            String armed = mode.getString(R.string.imi_mode_armed);
            assertTrue(explain.getText().toString().startsWith(String.format(mode.getString(R.string.imi_mode_in), mode.getString(R.string.imi_mode_disarmed))));

            mode.requireView().findViewById(R.id.btn_mode).performClick();
            HomeSession.settle();
            for (CloudStore.Device d : new CloudStore.Device[]{a, b}) {
                assertEquals(1, d.properties.getJSONObject("SleepStatus").getIntValue("value"));
                assertEquals(1, d.properties.getJSONObject("AlarmSwitch").getIntValue("value"));
            }
            assertTrue(explain.getText().toString().startsWith(String.format(mode.getString(R.string.imi_mode_in), armed)));
        } finally {
            s.stop();
        }
    }

    private static JSONObject value(int v) {
        JSONObject o = new JSONObject();
        o.put("value", v);
        o.put("time", System.currentTimeMillis());
        return o;
    }
}
