/*
 * Runs as one shared instance that resolves the Bluetooth adapter once and keeps a GATT handle per
 * MAC address, plus write callbacks keyed by MAC and characteristic UUID. Each bleConnect builds
 * its own GATT callback with its own retry counters. When autoDiscover is set, that callback walks
 * the whole service tree after connecting and reports it to both listeners. setNotify and bleWrite
 * look characteristics up in that discovered tree, so they need a device that is connected and
 * discovered. Results reach the listeners on the main thread through main.
 */
package com.veldevan.link.telvelia.blemanager;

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

import com.clj.fastble.utils.HexUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.independent.blemanager.OnBLEListener;
import com.veldevan.independent.blemanager.itemunit.BLEDeviceItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small BLE manager over the platform API: scan with filters, connect by address, discover the
 * GATT tree, turn notifications on and off and write characteristics. Events go to the
 * OnBLEListener on the main thread.
 */
public class BLEManager2 {

    /**
     * The descriptor that setNotify writes the enable or disable value to.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * volatile, so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile BLEManager2 instance;

    /**
     * Receives the GATT tree as three flat lists. They do not record which characteristic belongs
     * to which service.
     */
    public interface OnBLEDiscoveredListener {
        void onDiscovered(BLEDeviceItem device, List<String> serviceUUIDs, List<String> characteristicUUIDs,
                          List<String> descriptorUUIDs, boolean complete);
    }

    /**
     * Can be called more than once for one connect. It gets true when the link comes up, and can
     * later get false if the link drops before any discovery finishes.
     */
    public interface OnConnectResult {
        void onResult(boolean isConnected);
    }

    private final Context context;
    /**
     * Resolved once in the constructor. It falls back to the default adapter when no
     * BluetoothManager is available, and can still be null.
     */
    private final BluetoothAdapter adapter;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    /**
     * The key is the MAC text joined directly to the UUID text, with no separator. bleWrite and
     * onCharacteristicWrite must build it from the same MAC string.
     */
    private final Map<String, ILCallback<Boolean>> pendingWrites = new ConcurrentHashMap<>();
    private volatile OnBLEListener listener;
    private volatile OnBLEDiscoveredListener discoveredListener;
    private ScanCallback scanCallback;

    private BLEManager2(Context context) {
        this.context = context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Only the first call's context is used. Later calls get the same instance.
     */
    public static BLEManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (BLEManager2.class) {
                if (instance == null) instance = new BLEManager2(context);
            }
        }
        return instance;
    }

    public BLEManager2 setOnBLEListener(OnBLEListener listener) {
        this.listener = listener;
        return this;
    }

    public BLEManager2 setOnBLEDiscoveredListener(OnBLEDiscoveredListener listener) {
        this.discoveredListener = listener;
        return this;
    }

    /**
     * The listener is read when the posted task runs, not when emit is called. An event posted
     * just before release therefore goes to no listener.
     */
    private void emit(java.util.function.Consumer<OnBLEListener> event) {
        main.post(() -> {
            OnBLEListener l = listener;
            if (l != null) event.accept(l);
        });
    }

    @SuppressLint("MissingPermission")
    public void scanBle(long timeoutMs, List<ScanFilter> filters) {
        // Any missing piece is reported as error -1 and no scan starts.
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            emit(l -> l.onError(-1, "bluetooth disabled"));
            return;
        }
        stopScan();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice d = result.getDevice();
                // The name comes from the advertised scan record rather than the device's cached
                // name, so it is null when the advertisement carries none.
                BLEDeviceItem item = new BLEDeviceItem(
                        result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null, d.getAddress(), result.getRssi());
                List<Object> uuids = new ArrayList<>();
                if (result.getScanRecord() != null && result.getScanRecord().getServiceUuids() != null) {
                    // The array holds the ParcelUuid objects themselves, not their text.
                    uuids.addAll(result.getScanRecord().getServiceUuids());
                }
                emit(l -> l.bleDevicesDiscovered(item, uuids.toArray(), false));
            }

            @Override
            public void onScanFailed(int errorCode) {
                emit(l -> l.onError(errorCode, "scan failed"));
            }
        };
        // A null filter list is replaced by an empty one.
        scanner.startScan(filters == null ? new ArrayList<>() : filters,
                new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        // The timeout stops the scan only if this same callback is still the current one. A
        // timeout left from an earlier scan therefore cannot end a newer scan. There is no value
        // meaning no limit: zero stops the scan on the main thread's next turn.
        final ScanCallback current = scanCallback;
        main.postDelayed(() -> {
            if (scanCallback == current) stopScan();
        }, timeoutMs);
    }

    @SuppressLint("MissingPermission")
    public void stopScan() {
        if (scanCallback != null && adapter != null && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        scanCallback = null;
    }

    /**
     * Connects to the device at mac; retries up to retry times when the link fails before the
     * services are found.
     */
    @SuppressLint("MissingPermission")
    public void bleConnect(String mac, int retry, boolean autoDiscover, OnConnectResult result) {
        // Answers false at once on the caller's thread.
        if (adapter == null || mac == null) {
            if (result != null) result.onResult(false);
            return;
        }
        // The MAC must be a valid address, because getRemoteDevice throws otherwise.
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // Held in one-element arrays so the anonymous callback can update them. They belong to
        // this call only, and a retry starts with fresh ones.
        final int[] attempts = {0};
        final boolean[] discovered = {false};
        BluetoothGattCallback callback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                emit(l -> l.bleConnectStatusChanged(mac, status, newState));
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // Reports true as soon as the link is up, before any service discovery.
                    if (result != null) main.post(() -> result.onResult(true));
                    if (autoDiscover) gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    gatts.remove(mac);
                    gatt.close();
                    // Once discovery has run on this link, a later disconnect neither retries nor
                    // reports false.
                    if (discovered[0]) return;
                    // The retry count passed on shrinks with each attempt. With retry 2, a failed
                    // link reconnects with 1, that one with 0, and the next failure reports false,
                    // so there are at most three connect attempts. A clean disconnect with
                    // GATT_SUCCESS reports false without any retry.
                    if (status != BluetoothGatt.GATT_SUCCESS && attempts[0]++ < retry) {
                        main.postDelayed(() -> bleConnect(mac, retry - attempts[0], autoDiscover, result), 500);
                    } else if (result != null) {
                        main.post(() -> result.onResult(false));
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // Set whatever the status is, so the retry path is closed even when discovery
                // failed.
                discovered[0] = true;
                List<String> services = new ArrayList<>();
                List<String> characteristics = new ArrayList<>();
                List<String> descriptors = new ArrayList<>();
                for (BluetoothGattService s : gatt.getServices()) {
                    services.add(s.getUuid().toString());
                    for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                        characteristics.add(c.getUuid().toString());
                        for (BluetoothGattDescriptor d : c.getDescriptors()) descriptors.add(d.getUuid().toString());
                    }
                }
                // After discovery there is no scan data, so the item carries only the MAC, with no
                // name and an RSSI of 0.
                BLEDeviceItem item = new BLEDeviceItem(null, mac, 0);
                emit(l -> l.bleServicesDiscovered(mac, services.toArray(), true));
                main.post(() -> {
                    OnBLEDiscoveredListener d = discoveredListener;
                    if (d != null) d.onDiscovered(item, services, characteristics, descriptors, true);
                });
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
                // Only notifications are reported. No read or read callback exists here.
                String value = HexUtil.encodeHexStr(c.getValue());
                String service = c.getService() == null ? null : c.getService().getUuid().toString();
                emit(l -> l.bleCharacteristicValueChanged(mac, service, c.getUuid().toString(), value, null));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                // Writes with no stored callback are ignored. Otherwise the result is posted to
                // the main thread.
                ILCallback<Boolean> cb = pendingWrites.remove(mac + c.getUuid());
                if (cb == null) return;
                main.post(() -> {
                    if (status == BluetoothGatt.GATT_SUCCESS) cb.onSuccess(true);
                    else cb.onFailed(new ILException(status, "write failed"));
                });
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
                // The error text is the GATT status as digits, and it is null on success.
                BluetoothGattCharacteristic c = d.getCharacteristic();
                String service = c.getService() == null ? null : c.getService().getUuid().toString();
                emit(l -> l.bleDescriptorValueChanged(mac, service, c.getUuid().toString(), d.getUuid().toString(),
                        HexUtil.encodeHexStr(d.getValue()), status == BluetoothGatt.GATT_SUCCESS ? null : String.valueOf(status)));
            }
        };
        // Connects directly, without autoConnect, and forces the LE transport.
        BluetoothGatt gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        if (gatt != null) gatts.put(mac, gatt);
    }

    @SuppressLint("MissingPermission")
    public void disConnect(String mac) {
        // Does nothing for a null or unknown MAC. No state or result callback is touched here.
        BluetoothGatt gatt = mac == null ? null : gatts.remove(mac);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    private BluetoothGattCharacteristic find(String identifier, String service, String characteristic) {
        BluetoothGatt gatt = identifier == null ? null : gatts.get(identifier);
        // Returns null when the device is not connected or any argument is null. Text that is not
        // a UUID makes UUID.fromString throw.
        if (gatt == null || service == null || characteristic == null) return null;
        BluetoothGattService s = gatt.getService(UUID.fromString(service));
        return s == null ? null : s.getCharacteristic(UUID.fromString(characteristic));
    }

    @SuppressLint("MissingPermission")
    public boolean setNotify(String identifier, String service, String characteristic, boolean enable) {
        BluetoothGattCharacteristic c = find(identifier, service, characteristic);
        if (c == null) return false;
        BluetoothGatt gatt = gatts.get(identifier);
        // Returns false only when the characteristic is not found or the local subscription fails.
        // A descriptor write that does not start still returns true, and its outcome arrives
        // through bleDescriptorValueChanged.
        if (!gatt.setCharacteristicNotification(c, enable)) return false;
        BluetoothGattDescriptor d = c.getDescriptor(CCC);
        if (d != null) {
            d.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(d);
        }
        return true;
    }

    @SuppressLint("MissingPermission")
    public void bleWrite(String identifier, String service, String characteristic, byte[] data, ILCallback<Boolean> callback) {
        BluetoothGattCharacteristic c = find(identifier, service, characteristic);
        // Failures found here call the callback at once on the caller's thread, with code -1.
        if (c == null || data == null) {
            if (callback != null) callback.onFailed(new ILException(-1, "characteristic not found"));
            return;
        }
        // The callback is stored before the write starts, so an early completion can find it. If
        // the write cannot start, the callback is removed and failed.
        if (callback != null) pendingWrites.put(identifier + c.getUuid(), callback);
        c.setValue(data);
        if (!gatts.get(identifier).writeCharacteristic(c)) {
            pendingWrites.remove(identifier + c.getUuid());
            if (callback != null) callback.onFailed(new ILException(-1, "write not started"));
        }
    }

    /**
     * Stops the scan, closes every device, then clears both listeners. Pending write callbacks
     * stay stored.
     */
    public void release() {
        stopScan();
        for (String mac : new ArrayList<>(gatts.keySet())) disConnect(mac);
        listener = null;
        discoveredListener = null;
    }
}
