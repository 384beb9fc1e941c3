// Stand-in for the Aliyun IoT link SDK (thing-model panel device, CoAP/TMP settings); not served by any
// registry. Written from the app's calls: a PanelDevice keeps its device's properties in a
// process-wide thing store, so what one part of the app sets another reads back, and every change
// is pushed to the subscribers on the "/thing/properties" topic.
package com.aliyun.alink.linksdk.tmp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings of the thing-model layer.
 */
public class TmpSdk {
    private static final Map<String, String> ABILITY_CONFIG = new ConcurrentHashMap<>();

    public static void setTmpAbilityConfigMap(String key, String value) {
        ABILITY_CONFIG.put(key, value);
    }

    public static String getTmpAbilityConfig(String key) {
        return ABILITY_CONFIG.get(key);
    }
}
