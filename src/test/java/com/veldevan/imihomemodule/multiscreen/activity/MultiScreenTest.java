package com.veldevan.imihomemodule.multiscreen.activity;

import android.content.Intent;

import androidx.viewpager2.widget.ViewPager2;

import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.aliyun.iot.commonapp.base.channel.IMIChannelHelper;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.imihomemodule.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

/**
 * The multi-screen view over the account's cameras: five cameras and a plug give two pages of
 * four views (the plug is left out).
 */
@RunWith(AppTestRunner.class)
public class MultiScreenTest {

    @Test
    public void fiveCamerasMakeTwoPagesOfFour() throws Exception {
        HomeSession s = HomeSession.start("multi@example.com");
        try {
            s.cloud.store().addProduct("pkcam", "Camera", "camera", "cam.v1");
            s.cloud.store().addProduct("pkplug", "Plug", "plug", "plug.v1");
            for (int i = 0; i < 5; i++) {
                s.cloud.store().bind(s.uid, "pkcam", "cam-" + i, "Cam " + i);
            }
            s.cloud.store().bind(s.uid, "pkplug", "plug-1", "Plug");
            // the device list as the home page fetches it (FragmentMain.getDeviceList)
            AtomicReference<Object> got = new AtomicReference<>();
            IndependentHelper.getCommDeviceManager().queryDeviceList(IMIChannelHelper.getRoomForImi(), new ILCallback<List<DeviceInfo>>() {
                @Override
                public void onSuccess(List<DeviceInfo> list) {
                    got.set(list);
                }

                @Override
                public void onFailed(ILException e) {
                    got.set(e);
                }
            });
            HomeSession.await(got);

            MultiScreenActivity multi = HomeSession.open(MultiScreenActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MultiScreenActivity.class));
            ViewPager2 pages = multi.findViewById(R.id.vp_multi_screen);
            StartDriver.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 2);
            assertEquals(2, pages.getAdapter().getItemCount());
        } finally {
            s.stop();
        }
    }
}
