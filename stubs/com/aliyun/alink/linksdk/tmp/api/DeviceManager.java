// Stand-in for the Aliyun IoT link SDK (thing-model panel device, CoAP/TMP settings); not served by any
// registry. Written from the app's calls: a PanelDevice keeps its device's properties in a
// process-wide thing store, so what one part of the app sets another reads back, and every change
// is pushed to the subscribers on the "/thing/properties" topic.
package com.aliyun.alink.linksdk.tmp.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the access tokens of local device connections; they are dropped on logout.
 */
public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public void putAccessToken(String iotId, String token) {
        accessTokens.put(iotId, token);
    }

    public String getAccessToken(String iotId) {
        return accessTokens.get(iotId);
    }

    public void clearAccessTokenCache() {
        accessTokens.clear();
    }
}
