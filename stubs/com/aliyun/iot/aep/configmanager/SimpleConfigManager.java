// Stand-in for the Aliyun IoT SDK's SimpleConfigManager (com.aliyun.iot.aep.configmanager): keeps
// named configs in the app's preferences; registerConfig fetches a config through its request on
// a worker thread (at most once per <interval> hours) and tells the listener when it changed.
package com.aliyun.iot.aep.configmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class SimpleConfigManager {
    private static volatile SimpleConfigManager sInstance;
    private final SharedPreferences sp;
    private final Handler main = new Handler(Looper.getMainLooper());

    private SimpleConfigManager(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("aep_simple_config", Context.MODE_PRIVATE);
    }

    public static SimpleConfigManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SimpleConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new SimpleConfigManager(context);
                }
            }
        }
        return sInstance;
    }

    public void registerConfig(String configKey, int intervalHours, IConfigRequest request,
                               IOnConfigChangedListener listener) {
        long last = sp.getLong(configKey + ".time", 0);
        long now = System.currentTimeMillis();
        if (sp.contains(configKey) && now - last < intervalHours * 3600_000L) {
            return;
        }
        Thread t = new Thread(() -> {
            String value = request.doRequest();
            String old = sp.getString(configKey, null);
            sp.edit().putString(configKey, value).putLong(configKey + ".time", System.currentTimeMillis()).apply();
            boolean changed = value == null ? old != null : !value.equals(old);
            if (changed && listener != null) {
                if (listener.needUIThread()) {
                    main.post(() -> listener.onConfigChanged(configKey));
                } else {
                    listener.onConfigChanged(configKey);
                }
            }
        }, "simple-config");
        t.setDaemon(true);
        t.start();
    }

    public String getConfig(String configKey) {
        return sp.getString(configKey, null);
    }

    public void clearCache() {
        sp.edit().clear().apply();
    }

    public interface IConfigRequest {
        String doRequest();
    }

    public interface IOnConfigChangedListener {
        void onConfigChanged(String configKey);

        boolean needUIThread();
    }
}
