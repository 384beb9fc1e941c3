// Stand-in for the efs SDK (app statistics, not served by any registry): the reporter's key-value config (kept in preferences).
package com.efs.sdk.base.core.d.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.efs.sdk.base.IConfigRefreshAction;
import com.efs.sdk.base.core.d.GlobalState;
import com.efs.sdk.base.listener.IWPKConfigListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public final List<IWPKConfigListener> configListeners = new CopyOnWriteArrayList<>();
    public IConfigRefreshAction configRefreshAction;
    public final IntlSwitcher intlSwitcher = new IntlSwitcher();
    private final Map<String, String> configMap = new HashMap<>();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /** Reads the stored config and tells the listeners. */
    public synchronized void load() {
        if (GlobalState.application == null) {
            return;
        }
        SharedPreferences sp = GlobalState.application.getSharedPreferences("efs_config", Context.MODE_PRIVATE);
        configMap.clear();
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            configMap.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        for (IWPKConfigListener listener : configListeners) {
            listener.onChange(getConfigMap());
        }
    }

    public synchronized String getConfig(String key, String def) {
        String value = configMap.get(key);
        return value == null ? def : value;
    }

    public synchronized Map<String, String> getConfigMap() {
        return new HashMap<>(configMap);
    }

    public static class IntlSwitcher {
        private boolean intl;

        public void setIntl(boolean intl) {
            this.intl = intl;
        }

        public boolean isIntl() {
            return intl;
        }
    }
}
