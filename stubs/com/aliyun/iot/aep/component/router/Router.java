// Stand-in for the Aliyun IoT SDK's Router (com.aliyun.iot.aep.component.router): opens the page
// of a "link://..." URL. A handler registered for the URL (exact, else the longest registered
// prefix) opens it; otherwise the URL is sent as an ACTION_VIEW intent to this app's own
// activities (their manifest intent filters name the link URLs).
package com.aliyun.iot.aep.component.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Router {
    private static final String TAG = "Router";
    private static final Router INSTANCE = new Router();
    private final Map<String, IUrlHandler> handlers = new LinkedHashMap<>();

    public static Router getInstance() {
        return INSTANCE;
    }

    public synchronized void registerUrlHandler(String url, IUrlHandler handler) {
        handlers.put(url, handler);
    }

    public synchronized void unregisterUrlHandler(String url) {
        handlers.remove(url);
    }

    private synchronized IUrlHandler findHandler(String url) {
        IUrlHandler exact = handlers.get(url);
        if (exact != null) {
            return exact;
        }
        String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        exact = handlers.get(path);
        if (exact != null) {
            return exact;
        }
        String best = null;
        for (String key : handlers.keySet()) {
            if (path.startsWith(key) && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : handlers.get(best);
    }

    public boolean toUrl(Context context, String url) {
        return toUrl(context, url, null);
    }

    public boolean toUrl(Context context, String url, Bundle bundle) {
        return route(context, url, bundle, false, 0);
    }

    public boolean toUrl(Context context, String url, Bundle bundle, int flags) {
        Bundle b = bundle == null ? new Bundle() : bundle;
        b.putInt("router_intent_flags", flags);
        return route(context, url, b, false, 0);
    }

    public boolean toUrlForResult(Activity activity, String url, int requestCode) {
        return toUrlForResult(activity, url, requestCode, null);
    }

    public boolean toUrlForResult(Activity activity, String url, int requestCode, Bundle bundle) {
        return route(activity, url, bundle, true, requestCode);
    }

    private boolean route(Context context, String url, Bundle bundle, boolean forResult, int requestCode) {
        if (context == null || url == null || url.isEmpty()) {
            return false;
        }
        IUrlHandler handler = findHandler(url);
        if (handler != null) {
            handler.onUrlHandle(context, url, bundle, forResult, requestCode);
            return true;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(context.getPackageName());
        if (bundle != null) {
            int flags = bundle.getInt("router_intent_flags", 0);
            if (flags != 0) {
                intent.addFlags(flags);
            }
            intent.putExtras(bundle);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Log.e(TAG, "no page for " + url);
            return false;
        }
        try {
            if (forResult && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
            return true;
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no page for " + url, e);
            return false;
        }
    }
}
