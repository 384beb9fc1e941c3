// Stand-in for FastBle (com.clj.fastble), the BLE library the app links against; not served by any
// registry. Written from the app's calls, over Android's own Bluetooth API (Robolectric shadows it).
package com.clj.fastble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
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
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.crypto.IMsgCrypto;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scans, connects, subscribes and writes over the phone's Bluetooth LE, one GATT connection per
 * device address. Writes are split into packets of at most the MTU payload (20 bytes by default),
 * each encrypted first when a crypto is given; every packet waits for the write callback before
 * the next goes out.
 */
public class BleManager {

    private static final String TAG = "FastBle";
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int DEFAULT_WRITE_DATA_SPLIT_COUNT = 20;
    /** Scan could not start because Bluetooth is off. */
    public static final int SCAN_FAIL_BLE_DISABLED = -318;
    /** Scan could not start because init was not called. */
    public static final int SCAN_FAIL_NOT_INIT = -317;

    public interface Logger {
        void log(int level, String tag, String msg);
    }

    private static final BleManager INSTANCE = new BleManager();

    private Application context;
    private BluetoothAdapter bluetoothAdapter;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private boolean enableLog;
    private Logger logger;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000;
    /**
     * Stored but never read, so notify and write operations here never time out. The library fails
     * them after this many milliseconds.
     */
    private int operateTimeout = 5000;
    private int splitWriteNum = DEFAULT_WRITE_DATA_SPLIT_COUNT;
    private ScanCallback platformScanCallback;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns 0 when the phone has a Bluetooth adapter, -1 otherwise.
     */
    public int init(Context context) {
        if (context == null) {
            return -1;
        }
        this.context = (Application) context.getApplicationContext();
        BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter == null ? -1 : 0;
    }

    public boolean isInit() {
        return context != null;
    }

    public Context getContext() {
        return context;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public BleManager enableLog(boolean enable) {
        this.enableLog = enable;
        return this;
    }

    public BleManager setLogger(Logger logger) {
        this.logger = logger;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        // No upper bound is applied here, whereas the library caps the count at 10.
        this.reConnectCount = Math.max(0, count);
        this.reConnectInterval = Math.max(0, interval);
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        this.connectOverTime = time <= 0 ? 100 : time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        this.operateTimeout = timeout;
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        if (num > 0) this.splitWriteNum = num;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        this.scanRuleConfig = config;
    }

    public boolean isSupportBle() {
        return context != null && context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
    }

    public boolean isBlueEnable() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    @SuppressLint("MissingPermission")
    public void enableBluetooth() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.enable();
        }
    }

    /**
     * From Android 12 an app may not switch Bluetooth itself; it asks the user.
     */
    @SuppressLint("MissingPermission")
    public void enableBluetoothFor31(Activity activity) {
        activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    public void startBleSettingPage(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    private void log(String msg) {
        if (!enableLog) return;
        if (logger != null) logger.log(Log.INFO, TAG, msg);
        else Log.i(TAG, msg);
    }

    // ---------------------------------------------------------------- scan

    @SuppressLint("MissingPermission")
    public void scan(BleScanCallback callback) {
        if (!isInit()) {
            callback.onScanStarted(false, SCAN_FAIL_NOT_INIT);
            return;
        }
        if (!isBlueEnable()) {
            callback.onScanStarted(false, SCAN_FAIL_BLE_DISABLED);
            return;
        }
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.onScanStarted(false, SCAN_FAIL_BLE_DISABLED);
            return;
        }
        // A scan that is already running is stopped and replaced, and its caller never gets
        // onScanFinished. The library instead refuses the new scan and reports a failed start.
        cancelScan();
        final Map<String, BleDevice> found = new LinkedHashMap<>();
        List<ScanFilter> filters = new ArrayList<>();
        if (scanRuleConfig.getServiceUuids() != null) {
            for (UUID uuid : scanRuleConfig.getServiceUuids()) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        final String mac = scanRuleConfig.getDeviceMac();
        final String[] names = scanRuleConfig.getDeviceNames();
        platformScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BleDevice device = new BleDevice(result.getDevice(), result.getRssi(), result.getScanRecord(), result.getTimestampNanos());
                if (mac != null && !mac.equalsIgnoreCase(device.getMac())) return;
                if (names != null && names.length > 0 && !Arrays.asList(names).contains(device.getName())) return;
                handler.post(() -> {
                    callback.onLeScan(device);
                    if (!found.containsKey(device.getMac())) {
                        found.put(device.getMac(), device);
                        callback.onScanning(device);
                    }
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                handler.post(() -> callback.onScanStarted(false, errorCode));
            }
        };
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // no filter at all when no service is named (an empty list would match nothing under some stacks)
        scanner.startScan(filters.isEmpty() ? null : filters, settings, platformScanCallback);
        callback.onScanStarted(true, 0);
        log("scan started");
        final ScanCallback thisScan = platformScanCallback;
        handler.postDelayed(() -> {
            if (platformScanCallback == thisScan) {
                cancelScan();
                callback.onScanFinished(new ArrayList<>(found.values()));
            }
        }, scanRuleConfig.getScanTimeOut());
    }

    @SuppressLint("MissingPermission")
    public void cancelScan() {
        if (platformScanCallback != null && bluetoothAdapter != null && bluetoothAdapter.getBluetoothLeScanner() != null) {
            bluetoothAdapter.getBluetoothLeScanner().stopScan(platformScanCallback);
        }
        // Stopping here reports nothing to the scan's callback, because the pending timeout sees a
        // different callback and skips onScanFinished. The library's cancelScan delivers the
        // devices found so far.
        platformScanCallback = null;
    }

    // ---------------------------------------------------------------- connect

    @SuppressLint("MissingPermission")
    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        if (!isInit() || bleDevice == null || bleDevice.getDevice() == null) {
            callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "not init or no device"));
            return null;
        }
        if (!isBlueEnable()) {
            callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth not enable!"));
            return null;
        }
        Connection old = connections.remove(bleDevice.getMac());
        if (old != null) old.close();
        Connection connection = new Connection(bleDevice, callback);
        connections.put(bleDevice.getMac(), connection);
        return connection.connect();
    }

    public BleDevice connect(String mac, BleGattCallback callback) {
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
        BleDevice bleDevice = new BleDevice(device, 0, null, 0);
        connect(bleDevice, callback);
        return bleDevice;
    }

    public boolean isConnected(BleDevice bleDevice) {
        if (bleDevice == null) return false;
        Connection c = connections.get(bleDevice.getMac());
        return c != null && c.connected;
    }

    public void disconnect(BleDevice bleDevice) {
        if (bleDevice == null) return;
        Connection c = connections.remove(bleDevice.getMac());
        if (c != null) c.disconnect();
    }

    public void disconnectAllDevice() {
        for (Connection c : new ArrayList<>(connections.values())) {
            c.disconnect();
        }
        connections.clear();
    }

    public void destroy() {
        cancelScan();
        disconnectAllDevice();
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Connection c : connections.values()) {
            if (c.connected) list.add(c.bleDevice);
        }
        return list;
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        Connection c = bleDevice == null ? null : connections.get(bleDevice.getMac());
        return c == null ? null : c.gatt;
    }

    // ---------------------------------------------------------------- notify / write

    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        Connection c = bleDevice == null ? null : connections.get(bleDevice.getMac());
        if (c == null || !c.connected) {
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!"));
            return;
        }
        c.enableNotify(uuidService, uuidNotify, callback);
    }

    public boolean stopNotify(BleDevice bleDevice, String uuidService, String uuidNotify) {
        Connection c = bleDevice == null ? null : connections.get(bleDevice.getMac());
        return c != null && c.disableNotify(uuidService, uuidNotify);
    }

    public void write(BleDevice bleDevice, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        write(bleDevice, null, uuidService, uuidWrite, data, callback);
    }

    public void write(BleDevice bleDevice, IMsgCrypto crypto, String uuidService, String uuidWrite, byte[] data, BleWriteCallback callback) {
        if (data == null) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "data is Null!"));
            return;
        }
        Connection c = bleDevice == null ? null : connections.get(bleDevice.getMac());
        if (c == null || !c.connected) {
            callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!"));
            return;
        }
        List<byte[]> packets = new ArrayList<>();
        int size = crypto != null && crypto.maxLen() > 0 ? crypto.maxLen() : splitWriteNum;
        for (int i = 0; i < data.length; i += size) {
            byte[] chunk = Arrays.copyOfRange(data, i, Math.min(data.length, i + size));
            try {
                packets.add(crypto != null ? crypto.bleEncryptText(chunk) : chunk);
            } catch (java.security.GeneralSecurityException e) {
                callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "encrypt failed: " + e));
                return;
            }
        }
        // Empty data goes out as one empty packet, whereas the library fails a write whose data is
        // empty.
        if (packets.isEmpty()) {
            packets.add(new byte[0]);
        }
        c.write(uuidService, uuidWrite, packets, callback);
    }

    /**
     * One GATT connection with its pending operations.
     */
    private class Connection extends BluetoothGattCallback {
        final BleDevice bleDevice;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        volatile boolean connected;
        boolean activeDisconnect;
        int retries;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new ConcurrentHashMap<>();
        BleNotifyCallback pendingNotify;
        List<byte[]> writeQueue;
        int writeIndex;
        BleWriteCallback writeCallback;
        BluetoothGattCharacteristic writeCharacteristic;
        final Runnable connectTimeout = () -> {
            if (!connected) {
                close();
                fail(new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
            }
        };

        Connection(BleDevice bleDevice, BleGattCallback callback) {
            this.bleDevice = bleDevice;
            this.callback = callback;
        }

        @SuppressLint("MissingPermission")
        BluetoothGatt connect() {
            callback.onStartConnect();
            gatt = bleDevice.getDevice().connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
            handler.postDelayed(connectTimeout, connectOverTime);
            return gatt;
        }

        void fail(BleException e) {
            if (retries < reConnectCount) {
                retries++;
                log("reconnect " + bleDevice.getMac() + " (" + retries + ")");
                handler.postDelayed(this::connect, reConnectInterval);
                return;
            }
            connections.remove(bleDevice.getMac());
            callback.onConnectFail(bleDevice, e);
        }

        @SuppressLint("MissingPermission")
        void disconnect() {
            activeDisconnect = true;
            if (gatt != null) {
                gatt.disconnect();
            }
            if (!connected) {
                close();
            }
        }

        @SuppressLint("MissingPermission")
        void close() {
            handler.removeCallbacks(connectTimeout);
            if (gatt != null) {
                gatt.close();
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    log("connected " + bleDevice.getMac() + ", discovering services");
                    if (!g.discoverServices()) {
                        handler.removeCallbacks(connectTimeout);
                        close();
                        fail(new BleException(BleException.ERROR_CODE_GATT, "discoverServices failed"));
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    handler.removeCallbacks(connectTimeout);
                    if (connected) {
                        connected = false;
                        connections.remove(bleDevice.getMac());
                        close();
                        callback.onDisConnected(activeDisconnect, bleDevice, g, status);
                    } else if (!activeDisconnect) {
                        close();
                        fail(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status " + status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                handler.removeCallbacks(connectTimeout);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    connected = true;
                    callback.onConnectSuccess(bleDevice, g, status);
                } else {
                    close();
                    fail(new BleException(BleException.ERROR_CODE_GATT, "service discovery status " + status));
                }
            });
        }

        BluetoothGattCharacteristic find(String service, String characteristic) {
            if (gatt == null || service == null || characteristic == null) return null;
            BluetoothGattService s = gatt.getService(UUID.fromString(service));
            return s == null ? null : s.getCharacteristic(UUID.fromString(characteristic));
        }

        @SuppressLint("MissingPermission")
        void enableNotify(String service, String characteristic, BleNotifyCallback notifyCallback) {
            BluetoothGattCharacteristic c = find(service, characteristic);
            if (c == null || (c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0) {
                notifyCallback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support notify!"));
                return;
            }
            if (!gatt.setCharacteristicNotification(c, true)) {
                notifyCallback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "gatt setCharacteristicNotification fail"));
                return;
            }
            notifyCallbacks.put(c.getUuid(), notifyCallback);
            BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor == null) {
                // A characteristic without the client configuration descriptor is reported as a
                // success here; the library reports a notify failure.
                notifyCallback.onNotifySuccess();
                return;
            }
            pendingNotify = notifyCallback;
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(descriptor)) {
                // A descriptor write that cannot start is also reported as a success, whereas the
                // library reports it as a failure.
                pendingNotify = null;
                notifyCallback.onNotifySuccess();
            }
        }

        @SuppressLint("MissingPermission")
        boolean disableNotify(String service, String characteristic) {
            BluetoothGattCharacteristic c = find(service, characteristic);
            if (c == null) return false;
            notifyCallbacks.remove(c.getUuid());
            return gatt.setCharacteristicNotification(c, false);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            BleNotifyCallback cb = pendingNotify;
            pendingNotify = null;
            if (cb == null) return;
            handler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) cb.onNotifySuccess();
                else cb.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "descriptor write status " + status));
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            deliver(characteristic.getUuid(), characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            deliver(characteristic.getUuid(), value);
        }

        private void deliver(UUID uuid, byte[] value) {
            BleNotifyCallback cb = notifyCallbacks.get(uuid);
            if (cb != null && value != null) {
                byte[] copy = value.clone();
                handler.post(() -> cb.onCharacteristicChanged(copy));
            }
        }

        void write(String service, String characteristic, List<byte[]> packets, BleWriteCallback cb) {
            BluetoothGattCharacteristic c = find(service, characteristic);
            // Only checks that the characteristic exists, not whether its properties allow
            // writing, which the library checks before it writes.
            if (c == null) {
                cb.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support write!"));
                return;
            }
            writeCharacteristic = c;
            writeQueue = packets;
            writeIndex = 0;
            writeCallback = cb;
            writeNext();
        }

        @SuppressLint("MissingPermission")
        private void writeNext() {
            byte[] packet = writeQueue.get(writeIndex);
            writeCharacteristic.setValue(packet);
            if (!gatt.writeCharacteristic(writeCharacteristic)) {
                BleWriteCallback cb = writeCallback;
                writeCallback = null;
                cb.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "gatt writeCharacteristic fail"));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                BleWriteCallback cb = writeCallback;
                if (cb == null) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    writeCallback = null;
                    cb.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "write status " + status));
                    return;
                }
                byte[] sent = writeQueue.get(writeIndex);
                writeIndex++;
                cb.onWriteSuccess(writeIndex, writeQueue.size(), sent);
                if (writeIndex < writeQueue.size()) {
                    writeNext();
                } else {
                    writeCallback = null;
                }
            });
        }
    }
}
