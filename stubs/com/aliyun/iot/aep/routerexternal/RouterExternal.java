// Stand-in for the Aliyun IoT SDK's RouterExternal (com.aliyun.iot.aep.routerexternal): registers
// the app's native pages with the Router and names the plugin CDN environment.
package com.aliyun.iot.aep.routerexternal;

import com.aliyun.iot.aep.component.router.IUrlHandler;
import com.aliyun.iot.aep.component.router.Router;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RouterExternal {
    private static final RouterExternal INSTANCE = new RouterExternal();
    private final Map<String, String> codeUrls = new HashMap<>();
    private String env = "release";

    public static RouterExternal getInstance() {
        return INSTANCE;
    }

    public synchronized void registerNativeCodeUrl(String code, String url) {
        codeUrls.put(code, url);
    }

    public synchronized String getNativeUrl(String code) {
        return codeUrls.get(code);
    }

    public void registerNativePages(List<String> urls, IUrlHandler handler) {
        for (String url : urls) {
            Router.getInstance().registerUrlHandler(url, handler);
        }
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }
}
