// Stand-in for the Aliyun IoT link SDK (thing-model panel device, CoAP/TMP settings); not served by any
// registry. Written from the app's calls: a PanelDevice keeps its device's properties in a
// process-wide thing store, so what one part of the app sets another reads back, and every change
// is pushed to the subscribers on the "/thing/properties" topic.
package com.aliyun.alink.linksdk.alcs.coap;

/**
 * The local CoAP layer; only its log level is set by the app.
 */
public class AlcsCoAP {
    private static volatile int logLevel = 5;

    public static void setLogLevelEx(int level) {
        logLevel = level;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public static int getLogLevel() {
        return logLevel;
    }
}
