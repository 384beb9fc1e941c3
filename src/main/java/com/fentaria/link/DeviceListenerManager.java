/*
 * One process-wide registry of data listeners and device listeners that starts or stops device
 * search and scan to match who is listening. Adding either kind starts SearchController, while
 * only data listeners also start ScanController. Removals stop scanning once no data listener
 * remains and stop searching once both lists are empty. Duplicates are skipped by equals checks,
 * but start is still called on every add. The getters return the live lists, so changes made
 * through them bypass the start and stop logic.
 */
package com.fentaria.link;

import java.util.ArrayList;
import java.util.List;

public class DeviceListenerManager implements ListenerRegistry {
    public List<CommDataListener> listeners = new ArrayList<>();
    public List<DeviceListener> callbacks = new ArrayList<>();

    /**
     * The JVM initialises the holder class on the first getInstance call, which creates INSTANCE
     * lazily and only once.
     */
    public static class ListManagerHolder {
        public static final DeviceListenerManager INSTANCE = new DeviceListenerManager();

        public static DeviceListenerManager get() {
            return INSTANCE;
        }
    }

    public static DeviceListenerManager getInstance() {
        return DeviceListenerManager.ListManagerHolder.get();
    }

    /**
     * Example: removing the last data listener while one device listener remains stops scanning
     * but keeps searching.
     */
    public final void refreshStatus() {
        if (listeners.size() == 0 && callbacks.size() == 0) {
            SearchController.stop();
        }
        if (listeners.size() == 0) {
            ScanController.stop();
        }
    }

    @Override
    public void addCommDataListener(CommDataListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        notifyListeners();
    }

    @Override
    public void addDeviceListener(DeviceListener listener) {
        if (!callbacks.contains(listener)) {
            callbacks.add(listener);
        }
        notifyListeners();
    }

    public List<DeviceListener> getCallbacks() {
        return this.callbacks;
    }

    @Override
    public void removeCommDataListener(CommDataListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
        refreshStatus();
    }

    @Override
    public void removeDeviceListener(DeviceListener listener) {
        if (callbacks.contains(listener)) {
            callbacks.remove(listener);
        }
        refreshStatus();
    }

    public List<CommDataListener> getListeners() {
        return this.listeners;
    }

    public final void notifyListeners() {
        if (listeners.size() > 0 || callbacks.size() > 0) {
            SearchController.start();
        }
        if (listeners.size() > 0) {
            ScanController.start();
        }
    }

}
