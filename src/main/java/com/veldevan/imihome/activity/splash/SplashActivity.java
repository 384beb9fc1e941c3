/*
 * Launch screen that, after an optional privacy dialog and a first-run permission request, shows a
 * cached splash advert and then opens the home screen. Pressing OK in the privacy dialog starts
 * third-party SDK setup before permissions are checked. The permission step sets onGranted whether
 * or not it is granted, and welComeViewPager proceeds only if the SDK layer had already
 * initialised when initData ran. At that point a new advert request starts, and its first entry is
 * cached in shared preferences; the advert actually shown is the one cached by an earlier launch.
 * The view model's advert result reaches loadAds' callback through a flow observed in
 * initContentView. Device data is preloaded once the main looper goes idle.
 */
package com.veldevan.imihome.activity.splash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.commonapp.base.router.homecn.CnHomeService;
import com.veldevan.base.BaseActivity;
import com.veldevan.base.ILauncherActivity;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.http.BaseData;
import com.veldevan.common.http.ReqState;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.imihome.application.HomeApplication;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.ImiHomeMainActivity;
import com.veldevan.imihome.databinding.ActivitySplashBinding;
import com.veldevan.imihome.pub.LicenseDialogUtils;
import com.veldevan.independent.bean.AdvertiseInfo;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.utils.AppStatusManager;
import com.veldevan.independent.utils.ExperiencePrivacyUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.UserDeviceCacheManager;
import com.veldevan.link.telvelia.model.RoomBean;
import com.veldevan.sdk.ImiSDKManager;
import com.fentaria.loglib.Ilog;
import com.fentaria.utils.AnimationUtils;
import com.fentaria.view.ImiDialog;
import com.xiaomi.smarthome.common.ui.util.TitleBarUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends BaseActivity implements ILauncherActivity {

    public final static String TAG = SplashActivity.class.getSimpleName();
    /**
     * 开屏广告缓存广告
     */
    public static final String SP_KEY_SPLASH_ADS = "splash_advertisement_cache_pojo_info";

    /**
     * Preference flag set after the first permission request, whatever its outcome, so later
     * launches skip the request.
     */
    private static final String FIRST_CENTER_APP = "first_center_app";

    private ImageView mAdvertisingImg;
    private Button mJumpBtn;
    private View mLlDefaultRoot;
    private View mAdvertisingPagePart;
    private CountDownTimer countDownTimer;
    private CountDownTimer mAdvertiseCountDownTimer;

    private String pushMsg;
    private boolean onGranted = false;
    private boolean onInit = false;
    private ActivitySplashBinding binding;
    private SplashViewModel viewModel;
    /**
     * Set by loadAds and null until then; the observer ignores advert results that arrive while it
     * is null.
     */
    private ImiCallback<List<AdvertiseInfo>> mAdsCallback;

    /**
     * 进入广告页
     *
     * @param advertiseInfo 广告页数据实体
     */
    private void AdvertiseViewPager(AdvertiseInfo advertiseInfo) {
        // A null advert, meaning none cached or an unreadable cache, goes straight to home.
        if (advertiseInfo != null) {
            String imgSrc = advertiseInfo.getImg_src();
            //显示广告内容
            ImageUtils.getInstance().display(mAdvertisingImg, imgSrc, R.drawable.advertising_page_default, R.drawable.advertising_page_default);

            //隐藏默认界面，显示广告界面
            AnimationUtils.showAndHiddenAnimation(mLlDefaultRoot, AnimationUtils.AnimationState.STATE_HIDDEN, 500);
            // Both fades run for 500 ms, swapping the default splash for the advert.
            AnimationUtils.showAndHiddenAnimation(mAdvertisingPagePart, AnimationUtils.AnimationState.STATE_SHOW, 500);

            //获取跳去的地址链接
            final String jumpLink = advertiseInfo.getJump_link();
            // Replaces the listener set in initListener. Home opens only if the SDK layer is
            // initialised. A non-empty link is opened in a new task, and the countdown is
            // cancelled so its onFinish cannot open home again.
            mJumpBtn.setOnClickListener(view -> {
                try {
                    if (IndependentHelper.isInitSuccess()) {
                        start2HomeMainPage();
                    }
                    if (!TextUtils.isEmpty(jumpLink)) {
                        Uri uri = Uri.parse(jumpLink);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // 取消倒计时
                        if (mAdvertiseCountDownTimer != null) {
                            mAdvertiseCountDownTimer.cancel();
                            mAdvertiseCountDownTimer = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // show_time is in seconds. Example: 5 gives a 5000 ms timer ticking every 1000 ms; a
            // first tick at about 4990 ms remaining divides to 4 and shows as 5, and later ticks
            // count down to 1.
            int show_time = advertiseInfo.getShow_time();
            mAdvertiseCountDownTimer = new CountDownTimer(show_time * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long second = millisUntilFinished / 1000;
                    mJumpBtn.setText(String.format(getResources().getString(R.string.jump_to_next), second + 1));
                    mJumpBtn.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFinish() {
                    // When the SDK layer is not initialised, the timer ends with the splash still
                    // on screen.
                    if (IndependentHelper.isInitSuccess()) {
                        start2HomeMainPage();
                    }
                }
            };
            mAdvertiseCountDownTimer.start();
        } else {
            start2HomeMainPage();
        }
    }

    private void checkPermissions() {
        // Once the flag is set, permissions are not requested again and the flow continues at
        // once.
        if (SharePreUtil.getBoolean(activity(), FIRST_CENTER_APP, false)) {
            onGranted = true;
            welComeViewPager();
        } else {
            FanPermissionUtils permissions = FanPermissionUtils.with(activity())
                    .addPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .addPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

            // The notification permission exists only from API 33 (TIRAMISU), so it is requested
            // only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions.addPermissions(Manifest.permission.POST_NOTIFICATIONS);
            }

            permissions.setPermissionsCheckListener(new FanPermissionListener() {
                        @Override
                        public void permissionRequestSuccess() {
                            onGranted = true;
                            welComeViewPager();
                            SharePreUtil.putBoolean(activity(),
                                    FIRST_CENTER_APP, true);

                        }

                        @Override
                        public void permissionRequestFail(String[] grantPermissions, String[] deniedPermissions, String[] foreverDeniedPermissions) {
                            // Denial is treated like success: the flow continues, and the request
                            // is not repeated on later launches.
                            onGranted = true;
                            welComeViewPager();
                            SharePreUtil.putBoolean(activity(),
                                    FIRST_CENTER_APP, true);
                        }
                    })
                    .createConfig()
                    .setCancelButtonShow(false)
                    .setForceAllPermissionsGranted(false)
                    .setAskDialogTips(getResources().getString(R.string.location_permission_tips))
                    .buildConfig()
                    .startCheckPermission();
        }
    }

    /**
     * load dm launcher activity intent
     */
    public static Intent createIntent(Context context) {
        Intent dmLaunchIntent = new Intent(context, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity already in the task, so the
        // splash starts as the only one.
        dmLaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return dmLaunchIntent;
    }

    private void loadAds() {
        // Without an app country no advert request is made, and the cache keeps its last advert.
        if (ImiSDKManager.getInstance().getAppCountry() == null) {
            return;
        }

        // The request starts before mAdsCallback is assigned; the observer forwards results only
        // once the callback is set.
        viewModel.loadAdvertise();
        mAdsCallback = new ImiCallback<List<AdvertiseInfo>>() {
            @Override
            public void onSuccess(List<AdvertiseInfo> data) {
                // Only the first advert is written as JSON under SP_KEY_SPLASH_ADS, for
                // showSplashAdvertise to read on a later launch. An empty list or a null first
                // entry leaves the old cache in place.
                if (data.isEmpty() || data.get(0) == null) {
                    return;
                }
                //只获取数组的第一个对象（多个广告位根据需要修改）
                AdvertiseInfo info = data.get(0);
                Log.d(TAG, "loadAds onSuccess =" + info.toString());
                String json = JSON.toJSONString(info);
                SharePreUtil.putString(getApplication(), SP_KEY_SPLASH_ADS, json);
            }

            @Override
            public void onFailed(int error, String errorInfo) {
                Ilog.e(TAG, "loadAds onFailed error=" + error + ",errorInfo=" + errorInfo);
            }

        };

    }

    /**
     * 预加载设备列表
     */
    private void preLoadDevicesInfo() {
        // Runs only for a logged-in user. An existing device cache skips the queries, but the
        // config fetch above still runs.
        if (IndependentHelper.getImiHostApi().isLogin()) {
            // 初始化
            IMIServerConfigApi.getInstance().initAllConfigGet(activity());
            if (UserDeviceCacheManager.existCache()) {
                return;
            }

            // With rooms enabled, the room list loads first and the device list is queried only
            // after that succeeds. None of the callbacks do anything with their results.
            if (OEMUtils.getInstance().isOpenRoom()) {
                CnHomeService.queryRoomList(false, new ILCallback<List<RoomBean>>() {
                    @Override
                    public void onSuccess(List<RoomBean> roomBeans) {
                        IndependentHelper.getCommDeviceManager()
                                    .queryDeviceList("roomForImi", new ILCallback<List<DeviceInfo>>() {
                                        @Override
                                        public void onSuccess(List<DeviceInfo> deviceInfos) {
                                        }

                                        @Override
                                        public void onFailed(ILException e) {

                                        }
                                    });
                    }

                    @Override
                    public void onFailed(ILException e) {
                    }
                });
            } else {
                IndependentHelper.getCommDeviceManager().queryDeviceList(new ILCallback<List<DeviceInfo>>() {
                    @Override
                    public void onSuccess(List<DeviceInfo> deviceInfos) {

                    }

                    @Override
                    public void onFailed(ILException e) {

                    }
                });
            }
        }
    }

    private void showSplashAdvertise() {
        AdvertiseInfo advertiseInfo = null;
        try {
            // JSONObject parsing rejects a malformed cache before it is mapped to AdvertiseInfo.
            // On JSONException advertiseInfo stays null, and the splash goes straight to home.
            String json = SharePreUtil.getString(this.getApplication(), SP_KEY_SPLASH_ADS, "");
            if (!TextUtils.isEmpty(json)) {
                Ilog.d(TAG, "showSplashAdvertise: " + json);
                JSONObject jsonObject = new JSONObject(json);
                advertiseInfo = ILJsonUtils.fromJson(jsonObject + "", AdvertiseInfo.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Ilog.e(TAG, "showSplashAdvertise: " + e.getMessage());
        }
        AdvertiseViewPager(advertiseInfo);
    }

    private void start2HomeMainPage() {
        Intent intent = new Intent(this, ImiHomeMainActivity.class);
        // The push payload kept from the launching intent is passed on only when it is non-empty.
        // The splash then finishes, so back does not return to it.
        if (!TextUtils.isEmpty(pushMsg)) {
            intent.putExtra("ali_push_info", pushMsg);
        }
        startActivity(intent);
        finish();
    }

    private void welComeViewPager() {
        // Both flags must be true: onInit is set once in initData and onGranted by
        // checkPermissions.
        if (onInit && onGranted) {
            // 广告
            loadAds();
            // 显示广告内容
            showSplashAdvertise();
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Keeps the push payload for start2HomeMainPage; onNewIntent does the same for a later
        // intent.
        pushMsg = intent.getStringExtra("ali_push_info");
    }

    @Override
    public void initActivityNeed() {
        setTheme(R.style.AppTheme);
    }

    @Override
    public void initData() {
        //app 当前状态设置为闪屏页
        AppStatusManager.getInstance().setAppStatus(2);

        // Read only once. A later successful init does not change it, so welComeViewPager does
        // nothing unless init had already succeeded here.
        onInit = IndependentHelper.isInitSuccess();

        if (ExperiencePrivacyUtils.isShowAppPrivacy(activity())) {
            LicenseDialogUtils.showAPPPrivacyDialog(activity(),
                    new ImiDialog.OnClickDecisionListener() {
                        @Override
                        public void onClickCancel(View view) {
                            // Declining the privacy terms closes the splash with no further step.
                            finish();
                        }

                        @Override
                        public void onClickOk(View view) {
                            /**
                             * 用户同意，关闭弹窗
                             */
                            ExperiencePrivacyUtils.setShowAppPrivacy(activity(), false);
                            /**
                             *  初始化第三方SDK
                             */
                            ((HomeApplication) getApplication()).thirdPartSDKInit();
                            checkPermissions();
                        }
                    });
        } else {
            checkPermissions();
        }

        // Returning false removes the idle handler, so preloading runs once, the first time the
        // main queue is idle.
        Looper.myQueue().addIdleHandler(() -> {
            viewModel.preLoadDevicesInfo();
            return false;
        });
    }

    @Override
    public void initListener() {
        // Skips to home only when the SDK layer is initialised; AdvertiseViewPager replaces this
        // listener when an advert is shown.
        mJumpBtn.setOnClickListener(view -> {
            if (IndependentHelper.isInitSuccess()) {
                start2HomeMainPage();
            }
        });
    }

    @Override
    public void initContentView() {
        binding = DataBindingUtil.setContentView(this, getLayoutId());
        viewModel = new ViewModelProvider(this).get(SplashViewModel.class);
        // The view model's advertise result goes to the callback of the last loadAds call.
        FlowLiveDataConversions.asLiveData(viewModel.getUiStateFlow()).observe(this, state -> {
            // States other than GetAdvertise, and any state that arrives before loadAds sets the
            // callback, are dropped.
            if (mAdsCallback == null || !(state.getSplashUIState() instanceof SplashUIState.GetAdvertise)) {
                return;
            }
            BaseData<List<AdvertiseInfo>> result = ((SplashUIState.GetAdvertise) state.getSplashUIState()).getResult();
            // A success with null data, or a failure with no exception, calls neither method.
            if (result.getState() == ReqState.SUCCESS && result.getData() != null) {
                mAdsCallback.onSuccess(result.getData());
            } else if (result.getException() != null) {
                mAdsCallback.onFailed(result.getException().getCode(), result.getException().getMessage());
            }
        });
    }

    @Override
    public void initView() {
        mAdvertisingImg = binding.advertisingPageImg;
        mJumpBtn = binding.jumpButton;
        mLlDefaultRoot = binding.llDefaultRoot;
        mAdvertisingPagePart = binding.advertisingPagePart;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When the launcher starts the app while its task already holds other activities, this
        // extra splash finishes instead of starting over. onCreate still runs to the end after
        // finish.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
            }
        }

        super.onCreate(savedInstanceState);
        TitleBarUtil.hideStatusBar(this);
    }

    @Override
    public void onDestroy() {
        // Both timers are cancelled so that a pending onFinish cannot open home after the activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (mAdvertiseCountDownTimer != null) {
            mAdvertiseCountDownTimer.cancel();
            mAdvertiseCountDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            pushMsg = intent.getStringExtra("ali_push_info");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // A null token removes every pending callback and message from mHandler once the splash is
        // no longer visible.
        mHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

}
