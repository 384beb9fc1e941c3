/*
 * Gives device plugins their host services on this platform by forwarding each call to the
 * ILThingManager singleton and adapting types on the way. Calls that return data pass the plugin's
 * ImiCallback through wrap, which turns ILCallback results and ILException failures into its
 * success and code-plus-message failure. Channel managers and per-device key/value stores are made
 * lazily, one per iotId, and cached in maps guarded by this object's lock, so every plugin asking
 * about the same device gets the same instance. The channel classes keep one bridge per plugin
 * listener so unregistering reaches the exact listener object the manager was given.
 */
package com.veldevan.iotplan.telvelia.iot.impl;

import android.content.Context;

import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.iot.devsp.IDevSharedPreferences;
import com.veldevan.comm.iot.devsp.IMIDevSharedPreferences;
import com.veldevan.comm.iot.event.EventChannelManager;
import com.veldevan.comm.iot.properties.PropertiesChannelManager;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.independent.iot.api.DeviceAppHostApi;
import com.veldevan.iot.manager.ILThingManager;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The host API device plugins get on the TelveLia platform: properties, services and the
 * property/event channels of a device go through ILThingManager (cloud or local connection,
 * whichever the device uses); pages and the PIN check come from DeviceAppHostApi.
 */
public class TelveLiaDeviceAppHostApi extends DeviceAppHostApi {

    /**
     * Keyed by iotId; the shown code only adds entries, so a cached instance stays for as long as
     * this host API object does.
     */
    private final Map<String, PropertiesChannelManager> propertiesChannels = new HashMap<>();
    private final Map<String, EventChannelManager> eventChannels = new HashMap<>();
    private final Map<String, IDevSharedPreferences> deviceSps = new HashMap<>();

    /**
     * Accepts a null callback: the returned ILCallback then drops both outcomes. On failure only
     * the code and message of the ILException reach the plugin, not the exception object.
     */
    private static <T> ILCallback<T> wrap(final ImiCallback<T> callback) {
        return new ILCallback<T>() {
            @Override
            public void onSuccess(T result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailed(ILException e) {
                if (callback != null) {
                    callback.onFailed(e.getCode(), e.getMessage());
                }
            }
        };
    }

    @Override
    public void getProperty(String propKey, String iotId, ImiCallback<String> callback) {
        ILThingManager.getInstance().getProperty(propKey, iotId, wrap(callback));
    }

    @Override
    public void getProperties(String iotId, ImiCallback<String> callback) {
        ILThingManager.getInstance().getProperties(iotId, wrap(callback));
    }

    @Override
    public void updateProperty(String iotId, Map<String, Object> data, ImiCallback<String> callback) {
        ILThingManager.getInstance().updateProperty(iotId, data, wrap(callback));
    }

    /**
     * Invokes the device service named by path with the given arguments.
     */
    @Override
    public void sendDeviceServerRequest(String iotId, String path, Map<String, Object> data, ImiCallback<Object> callback) {
        // The plugin's path is passed unchanged as the service identifier to invokeService, and
        // the result comes back untyped as Object.
        ILThingManager.getInstance().invokeService(iotId, path, data, wrap(callback));
    }

    /**
     * synchronized makes the lookup-then-create step atomic, so two threads asking for a new iotId
     * at once cannot each build a channel and leave plugins holding different ones.
     */
    @Override
    public synchronized PropertiesChannelManager getPropertiesChannelManager(String iotId) {
        PropertiesChannelManager manager = propertiesChannels.get(iotId);
        if (manager == null) {
            manager = new PropertiesChannel(iotId);
            propertiesChannels.put(iotId, manager);
        }
        return manager;
    }

    @Override
    public synchronized EventChannelManager getEventsChannelManager(String iotId) {
        EventChannelManager manager = eventChannels.get(iotId);
        if (manager == null) {
            manager = new EventsChannel(iotId);
            eventChannels.put(iotId, manager);
        }
        return manager;
    }

    /**
     * One key/value store per device id.
     */
    @Override
    public synchronized IDevSharedPreferences getDeviceSp(Context context, String iotId) {
        // The store is built from a DeviceInfo holding only the device id, so calls with different
        // Context objects but the same iotId share one store.
        IDevSharedPreferences sp = deviceSps.get(iotId);
        if (sp == null) {
            DeviceInfo device = new DeviceInfo();
            device.setDeviceId(iotId);
            sp = new IMIDevSharedPreferences(device);
            deviceSps.put(iotId, sp);
        }
        return sp;
    }

    /**
     * A device's property channel as plugins see it, fed by ILThingManager's channel.
     */
    private static final class PropertiesChannel implements PropertiesChannelManager {
        private final String iotId;
        /**
         * IdentityHashMap compares listeners by reference, so two distinct listener objects that
         * are equal() still get separate bridges, and the value kept is the exact object handed to
         * the manager.
         */
        private final Map<IPropertiesMsgListener, com.veldevan.common.iot.protocol.properties.PropertiesChannelManager.IPropertiesMsgListener> bridges = new IdentityHashMap<>();

        PropertiesChannel(String iotId) {
            this.iotId = iotId;
        }

        @Override
        public synchronized void registerListener(final IPropertiesMsgListener listener) {
            // A null listener, or one already registered, is ignored, so registering twice does
            // not deliver each message twice.
            if (listener == null || bridges.containsKey(listener)) {
                return;
            }
            // Each evaluation of listener::onCommand creates a new object, so the bridge has to be
            // remembered; building a fresh one on unregister would not match the one registered.
            com.veldevan.common.iot.protocol.properties.PropertiesChannelManager.IPropertiesMsgListener bridge =
                    listener::onCommand;
            bridges.put(listener, bridge);
            ILThingManager.getInstance().getPropertiesChannelManager(iotId).registerListener(bridge);
        }

        @Override
        public synchronized void unRegisterListener(IPropertiesMsgListener listener) {
            // Removing a null or unknown listener yields no bridge, and then the manager is not
            // called.
            com.veldevan.common.iot.protocol.properties.PropertiesChannelManager.IPropertiesMsgListener bridge = bridges.remove(listener);
            if (bridge != null) {
                ILThingManager.getInstance().getPropertiesChannelManager(iotId).unRegisterListener(bridge);
            }
        }
    }

    /**
     * A device's event channel as plugins see it, fed by ILThingManager's channel.
     */
    private static final class EventsChannel implements EventChannelManager {
        private final String iotId;
        private final Map<IEventsMsgListener, com.veldevan.common.iot.protocol.event.EventChannelManager.IEventsMsgListener> bridges = new IdentityHashMap<>();

        EventsChannel(String iotId) {
            this.iotId = iotId;
        }

        @Override
        public synchronized void registerListener(final IEventsMsgListener listener) {
            // Same rules as the property channel: null and duplicate listeners are ignored, and
            // each registered listener keeps its own remembered bridge.
            if (listener == null || bridges.containsKey(listener)) {
                return;
            }
            com.veldevan.common.iot.protocol.event.EventChannelManager.IEventsMsgListener bridge = listener::onCommand;
            bridges.put(listener, bridge);
            ILThingManager.getInstance().getEventsChannelManager(iotId).registerListener(bridge);
        }

        @Override
        public synchronized void unRegisterListener(IEventsMsgListener listener) {
            com.veldevan.common.iot.protocol.event.EventChannelManager.IEventsMsgListener bridge = bridges.remove(listener);
            if (bridge != null) {
                ILThingManager.getInstance().getEventsChannelManager(iotId).unRegisterListener(bridge);
            }
        }
    }
}
