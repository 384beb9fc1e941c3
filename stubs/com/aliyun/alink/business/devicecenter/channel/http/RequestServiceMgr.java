// Stand-in for the Aliyun IoT device-center SDK (device provisioning and LAN discovery); not served by
// any registry. Written from the app's calls: it provisions over UDP to the device's access point and
// listens for the devices' LAN announcements, as the real SDK does, with no canned answers.
package com.aliyun.alink.business.devicecenter.channel.http;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's request services the SDK calls, by name.
 */
public class RequestServiceMgr {
    private static final RequestServiceMgr INSTANCE = new RequestServiceMgr();
    private final Map<String, Object> services = new ConcurrentHashMap<>();

    public static RequestServiceMgr getInstance() {
        return INSTANCE;
    }

    public void registerRequestService(String name, Object service) {
        if (service == null) services.remove(name);
        else services.put(name, service);
    }

    public Object getRequestService(String name) {
        return services.get(name);
    }
}
