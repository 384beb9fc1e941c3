/*
 * Coordinates data syncs on the main looper for device file managers. syncData starts a sync
 * through the subclass's doSyncData, arms a 20-second timeout (message 2) and queues callbacks.
 * The subclass then reports through onSyncSucceeded or onSyncFailed, which clear the timeout,
 * reset syncing and post the queued callbacks to the main thread. Success also sends a local
 * broadcast under the subclass's action. startSync adds periodic forced syncs through message 1.
 */
package com.melvenex.cameralib.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

abstract public class BaseFileLoadManager {

    /**
     * Becomes true on the first success; nothing here sets it back, so later non-forced syncs
     * answer at once.
     */
    volatile boolean dataSynced = false;
    volatile boolean syncing = false;
    /**
     * Period of automatic syncs; 0 means only the single tick that startSync sends.
     */
    int syncIntervalMs = 0;

    public DeviceInfo mDeviceInfo;
    LocalBroadcastManager localBroadcastManager;

    public BaseFileLoadManager(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        localBroadcastManager = LocalBroadcastManager.getInstance(BaseApp.getContext());
    }

    /**
     * Callbacks are held until the sync ends or times out, so one that nothing else references
     * still hears the result.
     */
    List<ImiCallback<Void>> pendingCallbacks = new ArrayList<>();

    // what 1: periodic sync, what 2: sync timeout
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Periodic ticks always force a sync, and any pending message 1 is dropped before
                // rescheduling, so at most one tick stays queued.
                syncData(null, true);
                handler.removeMessages(1);
                if (syncIntervalMs > 0) {
                    handler.sendEmptyMessageDelayed(1, syncIntervalMs);
                }
            }else if (msg.what == 2) {
                onSyncFailed(-2, "");
            }
        }
    };

    abstract public String changedBroadcastAction();

    /**
     * Clears the timeout before dispatch, so a late message 2 cannot fail callbacks a second time.
     * A copy of the list is iterated in a posted runnable outside the lock, so a syncData call in
     * between does not touch the callbacks being dispatched.
     */
    protected synchronized void onSyncFailed(int errorCode, String errorMsg) {
        handler.removeMessages(2);
        syncing = false;
        if (pendingCallbacks.size() == 0) {
            return;
        }
        final List<ImiCallback<Void>> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ImiCallback<Void> callback : callbacks) {
                    if (callback != null) {
                        callback.onFailed(errorCode, errorMsg);
                    }
                }
            }
        });
    }

    /**
     * The change broadcast goes out on the calling thread, before the queued callbacks run in
     * their posted runnable.
     */
    protected synchronized void onSyncSucceeded() {
        handler.removeMessages(2);
        dataSynced = true;
        syncing = false;
        notifyDataChanged();
        if (pendingCallbacks.size() == 0) {
            return;
        }

        final List<ImiCallback<Void>> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ImiCallback<Void> callback : callbacks) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            }
        });
    }

    public synchronized boolean hasDataSynced() {
        return dataSynced;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process registered for
     * changedBroadcastAction hear it.
     */
    public void notifyDataChanged() {
        Intent intent = new Intent(changedBroadcastAction());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Clears syncing so the first tick, due after intervalMs, is not absorbed as a join into an
     * earlier sync.
     */
    public void startSync(int intervalMs) {
        handler.removeMessages(1);
        handler.removeMessages(2);
        syncIntervalMs = intervalMs;
        syncing = false;
        handler.sendEmptyMessageDelayed(1, syncIntervalMs);
    }

    /**
     * Queued callbacks are not failed here, and with the timeout removed they stay queued until a
     * later sync finishes.
     */
    public void stopSync() {
        syncIntervalMs = 0;
        syncing = false;
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    /**
     * While a sync is running, the callback joins the queue and no new doSyncData starts. When
     * data has already synced and force is false, the callback succeeds at once on the caller's
     * thread. Otherwise the timeout is rearmed, syncing is set and doSyncData runs under this lock
     * on the caller's thread.
     */
    public synchronized void syncData(ImiCallback<Void> callback, boolean force) {
        if (syncing) {
            if (callback != null) {
                pendingCallbacks.add(callback);
            }
            return;
        }
        if (dataSynced && !force) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        // Removing the old timeout first keeps exactly one 20-second timer per sync.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 20*1000);
        syncing = true;
        if (callback != null) {
            pendingCallbacks.add(callback);
        }
        doSyncData();
    }

    public void reset() {
    }

    abstract public void doSyncData();

    abstract public void doSyncData(ImiCallback<Void> callback);
}
