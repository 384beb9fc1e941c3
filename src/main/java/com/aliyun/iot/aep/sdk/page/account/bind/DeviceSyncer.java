/*
 * Lists and moves devices through two HTTPS iotAuth requests for the ALIPAY account type, which
 * share one send helper. send posts every outcome to the main thread and routes it by code: 401
 * goes to onLoginRequired, any other non-200 code to onLoadFailure, and 200 to the request's own
 * Result. loadDevices turns the reply into TransDevices, and syncDevices splits it into synced and
 * failed ids. destroy clears the view and each callback checks it, so replies that arrive later
 * are dropped.
 */
package com.aliyun.iot.aep.sdk.page.account.bind;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the devices of the bound third-party account and moves the chosen ones to the user's
 * account, through the IoT cloud (/account/thirdparty/device/list and /account/thirdparty/device/sync).
 * Results go to the DeviceListView on the main thread; 401 means the login has expired.
 */
public class DeviceSyncer {

    private DeviceListView view;
    /**
     * Bound to the main looper, so view callbacks run on the UI thread whatever thread the client
     * answers on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DeviceSyncer(DeviceListView view) {
        this.view = view;
    }

    public void loadDevices() {
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/account/thirdparty/device/list")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .addParam("accountType", "ALIPAY")
                .build();
        send(request, new Result() {
            @Override
            void onData(Object data) {
                List<TransDevice> devices = new ArrayList<>();
                // Accepts either a bare array or an object holding a "data" array; anything else
                // gives an empty list, not a failure.
                JSONArray array = toArray(data, "data");
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        // A key missing from an entry becomes a null field rather than an error.
                        devices.add(new TransDevice(o.getString("iotId"), o.getString("deviceName"),
                                o.getString("nickName"), o.getString("iconUrl"), o.getString("productKey")));
                    }
                }
                if (view != null) {
                    view.onDevicesLoaded(devices);
                }
            }
        });
    }

    /**
     * @param devices the TransDevices to move
     */
    public void syncDevices(List devices) {
        // Only TransDevice elements give ids; anything else in the raw list is skipped silently.
        final List<String> ids = new ArrayList<>();
        for (Object o : devices) {
            if (o instanceof TransDevice) {
                ids.add(((TransDevice) o).getId());
            }
        }
        IoTRequest request = new IoTRequestBuilder()
                .setPath("/account/thirdparty/device/sync")
                .setScheme(Scheme.HTTPS)
                .setApiVersion("1.0.0")
                .setAuthType("iotAuth")
                .addParam("accountType", "ALIPAY")
                .addParam("iotIdList", ids)
                .build();
        send(request, new Result() {
            @Override
            void onData(Object data) {
                List<String> synced = new ArrayList<>();
                List<String> failed = new ArrayList<>();
                JSONArray ok = toArray(data, "success");
                JSONArray bad = toArray(data, "failed");
                // When neither list is present, for example with null data or a bare array, every
                // requested id counts as synced. For example, ids [a, b] with data null report
                // synced [a, b] and failed [].
                if (ok == null && bad == null) {
                    synced.addAll(ids);
                } else {
                    if (ok != null) synced.addAll(ok.toJavaList(String.class));
                    if (bad != null) failed.addAll(bad.toJavaList(String.class));
                }
                if (view != null) {
                    view.onSelectionChanged(synced, failed);
                }
            }
        });
    }

    public void destroy() {
        view = null;
    }

    /**
     * Parses the string form of data. A bare array counts only for the key "data", so a reply that
     * is just an array yields that array for "data" and null for "success" or "failed".
     */
    private static JSONArray toArray(Object data, String key) {
        if (data == null) {
            return null;
        }
        Object parsed = JSON.parse(data.toString());
        if (parsed instanceof JSONArray) {
            return "data".equals(key) ? (JSONArray) parsed : null;
        }
        if (parsed instanceof JSONObject) {
            return ((JSONObject) parsed).getJSONArray(key);
        }
        return null;
    }

    private abstract class Result {
        abstract void onData(Object data);
    }

    private void send(IoTRequest request, final Result result) {
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest req, final Exception e) {
                mainHandler.post(() -> {
                    // Transport failures report code -1 with the exception's text as the message.
                    if (view != null) view.onLoadFailure(-1, String.valueOf(e), e);
                });
            }

            @Override
            public void onResponse(IoTRequest req, final IoTResponse response) {
                mainHandler.post(() -> {
                    // Checked when the runnable runs, not when the reply arrives, so a destroy in
                    // between still drops the reply.
                    if (view == null) {
                        return;
                    }
                    int code = response.getCode();
                    if (code == 401) {
                        view.onLoginRequired();
                    } else if (code != 200) {
                        view.onLoadFailure(code, response.getLocalizedMsg(), null);
                    } else {
                        result.onData(response.getData());
                    }
                });
            }
        });
    }
}
