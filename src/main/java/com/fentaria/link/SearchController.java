/*
 * Runs repeated LAN searches on the shared thread pool and turns each round's result into added
 * and removed events for the registered device listeners. start() launches one loop tagged with a
 * generation number, and the loop keeps going only while running is set and its number is still
 * the current one. A later start() after stop() therefore makes an older loop that is still
 * searching or sleeping exit rather than run beside the new one. Each round collects a fresh map
 * from SearchTask, compares it with known under that map's lock, notifies listeners, then replaces
 * known with the round.
 */
package com.fentaria.link;

import com.veldevan.link.lancomm.LanCommManager;
import com.veldevan.link.lancomm.data.Device;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps searching the LAN while device listeners are registered, and tells them which devices
 * appeared and which stopped answering since the last round.
 */
public class SearchController {

    private static final long ROUND_PAUSE_MS = 2000;
    private static volatile boolean running;
    /**
     * Incremented by every start() that launches a loop; each loop captures its value and stops
     * once a newer one exists.
     */
    private static volatile int generation;
    /**
     * Devices from the previous round, keyed as SearchTask keys them (ip:port); guarded by its own
     * monitor and touched only inside the loop.
     */
    private static final Map<String, Device> known = new HashMap<>();

    public static synchronized void start() {
        if (running) return;
        running = true;
        final int gen = ++generation;
        LanCommManager.thread_pool.execute(() -> loop(gen));
    }

    public static synchronized void stop() {
        running = false;
    }

    private static void loop(int gen) {
        while (running && gen == generation) {
            final Map<String, Device> round = new HashMap<>();
            new SearchTask(new DeviceSearchCallback() {
                @Override
                public void onDeviceFound(Device device) {
                }

                @Override
                public void onDevicesFound(HashMap<String, Device> deviceMap) {
                    round.putAll(deviceMap);
                }

                @Override
                public void onSearchFinished() {
                }
            }).run();
            synchronized (known) {
                // A newer loop may have started while this round's search was running; returning
                // here keeps the old loop from sending stale events.
                if (gen != generation) return;
                Set<String> gone = new HashSet<>(known.keySet());
                gone.removeAll(round.keySet());
                for (Map.Entry<String, Device> e : round.entrySet()) {
                    if (!known.containsKey(e.getKey())) {
                        for (DeviceListener l : DeviceListenerManager.getInstance().getCallbacks()) l.onDeviceAdded(e.getValue());
                    }
                }
                for (String key : gone) {
                    Device d = known.get(key);
                    for (DeviceListener l : DeviceListenerManager.getInstance().getCallbacks()) l.onDeviceRemoved(d);
                }
                // Replacing instead of merging means a device missing from a single round is
                // reported removed, and is reported added again if it answers later.
                known.clear();
                known.putAll(round);
            }
            try {
                Thread.sleep(ROUND_PAUSE_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
