/*
 * Base of every SDK component. It holds the type, the name, the application context set by init,
 * and the listener that the send helpers forward to.
 */
package com.veldevan.sdk;

import android.content.Context;

/**
 * A pluggable SDK feature (login, pay, bind, push) known by its type and name. The platform that
 * holds it calls init once; results of a call go to the listener set for that call.
 */
public abstract class Component<T> {

    private final ComponentType type;
    private final String name;
    protected Context mContext;
    protected ComponentListener<T> listener;

    public Component(ComponentType type, String name) {
        this.type = type;
        this.name = name;
    }

    public ComponentType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void init(Context context) {
        // Only the application context is kept, so a component that outlives an Activity doesn't
        // hold on to it. context must not be null.
        mContext = context.getApplicationContext();
        onInit();
    }

    public void destroy() {
        // The hook runs before the listener is cleared, so a subclass can still report from
        // onDestroy.
        onDestroy();
        listener = null;
    }

    protected void onInit() {
    }

    protected void onDestroy() {
    }

    protected void sendLoading() {
        // Each send helper does nothing while no listener is set, e.g. before the first call or
        // after destroy.
        if (listener != null) {
            listener.onLoading();
        }
    }

    protected void sendSuccess(T result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    protected void sendError(String error, int code) {
        if (listener != null) {
            listener.onError(error, code);
        }
    }

    protected void sendCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
