/*
 * Routes cloud channel messages for one device, identified by iotId, to weakly held property
 * listeners. The first registerListener hooks a single channelListener into the ChannelManager
 * singleton, and the unregister that empties the list removes it again. Each incoming message is
 * tried first as a property report, whose items are split into one key and value pair per listener
 * call. Otherwise it is tried as an online status report, which becomes an isOnline change on the
 * device's DeviceInfoChangeManager when its timestamp is recent.
 */
package com.fentaria.iot;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.veldevan.common.iot.protocol.properties.PropertiesChannelManager;
import com.veldevan.iot.manager.properties.DeviceInfoChangeManager;
import com.veldevan.iot.manager.properties.DeviceInfoEventSource;
import com.veldevan.iot.model.ThingProperties;
import com.veldevan.iot.model.ThingStatus;
import com.veldevan.iot.mqtt.ChannelManager;
import com.fentaria.loglib.Ilog;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 *
 * Description 设备信息改变
 */
public class DevicePropertiesChannel implements PropertiesChannelManager {

    public static final String TAG = "b";

    /**
     * Weak references let listeners be collected without unregistering. Cleared references are
     * skipped when notifying but stay in the list.
     */
    public List<WeakReference<IPropertiesMsgListener>> listeners;

    /**
     * Only messages whose parsed iotId equals this value are acted on.
     */
    public final String iotId;


    public DevicePropertiesChannel(String iotId) {
        this.iotId = iotId;
    }


    /**
     * Matches by identity and removes at most one entry, since addListener keeps duplicates out.
     * Returning right after removing through the list keeps the iterator from being used after the
     * change. A null list is replaced by an empty one.
     */
    public void removeListener(IPropertiesMsgListener listener) {
        if (listener == null) {
            return;
        }

        if (listeners == null) {
            listeners = new LinkedList<>();
            return;
        }

        Iterator<WeakReference<IPropertiesMsgListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<IPropertiesMsgListener> listenerRef = iterator.next();
            IPropertiesMsgListener next = listenerRef.get();
            if (next != null && next == listener) {
                listeners.remove(listenerRef);
                return;
            }
        }
    }



    public final void notifyListeners(String topic, String msg) {
        if (topic == null || msg == null) {
            return;
        }
        if (listeners != null && listeners.size() > 0) {
            // Iterates over a copy, so a listener can register or unregister from inside onCommand
            // without a ConcurrentModificationException.
            for (WeakReference<IPropertiesMsgListener> listener : new LinkedList<>(listeners)) {
                IPropertiesMsgListener iPropertiesMsgListener = listener.get();
                if (iPropertiesMsgListener != null) {
                    iPropertiesMsgListener.onCommand(topic, msg);
                    Log.d(TAG, "doNotify: iPropertiesMsgListener " + iPropertiesMsgListener);
                }
            }

        }

    }

    @Override
    public void registerListener(IPropertiesMsgListener listener) {
        //如果列表为空  就新增注册ChannelListener
        if (listeners == null || listeners.isEmpty()) {
            // Checked before adding, so the channel hook is installed while the list is still
            // empty, that is, for the first listener.
            ChannelManager.getInstance().registerListener(channelListener);
        }
        addListener(listener);

    }

    @Override
    public void unRegisterListener(IPropertiesMsgListener listener) {
        // The emptiness check happens after removal, so removing the last listener unregisters
        // channelListener.
        removeListener(listener);
        if (listeners == null || listeners.isEmpty()) {
            ChannelManager.getInstance().unRegisterListener(channelListener);
        }
    }



    public void addListener(IPropertiesMsgListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners == null) {
            listeners = new LinkedList<>();
        }
        // Identity check: the same object registered twice is stored once.
        for (WeakReference<IPropertiesMsgListener> wkListener : listeners) {
            IPropertiesMsgListener next = wkListener.get();
            if (next != null && next == listener) {
                return;
            }
        }
        Log.d(TAG, "registerListenerDo: listener " + listener);
        listeners.add(new WeakReference<>(listener));
    }

    public ChannelManager.ChannelListener channelListener = new ChannelManager.ChannelListener() {

        // A matching property report returns before status parsing. Other messages, including
        // property reports for another device, fall through to the status check.
        @Override
        public void onCommand(String topic, String msg) {
            Log.d(TAG, "ChannelManager onCommand:  topic:" + topic + "     msg:" + msg);
            ThingProperties thingProperties = ThingJsonParser.parseThingProperties(topic, msg);
            if (thingProperties == null) {
                Log.d(TAG, "onCommand: thingProperties == null   ");
            } else {
                if (TextUtils.equals(thingProperties.getIotId(), iotId)) {
                    // Items arrive as a JSON object string, and a LinkedHashMap keeps its key
                    // order, so listeners get properties in message order. Each value is parsed
                    // into a ValueBean and passed on with the property name as topic through
                    // String.valueOf, so a null value arrives as the text null.
                    Map<String, String> itemMap = JSON.parseObject(thingProperties.getItems(), new TypeReference<LinkedHashMap<String, String>>() {
                    });
                    for (Map.Entry<String, String> stringStringEntry : itemMap.entrySet()) {
                        ThingProperties.ItemsBean.ValueBean singleValueBen = JSON.parseObject(stringStringEntry.getValue(), ThingProperties.ItemsBean.ValueBean.class);
                        notifyListeners(stringStringEntry.getKey(), String.valueOf(singleValueBen.getValue()));
                    }
                    return;
                } else {
                    Log.d(TAG, "onCommand: thingProperties not this device ");
                }
            }
            Ilog.d(TAG, "ChannelManager thingStatus onCommand arseThingStatus:  topic:" + topic + "     msg:" + msg);
            ThingStatus thingStatus = ThingJsonParser.parseThingStatus(topic, msg);
            if (thingStatus == null) {
                Log.d(TAG, "onCommand: thingStatus   == null   ");
            } else {
                if (TextUtils.equals(thingStatus.getIotId(), iotId)) {
                    long time = thingStatus.getStatus().getTime();
                    long currentTimeMillis = System.currentTimeMillis();
                    long abs = Math.abs(time - currentTimeMillis);
                    Ilog.d(TAG, "ChannelManager thingStatus    currentTimeMillis :" + currentTimeMillis + " time:" + time + " abs:" + abs);
                    // Status reports more than 10 seconds from the local clock, in either
                    // direction, are ignored: a report 4000 ms old fires, one 12000 ms old does
                    // not.
                    if (abs <= 1000 * 10) {
                        DeviceInfoEventSource deviceInfoChangeManager = DeviceInfoChangeManager.getInstance(iotId);
                        int value = thingStatus.getStatus().getValue();
                        // Value 1 means online and is reported as false to true; any other value
                        // is reported as true to false.
                        deviceInfoChangeManager.firePropertyChange("isOnline", value != 1, value == 1);
                    } else {
                        Ilog.w(TAG, "abs > 1000 * 5");
                    }
                } else {
                    Log.d(TAG, "onCommand: thingStatus  not this device ");
                }
            }


        }
    };
}
