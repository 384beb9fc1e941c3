/*
 * Keeps the process-wide registry of scan plugins as a HashMap from name to plugin, filled and
 * emptied through registerPlugin and unRegisterPlugin. ScanManager reads it by name through
 * getPlugin or walks the whole map from getPluginList.
 */
package zalritec.core;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ScanPluginManager {
    private static ScanPluginManager instance;
    private Map<String, IScanPlugin> pluginMap;

    public ScanPluginManager() {
        pluginMap = new HashMap<>();
    }

    /**
     * Lazily creates the shared registry on first use.
     */
    public static ScanPluginManager getInstance() {
        if (instance == null) {
            synchronized (ScanPluginManager.class) {
                if (instance == null) {
                    instance = new ScanPluginManager();
                }
            }
        }
        return instance;
    }

    public IScanPlugin getPlugin(String name) {
        // An empty name or an empty registry gives null, the same as an unknown name.
        if (TextUtils.isEmpty(name) || pluginMap == null || pluginMap.isEmpty()) {
            return null;
        }

        return pluginMap.get(name);
    }


    /**
     * Hands back the live map itself, so callers see later registrations and removals.
     */
    public Map<String, IScanPlugin> getPluginList() {
        return pluginMap;
    }

    public void registerPlugin(String name, IScanPlugin plugin) {
        Log.i(TAG, "registerPlugin: " + name + " IScanPlugin " + plugin);

        // The first non-null registration under a name wins: registering B under a name already
        // mapped to A is ignored, while a name mapped to null takes the new plugin.
        if (pluginMap.containsKey(name)) {
            if (pluginMap.get(name) == null) {
                pluginMap.put(name, plugin);
            }
        } else {
            pluginMap.put(name, plugin);
        }

        Log.i(TAG, "registerPlugin: " + name + " pluginMap " + pluginMap.toString());
    }

    public void unRegisterPlugin(String name) {
        if (pluginMap == null || pluginMap.isEmpty()) {
            return;
        }

        Log.i(TAG, "unRegisterPlugin: " + name);

        pluginMap.remove(name);
    }

    private static final String TAG = ScanPluginManager.class.getSimpleName();

}
