/*
 * Adapts ConnectivityManager network callbacks to a NetworkListener. Availability maps to
 * onAvailable, and loss maps to onUnConnected. A capability change reports a Wi-Fi or mobile
 * connection only once the network is validated.
 */
package com.veldevan.rn.core.commutils.net;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.annotation.NonNull;

import com.fentaria.loglib.Ilog;

@SuppressLint("NewApi")
public class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
    private NetworkListener mListener;

    public NetworkCallbackImpl(NetworkListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onAvailable(@NonNull Network network) {
        // The Network object is dropped, so the listener only learns that some network became
        // available.
        mListener.onAvailable();
    }

    /**
     * Losing a network reports onUnConnected, as does onUnavailable.
     */
    @Override
    public void onLost(@NonNull Network network) {
        mListener.onUnConnected();
    }

    @Override
    public void onUnavailable() {
        mListener.onUnConnected();
    }

    @Override
    public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
        Ilog.i("onCapabilitiesChanged: ", "NetworkCapabilities " + networkCapabilities);

        final boolean validated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Capability updates for a network that is not yet validated report nothing.
        if (validated) {
            final boolean isWifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            if (isWifi) {
                mListener.onWifiConnected();
            } else {
                mListener.onMobileConnected();
            }
        }
    }
}
