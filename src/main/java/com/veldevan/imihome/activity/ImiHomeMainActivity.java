/*
 * Hosts the app's main tabbed screen: a ViewPager2 whose pages are a home fragment loaded by class
 * name, optional event, mode, cloud and automation pages chosen by OEM switches, and a personal
 * page last. On every resume it checks the login state. When logged in, it loads server config and
 * listens on local broadcasts for tab red dots, authorization failure and app-update notices; when
 * logged out, it opens the login page. It also turns push-message extras and device ids from
 * incoming intents into device page launches, and it recomputes each device's online flag when
 * connectivity changes. It handles logout, process restart, the first-login experience-plan dialog
 * and the location permission request. The mReceiver field records whether the local receiver is
 * registered, so registration and unBindReceiver stay paired across login, logout and destroy.
 */
package com.veldevan.imihome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.aliyun.iot.commonapp.base.router.BaseModuleService;
import com.veldevan.automationmodule.fragment.AutomationFragment;
import com.veldevan.base.BaseImiFragment;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.event.IMIEventManager;
import com.veldevan.event.listener.IEventFunctionListener;
import com.veldevan.event.listener.IEventSelectListener;
import com.veldevan.event.page.eventmain.EventMainFragment;
import com.veldevan.imihome.AlPushMessageReceiver;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.splash.SplashActivity;
import com.veldevan.imihome.adapter.HomeMainPageAdapter;
import com.veldevan.imihome.fragment.FragmentCloudV2;
import com.veldevan.imihome.pub.dotratio.UserUploadManager;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.api.req.bean.APPVersionInfoResult;
import com.veldevan.independent.listener.PermissionRequestCallback;
import com.veldevan.independent.manager.IMIPermissionManager;
import com.veldevan.independent.pub.UserExpericentPlanDialogUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.JsonUtils;
import com.veldevan.independent.utils.UserDeviceCacheManager;
import com.veldevan.iot.aep.oa.listener.ILogoutListener;
import com.veldevan.iot.aep.oa.listener.IRestartAppListener;
import com.veldevan.iot.aep.utils.IMILogoutManager;
import com.veldevan.iot.link.local.ILLocalDevicePool;
import com.veldevan.iot.manager.ILDeviceManager;
import com.veldevan.iot.manager.properties.DeviceInfoChangeManager;
import com.veldevan.kt.base.BaseActivity;
import com.veldevan.kt.utils.ToastUtil;
import com.veldevan.link.utils.ApkUtil;
import com.veldevan.mode.view.ModeFragment;
import com.veldevan.personal.page.FragmentMy;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginPlatform;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;
import com.fentaria.view.indicator.HomeMainPageIndicator;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.xiaomi.smarthome.common.ui.util.TitleBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the push, logout, restart and event-selection listener; initListener hands this
 * instance to each of those sources.
 */
public class ImiHomeMainActivity extends BaseActivity implements AlPushMessageReceiver.IPushMsgListener, ILogoutListener, IRestartAppListener, IEventSelectListener {
    private static final String TAG = "ImiHomeMainActivity";
    private HomeMainPageIndicator mTabPageIndicatorNew;
    private BroadcastReceiver mReceiver;
    private BroadcastReceiver mWifiStateReceiver;
    /**
     * Time of the last back press that showed the exit toast; starts at 0, so the first back press
     * always shows the toast.
     */
    private long mExitTime;
    private HomeMainPageAdapter mMainAdapter;
    private ViewPager2 mViewPager;
    /**
     * These fragment fields are filled lazily in initViewPager, and their null checks keep an
     * existing instance instead of creating a new one.
     */
    private Fragment mFragmentMain;
    private Fragment mFragmentEvent;
    private Fragment mFragmentMode;
    private FragmentCloudV2 mFragmentCloud;
    private AutomationFragment automationListFragment;
    private FragmentMy mFragmentMy;
    /**
     * Insertion order fixes the tab positions, and onBackPressed walks this same order.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private View llDelete;
    private View llDownload;
    private View llDownloadDelete;
    /**
     * Set by the most recent onShowBottomView call; the download and delete buttons forward to it
     * and do nothing while it is null.
     */
    private IEventFunctionListener mEventFunctionListener;


    public static Intent createIntent(Context context) {
        return new Intent(context, ImiHomeMainActivity.class);
    }

    public ImiHomeMainActivity() {
        super(R.layout.activity_imihome_main);
    }

    public ImiHomeMainActivity(int i) {
        super(R.layout.activity_imihome_main);
    }

    @Override
    public void initView() {
        mViewPager = (ViewPager2) findView(R.id.man_fragment_viewpager);
        // With swiping off, pages change only through the tab indicator or setTabIndex.
        mViewPager.setUserInputEnabled(false);
        llDownloadDelete = findView(R.id.ll_download_delete);
        llDownload = findView(R.id.ll_download);
        llDelete = findView(R.id.ll_delete);
        // Unlike delete, download also hides the bottom bar right after forwarding the click.
        findView(R.id.ll_download).setOnClickListener(v -> {
            if (this.mEventFunctionListener != null) {
                this.mEventFunctionListener.onDownload();
            }
            llDownloadDelete.setVisibility(View.GONE);

        });
        findView(R.id.ll_delete).setOnClickListener(v -> {
            if (this.mEventFunctionListener != null) {
                this.mEventFunctionListener.onDelete();
            }
        });
    }

    @Override
    public void initListener() {
        // The push receiver's listener is set statically, and the logout manager is a singleton,
        // so they call back into this instance rather than a view-scoped object.
        AlPushMessageReceiver.setPushMsgListener(this);
        IMILogoutManager.getInstance().setLogoutListener(this);
        IMILogoutManager.getInstance().setRestartAppListener(this);
        EventMainFragment.setEventSelectListener(this);
    }


    @Override
    public void initData() {
        initViewPager();
    }

    private void initViewPager() {
        mTabPageIndicatorNew = (HomeMainPageIndicator) findView(R.id.imi_main_indicator);
        // The home fragment is looked up by class name through BaseModuleService, so this class
        // has no compile-time reference to it; if lookup or newInstance fails, the error is logged
        // and mFragmentMain stays null.
        String ClazzHome = "com.veldevan.imihomemodule.FragmentMain";
        if (mFragmentMain == null) {
            try {
                Class<?> homeClazz = BaseModuleService.getClazz(ClazzHome);
                mFragmentMain = (Fragment) homeClazz.newInstance();
            } catch (Exception e) {
                Ilog.e(TAG, "init mainFragment: " + e.getMessage());
                e.printStackTrace();
            }

        }
        // Event, mode and automation pages are created only when their OEM switch is on, while the
        // cloud fragment is always created but added to the list only when cloud buy is open.
        if (OEMUtils.getInstance().isOpenEvent() && mFragmentEvent == null) {
            mFragmentEvent = new EventMainFragment();
        }
        if (OEMUtils.getInstance().isOpenMode() && mFragmentMode == null) {
            mFragmentMode = new ModeFragment();
        }
        if (mFragmentMy == null) {
            mFragmentMy = new FragmentMy();
        }
        if (mFragmentCloud == null) {
            mFragmentCloud = new FragmentCloudV2();
        }
        if (OEMUtils.getInstance().isOpenAutomation() && automationListFragment == null) {
            automationListFragment = new AutomationFragment();
        }
        // Tabs are home first, then event, mode, cloud and automation as enabled, and the personal
        // page last; for example, with only event and cloud on, the list is home 0, event 1, cloud
        // 2, personal 3.
        mFragmentList.add(mFragmentMain);
        if (OEMUtils.getInstance().isOpenEvent()) {
            mFragmentList.add(mFragmentEvent);
        }
        if (OEMUtils.getInstance().isOpenMode()) {
            mFragmentList.add(mFragmentMode);
        }
        if (OEMUtils.getInstance().isOpenCloudBuy()) {
            mFragmentList.add(mFragmentCloud);
        }
        if (OEMUtils.getInstance().isOpenAutomation()) {
            mFragmentList.add(automationListFragment);
        }
        mFragmentList.add(mFragmentMy);
        mMainAdapter = new HomeMainPageAdapter(this);
        mMainAdapter.setFragmentList(mFragmentList);
        mViewPager.setAdapter(mMainAdapter);
        //限制pager可以缓存多少个
        mViewPager.setOffscreenPageLimit(5);
        mTabPageIndicatorNew.setViewPager(mViewPager);
        // The "index" extra picks the starting tab, defaulting to 0, and goes through setTabIndex,
        // so index 2 opens the shop instead of paging.
        if (getIntent().getExtras() != null) {
            setTabIndex(getIntent().getIntExtra("index", 0));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Push extras are handled first, then the tab index, and then any device id in
        // "key_device_did".
        handleAlPushMsgIntent(intent);
        String mDid = intent.getStringExtra("key_device_did");
        if (intent.getExtras() != null) {
            setTabIndex(intent.getIntExtra("index", 0));

        }

        // The "start_enter_device_id" action opens the device page with source "LAUNCHER" and a
        // flag taken from the device's isUseRn; an unknown did returns here before the final log
        // line.
        if ("start_enter_device_id".equals(intent.getAction())) {
            Ilog.i(TAG, "onNewIntent  mDid " + mDid);
            if (!TextUtils.isEmpty(mDid)) {
                DeviceInfo dev = IndependentHelper.getCommDeviceManager().getDev(mDid);
                if (dev == null) {
                    Ilog.w(TAG, "onNewIntent  dev == null ");
                    return;
                }
                Bundle bundle = BundlePool.obtain();
                bundle.putBoolean("key_start_core_rn", dev.isUseRn());
                Ilog.i(TAG, "onNewIntent dev: " + dev);
                IndependentHelper.getImiHostApi().startDevicePage(activity(), mDid, "LAUNCHER", bundle);
            }
        } else {
            // Any other intent carrying a did opens that device page with source "alarm".
            if (!TextUtils.isEmpty(mDid)) {
                IndependentHelper.getImiHostApi().startDevicePage(activity(), mDid, "alarm");
            }
        }

        Ilog.d(TAG, "onNewIntent: " + mDid);
    }


    @Override
    public boolean isTitleEnable() {
        return false;
    }

    @Override
    public void setTranslucentStatus() {
        TitleBarUtil.enableTranslucentStatus(this);
    }

    @Override
    public void initActivityNeed() {
        // The connectivity receiver registered here is unregistered in onDestroy.
        registerReceiverConnectivity();
    }

    @Override
    public void handleIntent(Intent intent) {
        // Both this and onNewIntent route push extras through handleAlPushMsgIntent, so a launch
        // intent and a later intent are treated alike.
        handleAlPushMsgIntent(intent);
    }

    /**
     * 阿里推送，外部进来
     *
     * @param intent
     */
    private void handleAlPushMsgIntent(Intent intent) {
        if (intent != null) {
            String info = intent.getStringExtra("ali_push_info");
            Log.d(TAG, "IMIPUSH handleIntent: " + info);
            if (!TextUtils.isEmpty(info)) {
                dispatchPushMsg(info);
            }
        }
    }

    /**
     * Drops the message unless the user is logged in, the text is non-empty and its JSON has a
     * non-empty "iotId"; the whole info string, not only the id, goes to dispatchPushClickMsg.
     */
    private void dispatchPushMsg(String info) {
        if (!IndependentHelper.getImiHostApi().isLogin()) {
            return;
        }
        Log.d(TAG, "IMIPUSH dispatchPushMsg: " + info);
        if (TextUtils.isEmpty(info)) {
            return;
        }
        String iotId = JsonUtils.parseJsonString(info, "iotId");
        if (TextUtils.isEmpty(iotId)) {
            return;
        }
        IndependentHelper.getImiHostApi().dispatchPushClickMsg(this, info);

    }

    @Override
    public void onClickMsg(String msg) {
        dispatchPushMsg(msg);
    }

    @Override
    public void onPushMsg(String msg) {

    }

    @Override
    public void onBackPressed() {
        // Each BaseImiFragment that is both resumed and visible gets the back press in list order,
        // and the first one returning true consumes it.
        for (Fragment f : mFragmentList) {
            if (!(f instanceof BaseImiFragment)) {
                Ilog.d(TAG, "onBackPressed: BaseImiFragment  f " + f);
                continue;
            }
            if (!f.isResumed() || !f.isVisible()) {
                Ilog.d(TAG, "onBackPressed: isResumed  f " + f);
                continue;
            }
            Ilog.d(TAG, "onBackPressed: f " + f);
            if (((BaseImiFragment) f).onBackPressed()) return;
        }

        // Double-press exit: a press at t=10000 toasts and stamps mExitTime; a press at 11500
        // differs by 1500, which is not over 2000, so the activity closes; a press at 12500
        // instead would toast again and restamp.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ToastUtil.shortToast(R.string.app_double_click_back);
            mExitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Tries two app URI schemes in turn, each falling through to the next when startActivity
     * throws, and ends with a web address started outside any try.
     */
    public void clickMall() {
        try {

            Uri uri = Uri.parse("tmall://page.tm/shop?shopId=320842309");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Log.d(TAG, "opentmallerror=" + e.getMessage());
            try {
                Uri uri = Uri.parse("taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id=320842309");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e1) {
                Log.d(TAG, "opentabaoerror=" + e1.getMessage());
                Uri uri = Uri.parse("https://store.example");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Login is rechecked on every resume, so a logout that happened while this screen was in
        // the background is noticed here.
        accountLogin();
    }

    /**
     * Runs on every resume. When the user is logged in, it refreshes the server config,
     * registers the local receiver if not yet registered and, if events are enabled, queries device types. When
     * logged out, it clears the server config and opens the login page.
     */
    private void accountLogin() {
        boolean isLogin = IndependentHelper.getImiHostApi().isLogin();
        Log.d(TAG, "onActivityResult accountLogin: isLogin " + isLogin);
        if (isLogin) {
            onLoginStatusSuccess();
            // Because registerReceiver returns early while mReceiver is set, repeated resumes do
            // not register the local receiver twice.
            registerReceiver();
            if (OEMUtils.getInstance().isOpenEvent()) {
                IMIEventManager.getInstance().queryAllDeviceType(null);
            }
        } else {
            // Server config is cleared before the login page opens, so config loaded earlier is
            // not kept while logged out.
            IMIServerConfigApi.getInstance().clear();
            IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Login, activity());
        }
    }

    private void onLoginStatusSuccess() {
        IMIServerConfigApi.getInstance().initAllConfigGet(activity());
    }

    private void registerReceiver() {
        // mReceiver doubles as the registered flag and is set to the shared imiMainReceiver before
        // registering on the local broadcast manager for its three actions.
        if (mReceiver != null) return;
        mReceiver = imiMainReceiver;
        IntentFilter intentFilter = new IntentFilter("action_red_point_REFURBISH");
        intentFilter.addAction("ACTION_authorized_fail");
        intentFilter.addAction("ACTION_app_version_info_update");
        LocalBroadcastManager.getInstance(activity()).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode " + requestCode);
        // REQUEST_LOGIN is the login flow. RESULT_LOGIN_SUCCESS means the login succeeded.
        // RESULT_LOGIN_CANCEL and RESULT_LOGIN_ERROR close this activity.
        if (requestCode == ICommApi.REQUEST_LOGIN) {
            //登录成功
            if (resultCode == ICommApi.RESULT_LOGIN_SUCCESS) {
                onLoginStatusSuccess();
                // After a successful login, the plan dialog appears only if the first-login flag
                // is still unset, and the dot-ratio switch state is pulled again.
                showUserAppPlanDialog();
                UserUploadManager.pullDotRatioSwitchState();
            } else if (resultCode == ICommApi.RESULT_LOGIN_CANCEL
                    || resultCode == ICommApi.RESULT_LOGIN_ERROR) {
                finish();
            }
        }
    }

    /**
     * A single instance handles red points, authorization failure and update notices; only local
     * broadcasts reach it, through registerReceiver.
     */
    private final BroadcastReceiver imiMainReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "action_red_point_REFURBISH":
                    int intExtra = intent.getIntExtra(
                            "intent_fragment_page", -1);
                    // The page index must lie within the indicator's tab count; a missing extra
                    // gives -1 and is ignored, and with 4 tabs, index 3 toggles the last tab while
                    // index 4 is ignored.
                    if (intExtra >= 0 && intExtra < mTabPageIndicatorNew.getTabViewList().size()) {
                        boolean showRedPoint = intent.getBooleanExtra(
                                "intent_fragment_page_red_isShow", false);
                        mTabPageIndicatorNew.getTabView(intExtra).showRedPoint(showRedPoint);
                    }

                    break;
                case "ACTION_authorized_fail":
                    handleLogout();
                    break;
                case "ACTION_app_version_info_update":
                    showUpdate();
                    break;
            }
        }
    };

    private void registerReceiverConnectivity() {
        // CONNECTIVITY_ACTION is a system broadcast, so this receiver is registered on the
        // application context rather than the local broadcast manager.
        mWifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "onReceive: ");
                if (intent == null)
                    return;
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

                    // The local device pool, the full device list and the current SSID are read
                    // once per broadcast and then reused for every device in the loop below.
                    List<DeviceInfo> localDeviceList = ILLocalDevicePool.getInstance().getLocalDeviceList();
                    List<DeviceInfo> allDevices = IndependentHelper.getCommDeviceManager().getDevList();
                    String ssid = NetWorkUtils.getSSID(activity().getApplication());
                    boolean isLocalSSID = RegexUtils.checkLocalSSID(ssid);

                    // With no known devices there is nothing to update, so the SSID check result
                    // goes unused.
                    if (allDevices.isEmpty()) {
                        return;
                    }

                    for (int i = 0; i < allDevices.size(); i++) {
                        DeviceInfo deviceInfo = allDevices.get(i);
                        // The device's stored flag is the starting point, so a device matched by
                        // no rule keeps its previous online state.
                        boolean isOnline = deviceInfo.isOnline;
                        // On a local SSID, every local device whose name is contained in the
                        // device id resets the flag, so the last such match wins; it is online
                        // only if its MAC, with colons removed, ends with the SSID's last six
                        // characters, so "…:A1:B2:C3" against an SSID ending "A1B2C3" gives true.
                        if (isLocalSSID) {
                            for (int j = 0; j < localDeviceList.size(); j++) {
                                DeviceInfo localDeviceInfo = localDeviceList.get(j);
                                String deviceId = deviceInfo.getDeviceId();
                                if (deviceId.contains(localDeviceInfo.getDeviceName())) {
                                    Log.d(TAG, "onReceive: " + ssid + " " + localDeviceInfo.mac);
                                    if (!TextUtils.isEmpty(localDeviceInfo.mac) && localDeviceInfo.mac.replaceAll(":", "").endsWith(ssid.substring(ssid.length() - 6))) {
                                        isOnline = true;
                                    } else {
                                        isOnline = false;
                                    }
                                }
                            }
                        } else {
                            // Off the local network, devices marked as locally connected go
                            // offline, while all others keep their state.
                            if (deviceInfo.getIsLocalConnect()) {
                                isOnline = false;
                            }
                        }
                        Log.d(TAG, "onReceive: " + deviceInfo.getDeviceId() + " isOnline: " + isOnline);

                        // The change event is fired before the field is overwritten so listeners
                        // get the old and new values; updateDev then stores the updated device.
                        DeviceInfoChangeManager.getInstance(deviceInfo.getDeviceId()).firePropertyChange("isOnline", deviceInfo.isOnline, isOnline);
                        deviceInfo.isOnline = isOnline;
                        IndependentHelper.getCommDeviceManager().updateDev(deviceInfo);
                    }

                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BaseApp.getApplication().registerReceiver(mWifiStateReceiver, intentFilter);
    }

    /**
     * Runs on the authorization-failure broadcast, and every outcome unbinds the receiver; success
     * also clears the user cache and opens login, and error shows the toast only while still
     * logged in.
     */
    private void handleLogout() {
        Log.d("LoginComponent", "onReceive: ACTION_AUTHORIZED_FAIL");
        LoginPlatform.getInstance().getLoginComponent().logout(new ComponentListener<String>() {
            @Override
            public void onCancel() {
                unBindReceiver();
            }

            @Override
            public void onError(String error, int code) {

                unBindReceiver();
                if (IndependentHelper.getImiHostApi().isLogin()) {
                    ToastUtil.longToast(R.string.launcher_login_invalid_accessToken);
                }
            }

            @Override
            public void onSuccess(String data) {
                ToastUtil.longToast(R.string.launcher_login_invalid_accessToken);
                UserDeviceCacheManager.clearUserCache();
                unBindReceiver();
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Login, ImiHomeMainActivity.this.activity());
            }


            @Override
            public void onLoading() {

            }
        });
    }

    /**
     * Clearing the device cache and broadcasting happen on every call, even when the receiver is
     * already gone; only the unregister step is guarded, and nulling mReceiver lets a later login
     * register again.
     */
    private void unBindReceiver() {
        //清理掉缓存
        notifyLogoutRefreshDeviceList();
        if (mReceiver == null) return;
        LocalBroadcastManager.getInstance(activity()).unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    /**
     * Returns when no update is needed; otherwise it marks the tip as shown and builds the dialog,
     * and because auto-dismiss is off, each button dismisses it itself.
     */
    private void showUpdate() {
        if (!IMIServerConfigApi.getInstance().isNeedUpdate(BaseApp.getContext())) return;
        IMIServerConfigApi.getInstance().setTipsUpdate(true);
        APPVersionInfoResult mAPPVersionInfo = IMIServerConfigApi.getInstance().getAPPVersionInfo();
        ImiDialog dialog = ImiDialog.show(activity());
        dialog.setTitleText(R.string.upgrade_app_title);
        dialog.setPositiveButton(R.string.update_now);
        dialog.getTitleView().setTextSize(19);
        dialog.setCancelButtonShow(true);
        dialog.setAutoDismiss(false);
        // A forced update (isCoerce) makes the dialog ignore back presses and outside touches.
        dialog.setCancelable(!IMIServerConfigApi.getInstance().getAPPVersionInfo().isCoerce());
        dialog.setCanceledOnTouchOutside(!IMIServerConfigApi.getInstance().getAPPVersionInfo().isCoerce());
        dialog.setSubTitleText(mAPPVersionInfo.getIssueLog());
        dialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View v) {
                dialog.dismiss();
            }

            @Override
            public void onClickOk(View v) {
                dialog.dismiss();
                try {
                    ApkUtil.gotoScore(activity());
                } catch (Exception e) {
                    // If gotoScore throws, for example because no app store can handle it, the
                    // user gets a not-found toast instead.
                    ToastUtil.longToast(R.string.not_found_appstore);
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the home fragment, undoes the local receiver and connectivity receiver
        // registrations, and clears the device cache through unBindReceiver.
        mFragmentMain = null;
        unBindReceiver();
        BaseApp.getApplication().unregisterReceiver(mWifiStateReceiver);
        mWifiStateReceiver = null;
    }

    @Override
    public void onLogout() {
        // The logout is also forwarded to the automation page, but only when it exists and has
        // registered a logout listener.
        unBindReceiver();
        if (automationListFragment != null && automationListFragment.getLogoutListener() != null) {
            automationListFragment.getLogoutListener().onLogoutListener();
        }
    }

    @Override
    public void onRestartApp() {
        // The splash screen is started in a new, cleared task before the process is killed, so the
        // app comes back from a fresh start.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    private void notifyLogoutRefreshDeviceList() {
        // Clears the device manager cache, then announces through a local broadcast that the
        // device list has changed.
        ILDeviceManager.getInstance().clearCache();
        LocalBroadcastManager.getInstance(BaseApp.getApplication()).sendBroadcast(new Intent("action_device_list_success"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A state-restored instance is replaced by a fresh start from splash and finished; the
        // dot-ratio pull below still runs in both cases.
        if (savedInstanceState != null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        UserUploadManager.pullDotRatioSwitchState();
    }

    @Override
    public void onShowBottomView(boolean flag, int count, IEventFunctionListener iEventFunctionListener) {
        this.mEventFunctionListener = iEventFunctionListener;
        llDownloadDelete.setVisibility(flag ? View.VISIBLE : View.GONE);
        llDelete.setEnabled(count > 0);
        llDelete.setAlpha(count > 0 ? 1f : 0.3f);
        llDownload.setEnabled(count > 0);
        llDownload.setAlpha(count > 0 ? 1f : 0.3f);

    }

    /**
     * Returns an empty string when there is no logged-in person or account.
     */
    private String getLoginUserId() {
        IMIPeople imiPeople = LoginPlatform.getInstance().getLoginComponent().getIMIPeople();
        if (imiPeople != null && imiPeople.getImiAccount() != null) {
            return imiPeople.getImiAccount().getUserID();
        }
        return "";
    }

    /**
     * 登陆成功过弹窗
     */
    private void showUserAppPlanDialog() {
        // While FIRST_CENTER_APP is false the dialog is shown; either button records the choice
        // for the current user id and moves on to checkPermissions.
        boolean IsFirstLoginApp = SharePreUtil.getBoolean(activity(), FIRST_CENTER_APP, false);
        if (!IsFirstLoginApp) {
            UserExpericentPlanDialogUtils.showUserAppPlanDialog(activity(), new ImiDialog.OnClickDecisionListener() {
                @Override
                public void onClickCancel(View v) {
                    EventLogHelper.saveUserIsAddPlan(false, getLoginUserId());
                    checkPermissions();

                }

                @Override
                public void onClickOk(View v) {
                    EventLogHelper.saveUserIsAddPlan(true, getLoginUserId());
                    checkPermissions();

                }
            });
        }
    }

    /**
     * Preference key read by the plan dialog and written by checkPermissions; once true, neither
     * the dialog nor the location request comes up again.
     */
    private static final String FIRST_CENTER_APP = "first_center_app";

    /**
     * Every path ends with the flag set to true, except the location request, where the flag is
     * set only once the permission callback reports success or failure.
     */
    private void checkPermissions() {
        //中国地区才需要检查定位权限相关
        if (OEMUtils.getInstance().isOverseas()) {
            SharePreUtil.putBoolean(activity(), FIRST_CENTER_APP, true);
            return;
        }
        // Coming from the plan dialog this reads false, so the location permission is requested;
        // the true branch only writes the same value again.
        boolean IsFirstLoginApp = SharePreUtil.getBoolean(activity(), FIRST_CENTER_APP, false);
        if (IsFirstLoginApp) {
            SharePreUtil.putBoolean(activity(), FIRST_CENTER_APP, true);
        } else {
            IMIPermissionManager.requestLocationPermission(activity(), new PermissionRequestCallback() {
                @Override
                public void permissionRequestFail(@Nullable String[] allPermissions, @Nullable String[] askedPermission, @Nullable String[] notAskedPermission) {
                    SharePreUtil.putBoolean(activity(), FIRST_CENTER_APP, true);
                }

                @Override
                public void permissionRequestSuccess() {
                    SharePreUtil.putBoolean(activity(), FIRST_CENTER_APP, true);
                }
            });
        }
    }

    /**
     * Index 2 opens the shop through clickMall instead of switching pages; every other index goes
     * straight to setCurrentItem.
     */
    public void setTabIndex(int pos) {
        if (pos == 2) {
            clickMall();
        } else {
            mViewPager.setCurrentItem(pos);
        }
    }
}
