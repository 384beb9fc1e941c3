/*
 * Keeps one shared manager that tracks each device by its address: a GATT handle, the last
 * connection state, and the connect, write and descriptor callbacks still waiting. bleConnect
 * opens the link with a GattCallback bound to that address. When the link comes up, the callback
 * starts service discovery. When discovery finishes, it fires the connect callback and
 * onServicesReady. The discovery listings, bleRead, bleWrite, setNotify and writeDescriptor all
 * look things up in the service tree that discovery filled, so they need a device that is
 * connected and discovered. Platform callbacks arrive off the main thread, and their results are
 * posted to the main thread through mainHandler.
 */
package com.veldevan.independent.blemanager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.independent.blemanager.itemunit.BLEDeviceItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bluetooth LE for device plugins: scans for devices, connects to them (by address), discovers
 * their services, characteristics and descriptors, reads, writes and subscribes to values. Events
 * go to the OnBLEListener last set; values travel as hex text.
 */
@SuppressLint("MissingPermission")
public class BLEManager {

    /** the connection states getDeviceState answers */
    public static final int STATE_DISCONNECTED = BluetoothProfile.STATE_DISCONNECTED;
    public static final int STATE_CONNECTING = BluetoothProfile.STATE_CONNECTING;
    public static final int STATE_CONNECTED = BluetoothProfile.STATE_CONNECTED;

    /**
     * Codes for onError and for failure callbacks. -1 means the adapter is missing or off. -2
     * means no connection, a bad address or a read that could not start. -3 means a missing or
     * malformed service, characteristic or descriptor. -4 means a write that could not start. -5
     * means there is no scanner or the platform reported a scan failure.
     */
    public static final int ERROR_BLUETOOTH_OFF = -1;
    public static final int ERROR_NOT_CONNECTED = -2;
    public static final int ERROR_NO_CHARACTERISTIC = -3;
    public static final int ERROR_WRITE_FAILED = -4;
    public static final int ERROR_SCAN_FAILED = -5;

    /**
     * The descriptor that setNotify writes ENABLE_NOTIFICATION_VALUE or DISABLE_NOTIFICATION_VALUE
     * to, after it has switched the local subscription.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Each stored callback hears at most one outcome, because every path that answers it first
     * removes it from connectCallbacks. Success and failure are posted to the main thread.
     */
    public interface IConnectCallback {
        void connectSuccess(String identifier);

        /**
         * The connect ended without success (Bluetooth off, a bad address, a disconnect, a failed
         * service discovery or the timeout).
         */
        default void connectFailure(String identifier, int code, String msg) {
        }
    }

    /**
     * volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile BLEManager sInstance;

    protected final Context context;
    /**
     * Listener events and asynchronous callback results are posted here, so they run on the main
     * thread and not on the binder thread that delivers GATT and scan callbacks.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the open GATT handle for each address. An entry lives from connectGatt until
     * disConnect or a disconnect event removes it.
     */
    protected final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    /**
     * Holds the last known state per address as a STATE_ constant. bleConnect sets CONNECTING,
     * GATT events set the reported state, and disConnect sets DISCONNECTED. No entry is ever
     * removed.
     */
    protected final Map<String, Integer> states = new ConcurrentHashMap<>();
    /**
     * Holds one waiting connect callback per address. A second bleConnect to the same address
     * replaces the first callback, and the first is never answered.
     */
    private final Map<String, IConnectCallback> connectCallbacks = new ConcurrentHashMap<>();
    /**
     * Keyed by key(address, characteristic UUID). A second write to the same characteristic before
     * the first completes replaces the stored callback, so only the later callback gets a result.
     */
    private final Map<String, ImiCallback<Boolean>> writeCallbacks = new ConcurrentHashMap<>();
    /**
     * Keyed by key(address, descriptor UUID), and follows the same replacement rule as
     * writeCallbacks.
     */
    private final Map<String, ImiCallback<String>> descriptorCallbacks = new ConcurrentHashMap<>();
    /**
     * Each use copies the listener into a local before posting. The null check and the posted call
     * then use the same listener, even if another thread changes or clears the field in between.
     */
    protected volatile OnBLEListener listener;
    /**
     * Holds the running scan's callback, or null when no scan runs. stopScan must hand this same
     * object back to the scanner to stop that scan.
     */
    private ScanCallback scanCallback;
    /**
     * Kept as one Runnable so that postDelayed and removeCallbacks refer to the same object.
     * removeCallbacks matches by identity, so a new method reference would not cancel the pending
     * timeout.
     */
    private final Runnable scanTimeout = this::stopScan;

    protected BLEManager(Context context) {
        // The long-lived singleton keeps the application context where one exists, rather than the
        // context the caller passed.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first call's context is used. Later calls return the same instance, whatever
     * context they pass.
     */
    public static BLEManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BLEManager.class) {
                if (sInstance == null) {
                    sInstance = new BLEManager(context);
                }
            }
        }
        return sInstance;
    }

    public BLEManager setOnBLEListener(OnBLEListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Looked up again on every call instead of being cached. Returns null when the system gives no
     * BluetoothManager.
     */
    protected BluetoothAdapter adapter() {
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return bm == null ? null : bm.getAdapter();
    }

    /**
     * Whether Bluetooth is on.
     */
    public boolean isOpen() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Posts the code and message to the current listener on the main thread. Nothing happens when
     * no listener is set.
     */
    protected void error(int code, String msg) {
        OnBLEListener l = listener;
        if (l != null) {
            mainHandler.post(() -> l.onError(code, msg));
        }
    }

    /**
     * Scans for devices for the given milliseconds; each device found goes to
     * bleDevicesDiscovered.
     */
    public void scanBle(long timeoutMs) {
        scanBle(timeoutMs, null);
    }

    /**
     * A timeoutMs of zero or less leaves the scan running until stopScan or release is called. A
     * positive value stops it after that many milliseconds.
     */
    public void scanBle(long timeoutMs, List<ScanFilter> filters) {
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !adapter.isEnabled()) {
            error(ERROR_BLUETOOTH_OFF, "bluetooth is off");
            return;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            error(ERROR_SCAN_FAILED, "no scanner");
            return;
        }
        // Stops any earlier scan and cancels its timeout, so only one scan callback is registered
        // at a time.
        stopScan();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                found(result);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                // Batched results go through the same path as single results, one event per
                // result.
                for (ScanResult r : results) {
                    found(r);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                error(ERROR_SCAN_FAILED, "scan failed " + errorCode);
            }
        };
        // Low-latency mode gives the fastest discovery for the length of the scan.
        scanner.startScan(filters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        if (timeoutMs > 0) {
            mainHandler.postDelayed(scanTimeout, timeoutMs);
        }
    }

    /**
     * Builds the item from the device's cached name, its address and the RSSI, and lists the
     * advertised service UUIDs as text. Each hit is posted with complete set to false. Nothing
     * here drops a device already reported.
     */
    private void found(ScanResult result) {
        BluetoothDevice device = result.getDevice();
        BLEDeviceItem item = new BLEDeviceItem(device.getName(), device.getAddress(), result.getRssi());
        List<Object> uuids = new ArrayList<>();
        if (result.getScanRecord() != null && result.getScanRecord().getServiceUuids() != null) {
            for (android.os.ParcelUuid u : result.getScanRecord().getServiceUuids()) {
                uuids.add(u.toString());
            }
        }
        OnBLEListener l = listener;
        if (l != null) {
            mainHandler.post(() -> l.bleDevicesDiscovered(item, uuids.toArray(), false));
        }
    }

    /**
     * When no scan runs, this only cancels the pending timeout. It is also the Runnable that the
     * scan timeout fires.
     */
    public void stopScan() {
        mainHandler.removeCallbacks(scanTimeout);
        BluetoothAdapter adapter = adapter();
        if (scanCallback != null && adapter != null && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        scanCallback = null;
    }

    /**
     * Connects to the device with this address; once connected its services are discovered.
     *
     * @param timeout seconds to wait for the connection (0: no limit)
     */
    public void bleConnect(String identifier, int timeout, boolean autoConnect, IConnectCallback callback) {
        // Bluetooth off is reported twice: once to the listener through error and once to the
        // callback through connectFailure.
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !adapter.isEnabled()) {
            error(ERROR_BLUETOOTH_OFF, "bluetooth is off");
            connectFailed(callback, identifier, ERROR_BLUETOOTH_OFF, "bluetooth is off");
            return;
        }
        BluetoothDevice device;
        try {
            device = adapter.getRemoteDevice(identifier);
        } catch (IllegalArgumentException e) {
            error(ERROR_NOT_CONNECTED, "bad address " + identifier);
            connectFailed(callback, identifier, ERROR_NOT_CONNECTED, "bad address " + identifier);
            return;
        }
        // The callback is stored before connectGatt, so GATT events that arrive at once can find
        // it.
        if (callback != null) {
            connectCallbacks.put(identifier, callback);
        }
        // A handle left from an earlier connect to this address is closed first, so at most one
        // handle per address stays open.
        BluetoothGatt old = gatts.remove(identifier);
        if (old != null) {
            old.close();
        }
        states.put(identifier, STATE_CONNECTING);
        BluetoothGatt gatt = device.connectGatt(context, autoConnect, new GattCallback(identifier));
        if (gatt != null) {
            gatts.put(identifier, gatt);
        }
        // timeout is in seconds. Multiplying by 1000L keeps the arithmetic in long, so 10 becomes
        // 10000 ms. When the delay ends with the state still CONNECTING, disConnect fails the
        // waiting callback and the listener sees DISCONNECTED with error code -1. A connect that
        // has moved past CONNECTING is left alone.
        if (timeout > 0) {
            mainHandler.postDelayed(() -> {
                Integer state = states.get(identifier);
                if (state != null && state == STATE_CONNECTING) {
                    disConnect(identifier);
                    notifyConnectState(identifier, STATE_DISCONNECTED, -1);
                }
            }, timeout * 1000L);
        }
    }

    /**
     * Closes the handle if there is one, marks the address DISCONNECTED even if it was never
     * known, and fails any connect callback still waiting with ERROR_NOT_CONNECTED.
     */
    public void disConnect(String identifier) {
        BluetoothGatt gatt = gatts.remove(identifier);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        states.put(identifier, STATE_DISCONNECTED);
        connectFailed(connectCallbacks.remove(identifier), identifier, ERROR_NOT_CONNECTED, "not connected " + identifier);
    }

    /**
     * Returns STATE_DISCONNECTED for an address never seen. Otherwise it returns the last state
     * that bleConnect, a GATT event or disConnect recorded.
     */
    public int getDeviceState(String identifier) {
        Integer state = states.get(identifier);
        return state == null ? STATE_DISCONNECTED : state;
    }

    /**
     * A null callback is skipped. Otherwise connectFailure runs later on the main thread.
     */
    private void connectFailed(IConnectCallback callback, String identifier, int code, String msg) {
        if (callback != null) {
            mainHandler.post(() -> callback.connectFailure(identifier, code, msg));
        }
    }

    /**
     * The listener's argument order is errorCode first, then the state.
     */
    protected void notifyConnectState(String identifier, int state, int errorCode) {
        OnBLEListener l = listener;
        if (l != null) {
            mainHandler.post(() -> l.bleConnectStatusChanged(identifier, errorCode, state));
        }
    }

    /**
     * Reports the device's services (those asked for, or all when the list is empty).
     */
    public void startDiscoverServices(String identifier, List<String> serviceUUIDs) {
        // Lists the services this handle already knows and does not start discovery itself. The
        // list fills only after the discovery begun on connect has finished. Matching ignores
        // case, so an upper-case request still matches the lower-case text that UUID.toString()
        // gives.
        BluetoothGatt gatt = gatts.get(identifier);
        if (gatt == null) {
            error(ERROR_NOT_CONNECTED, "not connected " + identifier);
            return;
        }
        List<Object> out = new ArrayList<>();
        for (BluetoothGattService s : gatt.getServices()) {
            String uuid = s.getUuid().toString();
            if (serviceUUIDs == null || serviceUUIDs.isEmpty() || containsIgnoreCase(serviceUUIDs, uuid)) {
                out.add(uuid);
            }
        }
        OnBLEListener l = listener;
        if (l != null) {
            mainHandler.post(() -> l.bleServicesDiscovered(identifier, out.toArray(), true));
        }
    }

    public void startDiscoverCharacteristics(String identifier, String service, List<String> characteristicUUIDs) {
        // service() has already reported a missing connection or service, so a null result simply
        // ends the call here.
        BluetoothGattService s = service(identifier, service);
        if (s == null) {
            return;
        }
        List<Object> out = new ArrayList<>();
        for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
            String uuid = c.getUuid().toString();
            if (characteristicUUIDs == null || characteristicUUIDs.isEmpty() || containsIgnoreCase(characteristicUUIDs, uuid)) {
                out.add(uuid);
            }
        }
        OnBLEListener l = listener;
        if (l != null) {
            mainHandler.post(() -> l.bleCharacteristicDiscovered(identifier, service, out.toArray(), true));
        }
    }

    public void startDiscoverDescriptor(String identifier, String service, String characteristic) {
        // Lists every descriptor of the characteristic. Unlike the service and characteristic
        // listings, it takes no filter.
        BluetoothGattCharacteristic c = characteristic(identifier, service, characteristic);
        if (c == null) {
            return;
        }
        List<Object> out = new ArrayList<>();
        for (BluetoothGattDescriptor d : c.getDescriptors()) {
            out.add(d.getUuid().toString());
        }
        OnBLEListener l = listener;
        if (l != null) {
            mainHandler.post(() -> l.bleDescriptorsDiscovered(identifier, service, characteristic, out.toArray(), true));
        }
    }

    /**
     * Reads a value; it arrives through bleCharacteristicValueChanged.
     */
    public void bleRead(String identifier, String service, String characteristic) {
        BluetoothGattCharacteristic c = characteristic(identifier, service, characteristic);
        BluetoothGatt gatt = gatts.get(identifier);
        // The value arrives later through onCharacteristicRead. A missing connection or service
        // has already been reported by service(), while an unknown characteristic returns without
        // any event.
        if (c != null && gatt != null && !gatt.readCharacteristic(c)) {
            error(ERROR_NOT_CONNECTED, "read failed");
        }
    }

    /**
     * Writes a value given as hex text (e.g. "0a1b"); text that is not hex is written as UTF-8.
     */
    public void bleWrite(String identifier, String service, String characteristic, String value, ImiCallback<Boolean> callback) {
        // The text goes through toBytes, so "0a1b" is written as the two bytes 0x0a and 0x1b.
        bleWrite(identifier, service, characteristic, toBytes(value), callback);
    }

    /**
     * Failures found here call the callback at once on the caller's thread. The GATT result
     * arrives later through onCharacteristicWrite, posted to the main thread.
     */
    public void bleWrite(String identifier, String service, String characteristic, byte[] value, ImiCallback<Boolean> callback) {
        BluetoothGattCharacteristic c = characteristic(identifier, service, characteristic);
        BluetoothGatt gatt = gatts.get(identifier);
        if (c == null || gatt == null) {
            if (callback != null) callback.onFailed(ERROR_NO_CHARACTERISTIC, "no characteristic " + characteristic);
            return;
        }
        // Because writeCharacteristic sends the characteristic's current value, the value must be
        // set first.
        c.setValue(value);
        if (callback != null) {
            // The callback is stored before the write starts, so an early completion can find it.
            // If the write cannot start, the callback is taken back out and failed here.
            writeCallbacks.put(key(identifier, c.getUuid().toString()), callback);
        }
        if (!gatt.writeCharacteristic(c)) {
            writeCallbacks.remove(key(identifier, c.getUuid().toString()));
            if (callback != null) callback.onFailed(ERROR_WRITE_FAILED, "write failed");
        }
    }

    /**
     * Subscribes to (or stops) notifications of a characteristic.
     */
    public boolean setNotify(String identifier, String service, String characteristic, boolean enable) {
        BluetoothGattCharacteristic c = characteristic(identifier, service, characteristic);
        BluetoothGatt gatt = gatts.get(identifier);
        if (c == null || gatt == null) {
            return false;
        }
        // Returns true only when the local subscription succeeded and, if the characteristic has
        // the descriptor, the descriptor write also started. Without the descriptor, only the
        // local subscription decides the result. The descriptor write's outcome arrives through
        // bleDescriptorValueChanged, not through a callback.
        boolean ok = gatt.setCharacteristicNotification(c, enable);
        BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
        if (d != null) {
            d.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            ok &= gatt.writeDescriptor(d);
        }
        return ok;
    }

    /**
     * descriptor must be well-formed UUID text, because UUID.fromString throws on anything else.
     * data goes through toBytes. On success the callback receives the written value as hex text.
     */
    public void writeDescriptor(String identifier, String service, String characteristic, String descriptor, String data, ImiCallback<String> callback) {
        BluetoothGattCharacteristic c = characteristic(identifier, service, characteristic);
        BluetoothGatt gatt = gatts.get(identifier);
        BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(UUID.fromString(descriptor));
        if (d == null || gatt == null) {
            if (callback != null) callback.onFailed(ERROR_NO_CHARACTERISTIC, "no descriptor " + descriptor);
            return;
        }
        d.setValue(toBytes(data));
        if (callback != null) {
            descriptorCallbacks.put(key(identifier, d.getUuid().toString()), callback);
        }
        if (!gatt.writeDescriptor(d)) {
            descriptorCallbacks.remove(key(identifier, d.getUuid().toString()));
            if (callback != null) callback.onFailed(ERROR_WRITE_FAILED, "write failed");
        }
    }

    /**
     * Stops scanning and closes every connection.
     */
    public void release() {
        // Stops the scan first, then closes every device. Each disConnect also fails that device's
        // waiting connect callback.
        stopScan();
        // Copies the key set first, because disConnect removes entries from gatts while the loop
        // runs.
        for (String id : new ArrayList<>(gatts.keySet())) {
            disConnect(id);
        }
        // Cleared last. Events already posted keep the listener they captured, and later GATT
        // events find none.
        listener = null;
    }

    /**
     * Reports its own errors: not connected, no such service, or service text that is not a UUID.
     * Callers can therefore just return when it gives null.
     */
    protected BluetoothGattService service(String identifier, String service) {
        BluetoothGatt gatt = gatts.get(identifier);
        if (gatt == null) {
            error(ERROR_NOT_CONNECTED, "not connected " + identifier);
            return null;
        }
        try {
            BluetoothGattService s = gatt.getService(UUID.fromString(service));
            if (s == null) {
                error(ERROR_NO_CHARACTERISTIC, "no service " + service);
            }
            return s;
        } catch (IllegalArgumentException e) {
            error(ERROR_NO_CHARACTERISTIC, "bad service " + service);
            return null;
        }
    }

    /**
     * A characteristic UUID that is missing or malformed gives null without any error event,
     * unlike a problem with the service.
     */
    protected BluetoothGattCharacteristic characteristic(String identifier, String service, String characteristic) {
        BluetoothGattService s = service(identifier, service);
        if (s == null) {
            return null;
        }
        try {
            return s.getCharacteristic(UUID.fromString(characteristic));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * For example, address "AA:BB" with UUID "0000FFF1-..." gives "AA:BB/0000fff1-...".
     * Lower-casing lets the key from a write request match the key from its platform callback.
     */
    private static String key(String identifier, String uuid) {
        return identifier + "/" + uuid.toLowerCase(Locale.ROOT);
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String s : list) {
            if (s != null && s.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each byte is masked into 0..255 and printed as two lower-case digits, so the bytes {10, -1}
     * become "0aff". Null gives an empty string.
     */
    public static String toHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Text is decoded as hex when, after trimming, it has an even length and only hex digits. So "
     * 0A1b " gives {0x0a, 0x1b}, while "abc" has odd length and becomes its three UTF-8 bytes.
     * Text that happens to look like hex, such as "cafe", is always decoded as hex. Null gives an
     * empty array.
     */
    public static byte[] toBytes(String value) {
        if (value == null) {
            return new byte[0];
        }
        String hex = value.trim();
        if (hex.length() % 2 == 0 && hex.matches("[0-9a-fA-F]*")) {
            byte[] out = new byte[hex.length() / 2];
            for (int i = 0; i < out.length; i++) {
                // Each pair of digits is parsed as a number from 0 to 255. The cast to byte stores
                // values above 127 as negative bytes, so "ff" becomes -1.
                out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return out;
        }
        // The UTF-8 path encodes the original, untrimmed text.
        return value.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Called once a connected device's services are known.
     */
    protected void onServicesReady(String identifier, BluetoothGatt gatt) {
    }

    /**
     * A new instance is made for each bleConnect, bound to that address. Its methods run on the
     * platform's binder thread, so they reach the main thread only through mainHandler.
     */
    private class GattCallback extends BluetoothGattCallback {
        private final String identifier;

        GattCallback(String identifier) {
            this.identifier = identifier;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Records the platform's state as it is. A GATT_SUCCESS status reaches the listener as
            // error code 0, and any other status passes through unchanged.
            states.put(identifier, newState);
            notifyConnectState(identifier, newState, status == BluetoothGatt.GATT_SUCCESS ? 0 : status);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery starts on every connect. The connect callback waits for discovery to
                // finish.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnected handle is dropped and closed. A connect still waiting fails with
                // the raw GATT status as its code.
                gatts.remove(identifier);
                gatt.close();
                connectFailed(connectCallbacks.remove(identifier), identifier, status, "not connected " + identifier);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The callback is removed before the status is checked, so it hears exactly one
            // outcome whichever branch runs.
            IConnectCallback cb = connectCallbacks.remove(identifier);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                connectFailed(cb, identifier, status, "discover services failed " + identifier);
            } else if (cb != null) {
                mainHandler.post(() -> cb.connectSuccess(identifier));
            }
            onServicesReady(identifier, gatt);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            // A failed read still posts the characteristic's current value, together with the text
            // "read failed" and the status.
            changed(c, status == BluetoothGatt.GATT_SUCCESS ? null : "read failed " + status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
            changed(c, null);
        }

        /**
         * The value is turned into hex before posting, so the event carries this event's bytes
         * rather than whatever the characteristic holds when the posted task runs. The service is
         * an empty string when the characteristic has no parent service.
         */
        private void changed(BluetoothGattCharacteristic c, String err) {
            OnBLEListener l = listener;
            String value = toHex(c.getValue());
            String service = c.getService() == null ? "" : c.getService().getUuid().toString();
            if (l != null) {
                mainHandler.post(() -> l.bleCharacteristicValueChanged(identifier, service, c.getUuid().toString(), value, err));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            // The key is built the same way bleWrite built it, so the matching callback is found
            // and removed. Writes with no stored callback are ignored.
            ImiCallback<Boolean> cb = writeCallbacks.remove(key(identifier, c.getUuid().toString()));
            if (cb != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mainHandler.post(() -> cb.onSuccess(true));
                } else {
                    mainHandler.post(() -> cb.onFailed(status, "write failed"));
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            ImiCallback<String> cb = descriptorCallbacks.remove(key(identifier, d.getUuid().toString()));
            // Serves both writeDescriptor, which registered a callback, and setNotify, which did
            // not. The listener event is sent in both cases, and its error is null on success.
            String value = toHex(d.getValue());
            if (cb != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    mainHandler.post(() -> cb.onSuccess(value));
                } else {
                    mainHandler.post(() -> cb.onFailed(status, "write failed"));
                }
            }
            OnBLEListener l = listener;
            BluetoothGattCharacteristic c = d.getCharacteristic();
            if (l != null && c != null) {
                String service = c.getService() == null ? "" : c.getService().getUuid().toString();
                mainHandler.post(() -> l.bleDescriptorValueChanged(identifier, service, c.getUuid().toString(),
                        d.getUuid().toString(), value, status == BluetoothGatt.GATT_SUCCESS ? null : "write failed"));
            }
        }
    }
}
