/*
 * Checks two ways a BLE bind through ILBindCenter ends in an error, with a BleWifiDevice
 * advertised through BleRadio and a HomeSession whose cloud server is inspected afterwards.
 * startBind builds the peripheral and registers a callback that records every state and the last
 * error. await polls a supplier while moving the main looper's clock and real time forward
 * together. Each test releases ILWDManager and stops the session in finally, because the bind
 * center and the manager are shared instances obtained through getDefault and getInstance.
 */
package com.veldevan.iot.manager;

import android.Manifest;
import android.bluetooth.BluetoothDevice;

import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.iot.constant.ILDeviceBindHomeConfig;
import com.veldevan.link.constant.BleErrorConst;
import com.veldevan.link.telvelia.ILWDManager;
import com.veldevan.link.telvelia.callback.ILBindCallback;
import com.veldevan.link.telvelia.model.ILBlePeripheral;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import standin.cloud.CloudStore;
import standin.device.BleRadio;
import standin.device.BleWifiDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Where the BLE bind (BLE_1, ILBindCenter over BleAuthProvider) stops short: the user never
 * presses the device's button within the 30 s the commit waits; the cloud refuses a device that
 * another account holds, and the device is told the bind failed.
 */
@RunWith(com.veldevan.imihome.AppTestRunner.class)
public class BleBindRulesTest {

    @Test
    public void unpressedButtonTimesOutAfterThirtySeconds() throws Exception {
        HomeSession session = HomeSession.start("ble-wait@example.com");
        try {
            BleWifiDevice lock = new BleWifiDevice("A4:C1:38:00:00:1A", "Lock001A", 513);
            List<Integer> states = new CopyOnWriteArrayList<>();
            AtomicReference<ILBindError> error = new AtomicReference<>();
            startBind(lock, states, error);
            // Waits until state 2402 has been reported; the ternary turns false into null, because
            // await returns on any non-null value, false included.
            await(() -> states.contains(2402) ? true : null);
            // 29 s of looper time is one second short of the 30 s the commit waits, so no error
            // may have arrived yet.
            ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
            assertEquals(null, error.get());
            // Two more seconds take the clock to 31 s, past the wait, and the bind must fail with
            // the commit time-out sub-code.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals(BleErrorConst.EXC_WAIT_DEV_COMMIT_TIMEOUT.errorCode, await(error::get).subCode);
            assertFalse(states.contains(2406));
            assertEquals(null, session.cloud.store().findDevice("pkLock", "Lock001A"));
        } finally {
            ILWDManager.getInstance().release();
            session.stop();
        }
    }

    @Test
    public void deviceOfAnotherAccountIsRefusedAndToldSo() throws Exception {
        HomeSession session = HomeSession.start("ble-second@example.com");
        try {
            // The server already holds this lock for another uid before the app starts its bind.
            CloudStore.Device other = session.cloud.store().bind("someone-else", "pkLock", "Lock001B", "Front door");
            BleWifiDevice lock = new BleWifiDevice("A4:C1:38:00:00:1B", "Lock001B", 513);
            List<Integer> states = new CopyOnWriteArrayList<>();
            AtomicReference<ILBindError> error = new AtomicReference<>();
            startBind(lock, states, error);
            // The button is pressed only once the device waits for it, so the bind goes on to the
            // server's check.
            await(() -> lock.waitsForButton() ? true : null);
            lock.pressButton();
            // Waiting on error::get returns the error itself once onBindError has set it.
            ILBindError refused = await(error::get);
            assertEquals(1005, refused.code);
            // Any string containing "not bound" also contains "bound", so both asserts can hold
            // only because received is checked entry by entry, whole.
            assertTrue(lock.received.contains("not bound"));
            assertFalse(lock.received.contains("bound"));
            // The refused bind leaves the existing owner and iotId unchanged.
            assertEquals("someone-else", session.cloud.store().findDevice("pkLock", "Lock001B").ownerUid);
            assertEquals(other.iotId, session.cloud.store().findDevice("pkLock", "Lock001B").iotId);
        } finally {
            ILWDManager.getInstance().release();
            session.stop();
        }
    }

    /** The bind as the BLE device list starts it for a tapped row. */
    private static void startBind(BleWifiDevice device, List<Integer> states, AtomicReference<ILBindError> error) {
        // The Bluetooth permissions are granted to the application before anything touches
        // Bluetooth.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE);
        // Advertises the device at RSSI -55; the same RSSI and the device's MAC go into the
        // peripheral.
        BluetoothDevice remote = BleRadio.advertise(device, -55);
        DeviceInfo info = new DeviceInfo();
        info.setModel("pkLock");
        ILBlePeripheral peripheral = ILBlePeripheral.connectDeviceInfo(remote, -55, device.mac);
        peripheral.setExtData(info);
        peripheral.setType(ILLinkType.BLE_1);
        peripheral.setCategoryKey("1");
        // Initialised before the bind starts and released in each test's finally.
        ILWDManager.getInstance().init(RuntimeEnvironment.getApplication());
        // The callback is set before startActivateDevice, so no early state or error is missed.
        ILBindCenter.getDefault().setBindCallback(new ILBindCallback() {
            @Override
            public void onBindState(int state) {
                states.add(state);
            }

            @Override
            public void onBindError(ILBindError e) {
                error.set(e);
            }
        });
        ILBindCenter.getDefault().startActivateDevice(peripheral, ILDeviceBindHomeConfig.ILDeviceBindHomeConfigWithoutHome);
    }

    /**
     * Returns the first non-null value. Each of at most 1500 rounds moves the looper 20 ms and
     * sleeps 20 ms, so about 30 s of each pass before the AssertionError.
     */
    private static <T> T await(Supplier<T> condition) throws Exception {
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
