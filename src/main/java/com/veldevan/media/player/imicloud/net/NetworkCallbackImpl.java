/*
 * Adapts ConnectivityManager network callbacks to a NetworkListener. A newly available network
 * reports onAvailable, and a lost or unavailable network reports onUnConnected. A capability
 * change reports a wifi or a mobile connection, but only once the network has been validated.
 */
package com.veldevan.media.player.imicloud.net;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.annotation.NonNull;

import com.fentaria.loglib.Ilog;

@SuppressLint("NewApi")
public class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {

    /**
     * Receives every forwarded event; it must not be null, because each override calls it without
     * a check.
     */
    private final NetworkListener mListener;

    public NetworkCallbackImpl(NetworkListener listener) {
        mListener = listener;
    }

    @Override
    public void onAvailable(@NonNull Network network) {
        mListener.onAvailable();
    }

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

        // Capability updates for a network that has not passed validation are only logged. Any
        // validated transport other than wifi, ethernet included, is reported as mobile.
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                mListener.onWifiConnected();
            } else {
                mListener.onMobileConnected();
            }
        }
    }
}
