/*
 * Usage order is attachView, then any calls, then detachView. The paused flag is set by onPause
 * and onResume and read by subclasses.
 */
package com.veldevan.comm;

import java.lang.ref.WeakReference;

/**
 * Presenter of the older screens (BaseImiActivity): holds its view weakly between attachView and
 * detachView and follows the screen's pause and resume.
 */
public class BasePresenter<V> {

    private WeakReference<V> viewRef;

    protected boolean paused;

    public void attachView(V view) {
        // Replaces any earlier reference, so repeated attaches keep only the latest view.
        viewRef = new WeakReference<>(view);
    }

    public void detachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }

    /**
     * Null before attachView, after detachView or once the view has been collected.
     */
    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }

    /**
     * Also false once the view has been garbage collected.
     */
    public boolean isViewAttached() {
        return getView() != null;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }
}
