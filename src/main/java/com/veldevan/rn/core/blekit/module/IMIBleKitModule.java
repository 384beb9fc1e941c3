/*
 * Exposes a Bluetooth LE manager to JavaScript. Each bridge method gets the BLEManager instance
 * for the application context and forwards the call to it. Most of them first register this module
 * as the manager's OnBLEListener. Replies come back in two ways. Some calls settle a Promise right
 * away or from a callback. Scan and discovery results arrive later through the listener methods,
 * which copy their arguments into a WritableMap and emit it under a fixed event name through
 * ReactNativeDataUtils.emit. startScan, the discovery calls and read return nothing to JavaScript
 * directly.
 */
package com.veldevan.rn.core.blekit.module;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.independent.blemanager.BLEManager;
import com.veldevan.independent.blemanager.OnBLEListener;
import com.veldevan.independent.blemanager.itemunit.BLEDeviceItem;
import com.veldevan.rn.core.ReactNativeDataUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * 蓝牙相关方法
 */
public class IMIBleKitModule extends ReactContextBaseJavaModule implements OnBLEListener {


    /**
     * 模块名称
     */
    public static final String MODULE_NAME = "RTCIMIBle";

    public IMIBleKitModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Adds no constants of its own; it only returns what the base class gives.
     */
    @Override @Nullable
    public Map<String, Object> getConstants() {
        return super.getConstants();
    }

    @ReactMethod
    public void checkBluetoothIsEnabled(Promise promise) {
        boolean isEnabled = BLEManager.getInstance(getReactApplicationContext()).isOpen();
        // Resolves with 1 or 0 instead of a boolean, so JavaScript receives a number.
        promise.resolve(isEnabled ? 1 : 0);
    }

    @ReactMethod
    public void startScan(int time, boolean allowDuplicates, ReadableArray serviceUUIDs) {
        BLEManager.getInstance(getReactApplicationContext()).setOnBLEListener(this)
                .scanBle(time);
    }

    @ReactMethod
    public void stopScan() {
        // Unlike most methods here, this does not re-register the listener before calling the
        // manager.
        BLEManager.getInstance(getReactApplicationContext()).stopScan();
    }

    /**
     * The promise is resolved from connectSuccess and rejected from connectFailure (Bluetooth off, a
     * bad address, a disconnect before the services are found, a failed service discovery or the
     * timeout) with the manager's code as a string. A dropped connection is also reported through bleConnectStatusChanged as a
     * disconnectListener event.
     */
    @ReactMethod
    public void connect(String identifier, int timeout, boolean autoConnect, Promise promise) {
        Log.d("IMIBleKitModule", "connect");
        BLEManager.getInstance(getReactApplicationContext())
                .setOnBLEListener(this)
                .bleConnect(identifier, timeout, autoConnect, new BLEManager.IConnectCallback() {
            @Override
            public void connectSuccess(String identifier) {
                // Resolves with the identifier the manager passes back.
                promise.resolve(identifier);
            }

            @Override
            public void connectFailure(String identifier, int code, String msg) {
                // Promise.reject takes a string code, so the manager's int code is passed as its
                // decimal text; for example 257 becomes "257".
                promise.reject(Integer.toString(code), msg);
            }
        });
    }

    @ReactMethod
    public void disconnect(String identifier) {
        // Has no promise and returns nothing to JavaScript.
        BLEManager.getInstance(getReactApplicationContext()).setOnBLEListener(this).disConnect(identifier);
    }

    @ReactMethod
    public void startDiscoverServices(String identifier, ReadableArray serviceUUIDs) {
        // A null or empty UUID array makes the whole call do nothing. Nothing is registered and no
        // discovery is started.
        if (serviceUUIDs != null && serviceUUIDs.size() != 0) {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < serviceUUIDs.size(); i++) {
                // getString is read at every index, so the array is expected to hold only strings.
                String uuid = serviceUUIDs.getString(i);
                list.add(uuid);
            }
            BLEManager.getInstance(getReactApplicationContext())
                    .setOnBLEListener(this).startDiscoverServices(identifier, list);
        }
    }

    @ReactMethod
    public void startDiscoverCharacteristics(String identifier, String service, ReadableArray characteristicUUIDs) {
        // Follows the same rule as startDiscoverServices: with a null or empty characteristic
        // array, nothing is sent to the manager.
        if (characteristicUUIDs != null && characteristicUUIDs.size() != 0) {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < characteristicUUIDs.size(); i++) {
                String uuid = characteristicUUIDs.getString(i);
                list.add(uuid);
            }
            BLEManager.getInstance(getReactApplicationContext())
                    .setOnBLEListener(this)
                    .startDiscoverCharacteristics(identifier, service, list);
        }
    }

    @ReactMethod
    public void read(String identifier, String service, String characteristic) {
        // Has no promise and returns nothing to JavaScript from this call.
        BLEManager.getInstance(getReactApplicationContext())
                .setOnBLEListener(this)
                .bleRead(identifier, service, characteristic);
    }


    @ReactMethod
    public void write(String identifier, String service, String characteristic, String value, Promise promise) {
        // Resolves with the Boolean the manager hands to onSuccess, and rejects with its code as a
        // string, in the same way as connect.
        BLEManager.getInstance(getReactApplicationContext())
                .setOnBLEListener(this)
                .bleWrite(identifier, service, characteristic, value, new ImiCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isConnected) {
                        promise.resolve(isConnected);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        promise.reject(Integer.toString(code), msg);
                    }
                });
    }

    @ReactMethod
    public void writeWithoutResponse(String identifier, String service, String characteristic, String value) {
        // Makes the same bleWrite call as write. Its callback is empty, so the result is dropped
        // and JavaScript gets no reply.
        BLEManager.getInstance(getReactApplicationContext()).setOnBLEListener(this)
                .bleWrite(identifier, service, characteristic, value, new ImiCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isConnected) {
                    }
                    @Override
                    public void onFailed(int code, String msg) {
                    }
                });
    }


    /**
     * The promise resolves with null once the request has been handed to the manager, not when
     * the device confirms it.
     */
    @ReactMethod
    public void setNotify(String address, String service, String characteristic, boolean enable, Promise promise) {
        BLEManager.getInstance(getReactApplicationContext()).setOnBLEListener(this)
                .setNotify(address, service, characteristic, enable);
        promise.resolve(null);
    }

    @ReactMethod
    public void getDeviceState(String address, Promise promise) {
        // Does not register the listener. It resolves with the manager's int state exactly as
        // returned.
        int deviceState = BLEManager.getInstance(getReactApplicationContext())
                .getDeviceState(address);
        promise.resolve(deviceState);
    }


    @ReactMethod
    public void startDiscoverDescriptors(String device, String service, String characteristic) {
        // Returns nothing. The descriptor output built by this class is the scanDescriptorListener
        // event from bleDescriptorsDiscovered.
        BLEManager.getInstance(getReactApplicationContext())
                .setOnBLEListener(this)
                .startDiscoverDescriptor(device, service, characteristic);

    }

    @ReactMethod
    public void writeDescriptor(String device, String service, String characteristic, String descriptor, String data, Promise promise) {
        BLEManager.getInstance(getReactApplicationContext())
                .setOnBLEListener(this)
                .writeDescriptor(device, service, characteristic, descriptor, data, new ImiCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        promise.resolve(data);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // Rejects with the fixed code "writeDescriptor" and the manager's message.
                        // Unlike write and connect, the numeric code does not reach JavaScript.
                        promise.reject("writeDescriptor", msg);
                    }
                });
    }

    @Override
    public void bleConnectStatusChanged(String identifier, int i, int connectState) {
        WritableMap map = Arguments.createMap();
        map.putString("identifier", identifier);
        // 0x101 is 257. For that value a "connect failure" event is emitted no matter what
        // connectState is.
        if (i == 0x101) {
            map.putString("error", "connect failure");
            ReactNativeDataUtils.emit(getReactApplicationContext(), "disconnectListener", map);
        } else {
            // Otherwise an event is emitted only when connectState is 0. Any other state emits
            // nothing, so a successful connection produces no disconnectListener event.
            if (connectState == 0) {
                map.putString("error", "disconnect");
                ReactNativeDataUtils.emit(getReactApplicationContext(), "disconnectListener", map);
            }
        }
    }


    @Override
    public void bleStatusChanged(int status) {
        WritableMap map = Arguments.createMap();
        // The manager's status int is passed on unchanged under the key isEnabled.
        map.putInt("isEnabled", status);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "bleStateListener", map);
    }

    @Override
    public void bleDevicesDiscovered(BLEDeviceItem bleDeviceItem, Object[] devices, boolean isTimeout) {
        WritableMap map = Arguments.createMap();
        WritableMap device = Arguments.createMap();
        device.putString("identifier", bleDeviceItem.identifier);
        device.putString("mac", bleDeviceItem.mac);
        // A null name becomes an empty string, so JavaScript always gets a string.
        device.putString("name", bleDeviceItem.name == null ? "" : bleDeviceItem.name);
        // rssi is sent as text; for example -60 becomes "-60".
        device.putString("rssi", Integer.toString(bleDeviceItem.rssi));
        map.putMap("device", device);
        // The whole devices array is serialized with fastjson into one JSON string rather than a
        // native array, so JavaScript must parse it.
        map.putString("devices", JSON.toJSONString(devices));
        // scanEnd carries the manager's timeout flag, which marks the last report of a scan.
        map.putBoolean("scanEnd", isTimeout);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "scanDevicesListener", map);
    }

    @Override
    public void onError(int state, String msg) {

    }

    @Override
    public void bleServicesDiscovered(String id, Object[] services, boolean isError) {
        WritableMap map = Arguments.createMap();
        // Services are sent as a JSON string, in the same way as the devices list during scanning.
        map.putString("services", JSON.toJSONString(services));
        map.putString("identifier", id);
        map.putBoolean("error", isError);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "scanServicesListener", map);
    }

    @Override
    public void bleCharacteristicDiscovered(String identifier, String service, Object[] characteristic, boolean isError) {
        WritableMap map = Arguments.createMap();
        map.putString("identifier", identifier);
        map.putString("service", service);
        // The characteristics array is JSON-encoded under the key characteristic, which is
        // singular even though it holds an array.
        map.putString("characteristic", JSON.toJSONString(characteristic));
        map.putBoolean("error", isError);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "scanCharacteristicsListener", map);
    }

    @Override
    public void bleDescriptorsDiscovered(String device, String service, String characteristic, Object[] descriptors, boolean isError) {
        WritableMap map = Arguments.createMap();
        map.putString("identifier", device);
        map.putString("service", service);
        map.putString("characteristic", characteristic);
        // Descriptors are also sent as a JSON string, next to the identifier, service and
        // characteristic they belong to.
        map.putString("descriptors", JSON.toJSONString(descriptors));
        map.putBoolean("error", isError);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "scanDescriptorListener", map);
    }

    @Override
    public void bleCharacteristicValueChanged(String device, String service, String uuid, String value, String error) {
        WritableMap map = Arguments.createMap();
        map.putString("identifier", device);
        map.putString("service", service);
        // This key is the uppercase "UUID", unlike the lowercase keys used in the other events.
        map.putString("UUID", uuid);
        map.putString("value", value);
        map.putString("error", error);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "characteristicValueListener", map);
    }

    @Override
    public void bleDescriptorValueChanged(String device, String service, String characteristic, String descriptor, String value, String error) {
        WritableMap map = Arguments.createMap();
        map.putString("identifier", device);
        map.putString("service", service);
        map.putString("characteristic", characteristic);
        map.putString("descriptor", descriptor);
        map.putString("value", value);
        map.putString("error", error);
        ReactNativeDataUtils.emit(getReactApplicationContext(), "descriptorValueListener", map);
    }

    @Override
    public @Nonnull String getName() {
        return MODULE_NAME;
    }


}
