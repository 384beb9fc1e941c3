/*
 * Wifi is the implementation. state() reads the progress text and state(String) sets it; merge
 * folds a newer scan of the same network into this entry.
 */
package com.veldevan.link.telvelia.wifimanager;

/**
 * One scanned network: its name, address, signal, security and the state text shown while the
 * phone connects to it.
 */
public interface IWifi {

    String name();

    String SSID();

    String bssid();

    boolean isConnected();

    boolean isSaved();

    boolean isEncrypt();

    boolean is5Ghz();

    int level();

    int frequency();

    String encryption();

    String capabilities();

    String ip();

    String state();

    void state(String state);

    IWifi merge(IWifi merge);
}
