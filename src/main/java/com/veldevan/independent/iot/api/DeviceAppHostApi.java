/*
 * Implements the host side of the device timer and PIN-verification pages, and stays abstract for
 * the rest of IDeviceAppHostApi. openDeviceTimerPage looks the device up by id. When
 * IotPlatformUtils.isAL holds for its model, it routes to an automation URL; otherwise it starts
 * CommTimerListActivity. openDeviceVerifyPage succeeds at once if the device has no PIN. Otherwise
 * it starts VerifyPinActivity and waits for a local broadcast with action
 * ACTION_verify_pin_success. The static sPendingReceiver keeps only the latest waiting receiver.
 */
package com.veldevan.independent.iot.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.comm.iot.IDeviceAppHostApi;
import com.veldevan.comm.iot.IMIOpenPageInfo;
import com.veldevan.comm.iot.bean.TimePageInfo;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.ui.setting.CommTimerListActivity;
import com.veldevan.independent.ui.verify.VerifyPinActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IotPlatformUtils;

public abstract class DeviceAppHostApi implements IDeviceAppHostApi {

    /**
     * Holds at most one waiting verification; openDeviceVerifyPage replaces it, and the receiver
     * clears it itself on success.
     */
    private static VerifyBroadcastReceiver sPendingReceiver;

    @Override
    public IMIOpenPageInfo openDeviceSetting(Context context) {
        return null;
    }

    @Override
    public void openDeviceTimerPage(Context context, String id, TimePageInfo info) {
        DeviceInfo dev = IndependentHelper.getCommDeviceManager().getDev(id);
        if (IotPlatformUtils.isAL(dev.getModel())) {
            // The routed page receives both the id and the parcelable DeviceInfo in this pooled
            // Bundle.
            Bundle bundle = BundlePool.obtain();
            bundle.putString("iotId", id);
            bundle.putParcelable("DEVICE_INFO_KEY", dev);
            Router.getInstance().toUrl(context, "link://automation/pages/SleepSetting", bundle);
        } else {
            context.startActivity(CommTimerListActivity.createIntent(context, dev, info));
        }
    }

    @Override
    public void openDeviceVerifyPage(Context context, String iotId, IDeviceVerifyCallback callback) {
        DeviceInfo dev = IndependentHelper.getCommDeviceManager().getDev(iotId);
        if (!dev.isSetPinCode()) {
            callback.onSuccess();
            return;
        }
        //verify pin code
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        // Dropping the earlier receiver first means a superseded verification's callback never
        // fires.
        if (sPendingReceiver != null) {
            manager.unregisterReceiver(sPendingReceiver);
        }
        sPendingReceiver = new VerifyBroadcastReceiver(callback);
        manager.registerReceiver(sPendingReceiver, new IntentFilter("ACTION_verify_pin_success"));
        Intent intent = VerifyPinActivity.createIntent(context, dev);
        // NEW_TASK is needed because the given context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static class VerifyBroadcastReceiver extends BroadcastReceiver {

        private IDeviceVerifyCallback callback;

        public VerifyBroadcastReceiver(IDeviceVerifyCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_verify_pin_success":
                    callback.onSuccess();
                    // Unregistering after the first success keeps the callback to one run per
                    // verification.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    // Clear the static only if no newer request has already replaced this
                    // receiver.
                    if (sPendingReceiver == this) {
                        sPendingReceiver = null;
                    }
                    break;
            }
        }
    }
}
