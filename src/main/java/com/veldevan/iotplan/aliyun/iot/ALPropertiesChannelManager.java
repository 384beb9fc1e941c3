/*
 * Relays MQTT property and online-status messages for one device, the did given at construction,
 * to registered listeners. Registering the first listener attaches mobileMsgListener to the
 * ChannelManager singleton, and a removal that leaves the list empty detaches it. Each incoming
 * message is first tried as a property update, whose items fan out to listeners as key and
 * string-value pairs. Anything not handled there is tried as a status message, which fires an
 * isOnline change through DeviceInfoChangeManager. Listeners are held through weak references.
 */
package com.veldevan.iotplan.aliyun.iot;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.veldevan.comm.iot.properties.PropertiesChannelManager;
import com.veldevan.independent.iot.api.DeviceInfoChangeManager;
import com.veldevan.iot.model.ThingProperties;
import com.veldevan.iot.model.ThingStatus;
import com.veldevan.iotplan.aliyun.ipc.mqtt.ChannelManager;
import com.veldevan.iotplan.aliyun.ipc.mqtt.ChannelResultUtils;
import com.fentaria.loglib.Ilog;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ALPropertiesChannelManager implements PropertiesChannelManager {
    public static final String TAG = "ALPropertiesChannelManager";
    private String did;
    /**
     * Created lazily on first register. Weak references let a listener that is never unregistered
     * still be collected; such cleared entries are skipped when notifying but stay in the list.
     */
    private List<WeakReference<IPropertiesMsgListener>> listenerList;

    public ALPropertiesChannelManager(String did) {
        this.did = did;
    }

    @Override
    public void registerListener(IPropertiesMsgListener iPropertiesMsgListener) {
        // Checked before adding, so the channel listener is attached when going from no listeners
        // to one; a list holding only cleared references still counts as non-empty.
        if (listenerList == null || listenerList.isEmpty()) {
            ChannelManager.getInstance().registerListener(mobileMsgListener);
        }
        registerListenerDo(iPropertiesMsgListener);
    }

    @Override
    public void unRegisterListener(IPropertiesMsgListener iPropertiesMsgListener) {
        // The channel listener is detached once the list is empty after removal, so removing the
        // last listener detaches it.
        unRegisterListenerDo(iPropertiesMsgListener);
        if (listenerList == null || listenerList.isEmpty()) {
            ChannelManager.getInstance().unRegisterListener(mobileMsgListener);
        }
    }


    /**
     * Each instance registers its own copy of this listener, so a message reaches every attached
     * instance and each filters it by its did.
     */
    ChannelManager.IMobileMsgListener mobileMsgListener = new ChannelManager.IMobileMsgListener() {
        @Override
        public void onCommand(String topic, String payload) {
            Log.d(TAG, "ChannelManager onCommand:  topic:" + topic + "     msg:" + payload);
            ThingProperties thingProperties = ChannelResultUtils.parseThingProperties(topic, payload);
            if (thingProperties == null) {
                Log.d(TAG, "onCommand: thingProperties == null   ");
            } else {
                // A property message for another device falls through to the status parse below
                // instead of returning.
                if (!TextUtils.equals(thingProperties.getIotId(), did)) {
                    Log.d(TAG, "onCommand: thingProperties not this device ");
                } else {
                    String items = thingProperties.getItems();
                    // items is a JSON object whose values are themselves JSON objects, and each
                    // one's value is turned into a string: a number 1 arrives as "1" and a null
                    // value as "null". LinkedHashMap keeps the payload's key order for listeners.
                    LinkedHashMap<String, String> map = JSON.parseObject(items, new TypeReference<LinkedHashMap<String, String>>() {
                    });
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        String key = entry.getKey();
                        ThingProperties.ItemsBean.ValueBean valueBean = JSON.parseObject(entry.getValue(), ThingProperties.ItemsBean.ValueBean.class);
                        Object value = valueBean.getValue();
                        String vals = String.valueOf(value);
                        doNotify(key, vals);
                    }
                    // A handled property message ends here, so it is never also parsed as a
                    // status.
                    return;
                }
            }
            Ilog.d(TAG, "ChannelManager thingStatus onCommand arseThingStatus:  topic:" + topic + "     msg:" + payload);
            ThingStatus thingStatus = ChannelResultUtils.parseThingStatus(topic, payload);
            if (thingStatus == null) {
                Log.d(TAG, "onCommand: thingStatus   == null   ");
            } else {
                if (!TextUtils.equals(thingStatus.getIotId(), did)) {
                    Log.d(TAG, "onCommand: thingStatus  not this device ");
                } else {
                    // The status time must lie within 10000 ms of the local clock either way; for
                    // example, a time 3000 ms old gives abs 3000 and fires, while one 15000 ms old
                    // is dropped.
                    long oldTime = thingStatus.getStatus().getTime();
                    long currentTimeMillis = System.currentTimeMillis();
                    long abs = Math.abs(oldTime - currentTimeMillis);
                    Ilog.d(TAG, "ChannelManager thingStatus    currentTimeMillis :" + currentTimeMillis + " time:" + oldTime + " abs:" + abs);
                    if (abs <= 10000L) {
                        // Status value 1 means online and fires old value false with new value
                        // true; any other value fires true to false.
                        DeviceInfoChangeManager.getInstance().firePropertyChange("isOnline", thingStatus.getStatus().getValue() != 1, thingStatus.getStatus().getValue() == 1);
                    } else {
                        Ilog.w(TAG, "abs > 1000 * 5");
                    }
                }
            }
        }
    };

    /**
     * Null keys or values are dropped before any listener sees them.
     */
    private void doNotify(String paramId, String value) {
        if (paramId == null) {
            return;
        }
        if (value == null) {
            return;
        }
        if (listenerList != null && listenerList.size() > 0) {
            // Iterates over a copy, so a listener that registers or unregisters from inside
            // onCommand does not disturb this loop.
            for (WeakReference<IPropertiesMsgListener> iPropertiesMsgListenerWeakReference : new LinkedList<>(listenerList)) {
                IPropertiesMsgListener iPropertiesMsgListener = iPropertiesMsgListenerWeakReference.get();
                if (iPropertiesMsgListener != null) {
                    iPropertiesMsgListener.onCommand(paramId, value);
                    Log.d(TAG, "doNotify: iPropertiesMsgListener " + iPropertiesMsgListener);
                }
            }
        }
    }

    /**
     * Ignores null and any listener already present by identity, so registering the same listener
     * twice still notifies it once.
     */
    public void registerListenerDo(IPropertiesMsgListener listener) {
        if (listener == null) return;
        if (listenerList == null) listenerList = new LinkedList<WeakReference<IPropertiesMsgListener>>();
        for (WeakReference<IPropertiesMsgListener> weakRef : listenerList) {
            if (weakRef.get() != null && weakRef.get() == listener) {
                return;
            }
        }
        Log.d(TAG, "registerListenerDo: listener " + listener);
        listenerList.add(new WeakReference<IPropertiesMsgListener>(listener));
    }

    /**
     * Removes only the first identity match and returns at once, so the loop never continues over
     * the list it just changed; a null list is replaced by an empty one.
     */
    public void unRegisterListenerDo(IPropertiesMsgListener listener) {
        if (listener == null) return;
        if (listenerList == null) {
            listenerList = new LinkedList<WeakReference<IPropertiesMsgListener>>();
            return;
        }
        for (WeakReference<IPropertiesMsgListener> weakRef : listenerList) {
            if (weakRef.get() != null && weakRef.get() == listener) {
                listenerList.remove(weakRef);
                return;
            }
        }
    }
}
