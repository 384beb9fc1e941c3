package com.fentaria.rn;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.independent.blemanager.BLEManager;
import com.veldevan.independent.blemanager.OnBLEListener;
import com.veldevan.rn.core.blekit.module.ILBleKitModule;
import com.veldevan.rn.core.iotkit.module.ILDeviceManagerModule;
import com.veldevan.rn.core.iotkit.module.ILIotRequestModule;
import com.veldevan.rn.core.localkit.module.ILPermissionManagerModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudForApp;
import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the JS side of a plug-in page: the native modules that RnRuntime's packages register are
 * created on a ReactApplicationContext and their @ReactMethod methods are called with
 * JavaOnlyMap/JavaOnlyArray, as the bridge would; the Promise and Callback results come from the
 * program's own managers and the cloud stand-in. (React Native's own error maps,
 * Arguments.createMap, need its JNI bridge, so the calls here are ones answered with plain values.)
 */
@RunWith(AppTestRunner.class)
public class PluginModulesExampleTest {

    private HomeSession session;

    @Before
    public void setUp() throws Exception {
        session = HomeSession.start("rn@example.com");
    }

    @After
    public void tearDown() {
        CloudForApp.stop(session.cloud);
    }

    /** The JS promise: prints and keeps "resolve: x" or "reject: code message". */
    static Promise promise(AtomicReference<String> out, String call) {
        return new Promise() {
            void set(String s) {
                System.out.println("JS " + call + " -> " + s);
                out.set(s);
            }
            @Override public void resolve(Object v) { set("resolve: " + v); }
            @Override public void reject(String code, String message) { set("reject: " + code + " " + message); }
            @Override public void reject(String code, Throwable t) { set("reject: " + code + " " + t); }
            @Override public void reject(String code, String message, Throwable t) { reject(code, message); }
            @Override public void reject(Throwable t) { reject("", t); }
            @Override public void reject(Throwable t, WritableMap m) { reject("", t); }
            @Override public void reject(String code, WritableMap m) { set("reject: " + code + " " + m); }
            @Override public void reject(String code, Throwable t, WritableMap m) { reject(code, t); }
            @Override public void reject(String code, String message, WritableMap m) { reject(code, message); }
            @Override public void reject(String code, String message, Throwable t, WritableMap m) { reject(code, message); }
            @Override public void reject(String message) { reject("", message); }
        };
    }

    static String await(AtomicReference<String> ref) throws InterruptedException {
        StartDriver.waitFor(() -> ref.get() != null);
        return ref.get();
    }

    @Test
    public void jsSideCallsTheRegisteredModules() throws Exception {
        CloudStore.Device door = session.cloud.store().bind(session.uid, "pkCam", "cam1", "Door");
        session.cloud.store().bind(session.uid, "pkCam", "cam2", "Shed");
        assertEquals(2, RnDevicePageTest.deviceList().size());
        Application app = RuntimeEnvironment.getApplication();
        ReactApplicationContext context = new ReactApplicationContext(app);

        // the modules of the packages RnRuntime.BundleReactHost registers, by their JS names
        Map<String, NativeModule> modules = new LinkedHashMap<>();
        for (ReactPackage p : Arrays.asList(new ImiDevicePackage(), new ImiStoragePackage(),
                new ImiMediaPackage(), new ImiNetworkPackage(), new ImiExtraPackage())) {
            for (NativeModule m : p.createNativeModules(context)) {
                modules.put(m.getName(), m);
            }
        }
        // ImiUtilPackage's video-utils module builds a React native map when it is created: that
        // needs the JNI bridge, so its modules are created one by one here
        try {
            new ImiUtilPackage().createNativeModules(context);
        } catch (UnsatisfiedLinkError e) {
            System.out.println("ImiUtilPackage stops at " + e);
        }
        NativeModule permissionModule = new ILPermissionManagerModule(context);
        modules.put(permissionModule.getName(), permissionModule);
        System.out.println("NativeModules " + modules.keySet());
        assertTrue(modules.keySet().containsAll(Arrays.asList("IMIIotRequest", "IMIDeviceManager", "IMIPermissionManagerModule")));

        // iotkit: a cloud request the plug-in makes, then one without a path
        ILIotRequestModule iot = (ILIotRequestModule) modules.get("IMIIotRequest");
        AtomicReference<String> list = new AtomicReference<>();
        iot.sendOAServerRequest(JavaOnlyMap.of("Path", "api/app_device/devices", "Method", "POST", "ParamMap", "{\"pageNo\":1}"),
                promise(list, "IMIIotRequest.sendOAServerRequest(devices)"));
        String devices = await(list);
        assertTrue(devices, devices.startsWith("resolve: ") && devices.contains("Door") && devices.contains("Shed"));
        AtomicReference<String> noPath = new AtomicReference<>();
        iot.sendOAServerRequest(JavaOnlyMap.of("Method", "POST"), promise(noPath, "IMIIotRequest.sendOAServerRequest({})"));
        assertTrue(noPath.get(), noPath.get().startsWith("reject: "));

        // iotkit: renaming the device goes to the cloud
        ILDeviceManagerModule manager = (ILDeviceManagerModule) modules.get("IMIDeviceManager");
        AtomicReference<String> renamed = new AtomicReference<>();
        manager.renameDevice(door.iotId, "Porch", promise(renamed, "IMIDeviceManager.renameDevice"));
        assertTrue(await(renamed), renamed.get().startsWith("resolve"));
        assertEquals("Porch", session.cloud.store().device(door.iotId).nickName);

        // localkit: the permission check answers through a Callback
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        context.onHostResume(page);
        ILPermissionManagerModule permissions = (ILPermissionManagerModule) modules.get("IMIPermissionManagerModule");
        List<Object> answers = new ArrayList<>();
        Callback callback = args -> {
            System.out.println("JS IMIPermissionManagerModule.startCheckPermissionList -> callback" + Arrays.toString(args));
            answers.add(args[0]);
        };
        permissions.startCheckPermissionList(JavaOnlyArray.of("CAMERA", "RECORD_AUDIO"), callback);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        permissions.startCheckPermissionList(JavaOnlyArray.of("CAMERA", "RECORD_AUDIO"), callback);
        assertEquals(2, answers.size());
        assertTrue("denied, then granted: " + answers, !answers.get(0).equals(answers.get(1)));
    }

    @Test
    public void bleConnectReportsFailureToJs() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ILBleKitModule ble = new ILBleKitModule(new ReactApplicationContext(app));
        // the module's events need React's JNI maps, so after each connect call the test takes its
        // place as the manager's listener and keeps the connection changes as the module reads them:
        // [identifier, status code, state]
        List<String> changes = new ArrayList<>();
        List<String> values = new ArrayList<>();
        OnBLEListener listener = (OnBLEListener) Proxy.newProxyInstance(OnBLEListener.class.getClassLoader(),
                new Class<?>[]{OnBLEListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("bleConnectStatusChanged")) changes.add(Arrays.toString(args));
                    if (method.getName().equals("bleCharacteristicValueChanged")) values.add(Arrays.toString(args));
                    return null;
                });

        // a device connects (0, connected: no event) and a GATT failure drops it before its services
        // are found (0x101, disconnected: "connect failure"); the promise is rejected
        String mac = "00:11:22:33:44:02";
        AtomicReference<String> dropped = new AtomicReference<>();
        ShadowBluetoothDevice device = connect(ble, mac, 0, dropped, listener);
        device.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        device.simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[[" + mac + ", 0, 2], [" + mac + ", 257, 0]]", changes.toString());
        assertEquals("reject: 257 not connected " + mac, dropped.get());

        // a device that never answers: its 1 s timeout rejects the promise
        AtomicReference<String> silent = new AtomicReference<>();
        connect(ble, "00:11:22:33:44:01", 1, silent, listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("reject: -2 not connected 00:11:22:33:44:01", silent.get());

        // a device connects but its services can't be read: the promise is rejected; a value it
        // notifies reaches the module as [identifier, service, characteristic, value, error]
        String mac3 = "00:11:22:33:44:03";
        AtomicReference<String> noServices = new AtomicReference<>();
        ShadowBluetoothDevice device3 = connect(ble, mac3, 0, noServices, listener);
        device3.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        BluetoothGatt gatt = device3.getBluetoothGatts().get(0);
        shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE);
        BluetoothGattService service = new BluetoothGattService(new UUID(1, 1), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(new UUID(1, 2),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(characteristic);
        characteristic.setValue(new byte[]{1, 2});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("reject: 257 discover services failed " + mac3, noServices.get());
        assertEquals("[[" + mac3 + ", " + new UUID(1, 1) + ", " + new UUID(1, 2) + ", 0102, null]]", values.toString());
    }

    /** The module's connect to mac, then the test as the manager's listener in its place; the device's shadow. */
    private static ShadowBluetoothDevice connect(ILBleKitModule ble, String mac, int timeout,
                                                 AtomicReference<String> out, OnBLEListener listener) {
        ble.connect(mac, timeout, false, promise(out, "RTCIMIBle.connect(" + mac + ")"));
        BLEManager.getInstance(RuntimeEnvironment.getApplication()).setOnBLEListener(listener);
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
    }
}
