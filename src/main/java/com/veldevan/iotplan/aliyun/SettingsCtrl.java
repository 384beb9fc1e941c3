/*
 * Lazily created singleton that reads and writes device properties through the device object
 * IPCManager returns for a device id. It turns the panel callback's boolean and result object into
 * an IPropertiesCallback result: a JSON string on success, or -2000 with an empty message on
 * failure.
 */
package com.veldevan.iotplan.aliyun;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.veldevan.comm.iot.properties.IPropertiesCallback;
import com.veldevan.iotplan.aliyun.ipc.IPCManager;
import com.fentaria.loglib.Ilog;

import java.util.Map;

public class SettingsCtrl {
    private final String TAG = "SettingsCtrl";

    private SettingsCtrl() {

    }

    /**
     * The holder class is initialised on the first call, so the instance is created once and class
     * initialisation makes that thread-safe.
     */
    public static SettingsCtrl getInstance() {
        return SettingsCtrlHolder.INSTANCE;
    }

    private static class SettingsCtrlHolder {
        public static final SettingsCtrl INSTANCE = new SettingsCtrl();
    }

    public void getProperties(String deviceId, final IPropertiesCallback<String> callback) {

        IPCManager.getInstance().getDevice(deviceId).getProperties(new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                if (b) {
                    // The result is parsed as a JSON object and written back out. For example, a
                    // result of {"a":1} is returned as {"a":1}. A result that is not a JSON object
                    // makes parseObject throw inside the callback.
                    JSONObject jsonObject = JSONObject.parseObject(String.valueOf(o));
                    callback.onSuccess(jsonObject.toString());
                } else {
                    // Every failure, whatever its cause, reaches the caller as -2000 with an empty
                    // message.
                    callback.onFailed(-2000, "");
                }

            }
        });
    }

    /**
     * paramData is passed to the device unchanged.
     */
    public void updateSettings(String deviceId, Map<String, Object> paramData, final IPropertiesCallback<String> callback) {
        IPCManager.getInstance().getDevice(deviceId).setProperties(paramData, new IPanelCallback() {
            @Override
            public void onComplete(boolean b, Object o) {
                Ilog.i("SettingsCtrl", " updateSettings b " + b + o);
                if(o != null) {
                    Ilog.i("SettingsCtrl", " updateSettings Object " + o.toString());
                }
                if (b) {
                    // A successful write with a null or empty result reports "" instead of trying
                    // to parse it.
                    if(o == null || TextUtils.isEmpty(o.toString())) {
                        callback.onSuccess("");
                    }else {

                        JSONObject jsonObject = JSONObject.parseObject(String.valueOf(o));
                        callback.onSuccess(jsonObject.toString());
                    }
                } else {
                    callback.onFailed(-2000, "");
                }
            }
        });
    }


}
