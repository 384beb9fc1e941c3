/*
 * Keeps a process-wide map from device id to an ImiTutkClient made on first use, guarded by the
 * class lock; disconnect removes the entry under the lock, then clears the listeners and queues
 * the teardown outside it.
 */
package com.fentaria.p2p.camera;

import android.text.TextUtils;

import com.fentaria.p2p.IP2PImiClient;
import com.fentaria.p2p.tutk.ImiTutkClient;

import java.util.HashMap;
import java.util.Map;

/**
 * One P2P client per camera: players ask for the client of a device id and share it; leaving the
 * camera's pages disconnects and forgets it.
 */
public final class P2PCameraManager {
    private static final Map<String, IP2PImiClient> CLIENTS = new HashMap<>();

    private P2PCameraManager() {
    }

    /** The device's client, made on first use. */
    public static synchronized IP2PImiClient getClient(String deviceId) {
        // A null or empty id gets no client, and nothing is stored for it.
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        IP2PImiClient client = CLIENTS.get(deviceId);
        if (client == null) {
            client = new ImiTutkClient();
            CLIENTS.put(deviceId, client);
        }
        return client;
    }

    /** Disconnects the device's client, if any, and forgets it. */
    public static void disconnect(String deviceId) {
        IP2PImiClient client;
        synchronized (P2PCameraManager.class) {
            // The entry is removed before the teardown, so a later getClient for the same id makes
            // a fresh client instead of returning the one being disconnected.
            client = deviceId == null ? null : CLIENTS.remove(deviceId);
        }
        if (client != null) {
            client.removeClientListener(null);
            client.disConnected();
        }
    }
}
