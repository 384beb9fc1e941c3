/*
 * Serves the host side of ICommApi for the Aliyun variant. It remembers the current device, opens
 * app pages by URL through the Aliyun Router, and hands device pages and push messages to plugins
 * through PluginMgr. Every device lookup goes through IndependentHelper.getCommDeviceList(), so a
 * device must already be in the loaded list before its page or push can be delivered. Intents sent
 * to plugins use the device model as their action.
 */
package com.veldevan.iotplan.aliyun.iot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.plugin.PluginMgr;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.SystemUtil;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.ui.FeedbackActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.sdk.utils.ApkUtil;
import com.fentaria.loglib.Ilog;
import com.fentaria.loglib.statistics.EventLogHelper;

public class ALImiHostApi implements ICommApi {

    private final String TAG = getClass().getSimpleName();
    private DeviceInfo mDeviceInfo;

    @Override
    public void setCurrentDeviceInfo(DeviceInfo deviceInfo) {
        // Only the device id is used later, because getCurrentDeviceInfo reads the device again
        // from the list.
        this.mDeviceInfo = deviceInfo;
    }

    @Override
    public synchronized DeviceInfo getCurrentDeviceInfo() {
        if (mDeviceInfo == null) {
            return null;
        }
        return IndependentHelper.getCommDeviceList().getDev(mDeviceInfo.getDeviceId());
    }

    @Override
    public void startHomePage(HomePage homePage, Context context, DeviceInfo deviceInfo) {
        // deviceInfo is dereferenced for logging, so it must not be null. Only FastLink and
        // BindResult do anything; other pages are ignored.
        Ilog.i(TAG, "   startHomePage  deviceInfo " + deviceInfo.toString());
        switch (homePage) {
            case FastLink:
                Bundle bundle = new Bundle();
                bundle.putParcelable("key_device_deviceinfo", deviceInfo);
                Router.getInstance().toUrl(context, "link://app/pages/toWaitConnectPage", bundle);
                break;
            case BindResult:
                Bundle bundle2 = new Bundle();
                bundle2.putParcelable("key_device_deviceinfo", deviceInfo);
                Router.getInstance().toUrl(context, "link://app/pages/toBindResultPage", bundle2);
                break;
        }
    }

    @Override
    public void startHomePage(HomePage type, Context context) {
        // Delegates with an empty Bundle, so Scan always receives a non-null bundle from this
        // overload.
        startHomePage(type, context, new Bundle());
    }

    @Override
    public void startHomePage(HomePage homePage, Context context, Bundle bundle) {
        switch (homePage) {
            case Home:
                Router.getInstance().toUrl(context, "link://app/pages/toHomePage");
                break;
            case Login:
                // Login and Scan cast context to Activity, so a non-Activity context throws
                // ClassCastException here. Request codes 1001 and 1003 tell the two results apart.
                Router.getInstance().toUrlForResult((Activity) context, "link://account/pages/login", 1001);
                break;
            case Scan:
                Router.getInstance().toUrlForResult((Activity) context, "link://app/pages/scan", 1003, bundle);
                break;
            case Feedback:
                if (context instanceof Activity) {
                    // The feedback page receives the platform name, the app version code as text,
                    // and the phone model, in a bundle taken from BundlePool.
                    Bundle bundleTemp = BundlePool.obtain();
                    bundleTemp.putString("mobileSystem", "android");
                    bundleTemp.putString("appVersion", "" + ApkUtil.getVersionCode(context));
                    bundleTemp.putString("mobileModel", SystemUtil.getSystemModel());
                    Router.getInstance().toUrlForResult((Activity) context, "link://router/feedback", FeedbackActivity.INTENT_REQUEST_CODE, bundleTemp);
                } else {
                    // The context must be an Activity, because toUrlForResult needs one to deliver
                    // the result.
                    throw new IllegalArgumentException(" Context must be Activity ");
                }

                break;
        }
    }

    @Override
    public boolean isLogin() {
        return LoginBusiness.isLogin();
    }

    @Override
    public void dispenseDevicePush(Context context, String did, String msg) {
        // A push for a device that is not in the loaded list is dropped with an error log.
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceList().getDev(did);
        if (deviceInfo == null) {
            Ilog.e(TAG, "dispenseDevicePush#  not found did " + did);
            return;
        }
        Ilog.i(TAG, "TESTNOLAN dispenseDevicePush: did " + did + "  msg " + msg + deviceInfo.toString());

        String mAction = deviceInfo.getModel();

        // The intent carries the device model as its action, along with the full DeviceInfo, the
        // raw message and the RN flag; main_action_EVENT marks it as a push.
        Intent intent = new Intent();
        intent.setAction(mAction);
        intent.putExtra("main_action_EVENT", "start_push_type");
        intent.putExtra("intent_plug_action_message_key", deviceInfo);
        // The wear and gateway categories both set key_need_lock_region to false; other categories
        // leave the extra unset.
        if ("wear".equals(deviceInfo.getCategoryKey())) {
            intent.putExtra("key_need_lock_region", false);
        }
        if ("gateway".equals(deviceInfo.getCategoryKey())) {
            intent.putExtra("key_need_lock_region", false);
        }
        intent.putExtra("key_push_event_message_rn", msg);
        intent.putExtra("key_start_core_rn", deviceInfo.isUseRn());
        PluginMgr.getInstance().pluginPushMessage(context, intent);
    }

    @Override
    public void startDevicePage(Context context, String did, PlugPage plugPage) {
        // A null bundle means no caller extras are merged.
        startDevicePage(context, did, plugPage, null);
    }

    @Override
    public void startDevicePage(Context context, String did, PlugPage plugPage, Bundle bundle, View rootView) {
        DeviceInfo info = IndependentHelper.getCommDeviceList().getDev(did);
        if (info == null) {
            Ilog.e(TAG, "startDevicePage#  not found did " + did);
            return;
        }

        // Before the page opens, the user's add-plan record is saved under the model joined to the
        // device id, e.g. model "m1" and id "d9" give "m1d9".
        EventLogHelper.getEventLog().saveUserIsAddPlan(
                EventLogHelper.getEventLog().getUserIsAddPlan(getUserId()), info.getModel() + info.getDeviceId());
        Ilog.i(TAG, "startDevicePage: did " + did + info.toString());

        String mAction = info.getModel();

        Intent intent = new Intent();
        intent.setAction(mAction);
        intent.putExtra("key_start_page_value", plugPage);
        intent.putExtra("main_action_EVENT", "start_page_type");
        intent.putExtra("intent_plug_action_message_key", info);
        if ("wear".equals(info.getCategoryKey())) {
            intent.putExtra("key_need_lock_region", false);
        }
        if ("gateway".equals(info.getCategoryKey())) {
            intent.putExtra("key_need_lock_region", false);
        }
        // Caller extras are merged after the fixed ones, so a bundle key with the same name
        // replaces the fixed value.
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        // rootView may be null, which is what the shorter overloads pass.
        PluginMgr.getInstance().pluginReceive(context, intent, rootView);
    }

    private String getUserId() {
        return LoginPlatform.getInstance().getLoginComponent().getIMIPeople().getImiAccount().getUserID();
    }


    @Override
    public void startDevicePage(Context context, String did, PlugPage plugPage, Bundle bundle) {
        startDevicePage(context, did, plugPage, bundle, null);
    }

    private void checkDeviceUpdate(final Context context, final DeviceInfo deviceInfo) {
    }
}
