/*
 * Shows, as a pull-to-refresh list, the cloud storage state of each device the user owns, and
 * opens a purchase page or a device page on tap. A fetch can start from onResume, a swipe or a
 * local broadcast saying the device list was loaded. Each path calls getDeviceCloudStateList,
 * which refills the shared mHomeCloudStateBeanList and posts code 1001 through mHandler, or -1001
 * on failure. handleMessage reacts to those codes by stopping the spinner and, for 1001,
 * rebuilding the adapter and the empty-state view. When the list is empty, a button in the
 * empty-state view opens a shop.
 */
package com.veldevan.imihome.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldevan.base.BaseImiFragment;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.cloud.CloudDeviceAdapter;
import com.veldevan.imihome.bean.cloud.HomeCloudStateBean;
import com.veldevan.independent.iot.api.req.IMIServerCloudApi;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfos;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.third_base.country.CountryUtils;
import com.melvenex.cameralib.cloudbuy.CloudBuyBrowserActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 云存
 */
@Deprecated
public class FragmentCloud extends BaseImiFragment implements View.OnClickListener {
    private static final String TAG = "FragmentCloud";
    private View mDefaultView;
    private TextView mGotoShopBtn;
    private RecyclerView mDeviceRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CloudDeviceAdapter mPlugAdapter;//适配器
    /**
     * The one list instance that the success callback fills, the adapter is built on and the item
     * click handler indexes by position, so all three must see the same contents.
     */
    private final List<HomeCloudStateBean> mHomeCloudStateBeanList = new ArrayList<>();
    private final List<String> mIDList = new ArrayList<>();
    /**
     * Only action_device_list_success triggers a reload; any other action registered in initData,
     * such as ACTION_app_config_update, falls to the default branch and does nothing.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "action_device_list_success"://获取到最新的列表
                    getDeviceCloudStateList();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the adapter and layout manager on the first call only; later calls just hand the
     * refilled list to refurbishData, so the click listener is attached exactly once.
     */
    private void createDeviceItemView() {
        if (this.mPlugAdapter == null) {
            this.mPlugAdapter = new CloudDeviceAdapter(activity(), mHomeCloudStateBeanList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity(), RecyclerView.VERTICAL, false);
            mDeviceRecyclerView.setLayoutManager(linearLayoutManager);
            mDeviceRecyclerView.setAdapter(this.mPlugAdapter);
            this.mPlugAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View view, int position) {
                    // Guards against negative positions such as RecyclerView.NO_POSITION (-1),
                    // which would make get() throw.
                    if (position < 0) {
                        return;
                    }
                    Log.d(TAG, "onItemClick position : " + position + "  mHomeCloudStateBeanList size " + mHomeCloudStateBeanList.size());
                    gotoDeviceCloudBuy(mHomeCloudStateBeanList.get(position));
                }
            });
        } else {
            this.mPlugAdapter.refurbishData(mHomeCloudStateBeanList);
        }
    }


    /**
     * Without a login nothing is fetched. With no devices the list is cleared and 1001 is posted
     * directly, so the empty-state view shows without a server call.
     */
    private void getDeviceCloudStateList() {
        if (!IndependentHelper.getImiHostApi().isLogin()) {
            return;
        }
        if (IndependentHelper.getCommDeviceManager().getDevList().isEmpty()) {
            mHomeCloudStateBeanList.clear();
            mHandler.obtainMessage(1001).sendToTarget();
            return;
        }
        IMIServerCloudApi.getInstance().getCloudStateInfos(mIDList, new ImiCallback<Map<String, CloudStateInfos>>() {
            @Override
            public void onFailed(int code, String msg) {
                mHandler.obtainMessage(-1001).sendToTarget();
            }

            @Override
            public void onSuccess(Map<String, CloudStateInfos> data) {
                // The list is cleared before it is refilled, so each response replaces the
                // previous rows rather than appending to them.
                mHomeCloudStateBeanList.clear();
                for (String mId : data.keySet()) {
                    //将数据转换
                    DeviceInfo deviceInfo = IndependentHelper.getCommDeviceManager().getDev(mId);
                    // Drops IDs that the local device manager does not know and devices shared
                    // with this user, so only owned devices get a row.
                    if (deviceInfo==null||deviceInfo.getShare()) {
                        continue;
                    }
                    HomeCloudStateBean cloudStateBean = new HomeCloudStateBean();
                    cloudStateBean.setDeviceInfo(deviceInfo);
                    cloudStateBean.setCloudStateInfoResult(data.get(mId));
                    mHomeCloudStateBeanList.add(cloudStateBean);
                }
                Log.e(TAG, "onSuccess: mHomeCloudStateBeanList " + mHomeCloudStateBeanList.size());
                mHandler.obtainMessage(1001).sendToTarget();
            }
        });
    }

    /**
     * A null state result means data is still loading, so a toast is shown. State 0 or 2 opens the
     * cloud purchase page. Any other state opens the device page, under the "alarm" key with the
     * key_start_core_rn flag for RN devices and under "cloud" otherwise.
     */
    private void gotoDeviceCloudBuy(HomeCloudStateBean deviceCloudStateBean) {
        if (deviceCloudStateBean.getCloudStateInfoResult() == null) {
            ToastUtil.showLongToast(activity(), R.string.get_dataing_text);
            return;
        }
        if (deviceCloudStateBean.getCloudStateInfoResult().getState() == 0 || deviceCloudStateBean.getCloudStateInfoResult().getState() == 2) {
            openCloudVip(deviceCloudStateBean.getDeviceInfo());
        } else {
            DeviceInfo deviceInfo = deviceCloudStateBean.getDeviceInfo();
            if(deviceInfo == null){
                return;
            }
            if(deviceInfo.isUseRn()){
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_start_core_rn", true);
                IndependentHelper.getImiHostApi().startDevicePage(activity(), deviceInfo.getDeviceId(), "alarm",bundle);
            }else {
                IndependentHelper.getImiHostApi().startDevicePage(activity(), deviceInfo.getDeviceId(), "cloud");
            }
        }
    }

    /**
     * 跳转至天猫店铺
     */
    private void gotoImiTMShop() {
        // Tries the Tmall app first, then the Taobao app, then a browser. startActivity throws
        // when no app handles a URI, for example ActivityNotFoundException, and each catch moves
        // on to the next option. The last attempt is not caught.
        try {
            Uri uri = Uri.parse("tmall://page.tm/shop?shopId=000000000");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            Log.d(TAG, "opentmallerror=" + e.getMessage());
            try {
                Uri uri = Uri.parse("taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id=000000000");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception ee) {
                Log.d(TAG, "opentabaoerror=" + ee.getMessage());
                Uri uri = Uri.parse("https://shop.example");
                startActivity(new Intent(Intent.ACTION_VIEW, uri)); //无法打开客户端时使用H5打开店铺
            }
        }
    }

    private void openCloudVip(DeviceInfo bean) {
        startActivity(CloudBuyBrowserActivity.createIntent(activity(), bean));
    }

    /**
     * Called only from the 1001 branch of handleMessage, after the list has been replaced.
     */
    private void refurbishAdapter() {
        this.createDeviceItemView();
        this.showDefaultView();
    }

    private void showDefaultView() {
        // An empty list shows the default view; with one or more beans it is hidden.
        if (this.mHomeCloudStateBeanList == null || this.mHomeCloudStateBeanList.size() == 0) {
            this.mDefaultView.setVisibility(View.VISIBLE);
        } else {
            this.mDefaultView.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case -1001:
                // On failure the spinner stops but the adapter keeps the rows from the last
                // successful fetch.
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            case 1001:
                mSwipeRefreshLayout.setRefreshing(false);
                refurbishAdapter();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cloud;
    }

    @Override
    protected void handleBundle(Bundle bundle) {

    }

    @Override
    protected void initData() {
        IntentFilter intentFilter = new IntentFilter();
        // Both actions reach the receiver, but only the device-list action is acted on.
        intentFilter.addAction("ACTION_app_config_update");
        intentFilter.addAction("action_device_list_success");
        LocalBroadcastManager.getInstance(activity()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void initFragmentNeed() {
    }

    @Override
    protected void initView() {
        mDeviceRecyclerView = (RecyclerView) findView(R.id.cloud_device_list);
        View deviceDefaultDataView = findView(R.id.device_default);
        mDefaultView = deviceDefaultDataView;

        TextView gotoTMTextView = (TextView) findView(R.id.add_device_btn_default);
        mGotoShopBtn = gotoTMTextView;
        gotoTMTextView.setBackgroundResource(R.drawable.imi_cloud_goto_tm_btn_select);
        mGotoShopBtn.setText(R.string.goto_imi_shop);

        // This local variable shadows the field until it is assigned to the field two lines later.
        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.main_refresh_layout);
        mSwipeRefreshLayout.setProgressViewEndTarget(true, 300);
        this.mSwipeRefreshLayout = mSwipeRefreshLayout;
        // The shop button is shown only when CountryUtils reports China; elsewhere the empty state
        // has no button.
        mGotoShopBtn.setVisibility(CountryUtils.isChina() ? View.VISIBLE : View.GONE);
        findView(R.id.device_default_iv).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_device_btn_default) {
            gotoImiTMShop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so the receiver does not outlive the fragment.
        LocalBroadcastManager.getInstance(activity()).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears a spinner that may still be running if no result message has arrived before the
        // pause.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the empty-state visibility from whatever the list already holds before the new
        // fetch returns.
        showDefaultView();
        getDeviceCloudStateList();
        // The spinner is turned on after the fetch is started; the result message clears it once
        // handleMessage runs.
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    protected void setListener() {
        mGotoShopBtn.setOnClickListener(this);
        // A swipe runs the same fetch as onResume and the broadcast, so all three paths end in the
        // same handleMessage codes.
        mSwipeRefreshLayout.setOnRefreshListener(this::getDeviceCloudStateList);
    }
}
