/*
 * Opens native pages on request from React Native. Most methods look up the DeviceInfo for the
 * given did and reach the page through a Router URL with a bundle, through the host API's
 * startHomePage or startDevicePage, or by starting an Activity intent directly. QR scanning for
 * gateway sub devices uses a scan plugin created on first use. It is registered with ScanManager
 * under getName(), and the same name is passed to the scan page. startQrScanPage must run before
 * toScanPage, because toScanPage uses that plugin.
 */
package com.veldevan.imihome.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.Constants;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihomemodulebase.bind.ScanPluginHomeSubDev;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.listener.PermissionRequestCallback;
import com.veldevan.independent.manager.IMIPermissionManager;
import com.veldevan.independent.ui.setting.ALDeviceUpgradeActivity;
import com.veldevan.independent.ui.setting.CommSettingActivity;
import com.veldevan.independent.ui.share.CommShareDeviceListActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IntentConstant;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.veldevan.kt.utils.ToastUtil;
import com.veldevan.rn.core.protocol.IRnModuleRouter;
import com.veldevan.sdk.ImiSDKManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.alibaba.ui.alarm.ALAlarmPlayerActivity;
import com.melvenex.cameralib.alibaba.ui.setting.ALSDCardStatusActivity;
import com.melvenex.cameralib.ui.local.AlbumActivityCamera;
import com.melvenex.cameralib.ui.setting.FileManagerSettingActivity;

import java.util.Set;

import zalritec.core.ScanManager;

/**
 * react-native 跳转模块
 */
public class IRnModuleRouterImpl implements IRnModuleRouter {
    private static final String TAG = "IRnModuleRouterImpl";

    /**
     * Created and registered once by the first startQrScanPage call, then reused for later scans.
     */
    private ScanPluginHomeSubDev mScanPluginSubDev;

    /**
     * Sets the chosen gateway on the plugin, then opens the scan page once camera permission is
     * granted.
     */
    private void toScanPage(Context context, String did) {
        // 网关下的子设备数量达到上限时不再进入扫码页
        if (IndependentHelper.getCommDeviceManager().getSubDevList(did).size() == 5) {
            ToastUtil.longToast(R.string.gateway_bind_camera_max);
            return;
        }
        // Records the gateway id on the plugin registered in startQrScanPage.
        mScanPluginSubDev.setChooseGateWayDevID(did);
        if (context == null) {
            Ilog.e(TAG, "toScanPage context is null .");
            return;
        }
        // The context is cast to Activity for the permission request; the bundle carries getName()
        // under ScanPlugin_Name, the same name the plugin was registered under.
        IMIPermissionManager.requestCameraPermission((Activity) context, new PermissionRequestCallback() {
            @Override
            public void permissionRequestSuccess() {
                Bundle extraDate = BundlePool.obtain();
                extraDate.putString("ScanPlugin_Name", getName());
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Scan, context, extraDate);
            }
        });
    }


    @Override
    public void starCloudBuyPage(Activity activity, String did) {
        Bundle bundle = new Bundle();
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(did);
        bundle.putParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO, deviceInfo);
        Router.getInstance().toUrl(activity, "link://app/pages/toCloudBuyActivity", bundle);
    }

    @Override
    public void starHomePage(Activity activity) {
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Home, activity);
    }

    @Override
    public void starNativeCameraPlayerPage(Activity activity, String did) {
        // Opens the device's LAUNCHER page with key_start_core_rn and key_need_lock_region both
        // false; startRnDevicePage sets key_start_core_rn to true instead.
        Bundle extraBundle = BundlePool.obtain();
        extraBundle.putBoolean("key_start_core_rn", false);
        extraBundle.putBoolean("key_need_lock_region", false);
        IndependentHelper.getImiHostApi().startDevicePage(activity, did, "LAUNCHER", extraBundle);
    }

    @Override
    public void starNativeCommSettingPage(Activity activity, String did, String settingKey) {
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(did);
        activity.startActivity(CommSettingActivity.createIntent(activity, deviceInfo, settingKey));
    }

    @Override
    public void starNativeCommShareDeviceListPage(Activity activity, String did) {
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(did);
        activity.startActivity(CommShareDeviceListActivity.createIntent(activity, deviceInfo));
    }

    @Override
    public void starNativeFeedbackPage(Activity activity, String did) {
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(did);
        // Devices whose model isAL does not match get the router's CommonHelp page with their
        // DeviceInfo; the others open the host's Feedback home page.
        if (!IotPlatformUtils.isAL(deviceInfo.getModel())) {
            Bundle bundle = new Bundle();
            bundle.putParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO, deviceInfo);
            Router.getInstance().toUrl(activity, "link://feedback/pages/CommonHelp", bundle);
        } else {
            IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Feedback, activity);
        }
    }

    @Override
    public void starNativeFileManagerSettingPage(Activity activity, String did) {
        activity.startActivity(FileManagerSettingActivity.createIntent(activity));
    }

    @Override
    public void starNativeSDCardSettingPage(Activity activity, String did) {
        activity.startActivity(new Intent(activity, ALSDCardStatusActivity.class));
    }

    @Override
    public void startAlbumPage(Activity activity, String did) {
        activity.startActivity(AlbumActivityCamera.createIntent(activity, did));
    }

    @Override
    public void startAliMoveDetectionPage(Activity activity, String did) {
        Intent intent;
        if (did != null) {
            // The same code 102 is passed in every variant; a null did selects the overload
            // without a device id.
            intent = ALAlarmPlayerActivity.createIntent(activity, 102, did);
        } else {
            intent = ALAlarmPlayerActivity.createIntent(activity, 102);
        }
        // If an instance of the alarm player already exists in the task it is brought to the front
        // instead of a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    @Override
    public void startAliMoveDetectionPageConfig(Activity activity, String type, String popdays, String did) {
        Intent intent;
        // Either type or popdays being non-null selects the full overload; only when both are null
        // is the config overload with just the did used.
        if (type != null || popdays != null) {
            intent = ALAlarmPlayerActivity.createIntent(activity, 102, type, popdays, did);
        } else {
            intent = ALAlarmPlayerActivity.createIntentConfig(activity, 102, did);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    @Override
    public void startAliMoveDetectionPageV2(Activity activity, String type, String did) {
        Intent intent;
        // A non-null did or type selects the overload carrying both; when both are null the plain
        // overload without a did is used.
        if (did != null || type != null) {
            intent = ALAlarmPlayerActivity.createIntent(activity, 102, type, did);
        } else {
            intent = ALAlarmPlayerActivity.createIntent(activity, 102);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    @Override
    public void startBindResultActivity(Activity activity, String did) {
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(did);

        Bundle bundle = new Bundle();
        bundle.putParcelable("key_device_deviceinfo", deviceInfo);
        bundle.putParcelable("key_device_deviceinfo", deviceInfo);
        // Marks the result page as opened from React Native.
        bundle.putBoolean(IntentConstant.INTENT_KEY_FROM_RN, true);

        Router.getInstance().toUrl(activity, "link://app/pages/toBindResultPage", bundle);
    }

    @Override
    public void startConfigWifiActivity(Activity activity, String did) {
        Bundle bundle = new Bundle();
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(did);
        bundle.putParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO, deviceInfo);
        bundle.putBoolean(IntentConstant.INTENT_KEY_FROM_RN, true);
        Router.getInstance().toUrl(activity, "link://app/pages/toConfigWifiActivity", bundle);
    }

    /**
     * 启动设备的 ali 插件
     *
     * @param activity  当前页面
     * @param did       设备 id
     * @param plugIPage 设备跳转到ali插件的插件名称
     */
    @Override
    public void startDeviceAliPlugin(Activity activity, String did, String plugIPage) {
        String url = "link://router/" + plugIPage;
        Bundle params = BundlePool.obtain();
        params.putString("iotId", did);
        Router.getInstance().toUrl(activity, url, params);
    }

    @Override
    public void startHomePageTab(Activity activity, int index) {
        Bundle bundle = new Bundle();
        // The tab to show is passed under "index".
        bundle.putInt("index", index);
        Router.getInstance().toUrl(activity, "link://app/pages/toHomePage", bundle);
    }

    @Override
    public void startLoginPage(Activity activity) {
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Login, activity);
    }

    @Override
    public void startNativeDevPageWithRouter(Activity activity, String did, String url) {
        Bundle bundle = new Bundle();
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(did);
        bundle.putParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO, deviceInfo);
        Router.getInstance().toUrl(activity, url, bundle);
    }

    @Override
    public void startNativePageWithRouterCommon(Activity activity, String did, String url, ReadableMap readableMap) {
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(did);
        // The React Native map is converted to a Bundle first, so the device info put afterwards
        // replaces any entry under the same key.
        Bundle bundle = Arguments.toBundle(readableMap);
        bundle.putParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO, deviceInfo);
        Router.getInstance().toUrl(activity, url, bundle);
    }

    @Override
    public void startOtaPage(Activity activity, String did) {
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(did);
        activity.startActivity(ALDeviceUpgradeActivity.createIntent(activity, deviceInfo));
    }

    @Override
    public void startQrScanPage(Activity activity, String did, String url) {
        // The plugin is built with the activity of the first call and reused on later calls.
        if (mScanPluginSubDev == null) {
            mScanPluginSubDev = new ScanPluginHomeSubDev(activity);
            ScanManager.getInstance().registerPlugin(getName(), mScanPluginSubDev);
        }
        // The scan step is posted to the main thread handler rather than run inline.
        ThreadPool.MainThreadHandler.getInstance().post(() -> toScanPage(activity, did));
    }

    @Override
    public void startRnDevicePage(Activity activity, String did, String plugPage, String extroInfoJson) {
        Log.d("TAG", "startRnDevicePage:did " + did + " extraInfoJson " + extroInfoJson
                + " plugPageStr " + plugPage);
        Bundle extraBundle = BundlePool.obtain();

        // With no extra JSON the page opens without a key_start_page_extra bundle.
        if (!TextUtils.isEmpty(extroInfoJson)) {
            Bundle startPageExtra = new Bundle();

            // 开启下游插件超参数传递
            JSONObject extraInfoJsonObject = (JSONObject) JSON.parse(extroInfoJson);
            // If parsing yields null the page is not opened at all.
            if (extraInfoJsonObject == null) {
                Ilog.e(getName(), "extraInfoJson can not be null");
                return;
            }
            Set<String> keys = extraInfoJsonObject.keySet();
            // Every top-level value is stored as a string, e.g. {"a":1} becomes the entry "a" =
            // "1".
            for (String key : keys) {
                startPageExtra.putString(key, extraInfoJsonObject.getString(key));
            }
            extraBundle.putBundle("key_start_page_extra", startPageExtra);
        }

        // Start mode is always "standard", and key_start_core_rn is set to true.
        extraBundle.putString(Constants.INTENT_KEY_START_MODE_TAG, "standard");
        extraBundle.putBoolean("key_start_core_rn", true);
        IndependentHelper.getImiHostApi().startDevicePage(activity, did, plugPage, extraBundle);
    }

    @Override
    public void startSleepTimerPage(Activity activity, String did) {
        // Passes null as the third argument of the host's timer page call.
        ImiSDKManager.getInstance().getHostApi().openDeviceTimerPage(activity, did, null);
    }

    /**
     * Name under which the scan plugin is registered; it is also passed to the scan page and used
     * as a log tag.
     */
    private String getName() {
        return "IMIGotoPageModule";
    }

}
