/*
 * Steps form a singly linked list built with setNextLoadingBusiness. actionSuccess on the first
 * step starts its performLoading, and each step's success callback recurses into the next step,
 * passing along the caller's listener.
 */
package com.veldevan.framwork.plugin;

import android.content.Context;

/**
 * One step of the chain a plugin runs before its page opens (verify, settings, lock region...):
 * each step calls its listener when done, then the next step runs, and the caller's listener runs
 * after the last step.
 */
public abstract class LoadingBusiness {

    /**
     * Next link in the chain; null marks the last step.
     */
    protected LoadingBusiness nextBusiness;
    public Context context;

    public LoadingBusiness(Context context) {
        this.context = context;
    }

    /**
     * Must be set before the chain starts and must not form a cycle through several steps, since
     * only a step linked to itself is caught.
     */
    public void setNextLoadingBusiness(LoadingBusiness nextBusiness) {
        this.nextBusiness = nextBusiness;
    }

    /**
     * Runs this step, then the next one, and calls the listener only after the last step has
     * succeeded. A step that never succeeds stops the chain.
     */
    public void actionSuccess(BasePluginApplication.ILoadingListener listener) {
        performLoading(() -> {
            // A step set as its own next step would loop forever, so it ends the chain.
            if (nextBusiness != null && nextBusiness != this) {
                // Passes the caller's listener on unchanged, so no single step's success reaches
                // the caller early.
                nextBusiness.actionSuccess(listener);
            } else {
                listener.onSuccess();
            }
        });
    }

    /**
     * The step's own work; calls loadingListener.onSuccess() when the page may open.
     */
    protected abstract void performLoading(BasePluginApplication.ILoadingListener loadingListener);
}
