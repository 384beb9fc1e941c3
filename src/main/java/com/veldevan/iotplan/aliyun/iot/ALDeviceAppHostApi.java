/*
 * Adapts the device app host API to this IoT platform for device panels. Property reads and writes
 * go through SettingsCtrl, and each result or error is passed on to the ImiCallback. Channel
 * managers and device SharedPreferences are kept in per-iotId maps, created on first request and
 * then reused. Server requests go through the IPCManager device panel. Their raw response is
 * turned into a success value or an error code on the main thread. The timer page opens either the
 * platform's routed page or the shared timer list, depending on the device model.
 */
package com.veldevan.iotplan.aliyun.iot;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.iot.bean.TimePageInfo;
import com.veldevan.comm.iot.IDeviceAppHostApi;
import com.veldevan.comm.iot.devsp.IDevSharedPreferences;
import com.veldevan.comm.iot.devsp.IMIDevSharedPreferences;
import com.veldevan.comm.iot.event.EventChannelManager;
import com.veldevan.comm.iot.properties.IPropertiesCallback;
import com.veldevan.comm.iot.properties.PropertiesChannelManager;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.threadpool.ThreadPool;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.independent.iot.api.DeviceAppHostApi;
import com.veldevan.independent.ui.setting.CommTimerListActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.veldevan.iotplan.aliyun.SettingsCtrl;
import com.veldevan.iotplan.aliyun.iot.event.ALEventsChannelManager;
import com.veldevan.iotplan.aliyun.ipc.IPCManager;
import com.fentaria.loglib.Ilog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ALDeviceAppHostApi extends DeviceAppHostApi {
    /**
     * Keyed by iotId; entries are added on first request in getPropertiesChannelManager and reused
     * afterwards.
     */
    private final Map<String, PropertiesChannelManager> propertiesChannelManagerMap = new
            HashMap<>();
    private final Map<String, ALEventsChannelManager> mALEventsChannelManagerMap = new
            HashMap<>();
    private final Map<String, IMIDevSharedPreferences> mDevSpMap = new HashMap<>();

    @Override
    public void openDeviceTimerPage(Context context, String iotId, TimePageInfo mTimePageInfo) {
        DeviceInfo dev = IndependentHelper.getCommDeviceList().getDev(iotId);
        // Platform-model devices open the routed cloud timer page with only the iotId. Other
        // devices open the shared timer list activity with the DeviceInfo and page info.
        if (IotPlatformUtils.isAL(dev.getModel())) {
            Bundle bundle = BundlePool.obtain();
            bundle.putString("iotId", iotId);
            Router.getInstance().toUrl(context, "link://router/cloudtime", bundle);
        } else {
            context.startActivity(CommTimerListActivity.createIntent(context, dev,
                    mTimePageInfo));
        }
    }

    @Override
    public void getProperty(String propKey, String iotId, ImiCallback<String> callback) {
        SettingsCtrl.getInstance().getProperties(iotId, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String data) {
                try {
                    // The data text is parsed as an object keyed by property name, each entry
                    // holding a "value" field. For example, {"Power":{"value":"1"}} with propKey
                    // "Power" yields "1".
                    JSONObject properties = new JSONObject(data).optJSONObject(propKey);
                    // A missing key or an empty value is reported as code -1. A parse error is
                    // also reported as -1, with the exception text.
                    if (properties != null && !TextUtils.isEmpty(properties.optString("value"))) {
                        String propertyValue = properties.optString("value");
                        callback.onSuccess(propertyValue);
                    } else {
                        callback.onFailed(-1, " can not found propKey: " + propKey);
                    }

                } catch (Exception e) {
                    callback.onFailed(-1, e.toString());
                }
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    @Override
    public void getProperties(String iotId, ImiCallback<String> callback) {
        // Passes the full properties JSON text through unparsed.
        SettingsCtrl.getInstance().getProperties(iotId, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);
            }
        });
    }

    @Override
    public void updateProperty(String iotId, Map<String, Object> data, ImiCallback<String>
            callback) {
        // Forwards the map of property changes to SettingsCtrl and relays its result text or error
        // unchanged.
        SettingsCtrl.getInstance().updateSettings(iotId, data, new IPropertiesCallback<String>()
        {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(int code, String message) {
                callback.onFailed(code, message);

            }
        });
    }

    @Override
    public void openDeviceVerifyPage(Context context, String iotId, IDeviceAppHostApi.IDeviceVerifyCallback verifyCallback) {

    }

    @Override
    public PropertiesChannelManager getPropertiesChannelManager(String iotId) {
        // Creates the channel manager for an iotId on first use and returns the cached one
        // afterwards.
        PropertiesChannelManager propertiesChannelManager =
                propertiesChannelManagerMap.get(iotId);
        if (propertiesChannelManager == null) {
            ALPropertiesChannelManager alPropertiesChannelManager = new ALPropertiesChannelManager(iotId);
            propertiesChannelManagerMap.put(iotId, alPropertiesChannelManager);
            return alPropertiesChannelManager;
        }
        return propertiesChannelManager;
    }

    @Override
    public EventChannelManager getEventsChannelManager(String iotId) {
        // Same per-iotId caching as the properties channel managers, using its own map.
        ALEventsChannelManager eventsChannelManager =
                mALEventsChannelManagerMap.get(iotId);
        if (eventsChannelManager == null) {
            ALEventsChannelManager alEventsChannelManager = new ALEventsChannelManager(iotId);
            mALEventsChannelManagerMap.put(iotId, alEventsChannelManager);
            return alEventsChannelManager;
        }
        return eventsChannelManager;
    }

    @Override
    public void sendDeviceServerRequest(String iotId, String path, Map<String, Object> data,
                                        ImiCallback<Object> callback) {

        Ilog.d("sendDeviceServerRequest start ", " iotId " + iotId + " params " + JSON.toJSON
                (data));

        // The request goes out through the device's panel connection. The completion may arrive on
        // any thread, so handling is posted to the main thread below.
        IPCManager.getInstance().getDevice(iotId).openUrlRequest(path, data, new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object data) {
                Ilog.d("sendDeviceServerRequest onComplete success ", success + " data " + (data
                        == null ? "" : data.toString()));
                ThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            // If the call succeeded but data is null, onSuccess is called
                            // with null.
                            if (data == null) {
                                callback.onSuccess(null);
                            } else {
                                // The response is parsed from its string form. fastjson's
                                // getIntValue gives 0 for a missing code, so a body without "code"
                                // takes the failure branch.
                                com.alibaba.fastjson.JSONObject obj = JSON.parseObject(data.toString());

                                int codeMain = obj.getIntValue("code");
                                Ilog.d("sendDeviceServerRequest onComplete success ", obj.toString()
                                        + " code " + codeMain + " data  " + (data instanceof
                                        JSONObject));
                                // A top-level code of 200 is a success only if an object-valued
                                // "data" has no negative "code". For example,
                                // {"code":200,"data":{"code":-3}} fails with -3.
                                // {"code":200,"data":{"code":0}} passes that data object to
                                // onSuccess. {"code":500} fails with 500 and the raw text.
                                if (codeMain == 200) {
                                    Object o = obj.get("data");
                                    if (o instanceof com.alibaba.fastjson.JSONObject) {
                                        int codeR = ((com.alibaba.fastjson.JSONObject) o).getIntValue("code");
                                        Ilog.d("sendDeviceServerRequest onComplete ", "codeR" + codeR);
                                        if (codeR < 0) {
                                            callback.onFailed(codeR, o.toString());
                                            return;
                                        }
                                    }
                                    // Non-object data values, such as arrays or plain strings, are
                                    // passed through unchecked.
                                    callback.onSuccess(o);
                                } else {
                                    callback.onFailed(codeMain, String.valueOf(data));
                                }
                            }
                        } else {
                            // A failure with no data reports 20056 with an empty message.
                            if (data == null) {
                                callback.onFailed(20056, "");
                                return;
                            }
                            // Uses the body's "code" when it is positive; otherwise it keeps
                            // 20056. For example, {"code":401} gives 401, {"code":0} gives 20056,
                            // and text that is not JSON also gives 20056 because the parse
                            // exception is swallowed.
                            int codeNew = 20056;
                            try {
                                com.alibaba.fastjson.JSONObject obj = JSON.parseObject(data.toString());
                                codeNew = obj.getIntValue("code");
                                if (codeNew <= 0) {
                                    codeNew = 20056;
                                }
                            } catch (Exception e) {
                            }

                            callback.onFailed(codeNew, String.valueOf(data));
                        }
                    }
                });

            }
        });
    }

    @Override
    public IDevSharedPreferences getDeviceSp(Context context, String iotId) {
        // Created once per iotId. Later calls with the same iotId return that same instance.
        IMIDevSharedPreferences devSp = mDevSpMap.get(iotId);
        if (devSp == null) {
            // The DeviceInfo is looked up only on the first request for this iotId and stays bound
            // to the cached preferences object.
            DeviceInfo dev = IndependentHelper.getCommDeviceList().getDev(iotId);
            devSp = new IMIDevSharedPreferences(dev);
            mDevSpMap.put(iotId, devSp);
        }
        return devSp;
    }
}
