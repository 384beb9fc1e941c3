// Stand-in for the Aliyun IoT link SDK (thing-model panel device, CoAP/TMP settings); not served by any
// registry. Written from the app's calls: a PanelDevice keeps its device's properties in a
// process-wide thing store, so what one part of the app sets another reads back, and every change
// is pushed to the subscribers on the "/thing/properties" topic.
package com.aliyun.alink.linksdk.tmp.device.panel.listener;

/**
 * Result of a panel call: success and the reply (a JSON string or object).
 */
public interface IPanelCallback {
    void onComplete(boolean success, Object data);
}
