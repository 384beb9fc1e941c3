/*
 * Wraps one device id in a PanelDevice for the thing model and in a signed HTTPS request path for
 * cloud calls. The constructor starts panel init at once; its callback sets valid, and isValid
 * also asks the panel whether it is still initialised, while release clears valid and uninits the
 * panel. Property reads, writes and event subscription go to the panel. openUrlRequest,
 * getbyEventid and getCloudFileUrl build a parameter map, and send turns it into an iotAuth
 * request at one fixed API version.
 */
package com.veldevan.iotplan.aliyun.ipc.devmodel;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * One camera on the Aliyun IoT platform: its thing model (properties, events) through the panel
 * device, and its cloud calls (any API path, event lookups, cloud file addresses) through the API
 * client, signed for the device's iotId.
 */
public class IPCDevice {
    /**
     * Every request made by send uses this version, whatever the path.
     */
    private static final String API_VERSION = "2.0.0";

    private final Context context;
    private final String iotId;
    private final PanelDevice panelDevice;
    /**
     * volatile so the value written in the init callback is seen by isValid on any thread; false
     * until that callback reports success.
     */
    private volatile boolean valid;

    public IPCDevice(Context context, String iotId) {
        this(context, iotId, null);
    }

    /** Sets up the panel device; the callback (may be null) hears when it is ready. */
    public IPCDevice(Context context, String iotId, IPanelCallback callback) {
        this.context = context;
        this.iotId = iotId;
        this.panelDevice = new PanelDevice(iotId);
        // valid is set only when this callback runs, so until then isValid returns false even if
        // init later succeeds.
        panelDevice.init(context, (success, data) -> {
            valid = success;
            if (callback != null) {
                callback.onComplete(success, data);
            }
        });
    }

    public String getIotId() {
        return iotId;
    }

    /** False once the panel device failed or was released; the manager then makes a new one. */
    public boolean isValid() {
        return valid && panelDevice.isInit();
    }

    public void release() {
        // Clearing valid makes isValid false without relying on what isInit reports after uninit.
        valid = false;
        panelDevice.uninit();
    }

    public void getProperties(IPanelCallback callback) {
        panelDevice.getProperties(callback);
    }

    /** Sets the given properties; the map is sent as {"iotId":..., "items":{...}}. */
    public void setProperties(Map<String, Object> items, IPanelCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", iotId);
        // A null map is sent as empty items, e.g. setProperties(null, cb) sends
        // {"iotId":id,"items":{}}; the keys of a given map go through unchanged.
        params.put("items", items == null ? new HashMap<String, Object>() : items);
        panelDevice.setProperties(JSON.toJSONString(params), callback);
    }

    public void subAllEvent(IPanelEventCallback eventCallback, IPanelCallback callback) {
        panelDevice.subAllEvents(eventCallback, callback);
    }

    /**
     * Calls a cloud API path for this device (iotId added to the parameters); the callback gets
     * success and the reply's data.
     */
    public void openUrlRequest(String path, Map<String, Object> params, final IPanelCallback callback) {
        // Works on a copy, so the caller's map is not changed when iotId is added; an iotId the
        // caller supplies is kept and can address a different device.
        Map<String, Object> p = params == null ? new HashMap<>() : new HashMap<>(params);
        if (!p.containsKey("iotId")) {
            p.put("iotId", iotId);
        }
        send(path, p, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest request, Exception e) {
                if (callback != null) {
                    // A failed request reports false with the exception's message, or null when no
                    // exception is given.
                    callback.onComplete(false, e == null ? null : e.getMessage());
                }
            }

            @Override
            public void onResponse(IoTRequest request, IoTResponse response) {
                if (callback != null) {
                    // Only code 200 counts as success and passes the reply data; any other code
                    // passes the localized message instead, e.g. code 500 gives (false, message),
                    // and a null response gives (false, null).
                    boolean ok = response != null && response.getCode() == 200;
                    callback.onComplete(ok, response == null ? null
                            : ok ? response.getData() : response.getLocalizedMsg());
                }
            }
        });
    }

    /** Looks up an alarm event of the device, which gives its record file name. */
    public void getbyEventid(String iotId, String eventId, IoTCallback callback) {
        Map<String, Object> p = new HashMap<>();
        // A null iotId falls back to this device's id, so the argument only matters for looking up
        // another device's event.
        p.put("iotId", iotId == null ? this.iotId : iotId);
        p.put("eventId", eventId);
        send("/vision/customer/event/get", p, callback);
    }

    /** The download address of a file in the device's cloud storage. */
    public void getCloudFileUrl(String fileName, IoTCallback callback) {
        Map<String, Object> p = new HashMap<>();
        p.put("iotId", iotId);
        p.put("fileName", fileName);
        send("/vision/customer/record/file/url", p, callback);
    }

    /**
     * Builds a new HTTPS request signed with iotAuth, adds each parameter one by one and sends it
     * on a client from a new factory each call; no thread switch happens here, so the callback
     * runs wherever the API client calls it.
     */
    private void send(String path, Map<String, Object> params, IoTCallback callback) {
        IoTRequestBuilder builder = new IoTRequestBuilder()
                .setPath(path)
                .setScheme(Scheme.HTTPS)
                .setApiVersion(API_VERSION)
                .setAuthType("iotAuth");
        for (Map.Entry<String, Object> e : params.entrySet()) {
            builder.addParam(e.getKey(), e.getValue());
        }
        IoTAPIClient client = new IoTAPIClientFactory().getClient();
        client.send(builder.build(), callback);
    }
}
