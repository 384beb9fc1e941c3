/*
 * Adds the connection lifecycle, listener registration and stream control to the channel
 * interface, with bundles carrying the settings a session needs before it streams.
 */
package com.fentaria.p2p;

import android.os.Bundle;

import com.fentaria.p2p.bean.PwdKey;

/**
 * A P2P camera client: connects to a device by its UID and credentials, starts and stops its
 * streams and reports to its listeners. Bundles set the credentials ("bundle_key_pwd"), the
 * stream mode ("bundle_key_av_mode") and whether to wake a sleeping device ("bundle_key_wakeup").
 */
public interface IP2PImiClient extends IP2PCommClient {

    /**
     * Values of getState: 0 before any connection or after a disconnect, 1 while connecting, 2
     * once connected, 3 when the device sleeps.
     */
    int StatusInitial = 0;
    int StatusConnecting = 1;
    int StatusConnected = 2;
    int StatusSleep = 3;

    void connect(PwdKey pwdKey);

    void reconnect(PwdKey pwdKey);

    void disConnected();

    boolean isConnected();

    boolean sessionInvalid();

    int getState();

    ClientInfo getClientInfo();

    void addClientListener(IP2PImiClientListener listener);

    /** Removes the listener; null removes all. */
    void removeClientListener(IP2PImiClientListener listener);

    void putBundle(Bundle bundle);

    /** Starts the streams the last bundle asked for. */
    void notifyBundle();

    void start();

    void pause();

    void resume();

    void stop();

    /** Sends an IOCtrl command; a negative result means it could not be sent. */
    int sendCommIOMessage(int commandId, byte[] data);
}
