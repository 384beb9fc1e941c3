/*
 * Shows a pull-to-refresh list of the user's own (non-shared) devices with their cloud-storage
 * state, above an advert banner. getDeviceCloudStateList loads the states; it runs on resume, on
 * pull-to-refresh, on a local "device list loaded" broadcast and after a free plan is claimed. It
 * sorts the results and posts them to the fragment's handler, where 1001 rebuilds the list and
 * -1001 only stops the spinner. mHomeCloudStateBeanList is the one list shared with the adapter,
 * cleared and refilled in place. A tapped item either claims a free plan or opens the purchase
 * page, and a tapped banner opens its link in a browser.
 */
package com.veldevan.imihome.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.veldevan.base.BaseImiFragment;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.cloud.CloudDeviceAdapterV2;
import com.veldevan.imihome.bean.cloud.HomeCloudStateBean;
import com.veldevan.independent.banner.BannerAdapter;
import com.veldevan.independent.banner.BannerView;
import com.veldevan.independent.bean.AdvertiseInfo;
import com.veldevan.independent.http.URlConstants;
import com.veldevan.independent.iot.api.req.IMIServerCloudApi;
import com.veldevan.independent.iot.api.req.bean.CloudFreePlan;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfos;
import com.veldevan.independent.utils.AdvertiseUtils;
import com.veldevan.independent.utils.CornerUtil;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.cloudbuy.CloudBuyBrowserActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FragmentCloudV2 extends BaseImiFragment implements View.OnClickListener {

    private static final String TAG = "FragmentCloud";
    /**
     * Collapse threshold: with more than this many devices the "more" row appears and the adapter
     * is told whether to show all of them or only the first ones.
     */
    public static final int DEFAULT_ITEM_COUNT = 3;// 显示的项目数量
    private static final int CLOUD_ADS_DEFAULT_PAGE = 1;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mDeviceRecyclerView;
    /**
     * mImgView is the whole advert block; mDefaultView is the placeholder shown while the list is
     * empty.
     */
    private View mDefaultView, mImgView;
    private CloudDeviceAdapterV2 mPlugAdapter;
    private BannerView mBannerView;
    private TextView mCloseBtn, mTvMoreDevice, mTitleCloudDevice;
    private RelativeLayout mRlMoreDevice;
    /**
     * Toggled by the "more" row and passed to the adapter on every rebuild; false means the
     * collapsed list.
     */
    private boolean isShowAllDevice = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cloud_v2;
    }

    @Override
    protected void initFragmentNeed() {
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected void initView() {
        mDeviceRecyclerView = findView(R.id.cloud_device_list);
        mDefaultView = findView(R.id.device_default);
        mBannerView = findView(R.id.bannerView);
        mCloseBtn = findView(R.id.close_btn);
        mTitleCloudDevice = findView(R.id.title_cloud_device);
        mRlMoreDevice = findView(R.id.rl_more_device);
        mTvMoreDevice = findView(R.id.tv_more_device);
        mImgView = findView(R.id.advertise_img_part);
        mSwipeRefreshLayout = findView(R.id.main_refresh_layout);
        // The spinner scales in and stops 300 px from the top.
        mSwipeRefreshLayout.setProgressViewEndTarget(true, 300);
        // Starts at a count of zero; createDeviceItemView rewrites it with the real size after
        // each load.
        mTitleCloudDevice.setText(getResources().getString(R.string.imi_support_open_device) + "（0）");
        int screenWidth = DisplayUtils.getScreenWidth(hostActivity);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBannerView.getLayoutParams();
        // Keeps the banner at a fixed aspect ratio of width to height 2.7: a 1080 px wide screen
        // gives a 400 px tall banner.
        layoutParams.height = (int) (screenWidth / 2.7F);
        mBannerView.setLayoutParams(layoutParams);

        AppCompatTextView mTvAdTitle1 = findView(R.id.tv_ad_title_1);
        AppCompatTextView mTvAdTitle2 = findView(R.id.tv_ad_title_2);
        AppCompatTextView mTvAdTitle3 = findView(R.id.tv_ad_title_3);
        AppCompatTextView mTvAdTitle4 = findView(R.id.tv_ad_title_4);
        // Auto-size range 9 to 13 in steps of 2 with unit 2, which is TypedValue.COMPLEX_UNIT_SP,
        // so titles use 9, 11 or 13 sp.
        mTvAdTitle1.setAutoSizeTextTypeUniformWithConfiguration(9, 13, 2, 2);
        mTvAdTitle2.setAutoSizeTextTypeUniformWithConfiguration(9, 13, 2, 2);
        mTvAdTitle3.setAutoSizeTextTypeUniformWithConfiguration(9, 13, 2, 2);
        mTvAdTitle4.setAutoSizeTextTypeUniformWithConfiguration(9, 13, 2, 2);
        AppCompatTextView mTvAdDesc1 = findView(R.id.tv_ad_desc_1);
        AppCompatTextView mTvAdDesc2 = findView(R.id.tv_ad_desc_2);
        AppCompatTextView mTvAdDesc3 = findView(R.id.tv_ad_desc_3);
        AppCompatTextView mTvAdDesc4 = findView(R.id.tv_ad_desc_4);
        // Descriptions shrink one step further, choosing among 8, 10 and 12 sp.
        mTvAdDesc1.setAutoSizeTextTypeUniformWithConfiguration(8, 12, 2, 2);
        mTvAdDesc2.setAutoSizeTextTypeUniformWithConfiguration(8, 12, 2, 2);
        mTvAdDesc3.setAutoSizeTextTypeUniformWithConfiguration(8, 12, 2, 2);
        mTvAdDesc4.setAutoSizeTextTypeUniformWithConfiguration(8, 12, 2, 2);
    }

    @Override
    protected void initData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_app_config_update");
        intentFilter.addAction("action_device_list_success");
        // Registered on the local broadcast manager and unregistered in onDestroy, so the receiver
        // lives for the whole fragment, not just while it is resumed.
        LocalBroadcastManager.getInstance(activity()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void setListener() {
        // A pull-to-refresh runs the same load as onResume; the handler clears the spinner when
        // the result arrives.
        mSwipeRefreshLayout.setOnRefreshListener(this::getDeviceCloudStateList);

        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag keeps the block hidden for later banner loads too, because
                // both banner callbacks check it; it is only true again in a new fragment
                // instance.
                isShowAds = false;
                mImgView.setVisibility(View.GONE);
            }
        });
        mTvMoreDevice.setOnClickListener(this);
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only a finished device list triggers a reload; a config update is accepted but
            // ignored.
            switch (action) {
                case "action_device_list_success":
                    getDeviceCloudStateList();
                    break;
                case "ACTION_app_config_update":
                default:
                    break;
            }
        }
    };

    @Override
    protected void handleBundle(Bundle bundle) {

    }

    /**
     * One list instance for the fragment's lifetime; the adapter gets this same reference, so it
     * is cleared and refilled in place and never replaced.
     */
    private final List<HomeCloudStateBean> mHomeCloudStateBeanList = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // Without a login nothing is loaded, the placeholder is not refreshed and the spinner
        // stays off.
        if (!IndependentHelper.getImiHostApi().isLogin()) {
            return;
        }
        showDefaultView();
        // 查询设备列表的云服务状态
        getDeviceCloudStateList();
        // 广告栏
        showHomeBannerAds();
        // The spinner is switched on here and off by handleMessage, or by onPause if the fragment
        // leaves first.
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Reused buffer of device ids for the state request; cleared on each call.
     */
    private final List<String> mIDList = new ArrayList<>();

    private void getDeviceCloudStateList() {
        if (!IndependentHelper.getImiHostApi().isLogin()) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        // No devices at all: the old results are dropped and 1001 is posted directly, so the list
        // empties and the placeholder shows without a network call.
        if (IndependentHelper.getCommDeviceManager().getDevList().isEmpty()) {
            mHomeCloudStateBeanList.clear();
            mHandler.obtainMessage(1001).sendToTarget();
            return;
        }
        // Ids come from the beans kept from the previous load, not from the device manager; beans
        // without device info and shared devices are skipped, so on the first load the list is
        // empty.
        mIDList.clear();
        for (HomeCloudStateBean bean : mHomeCloudStateBeanList) {
            if (bean.getDeviceInfo() != null) {
                String deviceId = bean.getDeviceInfo().getDeviceId();
                if (bean.getDeviceInfo().getShare()) {
                    continue;
                }
                mIDList.add(deviceId);
            }
        }
        IMIServerCloudApi.getInstance().getCloudStateInfos(mIDList, new ImiCallback<Map<String, CloudStateInfos>>() {
            @Override
            public void onFailed(int code, String message) {
                // Callbacks can arrive after the fragment is detached; isAdded() stops them from
                // touching the shared list or the handler then.
                if (!isAdded()) return;
                mHandler.obtainMessage(-1001).sendToTarget();
            }

            @Override
            public void onSuccess(Map<String, CloudStateInfos> cloudStateInfosMap) {
                if (!isAdded()) return;
                mHomeCloudStateBeanList.clear();
                // Only ids the device manager still knows and that are not shared become rows; any
                // other id in the response is dropped.
                for (String devId : cloudStateInfosMap.keySet()) {
                    DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(devId);
                    if (deviceInfo != null && !deviceInfo.getShare()) {
                        HomeCloudStateBean bean = new HomeCloudStateBean();
                        bean.setDeviceInfo(deviceInfo);
                        bean.setCloudStateInfoResult(cloudStateInfosMap.get(devId));
                        mHomeCloudStateBeanList.add(bean);
                    }
                }
                // States are ordered ascending, except that state-2 entries are lifted above all
                // the others. The comparator subtracts raw ints, which is fine only while states
                // stay small.
                Collections.sort(mHomeCloudStateBeanList, (o1, o2) -> {
                    int state1 = o1.getCloudStateInfoResult().getState();
                    int state2 = o2.getCloudStateInfoResult().getState();
                    if (state1 == state2) {
                        return 0;
                    }
                    if (state1 == 2) {
                        return -1;
                    }
                    if (state2 == 2) {
                        return 1;
                    }
                    return state1 - state2;
                });
                // The UI is not touched here; work goes through the handler so the adapter and
                // views are updated in handleMessage.
                mHandler.obtainMessage(1001).sendToTarget();
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 1001 means the list is ready, either sorted results or an emptied list; -1001 means the
        // request failed, so the spinner stops and the last shown list stays.
        switch (msg.what) {
            case 1001:
                mSwipeRefreshLayout.setRefreshing(false);
                refurbishAdapter();
                break;
            case -1001:
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            default:
                break;
        }
    }

    private void refurbishAdapter() {
        // Order matters little, but both steps read the same list, so the placeholder always
        // matches the rows just bound.
        createDeviceItemView();
        showDefaultView();
    }

    private void showDefaultView() {
        // The list is final and never null, so only the size test matters; an empty list shows the
        // placeholder.
        if (mHomeCloudStateBeanList == null
                || mHomeCloudStateBeanList.size() == 0) {
            mDefaultView.setVisibility(View.VISIBLE);
        } else {
            mDefaultView.setVisibility(View.GONE);
        }
    }

    /**
     * 创建设备列表
     */
    private void createDeviceItemView() {
        // The adapter and layout manager are built once on the first result; later results only
        // push the refilled list and the current expand flag.
        if (mPlugAdapter == null) {
            mPlugAdapter = new CloudDeviceAdapterV2(activity(), mHomeCloudStateBeanList, isShowAllDevice);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity(), RecyclerView.VERTICAL, false);
            mDeviceRecyclerView.setLayoutManager(layoutManager);
            mDeviceRecyclerView.setAdapter(mPlugAdapter);
            mPlugAdapter.setOnItemClickListener((itemParent, itemView, position) -> onDeviceItemClick(itemParent, itemView, position));
        } else {
            mPlugAdapter.refurbishData(mHomeCloudStateBeanList, isShowAllDevice);
        }
        // Example: with 5 devices the "more" row shows "see more" while collapsed and "pack up"
        // once expanded; with 3 or fewer it is hidden.
        if (mHomeCloudStateBeanList.size() > DEFAULT_ITEM_COUNT) {
            mRlMoreDevice.setVisibility(View.VISIBLE);
            if (isShowAllDevice) {
                mTvMoreDevice.setText(R.string.imi_pack_up);
            } else {
                mTvMoreDevice.setText(R.string.see_more_text);
            }
        } else {
            mRlMoreDevice.setVisibility(View.GONE);
        }
        mTitleCloudDevice.setText(getResources().getString(R.string.imi_support_open_device) + "（" + mHomeCloudStateBeanList.size() + "）");
    }

    private void onDeviceItemClick(RecyclerView itemParent, View itemView, int position) {
        // A negative position means the row is no longer bound, since RecyclerView reports
        // NO_POSITION as -1, so the tap is ignored.
        if (position < 0) {
            return;
        }
        Log.d(TAG, "onItemClick position : " + position + "  mHomeCloudStateBeanList size " + mHomeCloudStateBeanList.size());
        // Only the free-cloud button inside a row claims a plan; a tap anywhere else on the row
        // opens the purchase page for that device.
        if (itemView.getId() == R.id.settings_info_free_cloud) {
            showXQProgressDialog(null);
            CloudStateInfos mCloudStateInfos = mHomeCloudStateBeanList.get(position).getCloudStateInfoResult();
            // The plan id comes as a string and is parsed with Integer.valueOf; a value that is
            // not a number throws NumberFormatException before the request is sent.
            IMIServerCloudApi.getInstance().drawCloudFreePlan(mCloudStateInfos.getModel(), mCloudStateInfos.getDeviceId(),
                    Integer.valueOf(mCloudStateInfos.getPlanId()), mCloudStateInfos.getDeviceName(), new ImiCallback<CloudFreePlan>() {
                        @Override
                        public void onFailed(int code, String message) {
                            cancelProgressDialog();
                            ToastUtil.showMessage(activity(), R.string.action_fail);
                        }

                        @Override
                        public void onSuccess(CloudFreePlan cloudFreePlan) {
                            cancelProgressDialog();
                            if (!isAdded()) return;
                            // After a claim the states are reloaded, so the row shows the device's
                            // new cloud state.
                            ToastUtil.showMessage(activity(), getResources().getString(R.string.imi_get_success), 1);
                            getDeviceCloudStateList();
                        }
                    });
        } else {
            DeviceInfo info = mHomeCloudStateBeanList.get(position).getDeviceInfo();
            openCloudVip(info);
        }
    }

    /**
     * Checked by both banner callbacks; the close button sets it false.
     */
    boolean isShowAds = true;

    private void showHomeBannerAds() {
        // Adverts are fetched for the "cloud_alarm" slot.
        AdvertiseUtils.getInstance().getAdvertise("cloud_alarm", new ILCallback<List<AdvertiseInfo>>() {
            @Override
            public void onSuccess(List<AdvertiseInfo> adsList) {
                if (!isAdded()) {
                    return;
                }
                Ilog.d(TAG, "onSuccess cloud ads=" + adsList.toString());
                if (isShowAds)
                    AdvertiseViewPager(adsList);
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.d(TAG, "onFailed error=" + e);
                // A failed fetch still shows the block, built from an empty list, so the built-in
                // image appears instead of nothing.
                if (isShowAds)
                    AdvertiseViewPager(new ArrayList<>());
            }
        });
    }

    private void AdvertiseViewPager(final List<AdvertiseInfo> adList) {
        // The block is made visible before the banner is filled, so it shows even when the list is
        // empty.
        mImgView.setVisibility(View.VISIBLE);
        setupBannerView(adList);
    }

    private void setupBannerView(final List<AdvertiseInfo> adList) {
        BannerAdapter adapter = new BannerAdapter() {
            @Override
            public int getCount() {
                // At least one page: an empty list gives a single page with the built-in image.
                return adList.size() == 0 ? 1 : adList.size();
            }

            @Override
            public View getView(final int i, View view) {
                ImageView imageView = null;
                // A recycled view is reused; only a new ImageView gets the FIT_XY scale.
                if (view == null) {
                    imageView = new ImageView(getActivity());
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    imageView = (ImageView) view;
                }
                // The placeholder page gets no click listener, so tapping it does nothing.
                if (adList.size() == 0) {
                    Glide.with(hostActivity).load(R.drawable.imi_app_pic_cloud_ads).into(imageView);
                    return imageView;
                }
                String url = adList.get(i).getImg_src();
                ImageUtils.getInstance().display(imageView, url);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ads without a jump link show but don't react to taps.
                        if (!TextUtils.isEmpty(adList.get(i).getJump_link())) {
                            jumpWebView(adList.get(i).getJump_link());
                        }
                    }
                });
                return imageView;
            }
        };
        // Corners are clipped to a 10 dp radius, converted to pixels for this screen.
        CornerUtil.clipViewCornerByDp(mBannerView, DisplayUtils.dip2px(hostActivity, 10.0F));
        mBannerView.setShowDot(false);
        mBannerView.setAdapter(adapter);
        // Swiping and auto-looping are off by default and turned on only with two or more ads, so
        // a single page never animates.
        mBannerView.setTouchScrollEnable(false);
        if (adList.size() > 1) {
            mBannerView.setTouchScrollEnable(true);
            // Each page stays 5 seconds and the slide between pages lasts 1 second.
            mBannerView.setCutDownTime(5 * 1000);
            mBannerView.setScrollerDuration(1000);
            mBannerView.startLoop();
        }
    }

    /*
     * 打开云服务
     */
    private void openCloudVip(DeviceInfo deviceInfo) {
        // Opens the cloud purchase page in the in-app browser for this device.
        startActivity(CloudBuyBrowserActivity.createIntent(activity(), deviceInfo, URlConstants.CLOUD_BUY_MAIN_PAGE));
    }

    private void jumpWebView(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.startsWith("http")) {
            url = "https://" + url;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the link open in an outside browser as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity().startActivity(intent);
    }

    /**
     * 打开淘宝主页的方法
     */
    private void gotoImiTMShop() {
        // Each startActivity throws ActivityNotFoundException when no installed app handles the
        // scheme; that drives the fallback through two app-specific links and then a web page.
        try {
            String url = "tmall://page.tm/shop?shopId=100000001";
            Uri imi = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, imi));
        } catch (Exception e) {
            Log.d(TAG, "opentmallerror=" + e.getMessage());
            try {
                String url = "taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id=100000001";
                Uri imi = Uri.parse(url);
                startActivity(new Intent(Intent.ACTION_VIEW, imi));
            } catch (Exception e1) {
                Log.d(TAG, "opentabaoerror=" + e1.getMessage());
                String url = "https://shop.example";
                Uri imi = Uri.parse(url);
                // The last fallback has no catch, so an exception here is not handled inside this
                // method.
                startActivity(new Intent(Intent.ACTION_VIEW, imi));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the "more" row, which is wired in setListener, and the add-device button on the
        // empty placeholder, which opens the shop.
        switch (v.getId()) {
            case R.id.add_device_btn_default:
                gotoImiTMShop();
                break;
            case R.id.tv_more_device:
                // Flips between collapsed and full lists and rebuilds from the current data
                // without a new request.
                isShowAllDevice = !isShowAllDevice;
                refurbishAdapter();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registration in initData.
        LocalBroadcastManager.getInstance(activity()).unregisterReceiver(mBroadcastReceiver);
    }
}
