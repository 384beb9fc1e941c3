/*
 * Bridges host-app requests to device plugins and app pages. Push payloads and page-open requests
 * are resolved to a DeviceInfo through the shared device manager. They are then packed into an
 * Intent whose action is the device model and handed to PluginMgr. Home-page requests go to the
 * Router by link URL instead. When a device id is not yet known locally, the push-click and
 * device-page paths refresh the device list for the current room once and look the id up again
 * before giving up.
 */
package com.veldevan.iotplan.telvelia.iot.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.commonapp.base.channel.IMIChannelHelper;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.framwork.plugin.PluginMgr;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.JsonUtils;
import com.veldevan.iot.ILIotKit;
import com.fentaria.loglib.Ilog;

import java.util.List;

public class TelveLiaHostApi implements ICommApi {

    /**
     * Built from the runtime class, so a subclass would log under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Only its device id is read back, in getCurrentDeviceInfo; the stored object itself is never
     * returned.
     */
    private DeviceInfo mDeviceInfo;

    public static boolean isLogout = false;

    /**
     * Builds the plugin intent for a clicked push. The action is the device model, which selects
     * the plugin, and the raw payload JSON goes under the Ali push key with the msg_ali_push
     * event. dispatchPushClickMsg reaches this either directly or after a device-list refresh.
     */
    private void handlePushMsgIntent(DeviceInfo deviceInfo, Context context, String payLoadJson) {
        Intent intent = new Intent();
        intent.setAction(deviceInfo.getModel());
        intent.putExtra("intent_plug_action_message_key", deviceInfo);
        intent.putExtra("main_action_event", "msg_ali_push");
        intent.putExtra("key_push_event_message_ali", payLoadJson);
        intent.putExtra("key_start_core_rn", deviceInfo.isUseRn());
        PluginMgr.getInstance().pluginPushMessage(context, intent);
    }

    @Override
    public void dispatchPushClickMsg(final Context context, final String payLoadJson) {
        if (TextUtils.isEmpty(payLoadJson)) return;
        Log.d(TAG, "dispatchPushClickMsg: " + payLoadJson);
        // The payload is expected to carry an iotId field; when the parsed value is empty the
        // click is logged and dropped.
        String iotId = JsonUtils.parseJsonString(payLoadJson, "iotId");
        if (TextUtils.isEmpty(iotId)) {
            Ilog.e(TAG, "dispatchAlPushMsg no iotId");
            return;
        }
        Log.d(TAG, "dispatchAlPushMsg iotId = " + iotId);

        // Copied to a final local so the anonymous callback below can read it after the query
        // returns.
        final String finaliotId = iotId;
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(iotId);
        if (deviceInfo == null) {
            // Unknown device: refresh the list for the current room, then look the id up again. If
            // it is still missing or the query fails, the click is only logged.
            IndependentHelper.getCommDeviceManager().queryDeviceList(IMIChannelHelper.getRoomForImi(), new ILCallback<List<DeviceInfo>>() {
                @Override
                public void onSuccess(List<DeviceInfo> data) {
                    // The lookup goes back through the manager rather than scanning the returned
                    // list, so it relies on queryDeviceList having updated the manager.
                    DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(finaliotId);
                    if (deviceInfo == null) {
                        Ilog.e(TAG, "dispatchAlPushMsg device not found");
                        return;
                    }
                    handlePushMsgIntent(deviceInfo, context, payLoadJson);
                }

                @Override
                public void onFailed(ILException e) {
                    Log.e(TAG, "onFailed:" + e.toString());
                }
            });
        } else {
            handlePushMsgIntent(deviceInfo, context, payLoadJson);
        }
    }

    @Override
    public void dispenseDevicePush(Context context, String did, String payload) {
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(did);
        if (deviceInfo == null) {
            Ilog.e(TAG, "dispenseDevicePush#  not found did " + did);
            return;
        }
        Ilog.i(TAG, "dispenseDevicePush: did " + did + "  msg " + payload + deviceInfo.toString());
        Intent intent = new Intent();
        intent.setAction(deviceInfo.getModel());
        intent.putExtra("main_action_event", "msg_device_push");
        intent.putExtra("intent_plug_action_message_key", deviceInfo);
        intent.putExtra("key_push_event_message_rn", payload);
        intent.putExtra("key_start_core_rn", deviceInfo.isUseRn());
        PluginMgr.getInstance().pluginPushMessage(context, intent);
    }

    @Override
    public synchronized DeviceInfo getCurrentDeviceInfo() {
        if (mDeviceInfo == null) {
            return null;
        }
        return IndependentHelper.getCommDeviceManager().getDev(mDeviceInfo.getDeviceId());
    }

    @Override
    public boolean isLogin() {
        return ILIotKit.getUserManager().isLogin();
    }

    @Override
    public void setCurrentDeviceInfo(DeviceInfo deviceInfo) {
        // Updates both the local holder and the manager's current device, so getCurrentDeviceInfo
        // and other readers of the manager see the same device.
        this.mDeviceInfo = deviceInfo;
        IndependentHelper.getCommDeviceManager().setCurrentDeviceInfo(deviceInfo);
    }

    @Override
    public void startDevicePage(Context activity, String did, String pageValue) {
        startDevicePage(activity, did, pageValue, null);
    }

    @Override
    public void startHomePage(HomePage type, Context context, DeviceInfo deviceInfo) {
        Ilog.i(TAG, "   startHomePage  deviceInfo " + deviceInfo.toString());
        switch (type) {
            case BindResult:
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_device_deviceinfo", deviceInfo);
                Router.getInstance().toUrl(context, "link://app/pages/toBindResultPage", bundle);
                break;
            case FastLink:
                bundle = new Bundle();
                bundle.putParcelable("key_device_deviceinfo", deviceInfo);
                Router.getInstance().toUrl(context, "link://app/pages/toWaitConnectPage", bundle);
                break;
        }
    }

    @Override
    public void startDevicePage(final Context context, final String did, final String pageValue, Bundle bundle, final View alert) {
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(did);
        if (deviceInfo == null) {
            // Refresh the device list, then retry once the device is known
            Ilog.e(TAG, "startDevicePage#  deviceInfo  ==null did: " + did);
            IndependentHelper.getCommDeviceManager().queryDeviceList(IMIChannelHelper.getRoomForImi(), new ILCallback<List<DeviceInfo>>() {
                @Override
                public void onSuccess(List<DeviceInfo> data) {
                    if (IndependentHelper.getCommDeviceManager().getDev(did) != null) {
                        // The device is now present, so the nested call builds the intent instead
                        // of querying again, which ends the recursion.
                        startDevicePage(context, did, pageValue, bundle, alert);
                    } else {
                        Ilog.e(TAG, "startDevicePage# onSuccess callback not found did " + did);
                    }
                }

                @Override
                public void onFailed(ILException exception) {
                    Ilog.e(TAG, "startDevicePage# onFailed callback not found did " + exception.toString());
                }
            });
            return;
        }
        Ilog.i(TAG, "startDevicePage: did " + did + deviceInfo.toString());
        String model = deviceInfo.getModel();
        Intent intent = new Intent();
        intent.setAction(model);
        intent.putExtra("key_start_page_value", pageValue);
        intent.putExtra("main_action_event", "msg_start_page");
        intent.putExtra("intent_plug_action_message_key", deviceInfo);
        // Caller extras are merged after the fixed ones, so a bundle key equal to one of them
        // replaces that value.
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        // The alert view travels with the intent to the plugin manager; the shorter overloads pass
        // null.
        PluginMgr.getInstance().pluginReceive(context, intent, alert);
    }

    @Override
    public void startHomePage(HomePage type, Context context) {
        // Passes an empty bundle so Scan and Feedback always receive a non-null bundle.
        startHomePage(type, context, new Bundle());
    }

    @Override
    public void startHomePage(HomePage type, Context context, Bundle bundle) {
        switch (type) {
            case Scan:
                Router.getInstance().toUrlForResult((Activity) context, "link://app/pages/scan", 1003, bundle);
                break;
            case Feedback:
                Router.getInstance().toUrl((Activity) context, "link://feedback/pages/Feedback", bundle);
                break;
            case Home:
                Router.getInstance().toUrl(context, "link://app/pages/toHomePage");
                break;
            case Login:
                Router.getInstance().toUrlForResult((Activity) context, "link://account/pages/login", 1001);
                break;
        }
    }

    @Override
    public void startDevicePage(Context activity, String did, String pageValue, Bundle bundle) {
        startDevicePage(activity, did, pageValue, bundle, null);
    }
}
