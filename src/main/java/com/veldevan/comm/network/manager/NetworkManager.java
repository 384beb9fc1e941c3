/*
 * A process-wide singleton that registers one NetworkCallback for internet-capable networks and
 * tracks which of them are connected. The callback updates the available flag and passes each
 * change to the listeners; isAvailable reads the same flag. init must run before any change is
 * reported. logout undoes it, so a later init registers again.
 */
package com.veldevan.comm.network.manager;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the phone's connectivity after init() and tells its listeners when the network comes
 * or goes. logout() stops watching and drops the listeners.
 */
public class NetworkManager {

    public interface NetworkListener {
        void onNetworkChanged(boolean available);
    }

    private static final NetworkManager DEFAULT = new NetworkManager();

    private final CopyOnWriteArrayList<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private ConnectivityManager connectivityManager;
    private volatile boolean available;
    /**
     * Holds the networks the callback has seen come up and not yet lost. Availability drops to
     * false only when this set empties, so losing one of two connected networks reports nothing.
     */
    private final Set<Network> networks = Collections.synchronizedSet(new HashSet<Network>());

    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            networks.add(network);
            // Every new network reports true, even when one was already up, so listeners can hear
            // true twice in a row.
            notifyChanged(true);
        }

        @Override
        public void onLost(Network network) {
            networks.remove(network);
            if (networks.isEmpty()) {
                notifyChanged(false);
            }
        }
    };

    public static NetworkManager getDefault() {
        return DEFAULT;
    }

    public synchronized void init(Application application) {
        // A second init does nothing while registered. If the system service was null, the field
        // stays null and a later init tries again.
        if (connectivityManager != null) {
            return;
        }
        connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        android.net.NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Seeds the flag from the current active network before any callback arrives.
        available = info != null && info.isConnected();
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        connectivityManager.registerNetworkCallback(request, callback);
    }

    public boolean isAvailable() {
        return available;
    }

    public void addListener(NetworkListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    private void notifyChanged(boolean nowAvailable) {
        available = nowAvailable;
        // The copy-on-write list iterates over a snapshot, so a listener may remove itself during
        // notification without disturbing the loop.
        for (NetworkListener listener : listeners) {
            listener.onNetworkChanged(nowAvailable);
        }
    }

    public synchronized void logout() {
        listeners.clear();
        if (connectivityManager != null) {
            // An IllegalArgumentException from unregistering is ignored, so the manager still
            // returns to its unregistered state.
            try {
                connectivityManager.unregisterNetworkCallback(callback);
            } catch (IllegalArgumentException ignored) {
            }
            connectivityManager = null;
            networks.clear();
        }
    }
}
