// Stand-in for the Aliyun IoT common app's ComponentManager (com.aliyun.iot.commonapp.componentmanager):
// init reads the app's component table, the asset "componentmanager/components.json":
//   {"components":[{"class":"<ComponentInterface class>",
//                   "routes":{"link://...":"<method(Context, Component.PageRequest)>", ...}}]}
// creates each component whose class is in the app, calls its init, and registers each route
// with the Router, so Router.toUrl(url) calls the component's method.
package com.aliyun.iot.commonapp.componentmanager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.aliyun.iot.aep.component.router.Router;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ComponentManager {
    public static final String CONFIG_ASSET = "componentmanager/components.json";
    private static final String TAG = "ComponentManager";
    private static final ComponentManager INSTANCE = new ComponentManager();
    private final Map<String, ComponentInterface> components = new LinkedHashMap<>();
    private boolean initialized;

    public static ComponentManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        JSONObject config;
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            config = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(TAG, "no component table " + CONFIG_ASSET + ": " + e);
            return;
        }
        JSONArray list = config.optJSONArray("components");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String className = item.optString("class");
            ComponentInterface component;
            try {
                component = (ComponentInterface) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
                Log.w(TAG, "component not in the app: " + className + " (" + e + ")");
                continue;
            }
            component.init(context.getApplicationContext());
            components.put(className, component);
            JSONObject routes = item.optJSONObject("routes");
            if (routes == null) {
                continue;
            }
            for (Iterator<String> it = routes.keys(); it.hasNext(); ) {
                String url = it.next();
                String methodName = routes.optString(url);
                Method method;
                try {
                    method = component.getClass().getMethod(methodName, Context.class, Component.PageRequest.class);
                } catch (NoSuchMethodException e) {
                    Log.w(TAG, className + " has no page method " + methodName);
                    continue;
                }
                Router.getInstance().registerUrlHandler(url, (ctx, u, bundle, forResult, requestCode) ->
                        open(component, method, ctx, u, bundle, forResult, requestCode));
            }
        }
    }

    private static void open(ComponentInterface component, Method method, Context context, String url,
                             Bundle bundle, boolean forResult, int requestCode) {
        try {
            method.invoke(component, context, new Component.PageRequest(url, bundle, forResult, requestCode));
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized ComponentInterface getComponent(String className) {
        return components.get(className);
    }
}
