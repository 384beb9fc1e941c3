/*
 * Holds two maps guarded by the instance lock: model name to IPluginMessage, and device ID to the
 * event listeners already subscribed. The host installs an IPluginMessageRegister, which
 * registerPlugin forwards to. Incoming intents are routed by their action to the stored plugin in
 * pluginReceive and pluginPushMessage. Map bookkeeping happens under the lock, while calls into
 * EventChannelManager and the plugins run outside it.
 */
package com.veldevan.framwork.plugin;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.veldevan.common.iot.protocol.event.EventChannelManager;
import com.veldevan.iot.ILIotKit;
import com.fentaria.loglib.Ilog;
import com.veldevan.comm.plugin.IPluginMessage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide registry of device plugins, keyed by device model (the intent action of every
 * message for a device). registerPlugin is called for each listed device; the host's register
 * callback then adds the plugin for the model and the device's event listener.
 */
public class PluginMgr {
    private static final String TAG = "PluginMgr";
    /**
     * Volatile so the double-checked getInstance never hands out a half-built manager.
     */
    private static volatile PluginMgr sInstance;

    /**
     * The key is the model string that incoming intents carry as their action.
     */
    private final Map<String, IPluginMessage> mPluginMap = new HashMap<>();
    /**
     * For each device, the listeners already registered with its event channel; HashSet equality
     * makes a second add of the same listener a no-op.
     */
    private final Map<String, Set<EventChannelManager.IEventsMsgListener>> mDevEventListeners = new HashMap<>();
    /**
     * Set by the host. Until then registerPlugin does nothing, and devices listed earlier are not
     * replayed.
     */
    private IPluginMessageRegister mIPluginMessageRegister;

    public static PluginMgr getInstance() {
        if (sInstance == null) {
            synchronized (PluginMgr.class) {
                if (sInstance == null) {
                    sInstance = new PluginMgr();
                }
            }
        }
        return sInstance;
    }

    private PluginMgr() {
    }

    public void setIPluginMessageRegister(IPluginMessageRegister register) {
        mIPluginMessageRegister = register;
    }

    /**
     * A device of model pluginName was listed: lets the host register its plugin and listeners.
     */
    public void registerPlugin(String pluginName, String deviceID) {
        if (pluginName == null || mIPluginMessageRegister == null) {
            return;
        }
        mIPluginMessageRegister.onRegister(pluginName, deviceID);
    }

    /**
     * The first registration for a key wins; remove the key first to swap plugins.
     */
    public synchronized void addSupportPlugin(String key, IPluginMessage message) {
        // A null key is ignored, and a duplicate key keeps the existing plugin, so two devices of
        // one model share the plugin registered first.
        if (key == null || mPluginMap.containsKey(key)) {
            return;
        }
        mPluginMap.put(key, message);
    }

    public synchronized void removeSupportPlugin(String key) {
        mPluginMap.remove(key);
    }

    public synchronized boolean isSupportPlugin(String key) {
        return mPluginMap.containsKey(key);
    }

    /**
     * Empties only the plugin map; device listeners stay recorded and registered with their
     * channels.
     */
    public synchronized void clear() {
        mPluginMap.clear();
    }

    /**
     * Subscribes listener to the event channel of deviceID once.
     */
    public void addDevEventListener(String deviceID, EventChannelManager.IEventsMsgListener listener) {
        if (deviceID == null || listener == null) {
            return;
        }
        // Only the set update is locked, so the channel call below never runs while the lock is
        // held.
        synchronized (this) {
            Set<EventChannelManager.IEventsMsgListener> set = mDevEventListeners.get(deviceID);
            if (set == null) {
                set = new HashSet<>();
                mDevEventListeners.put(deviceID, set);
            }
            // add returns false when the listener is already in the set, so each channel sees a
            // given listener once per device.
            if (!set.add(listener)) {
                return;
            }
        }
        // When the device has no channel manager, the listener is only recorded, not registered.
        EventChannelManager manager = ILIotKit.getThingManager().getEventsChannelManager(deviceID);
        if (manager != null) {
            manager.registerListener(listener);
        }
    }

    public void removeDevEventListener(String deviceID, EventChannelManager.IEventsMsgListener listener) {
        synchronized (this) {
            // A missing set or an unknown listener returns early, so unRegisterListener is called
            // only for listeners this class registered; an emptied set stays in the map.
            Set<EventChannelManager.IEventsMsgListener> set = mDevEventListeners.get(deviceID);
            if (set == null || !set.remove(listener)) {
                return;
            }
        }
        EventChannelManager manager = ILIotKit.getThingManager().getEventsChannelManager(deviceID);
        if (manager != null) {
            manager.unRegisterListener(listener);
        }
    }

    /**
     * Locked because HashMap is not thread-safe; a null intent or an action with no plugin gives
     * null.
     */
    private synchronized IPluginMessage getPlugin(Intent intent) {
        return intent == null ? null : mPluginMap.get(intent.getAction());
    }

    /**
     * Hands a start-page (or other) message to the plugin of the intent's action (the model).
     */
    public void pluginReceive(Context context, Intent intent, View view) {
        IPluginMessage message = getPlugin(intent);
        if (message == null) {
            Ilog.e(TAG, "pluginReceive: no plugin for " + (intent == null ? null : intent.getAction()));
            return;
        }
        // Called after the lock is released, so a plugin may add or remove plugins from within
        // onReceive.
        message.onReceive(context, intent, view);
    }

    /**
     * Hands a push message to the plugin of the intent's action; the plugin gets no view.
     */
    public void pluginPushMessage(Context context, Intent intent) {
        IPluginMessage message = getPlugin(intent);
        if (message == null) {
            Ilog.e(TAG, "pluginPushMessage: no plugin for " + (intent == null ? null : intent.getAction()));
            return;
        }
        // Uses the two-argument onReceive, so push messages reach the plugin without any view.
        message.onReceive(context, intent);
    }

    public interface IPluginMessageRegister {
        void onRegister(String pluginName, String deviceID);
    }
}
