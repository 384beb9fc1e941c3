/*
 * Base for link tasks whose result is ConnectInfo. Subclasses supply prepareStart, doConnect,
 * onStopInternal and onDisconnect, while this class stores the listener and sets the inherited
 * running flag. startAsync and init set running to true after their hook, and stopAsync sets it
 * false after onStopInternal; if a hook throws, running is left unchanged.
 */
package com.fentaria.link;

import android.content.Context;

public abstract class BaseLinkTask extends LinkRequest<ConnectInfo> {
    public ConnectInfo config;

    public BaseLinkTask(RequestType type, String tag) {
        super(type, tag);
    }

    public void startAsync(RequestListener2<ConnectInfo> listener) {
        this.listener = listener;
        onStartInternal();
    }

    public void connect(String region) {
        doConnect(region);
    }

    public abstract void doConnect(String region);

    public abstract void onDisconnect();

    public void onInit(Context context) {
    }

    public void init(Context context) {
        onInit(context);
        this.running = true;
    }

    public void stopAsync(RequestListener2<ConnectInfo> listener) {
        this.listener = listener;
        stopInternal();
    }

    public abstract void onStopInternal();

    public void stopInternal() {
        onStopInternal();
        this.running = false;
    }

    public void onStartInternal() {
        prepareStart();
        this.running = true;
    }

    public abstract void prepareStart();

}
