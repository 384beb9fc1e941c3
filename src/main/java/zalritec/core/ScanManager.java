/*
 * Routes a scanned code string to scan plugins held in the shared ScanPluginManager registry. A
 * caller passes the code and an optional list of plugin entries to executePlugin; a name set
 * earlier with setPluginName is tried first, then each listed name in order, and with no list
 * every registered plugin is offered the code. A plugin takes part only when its executePlugin
 * returns true, after which its dealCode is called. The preferred name and the last list stay on
 * the singleton between calls.
 */
package zalritec.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class ScanManager {
    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile ScanManager instance;
    private boolean mForResult = false;
    private String mPluginName = null;

    /**
     * Replaced on each executePlugin call, so it holds whatever list the last caller passed,
     * including null.
     */
    private ArrayList<ScanPluginBean> mPluginNameList = new ArrayList<>();

    private ScanManager() {

    }

    /**
     * 单例模式声明
     *
     * @return 该实例
     */
    public static ScanManager getInstance() {
        if (instance == null) {
            synchronized (ScanManager.class) {
                if (instance == null) {
                    instance = new ScanManager();
                }
            }
        }
        return instance;
    }

    /**
     * Looks the name up in the registry and returns true only when a plugin exists, accepts the
     * code and has handled it; an empty or unregistered name gives false.
     */
    private static boolean matchPlugin(Context context, String code, String pluginName) {
        Log.i(TAG, "executePlugin matchPlugin = " + pluginName + "  var0 " + code);
        if (TextUtils.isEmpty(pluginName)) {
            return false;
        }

        IScanPlugin plugin = ScanPluginManager.getInstance().getPlugin(pluginName);

        Log.i(TAG, "executePlugin getPlugin = " + plugin);
        // executePlugin serves as the acceptance test, so dealCode runs only on a plugin that said
        // yes.
        if (plugin != null && plugin.executePlugin(context, code)) {
            plugin.dealCode(context, code);
            Log.i(TAG, "executePlugin dealCode = " + pluginName + "  var0 " + code);

            return true;
        }
        return false;
    }

    /**
     * 执行插件
     */
    public boolean executePlugin(Context context, String code, ArrayList<ScanPluginBean> pluginNameList) {
        Log.i(TAG, "executePlugin code = " + code);
        // Stored before the empty-code check, so even a call that returns false at once replaces
        // the saved list.
        mPluginNameList = pluginNameList;
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        // If the preferred plugin declines, control falls through to the list instead of returning
        // false.
        if (!TextUtils.isEmpty(mPluginName)) {
            if (matchPlugin(context, code, mPluginName)) {
                Log.i(TAG, "executePlugin code = " + code);

                return true;
            }
        }
        Log.i(TAG, "executePlugin mPluginNameList = " + mPluginNameList);

        if (mPluginNameList != null && !mPluginNameList.isEmpty()) {
            // Both branches try names in list order and stop at the first acceptor: for [A, B]
            // where A declines and B accepts, B handles the code and later names are never offered
            // it.
            if (mPluginNameList.size() > 1) {
                for (int i = 0; i < mPluginNameList.size(); i++) {
                    if (matchPlugin(context, code, mPluginNameList.get(i).name)) {
                        return true;
                    }
                }
            } else {
                if (matchPlugin(context, code, mPluginNameList.get(0).name)) {
                    return true;
                }
            }
        } else {
            // With a null or empty list, every registered plugin is offered the code.
            Map<String, IScanPlugin> pluginList = ScanPluginManager.getInstance().getPluginList();
            Log.i(TAG, "executePlugin pluginList = " + pluginList.toString());
            /**
             * 遍历map中所有的value
             */
            Iterator entryIterator = pluginList.entrySet().iterator();
            boolean dealt = false;
            while (entryIterator.hasNext()) {
                Map.Entry<String, IScanPlugin> stringIScanPluginEntry = (Map.Entry<String, IScanPlugin>) entryIterator.next();
                IScanPlugin mIScanPlugin = stringIScanPluginEntry.getValue();

                Log.i(TAG, "executePlugin Iterator mIScanPlugin = " + mIScanPlugin);
                // The registry can hold null values, hence the check; unlike the list path, every
                // accepting plugin handles the code, in HashMap iteration order.
                if (mIScanPlugin != null && mIScanPlugin.executePlugin(context, code)) {
                    mIScanPlugin.dealCode(context, code);
                    dealt = true;
                }
            }
            // True when at least one plugin handled the code.
            return dealt;
        }
        return false;
    }

    /** Name of the plugin tried before the list on the next scan; null or empty for none. */
    public void setPluginName(String pluginName) {
        mPluginName = pluginName;
    }

    public void registerPlugin(String s, IScanPlugin IScanPlugin) {
        ScanPluginManager.getInstance().registerPlugin(s, IScanPlugin);
    }

    public void unRegisterPlugin(String s) {
        ScanPluginManager.getInstance().unRegisterPlugin(s);
    }

    public static final String PLUGIN_NAME_LIST = "pluginNameList";

    public static final String PLUGIN_NAME = "pluginName";




    private static final String TAG = ScanManager.class.getSimpleName();

}
