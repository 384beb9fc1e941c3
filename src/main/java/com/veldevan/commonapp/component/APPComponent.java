/*
 * Routes component-manager page requests to concrete app screens. The to* methods build an Intent
 * for one activity, sometimes after reading a device, a country code, a page name or a flag from
 * the request's bundle, and then hand it to startActivity. startActivity copies the whole request
 * bundle onto the intent. It then either starts the intent plainly or, when the request asks for a
 * result, starts it for a result with the request's code.
 */
package com.veldevan.commonapp.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.iot.commonapp.componentmanager.Component;
import com.aliyun.iot.commonapp.componentmanager.ComponentInterface;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.event.page.eventdownload.EventDownloadActivity;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.activity.MessageActivity;
import com.veldevan.imihome.activity.link.AlAddDeviceActivity;
import com.veldevan.imihome.activity.link.BindResultActivity;
import com.veldevan.imihome.activity.link.CommConfigWifiActivity;
import com.veldevan.imihome.activity.link.CustomCaptureActivity;
import com.veldevan.imihome.activity.link.EmptyCommonGateWayTipActivity;
import com.veldevan.imihome.activity.link.GateWayCommonChooseActivity;
import com.veldevan.imihome.activity.link.bindsuccess.BindAndUseActivity;
import com.veldevan.imihome.activity.link.lowpower.EmptyGateWayTipActivity;
import com.veldevan.imihome.activity.server.CountrySearchActivity;
import com.veldevan.imihome.activity.server.CountrySearchCodeActivity;
import com.veldevan.imihome.activity.splash.SplashActivity;
import com.veldevan.imihome.activity.template.BaseWaitBindTemplate;
import com.veldevan.imihome.activity.template.LocalAreaNetworkTemplate;
import com.veldevan.imihome.dialog.UpgradeDialogActivity;
import com.veldevan.independent.http.URlConstants;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.ui.setting.ALDeviceUpgradeActivity;
import com.veldevan.independent.ui.share.CommShareDeviceListActivity;
import com.veldevan.independent.utils.IntentConstant;
import com.veldevan.personal.page.config.SettingConfigActivity;
import com.melvenex.cameralib.cloudbuy.CloudBuyBrowserActivity;

public class APPComponent implements ComponentInterface {

    /**
     * Bundle key under which callers of toCodeChooseActivity and toServeCodeChooseActivity pass
     * the previously chosen country code. The value goes straight into the picker's createIntent
     * and is null if the key is absent.
     */
    public static final String KEY_COUNTRY_CODE_CACHE = "key_country_code_cache";
    public static final String KEY_COUNTRY_RESULT = "key_country_result";

    @Override
    public void init(Context context) {

    }

    /**
     * Shared last step of every navigation method: merges the request bundle into the prepared
     * intent, then chooses the launch mode from the request.
     */
    public void startActivity(Intent intent, Context context, Component.PageRequest pageRequest) {
        // A null bundle is tolerated here. Bundle extras replace any same-key extras that
        // createIntent already set, because putExtras overwrites existing keys.
        Bundle bundle = pageRequest.getBundle();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Result mode needs an Activity context, since only Activity has startActivityForResult;
        // any other Context fails the cast with ClassCastException. The result comes back to that
        // activity's onActivityResult with the request code.
        if (pageRequest.isNeedForResult()) {
            ((Activity) context).startActivityForResult(intent, pageRequest.getRequestCode());
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 添加设备
     */
    public void toAlAddDevice(Context context, Component.PageRequest pageRequest) {
        // Screens that need no bundle input are built directly from the class; any bundle the
        // request carries is still attached by startActivity.
        Intent intent = new Intent(context, AlAddDeviceActivity.class);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 探索更多功能
     */
    public void toBindAndUse(Context context, Component.PageRequest pageRequest) {
        Intent intent = new Intent(context, BindAndUseActivity.class);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 成功页面
     */
    public void toBindResultActivity(Context context, Component.PageRequest pageRequest) {
        Intent intent = BindResultActivity.createIntent(context);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 选择国际区号
     */
    public void toCodeChooseActivity(Context context, Component.PageRequest pageRequest) {
        // Unlike startActivity, this assumes getBundle() is non-null, so a request without a
        // bundle throws NullPointerException here. A missing key yields a null country code.
        String countryCode = pageRequest.getBundle().getString(KEY_COUNTRY_CODE_CACHE);
        Intent intent = CountrySearchCodeActivity.createIntent(context, countryCode);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 跳转套餐页面
     */
    public void toCombo(Context context, Component.PageRequest pageRequest) {
        Bundle bundle = pageRequest.getBundle();
        // The device is read under IntentConstant.INTENT_KEY_DEVICE_INFO, while several other
        // methods read the literal key_device_deviceinfo; a caller must use the key that the
        // target method reads.
        DeviceInfo deviceInfo = (DeviceInfo) bundle.getParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO);
        String page = bundle.getString("page");
        // The bundle's page string selects which cloud combo URL URlConstants builds, and the
        // browser activity opens that URL for the given device.
        String weburl = URlConstants.getCloudComboUrl(page);
        Intent intent = CloudBuyBrowserActivity.createIntent(context, deviceInfo, weburl);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 进入共享设备管理列表
     */
    public void toCommShareDeviceListActivity(Context context, Component.PageRequest pageRequest) {
        Bundle bundle = pageRequest.getBundle();
        // Reads only the device; if the key is absent, getParcelable returns null and that null is
        // passed on to the list screen.
        DeviceInfo deviceInfo = bundle.getParcelable("key_device_deviceinfo");
        Intent intent = CommShareDeviceListActivity.createIntent(context, deviceInfo);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 页面配网
     */
    public void toConfigWifiActivity(Context context, Component.PageRequest pageRequest) {
        Bundle bundle = pageRequest.getBundle();
        DeviceInfo deviceInfo = (DeviceInfo) bundle.getParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO);
        // getBoolean returns false when is_show_skip is absent, so the skip option stays off
        // unless the caller sets it.
        boolean isSkip = bundle.getBoolean("is_show_skip");
        Intent intent = CommConfigWifiActivity.createIntent(context, deviceInfo, isSkip);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 进入升级页面
     */
    public void toDeviceUpgradeActivity(Context context, Component.PageRequest pageRequest) {
        Bundle bundle = pageRequest.getBundle();
        DeviceInfo deviceInfo = bundle.getParcelable("key_device_deviceinfo");
        Intent intent = ALDeviceUpgradeActivity.createIntent(context, deviceInfo);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 没有公共网关添加子设备页面
     */
    public void toEmptyCommonGateWayTipActivity(Context context, Component.PageRequest pageRequest) {
        Intent intent = new Intent(context, EmptyCommonGateWayTipActivity.class);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 没有网关添加子设备页面
     */
    public void toEmptyGateWayTipActivity(Context context, Component.PageRequest pageRequest) {
        Intent intent = new Intent(context, EmptyGateWayTipActivity.class);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 跳转事件下载页面
     */
    public void toEventDownload(Context context, Component.PageRequest pageRequest) {
        Bundle bundle = pageRequest.getBundle();
        DeviceInfo deviceInfo = (DeviceInfo) bundle.getParcelable("key_device_deviceinfo");
        // The device is put explicitly before the target class is set. startActivity then merges
        // the whole bundle, writing the same key again with the same value, so the extra is
        // present either way.
        Intent intent = new Intent();
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.setClass(context, EventDownloadActivity.class);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 共用网关选择列表
     */
    public void toGateWayCommonChooseActivity(Context context, Component.PageRequest pageRequest) {
        Intent intent = new Intent(context, GateWayCommonChooseActivity.class);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 跳转首页
     */
    public void toHomePage(Context context, Component.PageRequest pageRequest) {
        Intent intent = ImiHomeMainActivity.createIntent(context);
        startActivity(intent,context,pageRequest);
    }

    /**
     * 进入消息
     */
    public void toMessage(Context context, Component.PageRequest pageRequest) {
        Intent intent = new Intent(context, MessageActivity.class);
        startActivity(intent, context, pageRequest);
    }

    public void toTestPushActivity(Context context, Component.PageRequest pageRequest) {

    }

    /**
     * 扫码页面
     */
    public void toScanActivity(Context context, Component.PageRequest pageRequest) {
        Intent intent = CustomCaptureActivity.createIntent(context);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 服务器区目选择页面
     */
    public void toServeCodeChooseActivity(Context context, Component.PageRequest pageRequest) {
        String countryCode = pageRequest.getBundle().getString(KEY_COUNTRY_CODE_CACHE);
        Intent intent = CountrySearchActivity.createIntent(context, countryCode);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 设置页面
     */
    public void toSettingConfig(Context context, Component.PageRequest pageRequest) {
        Intent intent = new Intent(context, SettingConfigActivity.class);
        startActivity(intent, context, pageRequest);
    }

    /**
     * 跳转欢迎页
     */
    public void toSplashPage(Context context, Component.PageRequest pageRequest) {
        Intent intent = SplashActivity.createIntent(context);
        startActivity(intent,context,pageRequest);
    }

    /**
     * 服务升级弹窗引导
     */
    public void toUpgradeDialogActivity(Context context, Component.PageRequest pageRequest) {
        Intent intent = UpgradeDialogActivity.createIntent(context);
        startActivity(intent,context,pageRequest);
    }

    /**
     * 等待连接页面
     */
    public void toWaitConnectActivity(Context context, Component.PageRequest pageRequest) {
        Bundle bundle = pageRequest.getBundle();
        DeviceInfo deviceInfo = (DeviceInfo) bundle.getParcelable("key_device_deviceinfo");
        // Looks up the model's configuration in the server config by the device's model string.
        // The bundle must hold the device and its model must be known there; otherwise a null
        // result makes the following calls throw NullPointerException.
        ILModels imiModels = IMIServerConfigApi.getInstance().getIMIModels();
        ILModels.ModelInfosBean modelInfosBean = imiModels.getModel(deviceInfo.getModel());
        Intent intent;
        // The link type picks the wait screen: ILLinkType.WN goes to LocalAreaNetworkTemplate and
        // every other link type to BaseWaitBindTemplate. Both receive the model info and the
        // device.
        if (modelInfosBean.getLinkType() == ILLinkType.WN) {
            intent = LocalAreaNetworkTemplate.createIntent(context, modelInfosBean, deviceInfo);
        } else {
            intent = BaseWaitBindTemplate.createIntent(context, modelInfosBean, deviceInfo);
        }
        startActivity(intent,context,pageRequest);
    }
}
