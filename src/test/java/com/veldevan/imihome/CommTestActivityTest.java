package com.veldevan.imihome;

import android.Manifest;
import android.bluetooth.BluetoothDevice;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.constant.ILDeviceBindHomeConfig;
import com.veldevan.iot.manager.ILBindCenter;
import com.veldevan.link.telvelia.ILWDManager;
import com.veldevan.link.telvelia.callback.ILBindCallback;
import com.veldevan.link.telvelia.model.ILBlePeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import standin.cloud.CloudStore;
import standin.device.BleRadio;
import standin.device.BleWifiDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The developer's BLE test screen (nothing in the app starts it), opened for a lock already bound
 * over BLE: it finds the lock by the address the cloud keeps, logs in (the cloud signs the new app
 * key), reads its Wi-Fi state and sends the screen's sample network, which the lock cannot reach
 * and refuses.
 */
@RunWith(AppTestRunner.class)
public class CommTestActivityTest {

    @Test
    public void testScreenLogsInAndTheLockRefusesTheSampleWifi() throws Exception {
        HomeSession session = HomeSession.start("ble-dev@example.com");
        try {
            // Granted up front so that neither the bind nor the test screen needs a runtime
            // prompt.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
            // The lock can reach only HomeNet with its own password, so the sample network the
            // screen sends later cannot be joined.
            BleWifiDevice lock = new BleWifiDevice("A4:C1:38:00:00:0D", "Lock000D", 513).reaches("HomeNet", "secret99");
            BluetoothDevice remote = BleRadio.advertise(lock, -60);

            // bound beforehand as the BLE device list binds it (BLE_1), then the list is left
            DeviceInfo info = new DeviceInfo();
            info.setModel("pkLock");
            ILBlePeripheral peripheral = ILBlePeripheral.connectDeviceInfo(remote, -60, lock.mac);
            peripheral.setExtData(info);
            peripheral.setType(ILLinkType.BLE_1);
            peripheral.setCategoryKey("1");
            // Copy-on-write because onBindState may be called on an SDK thread while await reads
            // the list on the test thread.
            List<Integer> states = new CopyOnWriteArrayList<>();
            ILWDManager.getInstance().init(RuntimeEnvironment.getApplication());
            ILBindCenter.getDefault().setBindCallback(new ILBindCallback() {
                @Override
                public void onBindState(int state) {
                    states.add(state);
                }
            });
            // Starts the bind; its progress arrives through onBindState into states.
            ILBindCenter.getDefault().startActivateDevice(peripheral, ILDeviceBindHomeConfig.ILDeviceBindHomeConfigWithoutHome);
            // The lock waits for its button during the bind, so the button is pressed only once
            // the lock asks for it.
            await(() -> lock.waitsForButton() ? true : null);
            lock.pressButton();
            // Waits until the callback has reported 2602, the state this test takes as the end of
            // the bind.
            await(() -> states.contains(2602) ? true : null);
            // Released and stopped here so the test screen opens its own connection. The finally
            // block releases again in case a step before this one fails.
            ILWDManager.getInstance().release();
            ILBindCenter.getDefault().stop();
            // The cloud's record supplies the iotId the test screen is opened with.
            CloudStore.Device bound = session.cloud.store().findDevice("pkLock", "Lock000D");
            // Holds either the list or the ILException, so a single wait covers both callbacks.
            AtomicReference<Object> list = new AtomicReference<>();
            IndependentHelper.getCommDeviceManager().queryDeviceList(new ILCallback<List<DeviceInfo>>() {
                @Override
                public void onSuccess(List<DeviceInfo> data) {
                    list.set(data);
                }

                @Override
                public void onFailed(ILException e) {
                    list.set(e);
                }
            });
            // When the answer is not a list, the message shows what came back instead, for example
            // the failure's exception.
            assertTrue(String.valueOf(HomeSession.await(list)), list.get() instanceof List);
            // Clears the bind's traffic so the assertion below sees only the commands from the
            // test screen.
            lock.received.clear();

            CommTestActivity screen = Robolectric.buildActivity(CommTestActivity.class,
                    CommTestActivity.createIntent(RuntimeEnvironment.getApplication(), bound.iotId)).setup().get();
            screen.findViewById(R.id.bind_camera_test).performClick();
            // String.valueOf turns a missing toast into "null", so startsWith stays false instead
            // of throwing until the Wi-Fi toast appears.
            String refused = await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("配置wifi")
                    ? ShadowToast.getTextOfLatestToast() : null);
            assertEquals("配置wifi fail :2", refused);
            // Checks the exact order: log-in, keys, Wi-Fi state read, then the sample credentials
            // the screen sends.
            assertEquals(Arrays.asList("login", "login keys", "wifi state", "wifi YOUR_WIFI_SSID/YOUR_WIFI_PASSWORD"),
                    lock.received);
            // The lock never joined a network.
            assertEquals(null, lock.joinedSsid);
        } finally {
            ILWDManager.getInstance().release();
            session.stop();
        }
    }

    /** Runs the main looper (20 ms steps of the clock) until the condition gives a value; 30 s at most. */
    private static <T> T await(Supplier<T> condition) throws Exception {
        // 1500 rounds of 20 ms looper time plus a 20 ms real sleep make the 30 s limit; the sleep
        // lets the SDK's own threads run.
        for (int i = 0; i < 1500; i++) {
            T v = condition.get();
            if (v != null) {
                return v;
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
