/*
 * Wraps a main-looper Handler whose Callback is a weak forwarder, so the Handler and its queued
 * messages never strongly hold the caller's callback. Only the WeakHandler itself keeps the strong
 * reference.
 */
package com.veldevan.comm.threadpool;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its callback weakly, so a pending message cannot keep an
 * activity alive. Messages arriving after the callback is gone are dropped.
 */
public class WeakHandler {

    private final Handler handler;
    /** Held here, so the callback lives as long as its owner keeps this WeakHandler. */
    private final Handler.Callback callback;

    public WeakHandler(Handler.Callback callback) {
        this.callback = callback;
        handler = new Handler(Looper.getMainLooper(), new WeakCallback(callback));
    }

    /**
     * Static, so it holds no reference to the enclosing WeakHandler.
     */
    private static class WeakCallback implements Handler.Callback {
        private final WeakReference<Handler.Callback> callbackRef;

        WeakCallback(Handler.Callback callback) {
            callbackRef = new WeakReference<>(callback);
        }

        @Override
        public boolean handleMessage(Message msg) {
            Handler.Callback target = callbackRef.get();
            // When the callback has been collected this returns false, and the message falls
            // through to Handler's own handleMessage.
            return target != null && target.handleMessage(msg);
        }
    }

    public boolean sendMessage(Message message) {
        return handler.sendMessage(message);
    }

    public boolean sendMessageDelayed(Message message, long delayMillis) {
        return handler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * Posted runnables do not pass through the callback, so they run even after it is gone.
     */
    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    /**
     * A null token removes every pending callback and message.
     */
    public void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }
}
