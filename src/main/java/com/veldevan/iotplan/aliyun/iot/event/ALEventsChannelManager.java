/*
 * Fans out thing-event pushes for one device, identified by did, to the registered listeners. The
 * first registration subscribes to all events of that device through IPCManager. Incoming
 * notifications whose topic lacks "/app/down/thing/events" are dropped, and the rest go to every
 * listener still reachable. Listeners are held through WeakReference, so one no longer referenced
 * elsewhere can be collected and is then skipped.
 */
package com.veldevan.iotplan.aliyun.iot.event;

import android.util.Log;

import androidx.annotation.Nullable;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.veldevan.comm.iot.event.EventChannelManager;
import com.veldevan.iotplan.aliyun.ipc.IPCManager;
import com.fentaria.loglib.Ilog;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class ALEventsChannelManager implements EventChannelManager {

    private final static String TAG = "ALEventsChannelManager";

    /**
     * Stays null until the first register or unregister call. Entries whose listener was collected
     * are never removed, only skipped when read.
     */
    private List<WeakReference<IEventsMsgListener>> listenerList;
    private String did;

    public ALEventsChannelManager(String did) {
        this.did = did;
    }

    /**
     * Receives every notification of the subscription. s is the iotId, s1 the topic and o the
     * payload, and this order is passed through unchanged to onCommand.
     */
    private final IPanelEventCallback iPanelEventCallback = new IPanelEventCallback() {
        @Override
        public void onNotify(String s, String s1, Object o) {
            Ilog.i(TAG, "onNotify    iotid:" + s + " data \uff1a" + o + " topic " + s1);

            if (!s1.contains("/app/down/thing/events")) {
                return;
            }

            doNotify(s, s1, o);
        }
    };

    private final IPanelCallback mIPanelCallback = new IPanelCallback() {
        @Override
        public void onComplete(boolean b, @Nullable Object o) {
            Ilog.i(TAG, "onComplete  " + "\u8ba2\u9605\u662f\u5426\u6210\u529f :" + b + " info \uff1a" + o);
        }
    };

    private void registerDevSubAllEvents() {
        IPCManager.getInstance().getDevice(did).subAllEvent(iPanelEventCallback, mIPanelCallback);
    }

    @Override
    public void registerListener(IEventsMsgListener iEventsMsgListener) {
        // The subscription runs whenever the list is null or empty. A registration made after
        // every listener was removed subscribes the device again.
        if (listenerList == null || listenerList.isEmpty()) {
            registerDevSubAllEvents();
        }
        registerListenerDo(iEventsMsgListener);
    }


    @Override
    public void unRegisterListener(IEventsMsgListener iEventsMsgListener) {
        if (listenerList == null || listenerList.isEmpty()) {
            registerDevSubAllEvents();
        }
        unRegisterListenerDo(iEventsMsgListener);
    }

    private void doNotify(String iotid, String topic, Object data) {
        if (listenerList != null && listenerList.size() > 0) {
            IEventsMsgListener iPropertiesMsgListener;
            // Iterating a copy lets a listener register or unregister from inside onCommand
            // without breaking this loop with a ConcurrentModificationException.
            for (WeakReference<IEventsMsgListener> weakReference : new LinkedList<>(listenerList)) {
                iPropertiesMsgListener = weakReference.get();
                if (iPropertiesMsgListener != null) {
                    iPropertiesMsgListener.onCommand(iotid, topic, data);
                    Log.d(TAG, "doNotify: iPropertiesMsgListener " + iPropertiesMsgListener);
                }
            }
        }

    }

    public void registerListenerDo(IEventsMsgListener iEventsMsgListener) {
        if (iEventsMsgListener == null) {
            return;
        }
        if (listenerList == null) {
            listenerList = new LinkedList<>();
        }
        IEventsMsgListener iPropertiesMsgListener;
        for (WeakReference<IEventsMsgListener> weakReference : listenerList) {
            iPropertiesMsgListener = weakReference.get();
            // Duplicates are detected by identity, so registering the same listener twice keeps a
            // single entry.
            if (iPropertiesMsgListener != null && iPropertiesMsgListener == iEventsMsgListener) {
                return;
            }
        }
        Log.d(TAG, "registerListenerDo: listener " + iEventsMsgListener);
        listenerList.add(new WeakReference<>(iEventsMsgListener));
    }

    public void unRegisterListenerDo(IEventsMsgListener iEventsMsgListener) {
        if (iEventsMsgListener == null) {
            return;
        }
        // With no list yet there is nothing to remove; an empty list is created and the call ends.
        if (listenerList == null) {
            listenerList = new LinkedList<>();
            return;
        } else {
            IEventsMsgListener iPropertiesMsgListener;
            for (WeakReference<IEventsMsgListener> weakReference : listenerList) {
                iPropertiesMsgListener = weakReference.get();
                if (iPropertiesMsgListener != null && iPropertiesMsgListener == iEventsMsgListener) {
                    // The method returns right after removing, so the loop never advances over the
                    // modified list, which would throw. At most one matching entry is removed per
                    // call.
                    listenerList.remove(weakReference);
                    return;
                }
            }
        }
    }
}
