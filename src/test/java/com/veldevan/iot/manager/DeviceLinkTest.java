package com.veldevan.iot.manager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.exception.ILBindState;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.common.iot.model.WifiInfo;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.iot.protocol.listener.IApDeviceInfoCallback;
import com.veldevan.common.iot.protocol.IDeviceLinkManager;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.link.lancomm.LanCommManager;
import com.veldevan.link.telvelia.scan.impl.ALScanDeviceTransform;

import android.view.View;
import android.widget.CheckBox;

import com.fentaria.iot.SubDeviceBinder;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.imihome.R;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.link.BindResultActivity;
import com.veldevan.imihome.activity.template.BaseWaitBindTemplate;
import com.veldevan.imihome.activity.template.LocalAreaNetworkTemplate;
import com.veldevan.independent.scan.AddDeviceScanPlugin;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudStore;
import standin.device.ApDevice;
import standin.device.SubDevice;
import standin.device.LanDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a device, against device stand-ins on loopback and the cloud stand-in: LAN/wired
 * discovery and Wi-Fi set-up through the device's access point run from the bind page
 * (BindResultActivity, via ILBindCenter and the link manager) to the bind in the cloud and the
 * page's success; a gateway's sub-device is given its gateway's network over TCP.
 */
@RunWith(com.veldevan.imihome.AppTestRunner.class)
public class DeviceLinkTest {

    /** Wired (WN): the LAN page's Next waits for the Wi-Fi confirmation; the region broadcast finds the LAN devices; only the one of the product is taken. */
    @Test
    public void wiredDeviceIsFoundOnTheLan() throws Exception {
        HomeSession session = HomeSession.start("lan-owner@example.com");
        int notifyPort = freeUdpPort();
        LocalDeviceMgr.notifyPort = notifyPort;
        LanCommManager.setHostRedirect(LanCommManager.BROADCAST_ADDRESS, "127.0.0.1");
        try (LanDevice lan = new LanDevice(50134, notifyPort)
                .add("pkDoorbell", "Bell0001", "A4:C1:38:00:00:01")
                .add("pkWired", "Wired0007", "A4:C1:38:00:00:07")) {
            onWifi();
            session.cloud.store().addProduct("pkWired", "Wired hub", "gateway", null)
                    .put("connectMethodArray", Collections.singletonList("WN"));
            loadModels();
            // the add-device flow's page for a wired product: Next waits for the Wi-Fi confirmation
            new AddDeviceScanPlugin(null, AddDeviceScanPlugin.MAIN_PAGE_SCANNER).startLinkDelegate(
                    Robolectric.buildActivity(android.app.Activity.class).setup().get(),
                    IMIServerConfigApi.getInstance().getIMIModels().getModel("pkWired"), null, null);
            assertTrue(StartDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
            LocalAreaNetworkTemplate lanPage = Robolectric.buildActivity(LocalAreaNetworkTemplate.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            View next = lanPage.findViewById(R.id.btn_wait_bind_bottom_1);
            assertFalse("Next waits for the confirmation", next.isEnabled());
            ((CheckBox) lanPage.findViewById(R.id.cb_wait_bind_bottom_1)).setChecked(true);
            assertTrue(next.isEnabled());
            next.performClick();
            assertEquals(BaseWaitBindTemplate.class.getName(), shadowOf(lanPage).getNextStartedActivity().getComponent().getClassName());
            DeviceInfo target = new DeviceInfo();
            target.setModel("pkWired");
            // the bind page as the wait page opens it: device found on the LAN, then bound in the cloud
            BindResultActivity page = Robolectric.buildActivity(BindResultActivity.class,
                    BindResultActivity.createIntent(RuntimeEnvironment.getApplication(), target)).setup().get();
            awaitSuccess(page);
            CloudStore.Device bound = session.cloud.store().findDevice("pkWired", "Wired0007");
            assertTrue("not bound in the cloud", bound != null);
            assertEquals(session.uid, bound.ownerUid);
            assertEquals(View.VISIBLE, page.findViewById(R.id.bind_success_use).getVisibility());
            assertEquals(null, session.cloud.store().findDevice("pkDoorbell", "Bell0001"));
        } finally {
            LanCommManager.setHostRedirect(LanCommManager.BROADCAST_ADDRESS, null);
            session.stop();
        }
    }

    /** A device the LAN scan finds that reports neither a MAC nor an access point's still becomes a record. */
    @Test
    public void lanDeviceWithoutMacIsListed() {
        com.aliyun.alink.business.devicecenter.api.add.DeviceInfo found = new com.aliyun.alink.business.devicecenter.api.add.DeviceInfo();
        found.productKey = "pkWired";
        found.deviceName = "Wired0009";
        DeviceInfo listed = new ALScanDeviceTransform().doTransform(found);
        assertEquals("pkWired", listed.getModel());
        assertEquals("Wired0009", listed.getDeviceName());
    }

    /**
     * Soft AP: the home Wi-Fi goes to the device on its hotspot; with a wrong password the device
     * stays off the network and the set-up times out, with the right one it joins and announces
     * the app's token.
     */
    @Test
    public void apDeviceJoinsTheWifiItIsGiven() throws Exception {
        HomeSession session = HomeSession.start("ap-owner@example.com");
        int notifyPort = freeUdpPort();
        LocalDeviceMgr.notifyPort = notifyPort;
        try (ApDevice device = new ApDevice("pkApCam", "ApCam0003", notifyPort).reaches("HomeNet", "secret99")) {
            AddDeviceBiz.fallbackDeviceApHost = "127.0.0.1";
            AddDeviceBiz.deviceProvisionPort = device.port();
            onWifi();
            DeviceInfo target = new DeviceInfo();
            target.setModel("pkApCam");
            // the address the AP scan read from the device's hotspot name
            target.setAddress("A4:C1:38:00:00:03");

            Object refused = bind(ILLinkType.AP, wifi("HomeNet", "secret0"), target);
            assertTrue(String.valueOf(refused), refused instanceof ILBindError);
            assertEquals(1112, ((ILBindError) refused).code);
            assertEquals("HomeNet/secret0", device.attempts.get(0));

            // with the right one, through the bind page: the device joins and is bound in the cloud
            session.cloud.store().addProduct("pkApCam", "AP camera", "camera", null)
                    .put("connectMethodArray", Collections.singletonList("AP"));
            loadModels();
            // the page's 480 s progress sweep would otherwise run whole, and move the clock past the
            // 60 s provisioning timeout, while the page is first shown, before the device can answer
            ShadowChoreographer.setPaused(true);
            BindResultActivity page = Robolectric.buildActivity(BindResultActivity.class, BindResultActivity.createIntent(
                    RuntimeEnvironment.getApplication(), wifi("HomeNet", "secret99"), target)).setup().get();
            awaitSuccess(page);
            assertEquals("HomeNet", device.joinedSsid);
            CloudStore.Device bound = session.cloud.store().findDevice("pkApCam", "ApCam0003");
            assertTrue("not bound in the cloud", bound != null);
            assertEquals(session.uid, bound.ownerUid);
            assertEquals(View.VISIBLE, page.findViewById(R.id.bind_success_use).getVisibility());
        } finally {
            AddDeviceBiz.fallbackDeviceApHost = "localhost";
            session.stop();
        }
    }

    /**
     * A gateway's sub-device: without the gateway's id the bind is refused; with it, from the bind
     * page, the app asks the cloud for the gateway's network, has the gateway open binding, joins
     * the sub-device's hotspot and hands it the network over TCP (its hotspot address pointed at
     * the stand-in); the sub-device joins its gateway, the app's poll of the gateway gets its token,
     * and the page binds it: bound in the cloud under the gateway, in the app's device list.
     */
    @Test
    public void subDeviceIsBoundThroughItsGateway() throws Exception {
        HomeSession session = HomeSession.start("hub-owner@example.com");
        LanCommManager.setHostRedirect(SubDeviceBinder.DEVICE_HOST, "127.0.0.1");
        try (SubDevice sub = new SubDevice(SubDeviceBinder.DEVICE_PORT, "pkSensor", "Sensor0002")) {
            CloudStore.Device hub = session.cloud.store().bind(session.uid, "pkGateway", "Hub0001", "Hub");
            onWifi();
            DeviceInfo target = new DeviceInfo();
            target.setModel("pkSensor");
            target.setDeviceName("Sensor0002");
            target.setAddress("A4C138000002");
            Object refused = bind(ILLinkType.PA, null, target);
            assertTrue(String.valueOf(refused), refused instanceof ILBindError);
            assertEquals(1110, ((ILBindError) refused).code);

            // the phone is on the sub-device's hotspot, as the system joins it for the app
            WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            android.net.wifi.WifiInfo on = ShadowWifiInfo.newInstance();
            shadowOf(on).setSSID("imi_A4C138000002");
            shadowOf(wm).setConnectionInfo(on);
            target.setPrentDevID(hub.iotId);
            session.cloud.store().addProduct("pkSensor", "Door sensor", "sensor", null)
                    .put("connectMethodArray", Collections.singletonList("PA"));
            loadModels();
            // when the sub-device leaves its hotspot for the gateway, the phone goes back to the home Wi-Fi
            sub.leftHotspot = () -> {
                android.net.wifi.WifiConfiguration home = new android.net.wifi.WifiConfiguration();
                home.SSID = "\"HomeNet\"";
                wm.enableNetwork(wm.addNetwork(home), true);
                wm.reconnect();
            };
            BindResultActivity page = Robolectric.buildActivity(BindResultActivity.class,
                    BindResultActivity.createIntent(RuntimeEnvironment.getApplication(), target)).setup().get();
            awaitSuccess(page);
            assertEquals(page.getString(R.string.bind_result_success_btn),
                    ((android.widget.TextView) page.findViewById(R.id.bind_success_use)).getText().toString());
            assertEquals(Collections.singletonList(hub.iotId), sub.received);
            CloudStore.Device bound = session.cloud.store().findDevice("pkSensor", "Sensor0002");
            assertTrue("not bound in the cloud: " + sub.joins, bound != null);
            assertEquals(session.uid, bound.ownerUid);
            assertEquals(hub.iotId, bound.parentIotId);
            assertTrue("not in the device list", ILDeviceManager.getInstance().getDev(bound.iotId) != null);
        } finally {
            LanCommManager.setHostRedirect(SubDeviceBinder.DEVICE_HOST, null);
            session.stop();
        }
    }

    /** Runs one bind and returns the device (success) or the ILBindError; a set-up waiting on the clock is let time out. */
    private static Object bind(ILLinkType type, WifiInfo wifi, DeviceInfo target) throws Exception {
        AtomicReference<Object> out = new AtomicReference<>();
        ILDeviceLinkManager.getInstance().bindDevice(type, wifi, target, new IDeviceLinkManager.IBindDeviceCallback() {
            @Override
            public void onBindStart() {
            }

            @Override
            public void onBinding() {
            }

            @Override
            public void onBindState(ILBindState state) {
            }

            @Override
            public void onBindApSelect(List<ApDeviceInfo> list, IApDeviceInfoCallback callback) {
            }

            @Override
            public void onBindSuccess(DeviceInfo deviceInfo) {
                out.set(deviceInfo);
            }

            @Override
            public void onBindError(ILBindError bindError) {
                out.set(bindError);
            }
        });
        // the main looper runs what is due (no delayed timeouts) while the device answers
        for (int i = 0; i < 250 && out.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        if (out.get() == null) {
            ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
            HomeSession.settle();
        }
        ILDeviceLinkManager.getInstance().stopBindDevice();
        return out.get();
    }

    /** Runs the bind page until it shows its success button (the clock moving 20 ms a step, so the page's 2 s polls run; gives up after 30 s of it). */
    private static void awaitSuccess(BindResultActivity page) throws Exception {
        for (int i = 0; i < 1500 && page.findViewById(R.id.bind_success_use).getVisibility() != View.VISIBLE; i++) {
            // where rooms are on, the page asks for the device's room first; the user comes back from it
            ShadowActivity.IntentForResult room = shadowOf(page).getNextStartedActivityForResult();
            if (room != null && String.valueOf(room.intent.getData()).startsWith("link://room/pages/toSelectRoom")) {
                shadowOf(page).receiveResult(room.intent, android.app.Activity.RESULT_OK, new Intent());
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The model list as the splash loads it (api/app/product/v2). */
    private static void loadModels() throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        IMIServerConfigApi.getInstance().getAppModels(new ImiCallback<ILModels>() {
            @Override
            public void onSuccess(ILModels data) {
                done.set(data);
            }

            @Override
            public void onFailed(int code, String message) {
                done.set(code + " " + message);
            }
        });
        assertTrue(String.valueOf(HomeSession.await(done)), done.get() instanceof ILModels);
    }

    private static WifiInfo wifi(String ssid, String password) {
        WifiInfo w = new WifiInfo();
        w.ssid = ssid;
        w.passWord = password;
        return w;
    }

    private static int freeUdpPort() throws Exception {
        try (DatagramSocket free = new DatagramSocket(0)) {
            return free.getLocalPort();
        }
    }

    /** The phone is on a Wi-Fi network, as these link types need. */
    private static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
