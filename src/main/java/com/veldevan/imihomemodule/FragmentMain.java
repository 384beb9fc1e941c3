/*
 * Hosts the home screen: a header with the user name and weather line, a tab strip and a pager
 * with one page per room, a pull-to-refresh layout, and a landscape container for the shared
 * device video player. Room lists come from the local cache, a fixed single-room list on a local
 * network, or IMIUserRoomManager; upDateRoomInfo rebuilds the tabs and then the pager from
 * mRoomBeanList. mCurrentPage links pager selection, wallpaper and the play, stop and refresh
 * calls forwarded to the selected room fragment. Local broadcasts, Handler messages and the
 * player's event handler all feed back into these same methods. Orientation changes move playback
 * between the selected room page and the landscape container.
 */
package com.veldevan.imihomemodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.aliyun.iot.commonapp.base.channel.IMIChannelHelper;
import com.aliyun.iot.commonapp.base.router.app.AppRouterKey;
import com.aliyun.iot.commonapp.base.router.homecn.CnHomeRouterKey;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldevan.base.BaseImiFragment;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.DensityUtil;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.imihomemodule.adapter.RoomPageAdapter;
import com.veldevan.imihomemodule.fragment.BaseRoomFragment;
import com.veldevan.imihomemodule.fragment.FragmentHomeRoom;
import com.veldevan.imihomemodule.service.IMIUserRoomManager;
import com.veldevan.imihomemodule.service.RoomCodeTips;
import com.veldevan.imihomemodulebase.cover.ListControllerCover;
import com.veldevan.imihomemodulebase.player.ListDevVideoView;
import com.veldevan.imihomemodulebase.widget.HeaderView;
import com.veldevan.imihomemodulebase.widget.SelectBindModePop;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.manager.IMIMessageManager;
import com.veldevan.independent.permission.MIUIPermissionUtils;
import com.veldevan.independent.scan.AddDeviceScanPlugin;
import com.veldevan.independent.utils.AddDeviceHelper;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.UserDeviceCacheManager;
import com.veldevan.independent.weather.LocationToWeatherUtils;
import com.veldevan.independent.weather.WeatherInfo;
import com.veldevan.link.telvelia.model.RoomBean;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.sdk.utils.OSUtil;
import com.veldevan.third_base.country.CountryUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.CustomViewPager;
import com.fentaria.view.FullWidthImageView;
import com.fentaria.view.wheelview.CustomPopWindow;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.util.TitleBarUtil;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import zalritec.core.IScanPlugin;
import zalritec.core.ScanManager;

public class FragmentMain extends BaseImiFragment implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {
    /**
     * 弹窗相对顶部位置的倍率
     */
    private static final float APPBAR_POP_TO_TOP_SPACE_MULTIPLE = -0.7f;
    /**
     * Multiplier passed by the title-bar "more" button to showPop, which multiplies the button's
     * top by it to get the popup's upward shift.
     */
    private static final float DEFAULT_POP_TO_TOP_SPACE_MULTIPLE = 2.5f;
    private static final String TAG = "FragmentMain";
    private HeaderView floatHeaderView;
    /**
     * 房间列表
     */
    private List<RoomBean> mRoomBeanList;
    private RoomPageAdapter mRoomPagerAdapter;
    private View llTabWrap;
    private AppBarLayout mAppBarLayout;
    private CommonNavigator mCommonNavigator;
    /**
     * 当前页面
     */
    private RoomBean mCurrentPage;
    private FullWidthImageView mHomeWallpaper;
    private ImageView mImageLand;
    private View mIvTabEdit;
    private ViewGroup mLandContainer;
    private ImageView mLandPlayIcon;
    private View mRedDotIv;
    private MagicIndicator mRoomTabLayout;
    private SmartRefreshLayout mSwipeRefreshLayout;
    private View mTitleBarMessage;
    private ImageView mTitleBarMore;
    private XQProgressDialog mXQProgressDialog;
    /**
     * 横屏播放视频控件
     */
    private ViewGroup mVideoPlayerLandscape;
    private CustomViewPager mVpRoomContent;
    /**
     * 当前fragment能否滑动和是否可下拉刷新
     */
    private boolean mPageScrollEnable;
    /**
     * 广播接受器
     */
    private final BroadcastReceiver mBroadcastReceiver;
    /**
     * 扫码添加设备插件
     */
    private final AddDeviceScanPlugin mAddDeviceScanPlugin;
    /**
     * 上次成功获取天气的时间
     */
    private long mLastGetWeatherTime;
    /**
     * Static, so the last formatted weather text is shared by all instances and survives this
     * fragment being recreated, while mLastGetWeatherTime starts at zero in each new instance.
     */
    private static String mWeatherInfoCurStr = "";
    private final long GET_WEATHER_INFO_INTERVAL;

    public FragmentMain() {
        super();
        this.mPageScrollEnable = true;
        // 1,800,000 ms is 30 minutes. showWeatherInfoByServer refetches only after this long since
        // the last success, and falls back to the welcome text after four intervals, which is 2
        // hours.
        this.GET_WEATHER_INFO_INTERVAL = 1800000L;
        // Registered with ScanManager under "MainPageScannerPlugin" on every onResume and
        // unregistered under the same key in onDestroy, so both places must use the same string.
        this.mAddDeviceScanPlugin = new AddDeviceScanPlugin(new IScanPlugin() {
            @Override
            public void dealCode(final Context context, final String s) {
                // The scanned text is parsed as a URI. Query parameter pk becomes the model, dn
                // fills both name and mDeviceName, and token is copied. A missing parameter leaves
                // that field null before the device is passed to the bind flow.
                final Uri parse = Uri.parse(s);
                final DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.mModel = parse.getQueryParameter("pk");
                deviceInfo.name = parse.getQueryParameter("dn");
                deviceInfo.mDeviceName = parse.getQueryParameter("dn");
                deviceInfo.token = parse.getQueryParameter("token");
                StringBuilder sb = new StringBuilder();
                sb.append("IScanPlugin dealCode  mModel : ").append(deviceInfo.getModel()).append("-  name --  ").append(deviceInfo.name).append("--- token --").append(deviceInfo.token);
                Log.d("FragmentMain", sb.toString());
                AppRouterKey.toBindAndUseActivity(activity(), deviceInfo);
            }

            @Override
            public boolean executePlugin(final Context context, final String s) {
                Log.d("FragmentMain", "IScanPlugin executePlugin  s : " + s);
                // Always returns false after logging the scanned text.
                return false;
            }
        }, "MainPageScannerPlugin");
        // Registered in initFragmentNeed for eight actions and unregistered in onDestroy. The
        // app-config and version-info update actions are admitted by the filter but reach the
        // default branch and do nothing here.
        this.mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                switch (action) {
                    case "action_set_scroll_enable": {
                        // Defaults to enabled when the extra is absent. setScrollEnable also gates
                        // tab clicks, the message page and room management.
                        FragmentMain.this.setScrollEnable(intent.getBooleanExtra("key_enable", true));
                        break;
                    }
                    case "ACTION_login_success": {
                        FragmentMain.this.refurbishUserName();
                        // Clearing the current page makes initRoomPage choose the new account's
                        // default room instead of searching for the previous room id.
                        FragmentMain.this.mCurrentPage = null;
                        FragmentMain.this.getRoomList();
                        FragmentMain.this.getDeviceList();
                        break;
                    }
                    case "action_red_point_refurbish_home": {
                        // A missing extra counts as false, so the red dot is hidden.
                        final boolean booleanExtra = intent.getBooleanExtra("intent_fragment_Home_page_red_isShow", false);
                        FragmentMain.this.mRedDotIv.setVisibility(booleanExtra ? View.VISIBLE : View.GONE);
                        break;
                    }
                    case "action_refresh_user_device": {
                        FragmentMain.this.getDeviceList();
                    }
                    case "action_page_refresh_finish": {
                        FragmentMain.this.mHandler.obtainMessage(1001).sendToTarget();
                        break;
                    }
                    case "start_enter_device_id": {
                        FragmentMain.this.mHandler.obtainMessage(1001).sendToTarget();
                        // The device is looked up by the did from the intent. gotoDeviceClick
                        // dereferences the result, so navigation happens only when the did is
                        // known to the device manager.
                        DeviceInfo device = IndependentHelper.getCommDeviceManager().getDev(intent.getStringExtra("key_device_did"));
                        if (device != null) {
                            FragmentMain.this.gotoDevice(device);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    // 设备切换到横屏，加载播放界面
    private void changeLandPlayerContainer() {
        // A binocular camera switches mode first, and the container change is posted to
        // mLandContainer's queue so that it runs after the mode change has been processed.
        if (ListDevVideoView.get().isBinocularCamera()) {
            ListDevVideoView.get().changeBinocularMode(true);
            // 双目相机切换模式后延后切换容器
            mLandContainer.post(() -> ListDevVideoView.get().changePlayerContainer(mLandContainer));
        } else {
            ListDevVideoView.get().changePlayerContainer(mLandContainer);
        }
    }

    /**
     * 设置菜单项
     */
    private void showPop(float y) {
        // The item values drive the selection listener below: 1 opens the scanner, 2 opens manual
        // device adding.
        ArrayList<SelectBindModePop.ItemBean<Integer>> itemBeans = new ArrayList<>();
        itemBeans.add(new SelectBindModePop.ItemBean<>(getResources().getString(R.string.imi_bind_device_select_scan),
                Integer.valueOf(1)));
        itemBeans.add(new SelectBindModePop.ItemBean<>(getResources().getString(R.string.imi_bind_device_select_hand),
                Integer.valueOf(2)));

        SelectBindModePop<Integer> bindModePop = new SelectBindModePop<>(activity(), itemBeans,
                R.layout.imi_recycle_view_pop);
        bindModePop.getBuilder().setBGAlpha(0.6f);
        final CustomPopWindow popWindow = bindModePop
                .setOnItemSelectListener(itemBean -> {
                    if (itemBean.value == 2) {
                        // 手工添加 .不需要权限
                        toAddDeviceActivity();
                    } else if (itemBean.value == 1) {
                        // 模糊定位判断
                        if (OSUtil.isMIUI()) {
                            // On MIUI the blurred-location check decides the route. A true result
                            // shows the location dialog instead of the scanner. The result is
                            // applied on the UI thread, and nothing happens if the activity is
                            // already gone.
                            MIUICoarseLocation(aBoolean -> {
                                if (activity() != null) {
                                    activity().runOnUiThread(() -> {
                                        if (aBoolean) {
                                            //显示定位dialog
                                            AddDeviceHelper.showLocationDialog(activity());
                                        } else {
                                            mAddDeviceScanPlugin.toScanPage(activity());
                                        }
                                    });
                                }
                            });
                        } else {
                            mAddDeviceScanPlugin.toScanPage(activity());
                        }
                    }
                }).create();
        popWindow.getPopupWindow().setBackgroundDrawable(ContextCompat.getDrawable(activity(), R.drawable.common_popwindow_background));
        popWindow.getPopupWindow().setWidth(DensityUtil.dip2px(hostActivity, 165));
        // The 165dp-wide popup is shifted 130dp left of the button. Its vertical offset is minus
        // px2dip of y times the button's top; for example, with y 2.5 and a top of 40px it is
        // minus px2dip(100).
        popWindow.showAsDropDown(mTitleBarMore, DensityUtil.dip2px(hostActivity, -130), -DensityUtil.px2dip(hostActivity, y * mTitleBarMore.getTop()));
    }

    private void MIUICoarseLocation(final Consumer<Boolean> consumer) {
        MIUIPermissionUtils.checkMiuiBlurLocation(hostActivity, consumer);
    }

    private void showXqProgressDialog(final String message) {
        // Nothing is shown once the fragment is no longer added or is detached.
        if (unAddedOrDetached()) {
            return;
        }
        // Any dialog still open is cancelled and replaced, so at most one progress dialog is held.
        if (this.mXQProgressDialog != null) {
            this.mXQProgressDialog.cancel();
            this.mXQProgressDialog = null;
        }
        this.mXQProgressDialog = new XQProgressDialog(activity());
        // Not cancelable by the user; only cancelXqProgressDialog or the logout callbacks dismiss
        // it.
        this.mXQProgressDialog.setCancelable(false);
        this.mXQProgressDialog.setMessage(message);
        this.mXQProgressDialog.show();
    }

    private void cancelXqProgressDialog() {
        if (this.mXQProgressDialog != null) {
            this.mXQProgressDialog.cancel();
            this.mXQProgressDialog = null;
        }
    }

    /**
     * 跳转添加设备
     */
    private void toAddDeviceActivity() {
        AddDeviceHelper.toAddDeviceActivity(activity());
    }

    private void bindToSeen(final String s, final int n) {
        floatHeaderView.bindToSeen(s);
    }

    /**
     * 切换全屏
     */
    public void toggleScreen() {
        if (activity() == null) {
            return;
        }
        Ilog.i(TAG, " toggleScreen isPort " + isPort);
        // 0 and 1 are the Android landscape and portrait orientation constants, so portrait
        // requests landscape and landscape requests portrait.
        this.activity().setRequestedOrientation(isPort ? 0 : 1);
    }

    @Override
    public boolean onBackPressed() {
        Ilog.d(TAG, "onBackPressed: isPort" + isPort + " this " + this);
        // The selected, resumed and visible room fragment gets the back press first. If it
        // consumes the press, nothing else happens.
        if (mRoomPagerAdapter != null) {
            for (int i = 0; i < mRoomPagerAdapter.getCount(); i++) {
                Fragment f = mRoomPagerAdapter.getItemFragment(i);
                if (f instanceof BaseRoomFragment) {
                    BaseRoomFragment fragment = (BaseRoomFragment) f;
                    if (fragment.isResumed() && fragment.isVisible() && fragment.isSelected) {
                        Ilog.d(TAG, "onBackPressed: f " + fragment);
                        if (fragment.onBackPressed()) {
                            return true;
                        }
                    }
                }
            }
        }
        // In landscape, back returns to portrait and is consumed instead of leaving the screen.
        if (!isPort) {
            toggleScreen();
            return true;
        }
        return super.onBackPressed();
    }

    private void accountLogout() {
        // The progress dialog stays up until one of the logout callbacks cancels it.
        showXqProgressDialog(getResources().getString(R.string.wait_text));
        LoginPlatform.getInstance().getLoginComponent().logout(new ComponentListener<String>() {

            @Override
            public void onCancel() {
                FragmentMain.this.cancelXqProgressDialog();
            }

            @Override
            public void onError(String s, int code) {
                FragmentMain.this.cancelXqProgressDialog();
                // On a logout error the host activity is finished rather than routed to the login
                // page.
                FragmentMain.this.activity().finish();
            }

            @Override
            public void onLoading() {
            }

            @Override
            public void onSuccess(final String s) {
                FragmentMain.this.cancelXqProgressDialog();
                // After a successful logout the host app is asked to open its login home page with
                // this activity.
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Login, FragmentMain.this.activity());
            }
        });
    }

    private void destroy() {
        ListDevVideoView.get().destroy();
    }

    private void getDeviceList() {
        // Both callbacks are empty, so nothing on this screen depends on the query's result.
        IndependentHelper.getCommDeviceManager().queryDeviceList(IMIChannelHelper.getRoomForImi(),
                new ILCallback<List<DeviceInfo>>() {
                    @Override
                    public void onFailed(ILException e) {
                        // ignore 错误不处理
                    }

                    @Override
                    public void onSuccess(List<DeviceInfo> data) {
                        // ignore
                    }
                });
    }

    private void gotoDevice(DeviceInfo device) {
        gotoDevice(device, null);
    }

    private void gotoDevice(DeviceInfo device, View view) {
        gotoDeviceClick(device, view);
    }

    private void gotoDeviceClick(DeviceInfo device, View view) {
        Bundle bundle = BundlePool.obtain();
        // The device's isUseRn flag goes to the device page in a pooled bundle, and the page is
        // opened with the source "LAUNCHER". The view may be null when the call comes from a
        // broadcast.
        bundle.putBoolean("key_start_core_rn", device.isUseRn());
        IndependentHelper.getImiHostApi().startDevicePage(activity(), device.getDeviceId(), "LAUNCHER", bundle, view);
    }

    @Override
    protected void handleBundle(final Bundle bundle) {
    }

    /**
     * 处理刷新结束、登录失效和本地房间列表
     */
    @Override
    public void handleMessage(final Message message) {
        super.handleMessage(message);
        int what = message.what;
        // 1001 (refresh finished) and -1001 (room query failed) both show the tab strip again and
        // end the pull-to-refresh.
        if (what == -1001 || what == 1001) {
            llTabWrap.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.finishRefresh();
        } else if (what == -1002) {
            ToastUtil.showMessage(activity(), R.string.launcher_login_invalid_accessToken);
            accountLogout();
        } else if (what == 1002) {
            mRoomBeanList = new ArrayList<>();
            RoomBean roomBean = new RoomBean();
            roomBean.name = BaseApp.getContext().getResources().getString(R.string.imi_app_all);
            roomBean.roomId = "roomForImi";
            mRoomBeanList.add(roomBean);
            llTabWrap.setVisibility(View.GONE);
            mSwipeRefreshLayout.finishRefresh();
            upDateRoomInfo();
            refreshItemPage();
        }
    }

    @Override
    protected void initData() {
        // The wallpaper gets the default image before any room is known. Cached rooms, if present,
        // are drawn before any network result arrives.
        parseHeaderTheme(null);
        List<RoomBean> roomList = UserDeviceCacheManager.getRoomList();
        if (roomList != null) {
            // Copied into a new list so that later changes to mRoomBeanList do not touch the
            // cached list object.
            mRoomBeanList = new ArrayList<>(roomList);
            upDateRoomInfo();
        }
    }

    @Override
    protected void initFragmentNeed() {
        IntentFilter intentFilter = new IntentFilter("ACTION_app_config_update");
        intentFilter.addAction("ACTION_login_success");
        intentFilter.addAction("ACTION_app_version_info_update");
        intentFilter.addAction("start_enter_device_id");
        intentFilter.addAction("action_set_scroll_enable");
        intentFilter.addAction("action_refresh_user_device");
        intentFilter.addAction("action_red_point_refurbish_home");
        intentFilter.addAction("action_page_refresh_finish");
        // Registration uses the local broadcast manager, so only broadcasts sent in-process
        // through LocalBroadcastManager reach mBroadcastReceiver.
        LocalBroadcastManager.getInstance(activity()).registerReceiver(this.mBroadcastReceiver, intentFilter);
    }

    public void initRoomPage() {
        if (getActivity() == null) {
            return;
        }
        // The pager view is looked up on every call, but the adapter and listener are created only
        // once. Later calls only push the new list through refurbishData.
        mVpRoomContent = (CustomViewPager) findView(R.id.vp_room_content);
        if (mRoomPagerAdapter == null) {
            mRoomPagerAdapter = new RoomPageAdapter(this.getParentFragmentManager(), mRoomBeanList);
            // Up to 11 pages on each side of the current page are kept off screen.
            mVpRoomContent.setOffscreenPageLimit(11);
            mVpRoomContent.setAdapter(mRoomPagerAdapter);
            mVpRoomContent.setScroll(true);
            mVpRoomContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    mRoomTabLayout.onPageScrollStateChanged(state);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    mRoomTabLayout.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    Log.d(TAG, "onPageSelected index: " + position);
                    mRoomTabLayout.onPageSelected(position);
                    mCurrentPage = mRoomPagerAdapter.getItemData(position);
                    mRoomPagerAdapter.notifyPageSelect(position);
                    parseHeaderTheme(mCurrentPage.backgroudImage);
                }
            });
        } else {
            mRoomPagerAdapter.refurbishData(mRoomBeanList);
        }
        //进入某个房间
        int useItemIndex = -1;
        int deaultIndex = 0;
        // The room whose id matches mCurrentPage wins. Otherwise the last room marked defaulted is
        // used, or index 0. For example, rooms [A, B(default), C] with no current page select 1,
        // and a current page with C's id selects 2.
        for (int i = 0; i < mRoomBeanList.size(); i++) {
            // 查找当前房间，同时记录默认房间
            if (mCurrentPage != null && TextUtils.equals(mCurrentPage.roomId, mRoomBeanList.get(i).roomId)) {
                useItemIndex = i;
                break;
            }
            if (mRoomBeanList.get(i).defaulted) {
                deaultIndex = i;
            }
        }
        // 没有找到当前房间时使用默认房间
        if (useItemIndex < 0) {
            useItemIndex = deaultIndex;
        }
        // Requires a non-empty mRoomBeanList; upDateRoomInfo returns early on null or empty before
        // calling this.
        mCurrentPage = mRoomBeanList.get(useItemIndex);
        mVpRoomContent.setCurrentItem(useItemIndex);
        parseHeaderTheme(mRoomBeanList.get(useItemIndex).backgroudImage);
        // The player event handler is reinstalled on every room refresh.
        setViewEventHandler();
    }

    /**
     * 初始化房间tab
     */
    private void initRoomTab() {
        if (mCommonNavigator == null) {
            // The navigator is built and attached once. Later calls only notifyDataSetChanged,
            // which reads mRoomBeanList again for count and titles.
            mCommonNavigator = new CommonNavigator(this.activity());
            mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    return mRoomBeanList == null ? 0 : mRoomBeanList.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, final int index) {
                    SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                    simplePagerTitleView.setText(mRoomBeanList.get(index).name);
                    simplePagerTitleView.setNormalColor(activity().getResources().getColor(
                            R.color.black_60_transparent));
                    simplePagerTitleView.setSelectedColor(Color.BLACK);
                    simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    simplePagerTitleView.setTextSize(15f);
                    // Rooms marked defaulted get a 20dp icon to the right of the title. Titles are
                    // capped at 120dp wide.
                    if (mRoomBeanList.get(index).defaulted) {
                        Drawable drawable = ContextCompat.getDrawable(BaseApp.getContext(), R.drawable.imi_app_icon_default_room);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, DisplayUtils.dip2px(activity(), 20),
                                    DisplayUtils.dip2px(activity(), 20));
                            simplePagerTitleView.setCompoundDrawables(null, null, drawable, null);
                        }
                    }
                    simplePagerTitleView.setMaxWidth(DensityUtil.dip2px(activity(), 120));
                    simplePagerTitleView.setOnClickListener(view -> {
                        // Tab clicks change pages only while scrolling is enabled, matching the
                        // swipe lock set in setScrollEnable.
                        if (mPageScrollEnable) {
                            mVpRoomContent.setCurrentItem(index);
                        }
                    });
                    return simplePagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    return null;
                }
            });
            mRoomTabLayout.setNavigator(mCommonNavigator);
        }
        mCommonNavigator.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    private void getRoomList() {
        // When the current Wi-Fi SSID passes the local-SSID check, no server query is made and the
        // fixed single-room list is built through message 1002.
        if (RegexUtils.checkLocalSSID(NetWorkUtils.getSSID(activity().getApplication()))) {
            mHandler.obtainMessage(1002).sendToTarget();
        } else {
            IMIUserRoomManager.getInstance().queryRoomList(false, new ILCallback<List<RoomBean>>() {
                @Override
                public void onFailed(final ILException ex) {
                    // A failure keeps the old room list, restores the tab strip, ends the refresh
                    // and shows a tip for the error code.
                    FragmentMain.this.mHandler.obtainMessage(-1001).sendToTarget();
                    RoomCodeTips.showCodeTips(FragmentMain.this.activity(), ex.getCode(), ex.getMessage());
                }

                @Override
                public void onSuccess(final List<RoomBean> list) {
                    // The list is stored here, but tabs, pager and page refresh are rebuilt on the
                    // main thread through the posted runnable.
                    mRoomBeanList = list;
                    ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                        upDateRoomInfo();
                        refreshItemPage();
                    });
                }
            });
        }
    }

    @Override
    protected void initView() {
        View statusView = findView(R.id.status_view);
        ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
        // The placeholder view is sized to the status bar height so that content starts below the
        // status bar.
        layoutParams.height = TitleBarUtil.getStatusHeight(getActivity());
        statusView.setLayoutParams(layoutParams);
        mTitleBarMessage = findView(R.id.title_bar_message);
        mRedDotIv = findView(R.id.red_dot_iv);
        mSwipeRefreshLayout = (SmartRefreshLayout) findView(R.id.refreshLayout);
        mIvTabEdit = findView(R.id.iv_tab_edit);
        mRoomTabLayout = (MagicIndicator) findView(R.id.main_tb_room);
        mHomeWallpaper = (FullWidthImageView) findView(R.id.home_wallpaper);
        llTabWrap = findView(R.id.ll_tab_wrap);
        // 横屏播放视频的容器
        mLandContainer = activity().findViewById(R.id.player_container_landscape);
        mVideoPlayerLandscape = activity().findViewById(R.id.video_player_landscape);
        // 横屏播放时候的占位图
        mLandPlayIcon = activity().findViewById(R.id.start_play_icon_land);
        mImageLand = activity().findViewById(R.id.item_device_img_land);

        initUi();
        refurbishUserName();
    }

    private void initUi() {
        floatHeaderView = (HeaderView) findView(R.id.float_header_view);
        mAppBarLayout = (AppBarLayout) findView(R.id.main_appbar_root);
        // 添加监听
        mAppBarLayout.addOnOffsetChangedListener(this);
    }

    // 菜单的事件处理
    @Override
    public void onClick(View v) {
        // Message and room-management clicks are ignored while scrolling is disabled; adding a
        // device and the menu always respond.
        if (R.id.add_device_btn_default == v.getId()) {
            // 添加设备
            toAddDeviceActivity();
        } else if (R.id.title_bar_message == v.getId()) {
            if (mPageScrollEnable) {
                // 消息中心
                AppRouterKey.toMessagePage(activity());
            }
        } else if (R.id.title_bar_more == v.getId()) {
            // 菜单
            showPop(DEFAULT_POP_TO_TOP_SPACE_MULTIPLE);
        } else if (R.id.iv_tab_edit == v.getId()) {
            // 管理房间
            if (mPageScrollEnable) {
                CnHomeRouterKey.toManagerUserRoom(getActivity());
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.activity() == null) {
            return;
        }
        // Portrait restores the translucent status bar; landscape applies the full-screen system
        // UI flags.
        toggleNavigation(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE);
        Ilog.i(TAG, " onConfigurationChanged  .isPort " + isPort);
        mVideoPlayerLandscape.setVisibility(isPort ? View.GONE : View.VISIBLE);
        boolean isPlaying = ListDevVideoView.get().isPlaying();
        Log.d(TAG, "isPlaying : " + isPlaying);
        // Playback that was running continues in the new orientation: portrait hands it back to
        // the selected room page, and landscape moves the player into the landscape container and
        // sets its aspect ratio. Otherwise the landscape placeholder is updated and the room page
        // stops.
        if (isPlaying) {
            if (isPort) {
                playItemPage();
            } else {
                changeLandPlayerContainer();
                ListDevVideoView.get().setAspectRatio();
            }
        } else {
            showLandPlayUI();
            stopItemPage();
        }
        // Component event 2007 is sent with an empty pooled bundle after every orientation change,
        // whether or not video is playing.
        ListDevVideoView.get().sendEventToComponent(2007, BundlePool.obtain());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared player is destroyed together with this fragment, then the scan plugin and
        // receiver are released.
        destroy();
        ScanManager.getInstance().unRegisterPlugin("MainPageScannerPlugin");
        LocalBroadcastManager.getInstance(this.activity()).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset){
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends any refresh in progress and stops the room page's playback,
        // showing the landscape placeholder when in landscape.
        mSwipeRefreshLayout.finishRefresh();
        showLandPlayUI();
        stopItemPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 注册扫码插件
        ScanManager.getInstance().registerPlugin("MainPageScannerPlugin", this.mAddDeviceScanPlugin);
        Ilog.d(TAG, "onResume: isPort " + isPort);
        // Without a login, user name, weather, messages, rooms and devices are not requested.
        if (!IndependentHelper.getImiHostApi().isLogin()) {
            return;
        }
        refurbishUserName();
        showWeatherInfoByServer();
        // 请求消息中心红点
        IMIMessageManager.queryAllMessage();
        // Rooms are requested only when autoRefresh returns true, and the refresh is ended at once
        // instead of waiting for message 1001.
        if (mSwipeRefreshLayout.autoRefresh()) {
            getRoomList();
            mSwipeRefreshLayout.finishRefresh();
        }
        // 获取设备数据
        getDeviceList();
    }

    @Override
    protected void setListener() {
        mTitleBarMessage.setOnClickListener(this);
        mIvTabEdit.setOnClickListener(this);
        // The more button is first looked up here, so showPop depends on setListener having run.
        mTitleBarMore = (ImageView) findView(R.id.title_bar_more);
        mTitleBarMore.setOnClickListener(this);
        // Pull-to-refresh reloads only the current room's page, not the room list.
        mSwipeRefreshLayout.setOnRefreshListener(layout -> refreshItemPage());
        mLandPlayIcon.setOnClickListener(view -> {
            // Tapping the landscape placeholder hides it, starts playback and moves the player
            // into the landscape container.
            mImageLand.setVisibility(View.GONE);
            mLandPlayIcon.setVisibility(View.GONE);
            ListDevVideoView.get().doPlayDevVideo();
            changeLandPlayerContainer();
        });
    }

    // 是否可滑动和是否可下拉刷新
    public void setScrollEnable(boolean enable) {
        mPageScrollEnable = enable;
        // One flag controls pull-to-refresh, pager swiping and the click guards in onClick and the
        // tab titles.
        mSwipeRefreshLayout.setEnableRefresh(mPageScrollEnable);
        if (mVpRoomContent != null) {
            mVpRoomContent.setScroll(mPageScrollEnable);
        }
    }

    private void parseHeaderTheme(final String backgroundUrl) {
        // An empty URL shows the bundled background and clears the tag, so the next non-empty URL
        // always loads.
        if (TextUtils.isEmpty(backgroundUrl)) {
            mHomeWallpaper.setImageResource(R.drawable.imi_app_home_bg_1);
            mHomeWallpaper.setTag(null);
        } else {
            // The view's tag holds the last requested URL, so selecting a room with the same
            // background does not start another Glide load; failed loads fall back to the bundled
            // image.
            if (!backgroundUrl.equals(mHomeWallpaper.getTag())) {
                Glide.with(activity()).load(backgroundUrl)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .error(R.drawable.imi_app_home_bg_1)
                        .into(mHomeWallpaper);
                mHomeWallpaper.setTag(backgroundUrl);
            }
        }
    }

    private void playItemPage() {
        if (mCurrentPage == null) {
            return;
        }
        // The current room is located by id. Only a FragmentHomeRoom that is still attached is
        // told to start playing.
        for (int i = 0; i < mRoomBeanList.size(); i++) {
            if (TextUtils.equals(mRoomBeanList.get(i).roomId, mCurrentPage.roomId)) {
                Fragment fragment = mRoomPagerAdapter.getItemFragment(i);
                if (fragment instanceof FragmentHomeRoom) {
                    FragmentHomeRoom fragmentHomeRoom = (FragmentHomeRoom) fragment;
                    if (fragmentHomeRoom.unAddedOrDetached()) {
                        return;
                    }
                    fragmentHomeRoom.startPlay();
                    return;
                }
            }
        }
    }

    private void refreshItemPage() {
        if (mCurrentPage == null) {
            return;
        }
        for (int i = 0; i < mRoomBeanList.size(); i++) {
            if (TextUtils.equals(mRoomBeanList.get(i).roomId, mCurrentPage.roomId)) {
                // Every room page is assumed to be a BaseRoomFragment. A null or detached fragment
                // is skipped, and the loop stops at the first id match either way.
                BaseRoomFragment baseRoomFragment = (BaseRoomFragment) mRoomPagerAdapter.getItemFragment(i);
                if (baseRoomFragment != null && !baseRoomFragment.unAddedOrDetached()) {
                    baseRoomFragment.refreshData();
                }
                return;
            }
        }
    }

    // 刷新用户名
    private void refurbishUserName() {
        LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
        if (loginComponent == null || loginComponent.getIMIPeople() == null) {
            return;
        }
        IMIPeople loginPeople = loginComponent.getIMIPeople();
        String userName = loginPeople.getUserName();
        // Display name fallback order: user name, then account user id, then email, then phone,
        // taking the first non-empty one.
        if (!TextUtils.isEmpty(userName)) {

        } else if (!TextUtils.isEmpty(loginPeople.getImiAccount().getUserID())) {
            userName = loginPeople.getImiAccount().getUserID();
        } else if (!TextUtils.isEmpty(loginPeople.getUserEmail())) {
            userName = loginPeople.getUserEmail();
        } else {
            userName = loginPeople.getUserPhone();
        }
        // The chosen value is inserted into the home_main_user_name format string before it
        // reaches the header.
        setHeaderView(String.format(getResources().getString(R.string.home_main_user_name), userName));
    }

    private void setHeaderView(String userName) {
        floatHeaderView.bindToName(userName);
    }

    /**
     * 设置播放事件
     */
    private void setViewEventHandler() {
        ListDevVideoView.get().setViewEventHandler((i, bundle) -> {
            Ilog.e(TAG, "onReceiverEvent: " + bundle.toString());
            // 906 and player-originated device navigation both flip orientation; 907 with arg1
            // false means playback stopped, so the landscape placeholder is shown and the room
            // page stops.
            if (i == 906) {
                // 横竖屏切换
                toggleScreen();
            } else if (i == 907) {
                if (!bundle.getBoolean("arg1")) {
                    // 播放停止
                    showLandPlayUI();
                    stopItemPage();
                }
            } else if (i == ListControllerCover.EVENT_GO_TO_DEVICE) {
                toggleScreen();
            }
        });
    }

    // 播放视频的时候控制横屏显示
    private void showLandPlayUI() {
        // The placeholder image and play icon are visible only in landscape, where they cover the
        // container until playback starts.
        if (isPort) {
            mLandPlayIcon.setVisibility(View.GONE);
            mImageLand.setVisibility(View.GONE);
        } else {
            mLandPlayIcon.setVisibility(View.VISIBLE);
            mImageLand.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示获取天气的情况
     */
    private void showWeatherInfoByServer() {
        if (CountryUtils.isChina()) {
            // Within 30 minutes of the last successful fetch the cached text is shown again
            // without a request.
            if (System.currentTimeMillis() - mLastGetWeatherTime > GET_WEATHER_INFO_INTERVAL) {
                LocationToWeatherUtils.getInstance().getWeatherInfo(getActivity(), new ImiCallback<WeatherInfo>() {
                    @Override
                    public void onFailed(int code, String error) {
                        if (!isAdded()) {
                            return;
                        }
                        Log.e("FragmentMain", "ByServer=" + error);
                        // 天气两个小时没有获取到
                        if ((System.currentTimeMillis() - mLastGetWeatherTime) > GET_WEATHER_INFO_INTERVAL * 4) {
                            bindToSeen(FragmentMain.this.getResources().getString(R.string.home_main_welcome_home), FragmentMain.this.getResources().getColor(R.color.white));
                        }
                    }

                    @Override
                    public void onSuccess(WeatherInfo weatherInfo) {
                        if (!isAdded()) {
                            return;
                        }
                        // All four fields must be non-null, and only then are the text and time
                        // updated. An incomplete result leaves the previous text and timestamp
                        // unchanged.
                        if (weatherInfo != null && weatherInfo.cityname != null && weatherInfo.weather != null && weatherInfo.wendu != null && weatherInfo.shidu != null) {
                            mWeatherInfoCurStr = String.format(FragmentMain.this.getResources().getString(R.string.home_main_weather), weatherInfo.cityname, weatherInfo.weather, weatherInfo.wendu, weatherInfo.shidu);
                            mLastGetWeatherTime = System.currentTimeMillis();
                            bindToSeen(mWeatherInfoCurStr, FragmentMain.this.getResources().getColor(R.color.white_50_transparent));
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

    private void stopItemPage() {
        if (mCurrentPage == null) {
            return;
        }
        for (int i = 0; i < mRoomBeanList.size(); i++) {
            if (TextUtils.equals(mRoomBeanList.get(i).roomId, mCurrentPage.roomId)) {
                Fragment fragment = mRoomPagerAdapter.getItemFragment(i);
                if (fragment instanceof FragmentHomeRoom) {
                    FragmentHomeRoom fragmentHomeRoom = (FragmentHomeRoom) fragment;
                    if (fragmentHomeRoom.unAddedOrDetached()) {
                        return;
                    }
                    fragmentHomeRoom.stopPlay();
                    return;
                }
            }
        }
    }

    private void toggleNavigation(boolean b) {
        if (b) {
            TitleBarUtil.enableTranslucentStatus(this.activity());
        } else {
            this.activity().getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    private void upDateRoomInfo() {
        // Does nothing on a null or empty list, or when the fragment is not attached. Tabs are
        // built before the pager, and both read the same mRoomBeanList.
        if (mRoomBeanList == null || mRoomBeanList.isEmpty() || unAddedOrDetached()) {
            return;
        }
        initRoomTab();
        initRoomPage();
    }
}
