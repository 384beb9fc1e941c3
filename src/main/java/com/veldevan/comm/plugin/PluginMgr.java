/*
 * Holds one lazily created registry that routes an intent to the plugin registered under the
 * intent's action, calling either the view-taking or the intent-only onReceive.
 */
package com.veldevan.comm.plugin;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.HashMap;

public class PluginMgr {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PluginMgr sInstance;

    private final HashMap<String, IPluginMessage> mPluginMap = new HashMap<String, IPluginMessage>();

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

    public void addSupportPlugin(String key, IPluginMessage message) {
        // The first registration for a key wins, and a later one under the same key is ignored
        // until removeSupportPlugin drops the old entry.
        if (mPluginMap.containsKey(key)) {
            return;
        }
        mPluginMap.put(key, message);
    }

    public void removeSupportPlugin(String key) {
        mPluginMap.remove(key);
    }

    public void clear() {
        mPluginMap.clear();
    }

    /**
     * A null intent, or an action with no registered plugin, is dropped without logging.
     */
    public void pluginReceive(Context context, Intent intent, View view) {
        if (intent == null) {
            return;
        }
        IPluginMessage message = mPluginMap.get(intent.getAction());
        if (message == null) {
            return;
        }
        message.onReceive(context, intent, view);
    }

    public void pluginPushMessage(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        IPluginMessage message = mPluginMap.get(intent.getAction());
        if (message == null) {
            return;
        }
        message.onReceive(context, intent);

    }

}
