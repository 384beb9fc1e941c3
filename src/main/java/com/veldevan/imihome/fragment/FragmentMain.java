/*
 * Runs the home screen that lists the user's devices, plays a live preview either inside a list
 * item or in a landscape container, and shows a greeting, a weather line and a dismissible
 * advertising banner. Successful loads from getDeviceList, and several local broadcasts, post
 * handler message 1001, whose handling builds or refreshes the adapter and shows or hides the
 * empty view. Playback goes through the single ListDevVideoView instance, whose view is moved
 * between the list item container and the landscape container as orientation changes. stopPlay and
 * onConfigurationChanged keep that placement and mCurrentPlayDeviceInfo in step. Per-device event
 * listeners are tracked in mDeviceIDSet and released in onDestroy, together with the broadcast
 * receiver registered in initData.
 */
package com.veldevan.imihome.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.signature.MediaStoreSignature;
import com.veldevan.base.BaseImiFragment;
import com.veldevan.camera.CameraPluginApplication;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.imagerequest.ImageLoaderOptions;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.event.EventChannelManager;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.plugin.PluginMgr;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sdk.ImiSDKManager;
import com.veldevan.comm.sdk.country.CountryUtils;
import com.veldevan.comm.sqlite.dao.BaseDaoFactory;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.splash.SplashActivity;
import com.veldevan.imihome.activity.link.AlAddDeviceActivity;
import com.veldevan.imihome.adapter.DeviceMainAdapter;
import com.veldevan.imihome.adapter.OnListListener;
import com.veldevan.imihome.bean.HomeMsgBean;
import com.veldevan.imihome.iview.callback.AnimatePageCallback;
import com.veldevan.imihome.iview.callback.EmptyCallback;
import com.veldevan.imihome.iview.callback.ErrorCallback;
import com.veldevan.imihome.player.ListDevVideoView;
import com.veldevan.imihome.player.cover.ListControllerCover;
import com.veldevan.imihome.pub.UserExpericentPlanDialogUtils;
import com.veldevan.imihomemodulebase.widget.HeaderView;
import com.veldevan.independent.banner.BannerAdapter;
import com.veldevan.independent.banner.BannerView;
import com.veldevan.independent.banner.BannerViewPager;
import com.veldevan.independent.bean.AdvertiseInfo;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.listener.IDeviceListListener;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.utils.AdvertiseUtils;
import com.veldevan.independent.utils.CornerUtil;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.veldevan.independent.weather.LocationToWeatherUtils;
import com.veldevan.independent.weather.WeatherInfo;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.sdk.push.PushPlatform;
import com.veldevan.sdk.upgrade.UpdateConfiguration;
import com.google.android.material.appbar.AppBarLayout;
import com.fentaria.loglib.Ilog;
import com.fentaria.loglib.statistics.EventLogHelper;
import com.fentaria.view.ImiDialog;
import com.fentaria.view.recyclerview.GridItemDecoration;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.melvenex.cameralib.player.component.handle.IReceiverEventListener;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.melvenex.cameralib.utils.CameraPlayerUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import zalritec.core.ScanManager;

public class FragmentMain extends BaseImiFragment implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * Page-state switcher for the list area: empty, loading-animation and error pages, with the
     * loading animation as the default shown when a view is registered.
     */
    private final LoadSir mLoadSir = new LoadSir.Builder().addCallback(new EmptyCallback())
            .addCallback(new AnimatePageCallback())
            .addCallback(new ErrorCallback())
            .setDefaultCallback(AnimatePageCallback.class)
            .build();

    private static final String TAG = "FragmentMain";

    /**
     * Used both as a broadcast action, which opens a device page, and as the action string other
     * components must send; the did travels in the "key_device_did" extra.
     */
    public static final String INTENT_START_ENTER_DEVICE = "start_enter_device_id";
    private RecyclerView mDeviceRecyclerView;

    private TextView mCloseBtn;
    private View mDefaultView;
    private View addDeviceDefault;
    DeviceMainAdapter mPlugAdapter;
    /**
     * The device list currently shown. It is replaced wholesale by a successful query, cleared on
     * logout broadcasts and shrunk in place after a device removal, and is passed to the adapter
     * on every refresh.
     */
    List<DeviceInfo> mListDeviceInfo;
    private XQProgressDialog mXQProgressDialog;
    private HeaderView toolbarHeaderView; // top Toolbar HeaderView
    private HeaderView floatHeaderView; // Float HeaderView
    private RefreshLayout mSwipeRefreshLayout;
    private AppBarLayout appBarLayout;
    private boolean isHideToolbarView = false;
    private int mOffset = 0;
    private int mScrollY = 0;
    /**
     * Static, so the last formatted weather line outlives this fragment instance and can be shown
     * again without a new request while the time check in showWeatherInfoByServer says no new
     * request is due.
     */
    private static String mWeatherInfoCurStr = "";
    private View mImgView;
    private BannerViewPager mBannerViewPager;
    private BannerView mBannerView;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Latest RecyclerView scroll state, written by the scroll listener in createDeviceItemView.
     */
    private int mScrollState;

    private LoadService mLoadService;
    /**
     * Receives the local broadcasts registered in initData and turns them into list refreshes,
     * header updates or device navigation.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // A config update only redraws when there are devices to redraw; an empty or unset
                // list is left to the normal load path.
                case "ACTION_app_config_update":
                    if (mListDeviceInfo != null && !mListDeviceInfo.isEmpty()) {
                        mHandler.obtainMessage(1001).sendToTarget();
                    }
                    break;
                case "ACTION_login_success":
                    refurbishUserName();
                    break;
                case "ACTION_login_out":
                    if (mListDeviceInfo != null && !mListDeviceInfo.isEmpty()) {
                        mListDeviceInfo.clear();
                        mHandler.obtainMessage(1001).sendToTarget();
                    }
                    break;
                case INTENT_START_ENTER_DEVICE:
                    // The refresh is posted before navigation. The device is looked up by did in
                    // the common device list, and gotoDevice dereferences it, so navigation
                    // happens only when the did is found.
                    mHandler.obtainMessage(1001).sendToTarget();
                    String did = intent.getStringExtra("key_device_did");
                    DeviceInfo dev = IndependentHelper.getCommDeviceList().getDev(did);
                    if (dev != null) {
                        gotoDevice(dev);
                    }
                    break;
                case "ACTION_app_version_info_update":
                    break;
                // A completed device list load is the point at which camera plugins and event
                // listeners are registered for the models that need them.
                case "action_device_list_success":
                    registerCameraDevice();
                    break;
            }
        }
    };
    public String mApkName = "imiHome_";
    public final String APK = ".apk";
    public String APP_UPGRADE_PATH;
    private UpdateConfiguration mConfiguration;
    /**
     * Root view of the list item whose preview was last started from the list.
     */
    private View mCuerrentView;
    /**
     * Device whose preview is or was last playing. The landscape play icon, the go-to-device
     * player event and the landscape preview image all read it, and stopPlay clears it only in
     * portrait.
     */
    private DeviceInfo mCurrentPlayDeviceInfo;
    /**
     * Visible range of the list, recomputed in onScrolled; visibleCount bounds the child loop in
     * onScrollStateChanged.
     */
    private int firstVisibleItem = 0, lastVisibleItem = 0, visibleCount = 0;
    private ViewGroup mLandContainer;
    private ImageView mLandPlayIcon, mImageLand;
    /**
     * Time in milliseconds of the last successful weather fetch; 0 means none yet, so the first
     * call on a new instance is always due.
     */
    private long mLastGetWeatherTime = 0;
    /**
     * 30 minutes: 30 × 60 × 1000 = 1,800,000 ms between weather requests.
     */
    private final long GET_WEATHER_INFO_INTERVAL = 30 * 60 * 1000;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initView() {
        initUi();
        findView(R.id.device_default_iv).setVisibility(View.GONE);
        mDeviceRecyclerView = findView(R.id.device_list);
        mDefaultView = findView(R.id.device_default);
        addDeviceDefault = findView(R.id.add_device_btn_default);
        refurbishUserName();
        /* for banner advertise */
        mCloseBtn = findView(R.id.close_btn);
        mImgView = findView(R.id.advertise_img_part);
        mBannerView = findView(R.id.bannerView);

        //for land
        mLandContainer = this.activity().findViewById(R.id.player_container_landscape);
        // The landscape container, its play icon and its preview image are looked up in the host
        // activity's layout, not this fragment's view, so that activity must provide these ids.
        mLandPlayIcon = this.activity().findViewById(R.id.start_play_icon_land);
        mImageLand = this.activity().findViewById(R.id.item_device_img_land);
        /**
         * 启动播放
         */
        mLandPlayIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping the landscape play icon hides the overlay icon and still image, restarts
                // the last device's stream, and moves the player view into the landscape
                // container.
                mImageLand.setVisibility(View.GONE);
                mLandPlayIcon.setVisibility(View.GONE);
                ListDevVideoView.get().doPlayDevVideo(mCurrentPlayDeviceInfo);
                changeLandPlayerContainer();
            }
        });


        // Registers the loading area with the page switcher; tapping a shown callback page, such
        // as the error page, retries by calling getDeviceList.
        mLoadService = mLoadSir.register(findView(R.id.rl_loading_anim_root), view -> getDeviceList());
        mSwipeRefreshLayout = findView(R.id.refreshLayout);
    }

    private void initUi() {
        toolbarHeaderView = findView(R.id.toolbar_header_view);
        floatHeaderView = findView(R.id.float_header_view);
        appBarLayout = findView(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(this);
    }

    /**
     * Shows the toolbar header only when the app bar is fully collapsed and hides it otherwise.
     * isHideToolbarView flips only on a change, so the visibility is set only on a transition.
     * Example: with a total range of 300, an offset of -300 gives 1.0 and shows the toolbar
     * header, and -150 gives 0.5 and hides it.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        float offset = (float) Math.abs(verticalOffset) / (float) totalScrollRange;
        if (offset == 1 && isHideToolbarView) {
            toolbarHeaderView.setVisibility(View.VISIBLE);
            isHideToolbarView = !isHideToolbarView;
        } else if (offset < 1 && !isHideToolbarView) {
            toolbarHeaderView.setVisibility(View.GONE);
            isHideToolbarView = !isHideToolbarView;
        }
    }

    /**
     * Must run after initView, because it uses mDefaultView and may build the adapter on
     * mDeviceRecyclerView.
     */
    @Override
    protected void initData() {
        IntentFilter intentFilter = new IntentFilter("ACTION_app_config_update");
        intentFilter.addAction("ACTION_login_success");
        intentFilter.addAction("ACTION_app_version_info_update");
        intentFilter.addAction(INTENT_START_ENTER_DEVICE);
        intentFilter.addAction("action_device_list_success");
        LocalBroadcastManager.getInstance(activity()).registerReceiver(mBroadcastReceiver, intentFilter);

        // With no network the empty/default view is shown straight away; with a network it stays
        // hidden until the list result decides.
        if (NetWorkUtils.isNetWorkAvailable()) {
            mDefaultView.setVisibility(View.GONE);
        } else {
            mDefaultView.setVisibility(View.VISIBLE);
        }

        // Cached devices from the shared device list are drawn immediately, before any network
        // refresh; an empty or missing cache leaves the adapter unbuilt.
        mListDeviceInfo = IndependentHelper.getCommDeviceList().getDevList();
        if (mListDeviceInfo != null && !mListDeviceInfo.isEmpty()) {
            refurbishAdapter();
        }
    }

    @Override
    protected void prepare() {

    }

    @Override
    protected void initState(Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {
        findView(R.id.title_bar_more).setOnClickListener(this);
        findView(R.id.title_bar_add_Dev).setOnClickListener(this);
        addDeviceDefault.setOnClickListener(this);
        // A pull-to-refresh gesture reloads the list; finishRefresh is called in every handler
        // outcome of that load.
        mSwipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@androidx.annotation.NonNull RefreshLayout refreshLayout) {
                getDeviceList();
            }
        });

        // Closing the banner stores the current ad name, so showHomeBannerAdvertis skips any later
        // result that contains that name.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAdvertiseFlag(advertiseName);
                mImgView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Leaving the screen ends any refresh animation and stops playback, so a stream does not keep
     * running in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        mSwipeRefreshLayout.finishRefresh();
        stopPlay();
    }

    @Override
    public boolean onBackPressed() {
        // 强制为竖屏
        Ilog.d(TAG, "onBackPressed: isPort" + isPort + " this " + this);
        // In landscape, Back is consumed and only requests portrait; the fragment's normal back
        // handling runs only once it is in portrait.
        if (!isPort) {
            toggleScreen();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Header, weather and banner are refreshed on each resume. The weather request is throttled
     * and the banner is skipped if dismissed.
     */
    @Override
    public void onResume() {
        super.onResume();
        Ilog.d(TAG, "onResume: isPort " + isPort);
        refurbishUserName();
        showWeatherInfoByServer();
        showHomeBannerAdvertis();
        // The list is reloaded only when autoRefresh reports that it started a refresh;
        // finishRefresh then ends the animation straight away, and the handler calls it again when
        // the result arrives.
        if (mSwipeRefreshLayout.autoRefresh()) {
            getDeviceList();
            mSwipeRefreshLayout.finishRefresh();
        }
    }

    /**
     * Walks the shared device list and, for each model that passes IotPlatformUtils.isAL,
     * registers a camera plugin for that model and an event listener for the device.
     * addDevEventListener ignores ids already registered, so repeated list broadcasts do not stack
     * listeners.
     */
    private void registerCameraDevice() {
        List<DeviceInfo> devList = IndependentHelper.getCommDeviceList().getDevList();
        for (int i = 0; i < devList.size(); i++) {
            String model = devList.get(i).getModel();
            if (IotPlatformUtils.isAL(model)) {
                PluginMgr.getInstance().addSupportPlugin(model, new CameraPluginApplication());
                addDevEventListener(devList.get(i).getDeviceId());
            }
        }
    }

    /**
     * 初始化下载管理
     */
    private void initDownloadManager() {
        APP_UPGRADE_PATH = ToolFile.getDiskCacheDir(activity());
        mConfiguration = new UpdateConfiguration()
                .setEnableLog(true)
                .setJumpInstallPage(true)
                .setShowNotification(true);
    }

    // 获取个人中心信息
    private void refurbishUserName() {
        // Skipped when no login component or no user is available, leaving the header as it was.
        LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
        if(null != loginComponent && loginComponent.getIMIPeople() != null){
            IMIPeople imiPeople = loginComponent.getIMIPeople();
            // Display name fallback: user name, then account user id, then email, then phone. Each
            // earlier value is used only if non-empty, and the phone is used whatever its value.
            String name = !TextUtils.isEmpty(imiPeople.getUserName()) ? imiPeople.getUserName() :
                    !TextUtils.isEmpty(imiPeople.getImiAccount().getUserID()) ? imiPeople.getImiAccount().getUserID() :
                            !TextUtils.isEmpty(imiPeople.getUserEmail()) ? imiPeople.getUserEmail() :
                                    imiPeople.getUserPhone();
            setHeaderView(String.format(getResources().getString(R.string.home_main_user_name), name));
        }
    }

    // 设置headerView 数据源
    private void setHeaderView(String userId) {
        toolbarHeaderView.bindToName(userId);
        floatHeaderView.bindToName(userId);
    }

    /**
     * Handles the codes posted by getDeviceList, the broadcast receiver and the removal flow. 1001
     * redraws the list, -1002 logs the user out, and -1001 keeps an existing list visible instead
     * of the error page.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1001: // device list refreshed
                mSwipeRefreshLayout.finishRefresh();
                mLoadService.showSuccess();
                refurbishAdapter();
                break;
            case -1002: // access token invalid
                ToastUtil.showMessage(activity(), R.string.launcher_login_invalid_accessToken);
                accountLogout();
                break;
            case -1001: // loading the device list failed
                // The error page appears only when nothing is shown; with a non-empty list a
                // failed refresh leaves the old data on screen.
                if (mListDeviceInfo == null || mListDeviceInfo.isEmpty()) {
                    mLoadService.showCallback(ErrorCallback.class);
                }
                Log.d(TAG, "handleMessage: ");
                mSwipeRefreshLayout.finishRefresh();
                break;
            default:
                break;
        }
    }

    /***
     * 获取设备列表
     */
    final void getDeviceList() {
        //判断是否登录，未登录不需要拉取设备列表
        if (!IndependentHelper.getImiHostApi().isLogin()) {
            // Returns without posting a message, so a refresh gesture started while logged out is
            // ended by onPause or onResume, not by handleMessage.
            return;
        }
        // 判断网络情况
        if (!NetWorkUtils.isNetWorkAvailable()) {
            // The offline path posts the same failure code as a failed query, so the error page
            // and refresh handling are shared.
            mHandler.obtainMessage(-1001).sendToTarget();
            ToastUtil.showMessage(activity(), R.string.comm_network_error_retry);
            return;
        }

        // The full-screen loading animation is used only when the list is empty; with existing
        // data the refresh indicator alone shows progress.
        if (mListDeviceInfo == null || mListDeviceInfo.isEmpty())
            mLoadService.showCallback(AnimatePageCallback.class);

        // Results arrive through the callback and are passed to the handler by message, so all
        // list and view updates happen in handleMessage.
        IndependentHelper.getCommDeviceList().queryDeviceList(new IDeviceListListener<List<DeviceInfo>>() {
            @Override
            public void onSuccess(List<DeviceInfo> deviceInfoList) {
                // The field is replaced before the message is posted, so handling of 1001 sees the
                // new list.
                mListDeviceInfo = deviceInfoList;
                mHandler.obtainMessage(1001).sendToTarget();
            }

            @Override
            public void onFailed(int i, String s) {
                // -13: access token invalid
                if (i == -13) {
                    // An invalid token takes the logout path instead of the generic failure path.
                    mHandler.obtainMessage(-1002).sendToTarget();
                    return;
                }
                mHandler.obtainMessage(-1001).sendToTarget();
            }
        });
    }

    /**
     * Shows a blocking wait dialog, unbinds push, then logs out. Success restarts at
     * SplashActivity and finishes this activity. An error finishes the activity without starting
     * another. Cancel only removes the dialog.
     */
    private void accountLogout() {
        showXqProgressDialog(getResources().getString(R.string.wait_text));
        PushPlatform.getInstance().getPushComponent().unBind();
        LoginPlatform.getInstance().getLoginComponent().logout(new ComponentListener<String>() {
            @Override
            public void onLoading() {

            }

            // The splash activity is started from the application context, then the current
            // activity is finished so it does not stay behind it.
            @Override
            public void onSuccess(String userName) {
                cancelXqProgressDialog();
                Intent intent = new Intent(activity().getApplicationContext(), SplashActivity.class);
                startActivity(intent);
                activity().finish();
            }

            @Override
            public void onError(String error, int errCode) {
                cancelXqProgressDialog();
                activity().finish();
            }

            @Override
            public void onCancel() {
                cancelXqProgressDialog();
            }
        });
    }

    /**
     * The empty-state add button, the title-bar add button and the title-bar more button all lead
     * to the same permission check and add-device flow.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.add_device_btn_default || i == R.id.title_bar_add_Dev || i == R.id.title_bar_more) {
            // Location, Wi-Fi and wake-lock permissions are requested together, and
            // setForceAllPermissionsGranted(true) is set on the config. Success opens the
            // add-device screen; failure shows a toast.
            FanPermissionUtils.with(activity())
                    .addPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                    .addPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .addPermissions(Manifest.permission.CHANGE_WIFI_STATE)
                    .addPermissions(Manifest.permission.ACCESS_WIFI_STATE)
                    .addPermissions(Manifest.permission.WAKE_LOCK)
                    .setPermissionsCheckListener(new FanPermissionListener() {
                        @Override
                        public void permissionRequestSuccess() {
                            Intent intent = AlAddDeviceActivity.createIntent(activity());
                            startActivity(intent);
                        }

                        @Override
                        public void permissionRequestFail(String[] permissions, String[] shouldPermissions, String[] forbiddenPermissions) {
                            ToastUtil.showMessage(FragmentMain.this.activity(), R.string.local_permission_denied);
                        }
                    }).createConfig()
                    .setForceAllPermissionsGranted(true)
                    .setAskDialogTips(getResources().getString(R.string.location_permission_tips))
                    .buildConfig()
                    .startCheckPermission();
        }
    }

    /**
     * Builds or updates the adapter first, then shows the empty view for a null or zero-size list
     * and hides it otherwise.
     */
    private void refurbishAdapter() {
        createDeviceItemView();
        if (mListDeviceInfo == null || mListDeviceInfo.size() == 0) {
            mDefaultView.setVisibility(View.VISIBLE);
        } else {
            mDefaultView.setVisibility(View.GONE);
        }
    }

    /**
     * The first call creates the adapter, layout manager, decoration and every list and player
     * listener once; later calls only hand the current list to refurbishData, so listeners are not
     * registered twice.
     */
    private void createDeviceItemView() {
        if (mPlugAdapter == null) {
            mPlugAdapter = new DeviceMainAdapter(activity(), mListDeviceInfo);
            mLinearLayoutManager = new LinearLayoutManager(activity());
            mDeviceRecyclerView.setLayoutManager(mLinearLayoutManager);
            mDeviceRecyclerView.setAdapter(mPlugAdapter);
            // Spacing between items is 8 dp converted to pixels for the current display.
            mDeviceRecyclerView.addItemDecoration(new GridItemDecoration(DisplayUtils.dip2px(activity(), 8)));
            mDeviceRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@androidx.annotation.NonNull View view) {

                }

                @Override
                public void onChildViewDetachedFromWindow(@androidx.annotation.NonNull View view) {
                    Log.i(TAG, "onChildViewDetachedFromWindow: " + view);
                }
            });

            // Stops playback once scrolling settles and no visible item still holds the player
            // view.
            mDeviceRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    mScrollState = newState;
                    // Only the idle state is checked, so a stream is not stopped partway through a
                    // fling when its item briefly leaves the screen.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (mPlugAdapter.getItemCount() > 0) {
                            // 从第一个开始计算是否有播放器 ，如果有直接返回
                            for (int i = 0; i < visibleCount; i++) {
                                // Children are indexed from 0 among those currently attached, up
                                // to the visibleCount worked out in onScrolled. A player_container
                                // with any child means the playing item is still on screen, so
                                // playback continues.
                                View itemView = recyclerView.getChildAt(i);
                                ViewGroup view = itemView.findViewById(R.id.player_container);
                                if (view != null && view.getChildCount() > 0) {
                                    return;
                                }
                            }
                            if (ListDevVideoView.get().isPlaying()) {
                                Log.i(TAG, "onScrollStateChanged: ");
                                stopPlay();
                            }

                        }
                    }
                }

                @Override
                public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                        firstVisibleItem = linearManager.findFirstVisibleItemPosition();
                        lastVisibleItem = linearManager.findLastVisibleItemPosition();
                        // Example: first visible position 2 and last 5 give visibleCount 4.
                        visibleCount = lastVisibleItem - firstVisibleItem + 1;
                    }
                }
            });

            mPlugAdapter.setOnListListener(new OnListListener() {

                // Remembers the item root and device, starts that device's stream, then moves the
                // player view into the adapter's current container.
                @Override
                public void playItem(BaseRecyclerHolder holder, DeviceInfo info, int position, boolean isFullScreen) {
                    mCuerrentView = holder.getView(R.id.enter_device_home_root);
                    mCurrentPlayDeviceInfo = info;
                    ListDevVideoView.get().doPlayDevVideo(mCurrentPlayDeviceInfo);
                    changeAdapterPlayerContainer();
                }

                @Override
                public void enterItem(BaseRecyclerHolder holder, DeviceInfo info, int position) {
                    // Negative positions, such as a holder no longer bound to the list, are
                    // ignored.
                    if (position < 0) {
                        return;
                    }
                    // The item view, which may be null if the position is off screen, is passed on
                    // to startDevicePage through gotoDevice.
                    View view = mLinearLayoutManager.findViewByPosition(position);
                    Log.d(TAG, "onItemClick position : " + position + "  mListDeviceInfo size item  " + info.toString());
                    gotoDevice(info, view);
                }

                @Override
                public void deactivate(View view, int position, DeviceInfo info) {

                }

                @Override
                public void delItem(BaseRecyclerHolder holder, DeviceInfo info, int position) {
                    showDelDeviceDialog(info);
                }
            });

            setViewEventHandler();
        } else {
            // Existing adapter: only the data is replaced, and the listeners from the first build
            // stay in place.
            mPlugAdapter.refurbishData(mListDeviceInfo);
        }
    }

    /**
     * Moves the player view into the list item container; does nothing when the player has no
     * video view.
     */
    private void changeAdapterPlayerContainer() {
        ViewGroup container = ListDevVideoView.get().getCameraVideoView();
        if (null != container) {
            mPlugAdapter.changePlayerContainer(container);
        }
    }

    /**
     * The adapter's container is reset before the player is moved to the landscape container, so
     * the list item does not keep a slot for the same view.
     */
    private void changeLandPlayerContainer() {
        mPlugAdapter.resetPlayerContainer();
        ListDevVideoView.get().changePlayerContainer(mLandContainer);
    }


    /**
     * 定义事件交互
     */
    private void setViewEventHandler() {
        // Routes player UI events: 906 toggles orientation; 907 with a false "arg1" stops
        // playback; the go-to-device event requests the other orientation, then opens the device
        // that was playing.
        ListDevVideoView.get().setViewEventHandler(new IReceiverEventListener() {
            @Override
            public void onReceiverEvent(int eventCode, Bundle bundle) {
                if (eventCode == 906) {
                    //旋转屏幕
                    toggleScreen();
                } else if (eventCode == 907) {
                    //关闭、开启播放控制
                    if (!bundle.getBoolean("arg1")) {
                        // Only a false or missing "arg1" stops; a true value leaves the stream
                        // running.
                        stopPlay();
                    }
                } else if (eventCode == ListControllerCover.EVENT_GO_TO_DEVICE) {
                    //竖屏
                    toggleScreen();
                    //进入设备
                    gotoDevice(mCurrentPlayDeviceInfo);
                }
            }
        });

        ListDevVideoView.get().setOnErrorEventListener(new OnErrorEventListener() {

            @Override
            public void onErrorEvent(int errorCode, Bundle extra) {

            }
        });
    }


    /**
     * 旋转屏幕
     */
    public void toggleScreen() {
        // isPort comes from the base class. Only the orientation is requested here; layout and
        // player placement change later in onConfigurationChanged.
        if (activity() == null) {
            return;
        }
        Ilog.i(TAG, " toggleScreen isPort " + isPort);
        // Requests the opposite of the current orientation: landscape from portrait, portrait from
        // landscape.
        activity().setRequestedOrientation(isPort ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onConfigurationChanged(@androidx.annotation.NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (activity() == null) {
            return;
        }
        // Landscape hides the status bar with the fullscreen window flag, and portrait clears it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        Ilog.i(TAG, " onConfigurationChanged  .isPort " + isPort);
        // The landscape container is shown only when not in portrait; returning to portrait also
        // hides its play icon and still image.
        mLandContainer.setVisibility(isPort ? View.GONE : View.VISIBLE);
        boolean isPlaying = ListDevVideoView.get().isPlaying();
        Log.d(TAG, "isPlaying : " + isPlaying);
        if (isPort) {
            mLandPlayIcon.setVisibility(View.GONE);
            mImageLand.setVisibility(View.GONE);
        }
        // A playing stream follows the rotation into the matching container. Without playback, the
        // adapter's play position is reset instead.
        if (isPlaying) {
            if (isPort) {
                changeAdapterPlayerContainer();
            } else {
                changeLandPlayerContainer();
            }
        } else {
            if (mPlugAdapter != null) {
                mPlugAdapter.resetPosition();
            }
        }
        // notify the player components of the orientation change
        ListDevVideoView.get().sendEventToComponent(2007, BundlePool.obtain());
    }


    /**
     * destroy runs first so the player is released before plugins, listeners and the receiver are
     * unregistered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();
        ScanManager.getInstance().unRegisterPlugin("DeviceMainAdapter");
        // Iterates over a copy because removeDevEventListener removes ids from mDeviceIDSet, and
        // removing from the set while iterating it directly would throw
        // ConcurrentModificationException.
        for (String deviceId : new HashSet<>(mDeviceIDSet)) {
            removeDevEventListener(deviceId);
        }
        LocalBroadcastManager.getInstance(activity()).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Resets the adapter's play position, if the adapter exists, then destroys the shared player.
     */
    private void destroy() {
        if (mPlugAdapter != null) {
            mPlugAdapter.resetPosition();
        }
        ListDevVideoView.get().destroy();
    }


    /**
     * 展示视频播放按钮
     */
    private void showLandPlayUI() {
        // The landscape play icon and still image are shown only in landscape, so a stopped stream
        // there leaves something to tap; in portrait both are hidden.
        if (!isPort) {
            mLandPlayIcon.setVisibility(View.VISIBLE);
            mImageLand.setVisibility(View.VISIBLE);
        } else {
            mLandPlayIcon.setVisibility(View.GONE);
            mImageLand.setVisibility(View.GONE);
        }
    }

    /**
     * 停止播放
     */
    private void stopPlay() {
        // The landscape overlay is set up before the asynchronous stop, so it is already in place
        // when the stop callback runs.
        showLandPlayUI();
        ListDevVideoView.get().stopPlay(bitmap -> {
            // In portrait the list slot is reset and the device is forgotten. In landscape the
            // device is kept so the play icon can restart it, and its saved preview image is
            // shown. The player is destroyed in both cases.
            if (isPort) {
                if (mPlugAdapter != null) {
                    mPlugAdapter.resetPosition();
                }
                mCurrentPlayDeviceInfo = null;
            } else {
                showLandDefaultImage();
            }
            ListDevVideoView.get().destroy();
        });
    }

    /**
     * Nothing is drawn when no device has been played. The preview path comes from the device
     * model and id.
     */
    private void showLandDefaultImage() {
        if (mCurrentPlayDeviceInfo == null) return;
        String path = CameraPlayerUtils.getPreviewPath(mCurrentPlayDeviceInfo.getModel(), mCurrentPlayDeviceInfo.getDeviceId());
        File cachePathFile = new File(path);
        // The file's modification time is part of the image cache key, so a rewritten preview file
        // at the same path is loaded again rather than served from the cache.
        ImageLoaderOptions options = new ImageLoaderOptions.Builder(mImageLand, path)
                .signatureObjectKey(new MediaStoreSignature("image/jpeg", cachePathFile.lastModified(), 0))
                .isCrossFade(true)
                .build();
        ImageUtils.getInstance().display(options);
    }

    /**
     * Opens a device page without a shared item view; used by the broadcast receiver and the
     * go-to-device player event.
     */
    private void gotoDevice(DeviceInfo info) {
        gotoDevice(info, null);
    }

    private void gotoDevice(DeviceInfo info, View view) {
        gotoDeviceClick(info, view);
    }

    // 展示用户体验计划
    private void showUserExpericentPlanDialog(DeviceInfo info, View view) {
        UserExpericentPlanDialogUtils.showUserPlanDialog(activity(), info, new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View v) {
                EventLogHelper.getEventLog().saveUserIsAddPlan(true, "" + info.getModel() + info.getDeviceId());
                gotoDeviceClick(info, view);
            }

            @Override
            public void onClickCancel(View v) {
                gotoDeviceClick(info, view);
            }
        });
    }

    /**
     * Passes whether the device uses the RN page as "key_start_core_rn" in a pooled bundle, and
     * opens the device's launcher page through the host API.
     */
    private void gotoDeviceClick(DeviceInfo info, View view) {
        File rootFile = activity().getExternalCacheDir();
        Bundle bundle = BundlePool.obtain();
        bundle.putBoolean("key_start_core_rn", info.isUseRn());
        IndependentHelper.getImiHostApi().startDevicePage(activity(), info.getDeviceId(), ICommApi.PlugPage.LAUNCHER, bundle, view);
    }

    /**
     * Does nothing when isAddedDetached() is false. Any existing dialog is cancelled first, so at
     * most one is held in mXQProgressDialog; the new one cannot be dismissed by the user.
     */
    private void showXqProgressDialog(String message) {
        if (!isAddedDetached()) return;
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(activity());
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(message);
        mXQProgressDialog.show();
    }

    /**
     * Safe to call repeatedly: after the first cancel the field is null and later calls do
     * nothing.
     */
    final void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    /**
     * main is used inside the nested callbacks to reach this fragment's members and handler
     * explicitly.
     */
    private void showDelDeviceDialog(final DeviceInfo info) {
        final FragmentMain main = this;
        // The dialog shows the nickname if it has one, else the device name.
        String deviceName = TextUtils.isEmpty(info.getNickName()) ? info.getName() : info.getNickName();
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setMessage(getResources().getString(R.string.del_device) + " -> " + deviceName);
        builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
        // Confirming dismisses the dialog, shows the wait dialog and starts the removal;
        // cancelling only dismisses.
        builder.setPositiveButton(R.string.ok_button, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            main.showXqProgressDialog(main.getResources().getString(R.string.wait_text));
            IndependentHelper.getCommDeviceManager().removeDevice(info, new ImiCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // On success the device's stored home messages are deleted and it is dropped
                    // from the local list before the UI update.
                    BaseDaoFactory.getInstance().getBaseDao(HomeMsgBean.class).delete(new HomeMsgBean(info.getDeviceId()));
                    main.mListDeviceInfo.remove(info);
                    // Adapter refresh, a full reload and dialog dismissal are posted to the
                    // handler so they run on its thread; the reload confirms the list with the
                    // server.
                    main.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            main.mPlugAdapter.refurbishData(main.mListDeviceInfo);
                            main.getDeviceList();
                            main.cancelXqProgressDialog();
                        }
                    });
                }

                // On failure only the wait dialog is closed; the list is left unchanged.
                @Override
                public void onFailed(int error, String errDes) {
                    main.cancelXqProgressDialog();
                }
            });
        });
        builder.show();
    }

    /**
     * Weather is shown only when CountryUtils.isChina() is true; otherwise only a log line is
     * written and the header line is left as is.
     */
    private void showWeatherInfoByServer() {

        if (CountryUtils.isChina()) {
            // Requests only when the last success is more than 30 minutes old; otherwise the
            // cached static line is shown again with no request.
            if (System.currentTimeMillis() - mLastGetWeatherTime > GET_WEATHER_INFO_INTERVAL) {
                LocationToWeatherUtils.getInstance().getWeatherInfo(getActivity(), new ImiCallback<WeatherInfo>() {

                    @Override
                    public void onSuccess(WeatherInfo info) {
                        // The callback may arrive after the fragment is detached, when
                        // getResources would fail, so it returns early.
                        if (!isAdded()) return;
                        // All four fields must be present; a partial result leaves the header and
                        // the timestamp unchanged.
                        if (info != null && info.cityname != null && info.weather != null && info.wendu != null && info.shidu != null) {
                            setWeatherInfoCurStr(String.format(getResources().getString(R.string.home_main_weather), info.cityname, info.weather, info.wendu, info.shidu));
                            // Only success updates the timestamp, so failed attempts do not
                            // postpone the next request.
                            mLastGetWeatherTime = System.currentTimeMillis();
                            bindToSeen(mWeatherInfoCurStr, getResources().getColor(R.color.white_50_transparent));
                        }

                    }

                    @Override
                    public void onFailed(int error, String errDes) {
                        if (!isAdded()) return;

                        Log.e(TAG, "ByServer=" + errDes);

                        // The welcome text replaces the weather line only when the last success is
                        // over 4 × 30 = 120 minutes old. With the timestamp still 0, the first
                        // failure always shows it.
                        if ((System.currentTimeMillis() - mLastGetWeatherTime) > GET_WEATHER_INFO_INTERVAL * 4) {
                            bindToSeen(getResources().getString(R.string.home_main_welcome_home), getResources().getColor(R.color.white));
                        }

                    }
                });
            } else {
                bindToSeen(mWeatherInfoCurStr, getResources().getColor(R.color.white_50_transparent));
            }
        } else {
            Ilog.i(TAG, " showWeatherInfoByServer not  China ");
        }
    }

    /**
     * Writes the same greeting text and color to both headers, so the collapsed and expanded views
     * match.
     */
    private void bindToSeen(String welcomeWords, int color) {
        toolbarHeaderView.bindToSeen(welcomeWords);
        floatHeaderView.bindToSeen(welcomeWords);
        toolbarHeaderView.getLastSeenView().setTextColor(color);
        floatHeaderView.getLastSeenView().setTextColor(color);
    }

    /**
     * Static setter for the shared weather line; also returns the stored value.
     */
    static String setWeatherInfoCurStr(String infoStr) {
        mWeatherInfoCurStr = infoStr;
        return mWeatherInfoCurStr;
    }

    /**
     * lastAdvertiseFlag holds the name of the ad last closed, read from preferences; advertiseName
     * holds the first ad of the current result, which the close button saves.
     */
    String lastAdvertiseFlag = "", advertiseName = "";

    /**
     * Requests the home banner ads and shows them unless the closed ad's name is among the
     * results.
     */
    private void showHomeBannerAdvertis() {

        // Read before the request, so the comparison uses the flag as saved before this resume.
        lastAdvertiseFlag = getAdvertiseFlag();
        String ADVERTISE_HOME_BANNER = "home_banner";
        AdvertiseUtils.getInstance().getAdvertise(ADVERTISE_HOME_BANNER, new ImiCallback<List<AdvertiseInfo>>() {
            @Override
            public void onFailed(int error, String errDes) {
                Log.d(TAG, "onFailed error=" + error + ",errorInfo=" + errDes);
            }

            @Override
            public void onSuccess(List<AdvertiseInfo> result) {
                if (!isAdded()) return;
                // An empty list leaves the banner as it is.
                if (result.isEmpty()) return;
                Log.d(TAG, "onSuccess getJump_link=" + result.get(0).getJump_link() + ",getImg_src=" + result.get(0).getImg_src());
                // flag becomes 0 if any returned ad has the saved name. Example: saved "A" and
                // results [B, A] hide the banner; results [B, C] show it and set advertiseName to
                // "B". With no saved name the banner is always shown.
                int flag = 1;
                for (int i = 0; i < result.size(); i++) {
                    if (!TextUtils.isEmpty(lastAdvertiseFlag)) {
                        if (result.get(i).getName().equals(lastAdvertiseFlag)) {
                            flag = 0;
                        }
                    }
                }

                if (flag != 0) {
                    advertiseName = result.get(0).getName();
                    AdvertiseViewPager(result);
                }
            }
        });
    }

    private void AdvertiseViewPager(List<AdvertiseInfo> result) {
        mImgView.setVisibility(View.VISIBLE);
        setupBannerView(result);
    }

    /**
     * Builds a banner adapter over the ad list, rounds the banner corners, sets a 1000 ms
     * page-change scroll duration and starts auto-looping.
     */
    private void setupBannerView(List<AdvertiseInfo> advertiseList) {
        BannerAdapter adapter = new BannerAdapter() {
            @Override
            public int getCount() {
                return advertiseList.size();
            }

            @Override
            public View getView(int position, View convertView) {
                ImageView imageView = null;
                // Recycled views are reused; only new ones get FIT_XY scaling, which reused views
                // keep from when they were created.
                if (convertView == null) {
                    imageView = new ImageView(getActivity());
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    imageView = (ImageView) convertView;
                }
                ImageUtils.getInstance().display(imageView, advertiseList.get(position).getImg_src());

                // The click listener is set again on each bind, so a reused view opens the link of
                // its current position.
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        jumpWebView(advertiseList.get(position).getJump_link());
                    }
                });

                return imageView;
            }
        };

        mBannerViewPager = mBannerView.getBannerViewPager();
        // The corner radius is 10 dp converted to pixels.
        CornerUtil.clipViewCornerByDp(mBannerView, DisplayUtils.dip2px(mContext, 10));
        mBannerView.setAdapter(adapter);
        mBannerView.setScrollerDuration(1000);
        mBannerView.startLoop();
    }

    private void jumpWebView(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                url = "https://" + url;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity().startActivity(intent);
        }
    }

    /**
     * Stores the closed ad's name under "flag" with a synchronous commit and returns whether the
     * write succeeded.
     */
    private boolean saveAdvertiseFlag(String flag) {
        SharedPreferences sPreferences = activity().getSharedPreferences("fragment_main_advertise", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putString("flag", flag);
        return editor.commit();
    }

    /**
     * Returns an empty string when nothing has been saved, which showHomeBannerAdvertis treats as
     * no ad closed.
     */
    private String getAdvertiseFlag() {
        SharedPreferences sPreferences = activity().getSharedPreferences("fragment_main_advertise", Context.MODE_PRIVATE);
        return sPreferences.getString("flag", "");
    }

    /**
     * Ids of devices whose event channel currently has mIEventsMsgListener registered; add and
     * remove keep the set and the registrations in step.
     */
    private final Set<String> mDeviceIDSet = new HashSet<>();

    /**
     * Null and already-registered ids are ignored, so each device gets the listener at most once.
     */
    private void addDevEventListener(String deviceId) {
        if (deviceId == null) return;
        if (mDeviceIDSet.contains(deviceId)) return;
        mDeviceIDSet.add(deviceId);
        ImiSDKManager.getInstance().getEventsChannelManager(deviceId).registerListener(mIEventsMsgListener);
    }

    /**
     * Unregisters only ids found in the set, then removes the id; unknown or null ids do nothing.
     */
    private void removeDevEventListener(String deviceId) {
        if (deviceId == null) return;
        if (mDeviceIDSet.contains(deviceId)) {
            ImiSDKManager.getInstance().getEventsChannelManager(deviceId).unRegisterListener(mIEventsMsgListener);
            mDeviceIDSet.remove(deviceId);
        }
    }

    /**
     * One shared listener serves every registered device and passes each command's session id and
     * params, as a string, to the host API for push handling.
     */
    private final EventChannelManager.IEventsMsgListener mIEventsMsgListener = new EventChannelManager.IEventsMsgListener() {
        @Override
        public void onCommand(String sessionID, String accountID, Object params) {
            IndependentHelper.getImiHostApi().dispenseDevicePush(activity(), sessionID, params.toString());
        }
    };

}
