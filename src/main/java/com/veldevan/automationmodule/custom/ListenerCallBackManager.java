/*
 * Process-wide singleton that holds one Listener reference; setting, reading and the conditional
 * removal are plain field accesses without locking.
 */
package com.veldevan.automationmodule.custom;

/**
 * Holds the Listener of the scene being edited, so the pages opened from it (device list, action
 * list, timer) can hand their choice back. The scene page registers itself and clears it when it
 * closes.
 */
public class ListenerCallBackManager {

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ListenerCallBackManager sInstance;

    private Listener listener;

    private ListenerCallBackManager() {
    }

    public static ListenerCallBackManager getInstance() {
        if (sInstance == null) {
            synchronized (ListenerCallBackManager.class) {
                if (sInstance == null) {
                    sInstance = new ListenerCallBackManager();
                }
            }
        }
        return sInstance;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        // Replaces any earlier listener, so only one page receives choices at a time.
        this.listener = listener;
    }

    /**
     * Clears the listener only if it is still the given one (a newer page may have replaced it).
     */
    public void removeListener(Listener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }
}
