package com.veldevan.imihome.activity.link;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.model.DeviceInfo;
import com.clj.fastble.exception.BleException;
import com.fentaria.link.LinkBleConnection;
import com.fentaria.view.base.IMIInputBoxWithClear;
import com.fentaria.view.base.MessageInputBoxWithHistory;
import com.fentaria.view.base.PasswordInputBox;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.imihome.activity.template.BaseWaitBindTemplate;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.scan.AddDeviceScanPlugin;
import com.veldevan.link.telvelia.ILWDManager;
import com.veldevan.link.telvelia.callback.IWDConnection;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.wearable.core.bl.bean.WDReqMessage;
import com.veldevan.wearable.core.bl.listener.WDWriteListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudStore;
import standin.device.BleRadio;
import standin.device.BleWifiDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Wi-Fi set-up over BLE from the add-device flow: the product picked (as the model list or a QR
 * code's result does) opens its wait-bind page, whose button (cloud layout, action "finish_Ble")
 * opens the BLE device list; the scan lists the two locks of the model
 * (not the device of another product); the first is not in pairing mode and refuses, which opens
 * the failure page; the second is bound (key exchange with the cloud, the user presses its button),
 * lands in the cloud's list, and asks for Wi-Fi: the Wi-Fi page and the bind page hand it the home
 * network, it joins and the bind page finishes.
 */
@RunWith(com.veldevan.imihome.AppTestRunner.class)
public class BleWifiSetupTest {

    @Test
    public void lockIsBoundAndGivenWifiOverBle() throws Exception {
        // The session's uid is the owner the bound device must carry later.
        HomeSession session = HomeSession.start("ble-owner@example.com");
        try {
            // All BLE and location permissions are granted up front, so the scan and connect steps
            // are not stopped by a permission request.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            onWifi();
            // The product's bluetoothConf is the same value the two locks advertise with, while
            // the scale uses another value, so the scan is expected to list only the locks. The
            // BLE layout gives the wait page a button whose action is finish_Ble.
            session.cloud.store().addProduct("pkLock", "Door lock", "lock", null)
                    .fluentPut("bluetoothConf", "513").fluentPut("connectMethodArray", Collections.singletonList("BLE"))
                    .put("layouts", JSON.parseObject("{BLE:[{workTypeSort:1,pageLayout:[{elementType:'text',"
                            + "content:'Press the lock button'},{elementType:'button1',content:'Next',action:'finish_Ble'}]}]}"));
            // The model list must be loaded before openList, because openList looks pkLock up in
            // it.
            loadModels();
            BleWifiDevice busy = new BleWifiDevice("A4:C1:38:00:00:0A", "Lock000A", 513);
            // With pairing off, this lock answers the bind request with a refusal instead of going
            // on.
            busy.pairing = false;
            BleWifiDevice lock = new BleWifiDevice("A4:C1:38:00:00:0B", "Lock000B", 513).reaches("HomeNet", "secret99");
            BleRadio.advertise(busy, -48);
            BleRadio.advertise(lock, -70);
            // This device has the strongest signal but a different product value, so it checks
            // filtering by product rather than by signal order.
            BleRadio.advertise(new BleWifiDevice("A4:C1:38:00:00:0C", "Scale000C", 777), -40);

            BleDeviceListActivityV2 list = openList();
            tap(list, busy.mac);
            // getNextStartedActivity returns null until the list starts a page, so await keeps
            // polling until the failure page is launched.
            Intent failed = await(() -> shadowOf(list).getNextStartedActivity());
            assertEquals(BleDeviceBindResultActivity.class.getName(), failed.getComponent().getClassName());
            // the device's refusal state (3: not in pairing mode) is what the failure page shows
            assertEquals(3, failed.getIntExtra("bind_result_code", -1));
            // After a refusal the list closes itself, which is why a second list is opened for the
            // other lock.
            assertTrue(list.isFinishing());
            // Only the bind request reached the refused lock; nothing was sent after the refusal.
            assertEquals(Collections.singletonList("bind"), busy.received);

            BleDeviceListActivityV2 again = openList();
            tap(again, lock.mac);
            // The lambda returns null rather than false, because await treats only a non-null
            // value as done.
            await(() -> lock.waitsForButton() ? true : null);
            lock.pressButton();
            Intent wifiPage = await(() -> shadowOf(again).getNextStartedActivity());
            assertEquals(CommConfigWifiActivity.class.getName(), wifiPage.getComponent().getClassName());
            // The bind must have reached the cloud before the Wi-Fi page opens, with the session's
            // user as owner.
            CloudStore.Device bound = session.cloud.store().findDevice("pkLock", "Lock000B");
            assertTrue("not bound in the cloud", bound != null);
            assertEquals(session.uid, bound.ownerUid);
            // The refused lock must not exist in the cloud at all.
            assertNull(session.cloud.store().findDevice("pkLock", "Lock000A"));

            // The Wi-Fi page is built from the exact intent the list started, so it receives the
            // extras the list put on it.
            CommConfigWifiActivity wifi = Robolectric.buildActivity(CommConfigWifiActivity.class, wifiPage).setup().get();
            ((MessageInputBoxWithHistory) wifi.findViewById(R.id.edit_wifi_ssid)).getEditText().setText("HomeNet");
            ((PasswordInputBox) wifi.findViewById(R.id.edit_wifi_passwrod)).getEditText().setText("secret99");
            wifi.findViewById(R.id.tv_wifi_next_btn).performClick();
            Intent bindPage = await(() -> shadowOf(wifi).getNextStartedActivity());
            // The bind page likewise takes the intent started by the Wi-Fi page.
            BindResultActivity page = Robolectric.buildActivity(BindResultActivity.class, bindPage).setup().get();
            await(() -> {
                // where rooms are on, the page asks for the device's room first; the user comes back from it
                ShadowActivity.IntentForResult room = shadowOf(page).getNextStartedActivityForResult();
                // Each getNextStartedActivityForResult call takes the next pending request, so one
                // poll handles at most one request. Only the room picker is answered, with
                // RESULT_OK and an empty intent.
                if (room != null && String.valueOf(room.intent.getData()).startsWith("link://room/pages/toSelectRoom")) {
                    shadowOf(page).receiveResult(room.intent, Activity.RESULT_OK, new Intent());
                }
                return page.findViewById(R.id.bind_success_use).getVisibility() == View.VISIBLE ? true : null;
            });
            // The lock joined the network the user typed, not just any network it can reach.
            assertEquals("HomeNet", lock.joinedSsid);
            // List equality checks both order and count. The lock must see bind, commit, keys and
            // bound first, then two Wi-Fi state queries, and only after that the credentials.
            assertEquals(Arrays.asList("bind", "commit", "keys", "bound", "wifi state", "wifi state", "wifi HomeNet/secret99"),
                    lock.received);
        } finally {
            // This runs before session.stop() and also when an assertion fails, so the ILWDManager
            // singleton is released whatever the outcome.
            ILWDManager.getInstance().release();
            session.stop();
        }
    }

    /** A lock that refuses the BLE link: the connection tells its listener the connect failed. */
    @Test
    public void refusedBleLinkIsReportedFailed() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth must be on for getRemoteDevice and the GATT connect to proceed.
        shadowOf(adapter).setEnabled(true);
        ((ShadowBluetoothDevice) Shadow.extract(adapter.getRemoteDevice("A4:C1:38:00:00:0D"))).setGattConnectionInterceptor(g ->
                new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).getGattCallback().onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED)));
        // All three listener callbacks write to this one reference. await returns the first value
        // set, and the assertion then tells a failure apart from a connect.
        AtomicReference<String> heard = new AtomicReference<>();
        LinkBleConnection link = new LinkBleConnection(RuntimeEnvironment.getApplication());
        // The interceptor above posts a connection-state change to STATE_DISCONNECTED on the main
        // looper, so the failure only arrives once await runs that looper.
        link.startConnect(new ILBlePeripheral("Lock000D", "A4:C1:38:00:00:0D", -60),
                new IWDConnection.WDConnectListener() {
                    @Override
                    public void onConnected() {
                        heard.set("connected");
                    }

                    @Override
                    public void onDisConnected() {
                        heard.set("disconnected");
                    }

                    @Override
                    public void onFailed() {
                        heard.set("failed");
                    }
                });
        assertEquals("failed", await(heard::get));

        // a write over that link fails, and its listener hears so
        WDReqMessage message = new WDReqMessage();
        // A one-byte payload is enough; the test only looks at how the write outcome is reported.
        message.payload = new byte[]{1};
        link.asyncSendRequest(message, new WDWriteListener() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                heard.set("written");
            }

            @Override
            public void onWriteFailure(BleException exception) {
                heard.set("write failed");
            }
        });
        // This is checked right after the call with no looper step, so the write failure must be
        // reported to the listener before asyncSendRequest returns.
        assertEquals("write failed", heard.get());
    }

    @Test
    public void bindKeyPageOpensForItsDevice() throws Exception {
        HomeSession session = HomeSession.start("bind-key@example.com");
        try {
            session.cloud.store().addProduct("pkLock", "Door lock", "lock", null)
                    .put("connectMethodArray", Collections.singletonList("BLE"));
            loadModels();
            DeviceInfo lock = new DeviceInfo();
            lock.setModel("pkLock");
            lock.setNickName("Front door");
            // The intent comes from the page's own createIntent, with the key string and the
            // DeviceInfo that carries the nickname.
            BindResultActivity page = Robolectric.buildActivity(BindResultActivity.class,
                    BindResultActivity.createIntent(RuntimeEnvironment.getApplication(), "bind-key-1", lock)).setup().get();
            // The name box starts with the device's nickname, read from the DeviceInfo passed in.
            assertEquals("Front door", ((IMIInputBoxWithClear) page.findViewById(R.id.input_device_name)).getEditText().getText().toString());
        } finally {
            session.stop();
        }
    }

    @Test
    public void faqSheetShowsThePagesOfItsActionsLinkType() throws Exception {
        HomeSession session = HomeSession.start("faq@example.com");
        try {
            // Only an AP layout is defined, so what the sheet shows can come only from the link
            // type named by the faq_AP action.
            session.cloud.store().addProduct("pkLock", "Door lock", "lock", null)
                    .put("layouts", JSON.parseObject("{AP:[{workTypeSort:1,pageLayout:[{elementType:'text',content:'Hold reset'}]}]}"));
            loadModels();
            // opened from the wait page's second link mode; the sheet asks for the action's link type alone
            BottomFaqActivity faq = Robolectric.buildActivity(BottomFaqActivity.class, BottomFaqActivity.createIntent(RuntimeEnvironment.getApplication(),
                    IMIServerConfigApi.getInstance().getIMIModels().getModel("pkLock"), new DeviceInfo(), "faq_AP", 0, 1)).setup().get();
            TextView title = faq.findViewById(R.id.tv_wait_bind_title);
            // The title may be filled after setup, so await polls until it has text and returns
            // that text for the comparison.
            assertEquals("Hold reset", await(() -> title.length() > 0 ? title.getText().toString() : null));
            // opened with no product, the sheet closes
            assertTrue(Robolectric.buildActivity(BottomFaqActivity.class, BottomFaqActivity.createIntent(faq)).setup().get().isFinishing());
        } finally {
            session.stop();
        }
    }

    /** The product picked in the add-device flow, its wait-bind page, then its button to the BLE list. */
    private static BleDeviceListActivityV2 openList() throws Exception {
        // A bare Activity is used only as the caller. The wait page is then read from the
        // application's shadow, not from this activity.
        Activity addDevicePage = Robolectric.buildActivity(Activity.class).setup().get();
        // as the add-device page's model list does on a tap on the product
        new AddDeviceScanPlugin(null, AddDeviceScanPlugin.MAIN_PAGE_SCANNER).startLinkDelegate(addDevicePage,
                IMIServerConfigApi.getInstance().getIMIModels().getModel("pkLock"), null, null);
        Intent waitPage = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        BaseWaitBindTemplate wait = Robolectric.buildActivity(BaseWaitBindTemplate.class, waitPage).setup().get();
        Button next = wait.findViewById(R.id.btn_wait_bind_bottom_1);
        // The bottom button is shown only once the BLE layout has been applied, so it is not
        // clicked before that.
        await(() -> next.getVisibility() == View.VISIBLE ? true : null);
        next.performClick();
        Intent listPage = await(() -> shadowOf(wait).getNextStartedActivity());
        // The wait page closes when it hands over to the device list.
        assertTrue(wait.isFinishing());
        BleDeviceListActivityV2 list = Robolectric.buildActivity(BleDeviceListActivityV2.class, listPage).setup().get();
        ListView rows = list.findViewById(R.id.list);
        // Polling waits for at least two rows, and the exact check next fails if the other
        // product's device was also listed.
        await(() -> rows.getAdapter().getCount() >= 2 ? true : null);
        assertEquals(2, rows.getAdapter().getCount());
        return list;
    }

    /** Taps the row of the device with this address. */
    private static void tap(BleDeviceListActivityV2 list, String mac) {
        ListView rows = list.findViewById(R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row each time. The click goes to
            // that row view itself, not through the ListView's item-click listener.
            View row = rows.getAdapter().getView(i, null, rows);
            // Rows are matched by the address text in tv_mac, so the order of rows in the list
            // does not matter.
            if (mac.equals(((TextView) row.findViewById(R.id.tv_mac)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        // Failing here with the address makes a device that was never listed easy to tell apart
        // from a timeout.
        throw new AssertionError("no row for " + mac);
    }

    /** Runs the main looper (20 ms steps of the clock) until the condition gives a value; 30 s at most. */
    private static <T> T await(java.util.function.Supplier<T> condition) throws Exception {
        // 1500 rounds of 20 ms give the 30 s limit. A task posted 500 ms ahead runs in about round
        // 25.
        for (int i = 0; i < 1500; i++) {
            T v = condition.get();
            if (v != null) {
                return v;
            }
            // Advancing the looper clock by 20 ms runs the posted and delayed tasks that are now
            // due.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // Real sleep lets work on other threads make progress, because looper idling alone
            // does not advance wall-clock time.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static void loadModels() throws Exception {
        // Either callback sets the reference, either to the models or to the failure code and
        // message.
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
        // On failure, the assertion message is the code and text from onFailed, because only a
        // success stores an ILModels.
        assertTrue(String.valueOf(HomeSession.await(done)), done.get() instanceof ILModels);
    }

    /** The phone is on the home Wi-Fi, the only network it sees. */
    private static void onWifi() {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        home.BSSID = "02:00:00:00:01:00";
        home.frequency = 2437;
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        home.level = -50;
        // HomeNet is the only network the Wi-Fi scan returns.
        shadowOf(wm).setScanResults(Collections.singletonList(home));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected Wi-Fi network, so the flow sees the phone as online
        // over Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }
}
