/*
 * Keeps its own singleton, separate from BLEManager's, so the two instances share no gatts, states
 * or listener. It reuses BLEManager's scanning and connecting and adds only the onServicesReady
 * step. When discovery ends and a discovered listener is set, it flattens the GATT table into
 * three lists and posts them to the main thread.
 */
package com.veldevan.independent.blemanager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.veldevan.independent.blemanager.itemunit.BLEDeviceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The BLE manager of the wearable devices: like BLEManager, and once a device is connected its
 * whole GATT table (services, characteristics, descriptors) goes to the OnBLEDiscoveredListener.
 */
public class BLEManager2 extends BLEManager {

    private static volatile BLEManager2 sInstance2;
    private volatile OnBLEDiscoveredListener discoveredListener;

    private BLEManager2(Context context) {
        super(context);
    }

    public static BLEManager2 getInstance(Context context) {
        if (sInstance2 == null) {
            synchronized (BLEManager2.class) {
                if (sInstance2 == null) {
                    sInstance2 = new BLEManager2(context);
                }
            }
        }
        return sInstance2;
    }

    @Override
    public BLEManager2 setOnBLEListener(OnBLEListener listener) {
        super.setOnBLEListener(listener);
        return this;
    }

    public BLEManager2 setOnBLEDiscoveredListener(OnBLEDiscoveredListener listener) {
        this.discoveredListener = listener;
        return this;
    }

    @Override
    protected void onServicesReady(String identifier, BluetoothGatt gatt) {
        // Read once into a local, so a concurrent change of the listener cannot affect this call
        // partway through.
        OnBLEDiscoveredListener l = discoveredListener;
        if (l == null) {
            return;
        }
        List<String> services = new ArrayList<>();
        List<String> characteristics = new ArrayList<>();
        List<String> descriptors = new ArrayList<>();
        // The lists are flat, so which service a characteristic belongs to is not kept. A UUID
        // that occurs under two services appears twice.
        for (BluetoothGattService s : gatt.getServices()) {
            services.add(s.getUuid().toString());
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                characteristics.add(c.getUuid().toString());
                for (BluetoothGattDescriptor d : c.getDescriptors()) {
                    descriptors.add(d.getUuid().toString());
                }
            }
        }
        String name = gatt.getDevice() == null ? null : gatt.getDevice().getName();
        // RSSI is 0 because no scan result is at hand here, and the address is used as the
        // identifier.
        BLEDeviceItem item = new BLEDeviceItem(name, identifier, 0);
        mainHandler.post(() -> l.onDiscovered(item, services, characteristics, descriptors, true));
    }
}
