package com.veldevan.rn.core.localkit.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.comm.sdk.ImiSDKManager;
import com.veldevan.comm.threadpool.ThreadPool;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.ui.FeedbackActivity;
import com.veldevan.independent.ui.setting.ALDeviceUpgradeActivity;
import com.veldevan.independent.ui.setting.CommSettingActivity;
import com.veldevan.independent.ui.share.CommShareDeviceListActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IntentConstant;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.veldevan.link.telvelia.wifimanager.WifiHelper;
import com.veldevan.rn.core.R;
import com.veldevan.rn.core.commutils.bind.ScanPluginHomeSubDev;
import com.veldevan.sdk.login.LoginPlatform;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.alibaba.ui.alarm.ALAlarmPlayerActivity;
import com.melvenex.cameralib.alibaba.ui.setting.ALSDCardStatusActivity;
import com.melvenex.cameralib.ui.local.AlbumActivityCamera;
import com.melvenex.cameralib.ui.setting.FileManagerSettingActivity;

import javax.annotation.Nonnull;

import zalritec.core.ScanManager;

public class IMIGotoPageModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "IMIGotoPageModule";
    /**
     * Static, so it is reachable from outside any one module instance; it is only assigned in
     * startLoginPage, which stores the application context just before the login page opens, and
     * stays null until that call.
     */
    public static ReactContext reactContext;
    /**
     * Scan plugin for the gateway sub-device scan flow; startQrScanPage creates and registers it
     * on its first call and reuses it afterwards, and toScanPage sets the chosen gateway id on it
     * before every scan.
     */
    private ScanPluginHomeSubDev mScanPluginSubDev;


    public IMIGotoPageModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }


    @ReactMethod
    public void starNativeCameraPlayerPage(String deviceId) {
        // Arguments come from BundlePool rather than a new Bundle; both keys are set to false
        // before the bundle goes to startDevicePage with the LAUNCHER page.
        Bundle bundle = BundlePool.obtain();
        bundle.putBoolean("key_start_core_rn", false);
        bundle.putBoolean("key_need_lock_region", false);
        IndependentHelper.getImiHostApi().startDevicePage(getCurrentActivity(), deviceId, ICommApi.PlugPage.LAUNCHER, bundle);
    }

    @ReactMethod
    public void starHomePage() {
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Home, getCurrentActivity());
    }

    @ReactMethod
    public void startLoginPage() {
        reactContext = getReactApplicationContext();
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Login, getCurrentActivity());
    }

    @ReactMethod
    public void startSleepTimerPage(String deviceId) {
        // Passes null as the third argument to openDeviceTimerPage, and makes no current-activity
        // check before handing the activity over.
        ImiSDKManager.getInstance().getHostApi().openDeviceTimerPage(getCurrentActivity(), deviceId, null);
    }

    @ReactMethod
    public void startAliMoveDetectionPage(String pictureTime) {
        // getCurrentActivity() is null when the React context has no activity attached; the call
        // then only logs an error and returns, and JS gets no reply either way.
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity ==  null,  startAliMoveDetectionPage()#   ");
            return;
        }
        Intent alarmList;
        // A non-null picture time selects the three-argument createIntent overload that carries
        // it; null selects the two-argument one. The value 102 is passed unchanged in both
        // branches.
        if (pictureTime != null) {
            alarmList = ALAlarmPlayerActivity.createIntent(getCurrentActivity(), 102, pictureTime);
        } else {
            alarmList = ALAlarmPlayerActivity.createIntent(getCurrentActivity(), 102);
        }
        // REORDER_TO_FRONT brings an alarm activity already in the task to the front instead of
        // stacking a second copy.
        alarmList.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getCurrentActivity().startActivity(alarmList);
    }

    /**
     * 报警列表-V2
     *
     * @param pictureTime   图片
     * @param customDirName 自定义文件夹名称
     */
    @ReactMethod
    public void startAliMoveDetectionPageV2(String pictureTime, String customDirName) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity ==  null,  startAliMoveDetectionPage()#   ");
            return;
        }
        Intent alarmList;
        // Either value being non-null picks the four-argument overload, so one of the two may
        // still be null there; only when both are null is the plain overload used. For example
        // (null, "dir") takes the first branch with pictureTime null.
        if (pictureTime != null || customDirName != null) {
            alarmList = ALAlarmPlayerActivity.createIntent(getCurrentActivity(), 102, pictureTime, customDirName);
        } else {
            alarmList = ALAlarmPlayerActivity.createIntent(getCurrentActivity(), 102);
        }
        alarmList.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getCurrentActivity().startActivity(alarmList);
    }

    /**
     * 报警列表-带配置项
     *
     * @param pictureTime   图片
     * @param customDirName 自定义文件夹名称
     * @param configJson    配置项
     */
    @ReactMethod
    public void startAliMoveDetectionPageConfig(String pictureTime, String customDirName, String configJson) {
        Log.d(getName(), "startAliMoveDetectionPageConfig: pictureTime " + pictureTime + " customDirName  " + customDirName + " configJson  " + configJson);

        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity ==  null,  startAliMoveDetectionPage()#   ");
            return;
        }
        Intent alarmList;
        // Same branch rule as V2, but the fallback is createIntentConfig, so configJson reaches
        // the activity in both branches, even when it is null.
        if (pictureTime != null || customDirName != null) {
            alarmList = ALAlarmPlayerActivity.createIntent(getCurrentActivity(), 102, pictureTime, customDirName, configJson);
        } else {
            alarmList = ALAlarmPlayerActivity.createIntentConfig(getCurrentActivity(), 102, configJson);
        }
        alarmList.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getCurrentActivity().startActivity(alarmList);

    }

    /**
     * 云服务购买
     *
     * @param deviceId 设备id
     */
    @ReactMethod
    public void starCloudBuyPage(String deviceId) {
        // A new Bundle is used here, not BundlePool. The DeviceInfo returned by getDev for this id
        // is put under INTENT_KEY_DEVICE_INFO as is, and Router picks the cloud purchase page from
        // the link URL.
        Bundle bundle = new Bundle();
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceList().getDev(deviceId);
        bundle.putParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO, deviceInfo);
        Router.getInstance()
                .toUrl(getCurrentActivity(), "link://app/pages/toCloudBuyActivity", bundle);
    }

    /**
     * 设备通用设置页面
     *
     * @param deviceId 设备id
     * @param typeStr  页面类型
     */
    @ReactMethod
    public void starNativeCommSettingPage(String deviceId, String typeStr) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity ==  null,  starNativeCommSettingPage()#   ");
            return;
        }
        DeviceInfo devInfo = IndependentHelper.getCommDeviceList().getDev(deviceId);
        Intent intent;
        // typeStr is forwarded untouched; CommSettingActivity.createIntent decides what it
        // selects.
        intent = CommSettingActivity.createIntent(getCurrentActivity(), devInfo, typeStr);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void starNativeCommShareDeviceListPage(String deviceId) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity ==  null,  starNativeCommShareDeviceListPage()#   ");
            return;
        }
        DeviceInfo devInfo = IndependentHelper.getCommDeviceList().getDev(deviceId);
        Intent intent = CommShareDeviceListActivity.createIntent(getCurrentActivity(), devInfo);
        getCurrentActivity().startActivity(intent);
    }

    /**
     * 意见反馈入口
     *
     * @param did
     */
    @ReactMethod
    public void starNativeFeedbackPage(String did) {

        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity ==  null,  starNativeFeedbackPage()#   ");
            return;
        }

        DeviceInfo devInfo = IndependentHelper.getCommDeviceList().getDev(did);

        // Models accepted by IotPlatformUtils.isAL go to the host's Feedback home page, which
        // takes no device argument; any other model opens FeedbackActivity with the model string.
        if (IotPlatformUtils.isAL(devInfo.getModel())) {
            IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Feedback, getCurrentActivity());
        } else {
            Intent feedBackIntent = FeedbackActivity.createIntent(getCurrentActivity(), devInfo.getModel());
            getCurrentActivity().startActivity(feedBackIntent);
        }
    }


    @ReactMethod
    public void starNativeSDCardSettingPage(String did) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity ==  null,  starNativeSDCardSettingPage()#   ");
            return;
        }
        // The SD card status screen is started with a bare Intent carrying no extras.
        Intent lisense = new Intent(getCurrentActivity(), ALSDCardStatusActivity.class);
        getCurrentActivity().startActivity(lisense);
    }

    /**
     * 文件管理
     *
     * @param did
     */
    @ReactMethod
    public void starNativeFileManagerSettingPage(String did) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), " getCurrentActivity ==  null,  starNativeFileManagerSettingPage()#   ");
            return;
        }
        Intent fileIntent = FileManagerSettingActivity.createIntent(getCurrentActivity());
        getCurrentActivity().startActivity(fileIntent);
    }

    @ReactMethod
    public void startAlbumPage(String did) {
        if (getCurrentActivity() == null) {
            Ilog.e(getName(), " getCurrentActivity ==  null,  startAlbumPage()#   ");
            return;
        }
        // The album page is opened for the given device id.
        Intent fileIntent = AlbumActivityCamera.createIntent(getCurrentActivity(), did);
        getCurrentActivity().startActivity(fileIntent);
    }


    /**
     * 进入首页指定tab
     *
     * @param index tab 下标
     */
    @ReactMethod
    public void starHomePageTab(int index) {
        // The tab index goes under key "index" with no range check and is handed as is to the home
        // page URL through Router.
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        Router.getInstance().toUrl(getCurrentActivity(), "link://app/pages/toHomePage", bundle);
    }

    @ReactMethod
    public void startDeviceAliPlugin(String did, String routerStr) {
        String route = "link://router/" + routerStr;
        Bundle bundle = BundlePool.obtain();
        bundle.putString("iotId", did);
        Router.getInstance().toUrl(getCurrentActivity(), route, bundle);
    }

    @ReactMethod
    public void exit() {
        Log.d("IMIGOTO_page", "exit: ");
        // Finishes the current activity only when one exists; otherwise the call does nothing
        // beyond the debug log.
        if (getCurrentActivity() != null) {
            getCurrentActivity().finish();
        }
    }

    private String getUserId() {
        return LoginPlatform.getInstance().
                getLoginComponent().getIMIPeople().getImiAccount().getUserID();
    }

    /**
     * 打开wifi配置页面
     */
    @ReactMethod
    private void startWIFISettingPage() {

        if (getCurrentActivity() == null) {
            Ilog.e(getName(), "getCurrentActivity==  null,  startWIFISettingPage()#   ");
            return;
        }

        // WifiHelper opens the Wi-Fi settings from the current activity.
        WifiHelper.startWIFISettingPage(getCurrentActivity());
    }

    @ReactMethod
    private void startOtaPage(String did) {

        if (getCurrentActivity() == null) {
            Ilog.e(getName(), " getCurrentActivity() null startOtaPage: did " + did);
            return;
        }
        // The OTA upgrade page receives the DeviceInfo looked up by did.
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceList().getDev(did);
        Intent intent = ALDeviceUpgradeActivity.createIntent(getCurrentActivity(), deviceInfo);
        getCurrentActivity().startActivity(intent);
    }

    /**
     * 进入扫码页面
     *
     * @param did
     * @param isGateway
     */
    @ReactMethod
    private void startQrScanPage(String did, String isGateway) {

        // The plugin is built once, with whichever activity is current at the first call, and
        // registered under getName(), the same name that toScanPage later puts in the bundle as
        // ScanPlugin_Name.
        if (mScanPluginSubDev == null) {
            mScanPluginSubDev = new ScanPluginHomeSubDev(getCurrentActivity());
            ScanManager.getInstance().registerPlugin(getName(), mScanPluginSubDev);
        }
        // React methods run off the main thread, so the rest is posted to the main thread handler;
        // the current activity is read again inside the post, because it may have changed by the
        // time the post runs.
        ThreadPool.MainThreadHandler.getInstance().post(() -> {
            Activity activity = getCurrentActivity();
            if (activity == null) {
                Ilog.e(getName(), "getCurrentActivity ==  null,  startQrScanPage()#   ");
                return;
            }
            toScanPage(activity, did);
        });
    }

    /**
     * When the gateway did already has exactly 5 sub-devices, the scan is refused with the
     * gateway_bind_camera_max toast. Otherwise did is recorded as the chosen gateway on the
     * plugin, and then CAMERA permission is requested.
     */
    private void toScanPage(Context activity, String did){
        int subSize = IndependentHelper.getCommDeviceList().getSubDevList(did).size();
        if (subSize == 5) {
            ToastUtil.showLongToast(activity.getApplicationContext(), R.string.gateway_bind_camera_max);
            return;
        }
        mScanPluginSubDev.setChooseGateWayDevID(did);
        // This cast needs an Activity. startQrScanPage passes the current activity only when it
        // is non-null.
        FanPermissionUtils.with((Activity) activity)
                .addPermissions("android.permission.CAMERA")
                .setPermissionsCheckListener(new FanPermissionListener() {
                    @Override
                    public void permissionRequestSuccess() {
                        if (activity == null) {
                            return;
                        }
                        // On grant the host opens its Scan home page with this module's name as
                        // ScanPlugin_Name, matching the name the plugin was registered under in
                        // ScanManager.
                        Bundle bundle = BundlePool.obtain();
                        bundle.putString("ScanPlugin_Name", IMIGotoPageModule.this.getName());
                        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Scan, activity, bundle);
                    }

                    @Override
                    public void permissionRequestFail(String[] permissions, String[] deniedPermissions, String[] neverAskPermissions) {
                        if (activity == null) {
                            return;
                        }
                        // On denial, whether once or permanently, only a toast is shown; the
                        // permission arrays are not examined.
                        ToastUtil.showMessage((Activity) activity, R.string.scan_camera_permission_denied);
                    }
                }).createConfig()
                .buildConfig().startCheckPermission();
    }

    /**
     * 配网页面
     */
    @ReactMethod
    private void startConfigWifiActivity(String did) {
        Bundle bundle = new Bundle();
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceList().getDev(did);
        bundle.putParcelable(IntentConstant.INTENT_KEY_DEVICE_INFO, deviceInfo);
        Router.getInstance()
                .toUrl(getCurrentActivity(), "link://app/pages/toConfigWifiActivity", bundle);
    }

    /**
     * 绑定设备完成结果页
     *
     * @param did
     */
    @ReactMethod
    private void startBindResultActivity(String did) {
        DeviceInfo deviceInfo = IndependentHelper.getCommDeviceList().getDev(did);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_device_deviceinfo", deviceInfo);
        Router.getInstance()
                .toUrl(getCurrentActivity(), "link://app/pages/toBindResultPage", bundle);
    }

    @Nonnull
    @Override
    public String getName() {
        // JS looks this module up by MODULE_NAME, and startQrScanPage uses the same value for the
        // ScanManager registration and the scan bundle.
        return MODULE_NAME;
    }


}
