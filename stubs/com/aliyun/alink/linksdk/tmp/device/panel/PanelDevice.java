// Stand-in for the Aliyun IoT link SDK (thing-model panel device, CoAP/TMP settings); not served by any
// registry. Written from the app's calls: a PanelDevice keeps its device's properties in a
// process-wide thing store, so what one part of the app sets another reads back, and every change
// is pushed to the subscribers on the "/thing/properties" topic. A gateway's binding service goes to
// the cloud (the IoT API client stand-in), which carries it to the gateway. A camera's SD card holds
// the recordings put on it (recordOnCard) and answers the card services (record list, month, format).
package com.aliyun.alink.linksdk.tmp.device.panel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One device's thing model: properties (value with the time it was set), online status, service
 * calls and event subscription.
 */
public class PanelDevice {

    /** Services the cloud answers rather than the thing store. */
    private static final Set<String> CLOUD_SERVICES = Collections.singleton("CameraBinding");
    private static final Map<String, Map<String, JSONObject>> PROPERTIES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> STATUS = new ConcurrentHashMap<>();
    private static final Map<String, List<IPanelEventCallback>> SUBSCRIBERS = new ConcurrentHashMap<>();
    /** Recordings on each device's SD card: {begin s, end s, type}. */
    private static final Map<String, List<long[]>> CARD = new ConcurrentHashMap<>();

    private final String iotId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean initialized;
    private IPanelEventCallback subscription;

    public PanelDevice(String iotId) {
        this.iotId = iotId;
    }

    public String getIotId() {
        return iotId;
    }

    public void init(Context context, IPanelCallback callback) {
        initialized = iotId != null && !iotId.isEmpty();
        reply(callback, initialized, initialized ? "{\"code\":200}" : "{\"code\":400,\"message\":\"iotId empty\"}");
    }

    public void uninit() {
        initialized = false;
        if (subscription != null) {
            List<IPanelEventCallback> list = SUBSCRIBERS.get(iotId);
            if (list != null) list.remove(subscription);
            subscription = null;
        }
    }

    public boolean isInit() {
        return initialized;
    }

    /** Sets a device's online state (1 online, 3 offline) as the device stand-in reports it. */
    public static void reportStatus(String iotId, int status) {
        STATUS.put(iotId, status);
        JSONObject payload = new JSONObject();
        payload.put("iotId", iotId);
        JSONObject s = new JSONObject();
        s.put("value", status);
        s.put("time", System.currentTimeMillis());
        payload.put("status", s);
        notifySubscribers(iotId, "/thing/status", payload.toJSONString());
    }

    /**
     * A device's thing store itself (name -> {value, time}): the cloud stand-in reports and sets
     * the device's properties through it.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Map<String, Object> thingStore(String iotId) {
        return (Map) PROPERTIES.computeIfAbsent(iotId, k -> new ConcurrentHashMap<>());
    }

    /** The value a device holds for a property, or null (the cloud stand-in reads it). */
    public static Object property(String iotId, String name) {
        Object p = thingStore(iotId).get(name);
        return p instanceof JSONObject ? ((JSONObject) p).get("value") : null;
    }

    public void getProperties(IPanelCallback callback) {
        JSONObject data = new JSONObject();
        Map<String, JSONObject> props = PROPERTIES.get(iotId);
        if (props != null) data.putAll(props);
        reply(callback, true, result(data));
    }

    public void getStatus(IPanelCallback callback) {
        JSONObject data = new JSONObject();
        Integer status = STATUS.get(iotId);
        data.put("status", status == null ? 1 : status);
        data.put("time", System.currentTimeMillis());
        reply(callback, true, result(data));
    }

    /**
     * params: {"iotId": ..., "items": {name: value, ...}}.
     */
    public void setProperties(String params, IPanelCallback callback) {
        JSONObject json;
        try {
            json = JSON.parseObject(params);
        } catch (Exception e) {
            reply(callback, false, "{\"code\":460,\"message\":\"params not JSON\"}");
            return;
        }
        JSONObject items = json == null ? null : json.getJSONObject("items");
        if (items == null || items.isEmpty()) {
            reply(callback, false, "{\"code\":460,\"message\":\"items empty\"}");
            return;
        }
        Map<String, JSONObject> props = PROPERTIES.computeIfAbsent(iotId, k -> new ConcurrentHashMap<>());
        long now = System.currentTimeMillis();
        JSONObject changed = new JSONObject();
        for (Map.Entry<String, Object> e : items.entrySet()) {
            JSONObject v = new JSONObject();
            v.put("value", e.getValue());
            v.put("time", now);
            props.put(e.getKey(), v);
            changed.put(e.getKey(), v.toJSONString());
        }
        reply(callback, true, result(new JSONObject()));
        JSONObject payload = new JSONObject();
        payload.put("iotId", iotId);
        payload.put("items", changed.toJSONString());
        notifySubscribers(iotId, "/thing/properties", payload.toJSONString());
    }

    /**
     * params: {"identifier": service, "args": {...}}; the call is answered with its arguments and
     * announced to the subscribers on "/thing/events".
     */
    public void invokeService(String params, IPanelCallback callback) {
        JSONObject json;
        try {
            json = JSON.parseObject(params);
        } catch (Exception e) {
            reply(callback, false, "{\"code\":460,\"message\":\"params not JSON\"}");
            return;
        }
        if (json == null || json.getString("identifier") == null) {
            reply(callback, false, "{\"code\":460,\"message\":\"identifier missing\"}");
            return;
        }
        if (CLOUD_SERVICES.contains(json.getString("identifier"))) {
            relayToCloud(json, callback);
            return;
        }
        JSONObject data = new JSONObject();
        data.put("identifier", json.getString("identifier"));
        data.put("args", json.get("args"));
        String id = json.getString("identifier");
        if (id.startsWith("Get") && id.length() > 3) {
            // a query service (e.g. GetSDCardStatus) answers the property it names from what the
            // device holds; a property never set reads 0
            Map<String, JSONObject> props = PROPERTIES.get(iotId);
            JSONObject held = props == null ? null : props.get(id.substring(3));
            data.put(id.substring(3), held == null ? 0 : held.get("value"));
        }
        answerCard(id, json.getJSONObject("args"), data);
        reply(callback, true, result(data));
        JSONObject payload = new JSONObject();
        payload.put("iotId", iotId);
        payload.put("identifier", json.getString("identifier"));
        payload.put("value", json.get("args"));
        notifySubscribers(iotId, "/thing/events", payload.toJSONString());
    }

    /**
     * A service the cloud answers for the device (the gateway's sub-device binding, which the
     * cloud carries to the gateway and back): posted to the IoT API's /thing/service/invoke,
     * answered with the cloud's code and data.
     */
    private void relayToCloud(JSONObject json, IPanelCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("iotId", json.getString("iotId") != null ? json.getString("iotId") : iotId);
        params.put("identifier", json.getString("identifier"));
        params.put("args", json.get("args"));
        IoTRequest request = new IoTRequestBuilder().setPath("/thing/service/invoke").setApiVersion("1.0.2")
                .setAuthType("iotAuth").setParams(params).build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                reply(callback, false, "{\"code\":20056,\"message\":" + JSON.toJSONString(String.valueOf(e)) + "}");
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                JSONObject r = new JSONObject();
                r.put("code", response.getCode());
                r.put("message", response.getMessage());
                r.put("data", response.getData() == null ? null : JSON.parse(response.getData().toString()));
                reply(callback, response.getCode() == 200, r.toJSONString());
            }
        });
    }

    // ------------------------------------------------------------------ the camera's SD card

    /** A recording the camera keeps on its SD card, from beginS to endS (seconds), of a type. */
    public static void recordOnCard(String iotId, long beginS, long endS, int type) {
        CARD.computeIfAbsent(iotId, k -> new CopyOnWriteArrayList<>()).add(new long[]{beginS, endS, type});
    }

    /**
     * The card services: the recordings in [BeginTime, EndTime] (at most QuerySize), the days of
     * a Month (yyyyMM) holding recordings, and formatting, which empties the card (its free
     * capacity becomes its total).
     */
    private void answerCard(String id, JSONObject args, JSONObject data) {
        List<long[]> card = CARD.computeIfAbsent(iotId, k -> new CopyOnWriteArrayList<>());
        if ("QueryRecordTimeList".equals(id) && args != null) {
            com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
            for (long[] r : card) {
                if (r[0] <= args.getLongValue("EndTime") && r[1] >= args.getLongValue("BeginTime")
                        && list.size() < args.getIntValue("QuerySize")) {
                    JSONObject o = new JSONObject();
                    o.put("BeginTime", String.valueOf(r[0]));
                    o.put("EndTime", String.valueOf(r[1]));
                    o.put("Type", (int) r[2]);
                    list.add(o);
                }
            }
            data.put("TimeList", list);
        } else if ("QueryMonthRecord".equals(id) && args != null) {
            java.time.YearMonth month = java.time.YearMonth.parse(args.getString("Month"), java.time.format.DateTimeFormatter.ofPattern("yyyyMM"));
            char[] flags = new char[month.lengthOfMonth()];
            java.util.Arrays.fill(flags, '0');
            for (long[] r : card) {
                java.time.LocalDate day = java.time.Instant.ofEpochSecond(r[0]).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
                if (java.time.YearMonth.from(day).equals(month)) {
                    flags[day.getDayOfMonth() - 1] = '1';
                }
            }
            data.put("RecordFlags", new String(flags));
        } else if ("sdCardformat".equals(id)) {
            card.clear();
            Map<String, JSONObject> props = PROPERTIES.get(iotId);
            JSONObject total = props == null ? null : props.get("StorageTotalCapacity");
            if (total != null) {
                JSONObject free = new JSONObject();
                free.put("value", total.get("value"));
                free.put("time", System.currentTimeMillis());
                props.put("StorageRemainCapacity", free);
            }
        }
    }

    public void subAllEvents(IPanelEventCallback eventCallback, IPanelCallback callback) {
        if (subscription != null) {
            List<IPanelEventCallback> old = SUBSCRIBERS.get(iotId);
            if (old != null) old.remove(subscription);
        }
        subscription = eventCallback;
        SUBSCRIBERS.computeIfAbsent(iotId, k -> new CopyOnWriteArrayList<>()).add(eventCallback);
        reply(callback, true, result(new JSONObject()));
    }

    private static void notifySubscribers(String iotId, String topic, String payload) {
        List<IPanelEventCallback> list = SUBSCRIBERS.get(iotId);
        if (list == null) return;
        Handler h = new Handler(Looper.getMainLooper());
        for (IPanelEventCallback cb : list) {
            h.post(() -> cb.onNotify(iotId, topic, payload));
        }
    }

    private static String result(JSONObject data) {
        JSONObject r = new JSONObject();
        r.put("code", 200);
        r.put("data", data);
        return r.toJSONString();
    }

    private void reply(IPanelCallback callback, boolean success, Object data) {
        if (callback != null) main.post(() -> callback.onComplete(success, data));
    }
}
