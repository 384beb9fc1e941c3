/*
 * Keeps a per-device list of event listeners and forwards device event notifications to them.
 * subscribeAllEvents hands panelEventCallback to the thing built for deviceId. Each notification
 * whose topic contains the events path goes to notifyListeners, which calls onCommand on every
 * listener still reachable. Listeners are held through WeakReference, so a collected listener is
 * skipped rather than removed. registerListener and unRegisterListener both subscribe when the
 * list is null or empty, before doing their list work.
 */
package com.veldevan.iot.manager.event;

import android.util.Log;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.event.EventChannelManager;
import com.veldevan.iot.manager.ILThingManager;
import com.fentaria.loglib.Ilog;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class ILEventsChannelManager implements EventChannelManager {

    public static final String LOG_TAG = ILEventsChannelManager.class.getSimpleName();

    public final String deviceId;

    /**
     * Null until registerListenerDo or unRegisterListenerDo creates it; notifyListeners treats
     * null as no listeners.
     */
    public List<WeakReference<IEventsMsgListener>> listeners;

    public ILEventsChannelManager(String deviceid) {
        this.deviceId = deviceid;
    }



    /**
     * Bound once per instance, so every subscription passes the same callback object.
     */
    public final IPanelEventCallback panelEventCallback = this::onEventNotify;

    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * 订阅事件消息后，在此处理消息回调
     */
    private void onEventNotify(String iotId, String topic, Object data) {
        Ilog.i(LOG_TAG, "onNotify    iotid:" + iotId + " data ：" + data + " topic " + topic);
        // Topics without the events path are logged above and then dropped.
        if (!topic.contains("/app/down/thing/events")) {
            return;
        }
        notifyListeners(iotId, topic, data);
    }

    /**
     * 订阅事件消息
     */
    public final void subscribeAllEvents() {
        // The subscription outcome is only logged; the caller that triggered it is not told.
        ILThingManager.getInstance().buildThing(deviceId).subAllEvent(panelEventCallback, new ILCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Ilog.i(ILEventsChannelManager.getLogTag(), "onComplete  订阅成功 info：" + s);
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.e(ILEventsChannelManager.getLogTag(), "registerDevSubAllEvents fail: " + e.getMessage());
            }
        });
    }


    @Override
    public void registerListener(IEventsMsgListener listener) {
        // Cleared weak references still count as entries, so they keep the list non-empty and
        // prevent a new subscription.
        if (listeners == null || listeners.isEmpty()) {
            subscribeAllEvents();
        }
        registerListenerDo(listener);
    }

    public void registerListenerDo(EventChannelManager.IEventsMsgListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new LinkedList<>();
        }
        // Matching is by identity, so registering the same object twice keeps one entry. Cleared
        // references are skipped but stay in the list.
        for (WeakReference<IEventsMsgListener> listenerWeakReference : listeners) {
            IEventsMsgListener eventsMsgListener = listenerWeakReference.get();
            if (eventsMsgListener != null) {
                if (eventsMsgListener == listener) {
                    return;
                }
            }
        }
        WeakReference<IEventsMsgListener> weakReference = new WeakReference<>(listener);
        Log.d(LOG_TAG, "registerListenerDo: listener " + listener);
        listeners.add(weakReference);
    }


    @Override
    public void unRegisterListener(IEventsMsgListener listener) {
        if (listeners == null || listeners.isEmpty()) {
            subscribeAllEvents();
        }
        unRegisterListenerDo(listener);
    }

    public void unRegisterListenerDo(IEventsMsgListener listener) {
        if (listener == null) {
            return;
        }
        // A null list means nothing was registered; an empty list is created so later calls find
        // one.
        if (listeners == null) {
            listeners = new LinkedList<>();
            return;
        }
        for (WeakReference<IEventsMsgListener> listenerWeakReference : listeners) {
            IEventsMsgListener eventsMsgListener = listenerWeakReference.get();
            if (eventsMsgListener != null) {
                if (eventsMsgListener == listener) {
                    // The method returns right after the removal, so the loop's iterator is never
                    // advanced over the changed list.
                    listeners.remove(listenerWeakReference);
                    return;
                }
            }
        }
    }

    public final void notifyListeners(String did, String topic, Object result) {
        if (listeners != null && listeners.size() > 0) {
            // The loop runs over a copy, so a listener that registers or unregisters inside
            // onCommand does not change the list being iterated.
            for (WeakReference<IEventsMsgListener> listenerWeakReference : new LinkedList<>(listeners)) {
                IEventsMsgListener eventsMsgListener = listenerWeakReference.get();
                if (eventsMsgListener != null) {
                    eventsMsgListener.onCommand(did, topic, result);
                    Log.d(LOG_TAG, "doNotify: iPropertiesMsgListener " + eventsMsgListener);
                }
            }
        }
    }
}
