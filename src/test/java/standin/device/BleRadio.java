/*
 * Stands in for the air between the phone's Bluetooth LE stack (Robolectric's shadows) and BLE
 * device stand-ins (BleWifiDevice): a device advertises (its advertising data becomes a scan
 * result of the phone's LE scanner); a GATT connection to its address gets the device's service
 * (write and notify characteristics), is reported connected, hands every written value to the
 * device and delivers the device's notifications to the app's GATT callback on the main looper.
 */
package standin.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Static helpers that wire one BleWifiDevice into Robolectric's Bluetooth shadows: advertise
 * publishes it and installs a connection interceptor, and attach, run for each GATT the app opens
 * to that address, builds the service and wraps the app's callback. The calls must come in order:
 * advertise first, then the app's scan and connectGatt.
 */
public final class BleRadio {

    /**
     * Standard Client Characteristic Configuration descriptor, which the app writes to switch
     * notifications on.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BleRadio() {
    }

    /** Bluetooth on; the device starts advertising at the given signal strength. Returns the phone's handle of it. */
    public static BluetoothDevice advertise(BleWifiDevice device, int rssi) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter must be on first: on Android, getBluetoothLeScanner gives null while it is
        // off.
        shadowOf(adapter).setEnabled(true);
        // device.mac must be a valid address, or getRemoteDevice throws IllegalArgumentException.
        BluetoothDevice remote = adapter.getRemoteDevice(device.mac);
        ShadowBluetoothDevice shadow = Shadow.extract(remote);
        shadow.setName(device.deviceName);
        // Makes every GATT the app opens to this address go through attach.
        shadow.setGattConnectionInterceptor(gatt -> attach(gatt, device));
        // Parsing the raw advertisement lets the app's scan filters match on its service UUIDs and
        // name.
        ScanRecord record = ScanRecord.parseFromBytes(device.advertisement());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(remote, record, rssi, SystemClock.elapsedRealtimeNanos()));
        return remote;
    }

    private static void attach(BluetoothGatt gatt, BleWifiDevice device) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(BleWifiDevice.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleWifiDevice.NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleWifiDevice.WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        // The app's own callback must be read before setGattCallback replaces it with the wrapper
        // below, which forwards every event to it.
        BluetoothGattCallback app = shadow.getGattCallback();
        Handler main = new Handler(Looper.getMainLooper());
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == android.bluetooth.BluetoothProfile.STATE_CONNECTED) {
                    // Notifications are posted to the main looper, not delivered inline, so the
                    // app never gets one while it is still inside its own write call.
                    device.connected(value -> main.post(() -> app.onCharacteristicChanged(g, notify, value)));
                } else {
                    device.disconnected();
                }
                // The device learns of the connection before the app does, so it is ready for the
                // app's first write.
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // The value is copied before the app's callback runs, because the app may put its
                // next chunk on the same characteristic there. A null value becomes an empty
                // array.
                byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
                app.onCharacteristicWrite(g, c, status);
                // Only the write characteristic reaches the device. Descriptor writes, such as
                // enabling notifications, are only forwarded to the app.
                if (c.getUuid().equals(BleWifiDevice.WRITE)) {
                    device.write(value);
                }
            }
        });
        // the device answers the connection request a moment later
        main.post(() -> shadow.notifyConnection(device.mac));
    }
}
