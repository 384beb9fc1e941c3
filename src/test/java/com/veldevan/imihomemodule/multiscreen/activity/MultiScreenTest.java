package com.veldevan.imihomemodule.multiscreen.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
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
import com.veldevan.imihomemodule.multiscreen.view.MultiScreenVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.camera.CameraStream;
import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The multi-screen view over the account's cameras: five cameras and a plug give two pages of
 * four views (the plug is left out); the page opens on them and plays the first page's cameras.
 */
@RunWith(AppTestRunner.class)
public class MultiScreenTest {

    @Test
    public void fiveCamerasMakeTwoPagesOfFour() throws Exception {
        HomeSession s = HomeSession.start("multi@example.com");
        try {
            s.cloud.store().addProduct("pkcam", "Camera", "camera", "cam.v1");
            s.cloud.store().addProduct("pkplug", "Plug", "plug", "plug.v1");
            List<CameraStream> streams = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                CloudStore.Device cam = s.cloud.store().bind(s.uid, "pkcam", "cam-" + i, "Cam " + i);
                cam.isAli = true;
                streams.add(new CameraStream(64, 36, 25, 0, Collections.emptySet()).register(cam.iotId));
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
            @SuppressWarnings("unchecked")
            List<DeviceInfo> devices = (List<DeviceInfo>) HomeSession.await(got);
            // a phone with OpenGL ES 2.0, as the players need
            android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
            gl.reqGlEsVersion = 0x20000;
            shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);

            MultiScreenActivity multi = HomeSession.open(MultiScreenActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), MultiScreenActivity.class));
            ViewPager2 pages = multi.findViewById(R.id.vp_multi_screen);
            StartDriver.waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 2);
            assertEquals(2, pages.getAdapter().getItemCount());
            // the page opens on the multi-screen pages and plays the first page's four cameras
            StartDriver.waitFor(() -> devices.stream().filter(MultiScreenVideoView.Companion.get()::isMultiCameraViewPlaying).count() == 4);
            assertEquals(4, devices.stream().filter(MultiScreenVideoView.Companion.get()::isMultiCameraViewPlaying).count());
            assertEquals(4, streams.stream().filter(c -> c.opened > 0).count());
            // the next page bound ahead, as the pager's prefetch does; a tap on the shown page's
            // second camera marks that camera on the shown page
            RecyclerView list = (RecyclerView) pages.getChildAt(0);
            RecyclerView.Adapter adapter = pages.getAdapter();
            adapter.bindViewHolder(adapter.createViewHolder(list, adapter.getItemViewType(1)), 1);
            View shown = list.findViewHolderForAdapterPosition(0).itemView;
            shown.findViewById(R.id.view_camera_1).performClick();
            assertEquals(View.VISIBLE, shown.findViewById(R.id.view_camera_1).findViewById(R.id.iv_camera_selected).getVisibility());
            assertEquals(View.GONE, shown.findViewById(R.id.view_camera_0).findViewById(R.id.iv_camera_selected).getVisibility());
        } finally {
            s.stop();
        }
    }
}
