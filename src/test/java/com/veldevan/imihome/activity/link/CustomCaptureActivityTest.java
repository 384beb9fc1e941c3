package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.template.BaseWaitBindTemplate;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.independent.scan.AddDeviceScanPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import zalritec.camera.CameraManager;
import zalritec.core.IScanPlugin;
import zalritec.core.ScanManager;
import zalritec.ui.CaptureActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a device by its QR code: the scan page the add-device plugin opens reads the code from a
 * camera frame and hands it to the home page's plugin, which takes the codes that carry a product
 * key and looks the product up in the model list from the cloud, then opens the product's wait-bind
 * page for the device. A product the cloud does not know, and a code that is no device code (a
 * Wi-Fi QR code), are refused with the program's own messages.
 */
@RunWith(com.veldevan.imihome.AppTestRunner.class)
public class CustomCaptureActivityTest {

    @Test
    public void scanDeviceCodeThenAWifiCode() throws Exception {
        HomeSession session = HomeSession.start("qr-owner@example.com");
        try {
            // the home page's plugin: product codes are its own, others go to the next plugin
            AtomicReference<String> passedOn = new AtomicReference<>();
            ScanManager.getInstance().registerPlugin(AddDeviceScanPlugin.MAIN_PAGE_SCANNER,
                    new AddDeviceScanPlugin(new IScanPlugin() {
                        @Override
                        public boolean executePlugin(Context context, String s) {
                            passedOn.set(s);
                            return false;
                        }

                        @Override
                        public void dealCode(Context context, String s) {
                        }
                    }, AddDeviceScanPlugin.MAIN_PAGE_SCANNER));

            // the model list as the splash loads it (api/app/product/v2): two products
            session.cloud.store().addProduct("pkDoorbell", "Doorbell", "doorbell", null)
                    .put("connectMethodArray", Collections.singletonList("WN"));
            session.cloud.store().addProduct("pkCamB", "Camera B", "camera", null)
                    .put("connectMethodArray", Collections.singletonList("AP"));
            AtomicReference<Object> models = new AtomicReference<>();
            IMIServerConfigApi.getInstance().getAppModels(new ImiCallback<ILModels>() {
                @Override
                public void onSuccess(ILModels data) {
                    models.set(data);
                }

                @Override
                public void onFailed(int c, String message) {
                    models.set(c + " " + message);
                }
            });
            assertTrue(String.valueOf(HomeSession.await(models)), models.get() instanceof ILModels);

            // a code of a product the cloud does not know: the app says so
            CustomCaptureActivity scan = openScanPage();
            showCode(scan, "https://qr.example.com/add?pk=pkNoSuch&dn=X1");
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cont_connect_device),
                    ShadowToast.getTextOfLatestToast());

            scan = openScanPage();
            String code = "https://qr.example.com/add?pk=pkCamB&dn=CamB0042&mac=A4:C1:38:00:42:01";
            showCode(scan, code);
            assertTrue(scan.isFinishing());
            // the code read from the frame is the page's result and went to the add-device plugin,
            // which found the product and opened its wait-bind page (AP set-up) for the device
            assertEquals(code, shadowOf(scan).getResultIntent().getStringExtra(CaptureActivity.KEY_RESULT_DATA));
            assertEquals(null, passedOn.get());
            Intent wait = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(BaseWaitBindTemplate.class.getName(), wait.getComponent().getClassName());
            DeviceInfo device = wait.getParcelableExtra("key_device_deviceinfo");
            assertEquals("pkCamB", device.getModel());
            assertEquals("CamB0042", device.getDeviceName());
            assertEquals("A4:C1:38:00:42:01", device.getAddress());

            // a Wi-Fi network's QR code is no device code
            CustomCaptureActivity again = openScanPage();
            showCode(again, "WIFI:S:HomeNet;T:WPA;P:secret99;;");
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unknown_device_tip),
                    ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(again).getNextStartedActivity());
        } finally {
            session.stop();
        }
    }

    /** With no plugin list, a registered plugin that takes the code handles it, and the scan says it was handled. */
    @Test
    public void codeTakenByARegisteredPluginIsHandled() {
        AtomicReference<String> dealt = new AtomicReference<>();
        ScanManager.getInstance().registerPlugin("doorPlugin", new IScanPlugin() {
            @Override
            public boolean executePlugin(Context context, String s) {
                return s.startsWith("door:");
            }

            @Override
            public void dealCode(Context context, String s) {
                dealt.set(s);
            }
        });
        assertTrue(ScanManager.getInstance().executePlugin(RuntimeEnvironment.getApplication(), "door:D1", null));
        assertEquals("door:D1", dealt.get());
    }

    /** The scan page as the router opens it for the add-device plugin (AddDeviceScanPlugin.toScanPage). */
    private static CustomCaptureActivity openScanPage() {
        Intent intent = CustomCaptureActivity.createIntent(RuntimeEnvironment.getApplication());
        intent.putExtra(CaptureActivity.KEY_SCAN_PLUGIN_NAME, AddDeviceScanPlugin.MAIN_PAGE_SCANNER);
        CustomCaptureActivity a = Robolectric.buildActivity(CustomCaptureActivity.class, intent).setup().get();
        SurfaceView preview = findSurface(a.getWindow().getDecorView());
        a.surfaceCreated(preview.getHolder());
        return a;
    }

    /** Hands the page one camera frame (NV21) that shows the code. */
    private static void showCode(CustomCaptureActivity a, String text) throws Exception {
        int w = CameraManager.get().getPreviewWidth();
        int h = CameraManager.get().getPreviewHeight();
        assertTrue("no preview size", w > 0 && h > 0);
        int size = Math.min(w, h) - 40;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        Arrays.fill(frame, w * h, frame.length, (byte) 0x80);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) {
                    frame[(y + 20) * w + x + 20] = 0;
                }
            }
        }
        a.onPreviewFrame(frame, null);
        for (int i = 0; i < 50 && !a.isFinishing(); i++) {
            HomeSession.settle();
        }
    }

    private static SurfaceView findSurface(View v) {
        if (v instanceof SurfaceView) {
            return (SurfaceView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SurfaceView s = findSurface(((ViewGroup) v).getChildAt(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }
}
