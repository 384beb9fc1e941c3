/*
 * Lets the user pick a gateway for a low-power sub-device that is being added. initData loads the
 * "wifi" gateway list: if it is empty, it opens the empty-gateway tip and finishes. Otherwise it
 * shows up to three gateways in a banner and the full list in a RecyclerView shown on a second
 * "more" page, then registers a ScanPluginSubDev under TAG with ScanManager; onDestroy unregisters
 * it. Picking a gateway runs toNext, which refuses gateways that already hold five sub-devices and
 * hands the gateway id to the plugin. toNext then binds directly when the device's address and
 * model are known, or opens the host scan page after the camera permission is granted. isFirstPage
 * records which page is showing, and both back paths use it.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.link.bindsuccess.ScanPluginSubDev;
import com.veldevan.imihome.activity.link.lowpower.EmptyGateWayTipActivity;
import com.veldevan.independent.banner.BannerView;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.listener.PermissionRequestCallback;
import com.veldevan.independent.manager.IMIPermissionManager;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.List;

import zalritec.core.ScanManager;

/**
 * Description: 低功耗设备 选择网关页面
 */
public class GateWayChooseActivity extends BaseImiActivity<BasePresenter> implements View.OnClickListener {

    private DeviceInfo mDeviceInfo;
    private List<DeviceInfo> mDeviceInfos;
    private DeviceInfo chooseGateWayDev;
    private View mReturn;
    private View mMore;
    private RecyclerView mChooseListView;
    private GateWayChooseAdapter mIRGateWayChooseAdapter;
    /**
     * Created in initData and used by toNext, so a gateway can only be chosen after initData has
     * run.
     */
    private ScanPluginSubDev mScanPluginSubDev;
    /**
     * True while the banner page is shown, false after toMore; the title return and back both read
     * it.
     */
    private boolean isFirstPage = true;
    private BannerView mBannerView;
    private Button mBtnNext;
    private Button mBtnOther;
    private TextView mGotoShop;
    private TextView mSeeMore;
    private View mGateWayRoot;


    @Override
    protected void initActivityNeed() {

    }

    public static Intent createIntent(Context context, DeviceInfo model) {
        Intent intent = new Intent(context, GateWayChooseActivity.class);
        intent.putExtra("key_device_deviceinfo", model);
        return intent;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
    }

    @Override
    public void initData() {
        mDeviceInfos = IndependentHelper.getCommDeviceManager().getOWGateWayWifiList("wifi");
        List<DeviceInfo> deviceInfoList = new ArrayList<>();
        // The banner gets at most the first three gateways; with five gateways the banner holds
        // indices 0–2 while the list page holds all five.
        if (mDeviceInfos != null && mDeviceInfos.size() > 3) {
            for (int i = 0; i < 3; i++) {
                deviceInfoList.add(mDeviceInfos.get(i));
            }
        } else {
            // With three or fewer gateways, the banner and the list share the same list instance.
            deviceInfoList = mDeviceInfos;
        }

        if (mDeviceInfos.isEmpty()) {
            // The empty-gateway tip needs model info, which is looked up by the device's name in
            // the server model config.
            ILModels.ModelInfosBean modelInfosBean
                    = IMIServerConfigApi.getInstance().getIMIModels().getInfoForName(mDeviceInfo.getName());
            Intent intent = EmptyGateWayTipActivity.createIntent(activity(), modelInfosBean);
            startActivity(intent);
            finish();
        }
        initBannerViewAdapter(deviceInfoList);
        onRefreshListView(mDeviceInfos);
        mScanPluginSubDev = new ScanPluginSubDev(activity());
        // The plugin is registered under TAG, the same name toScanPage later puts in the scan
        // bundle.
        ScanManager.getInstance().registerPlugin(TAG, mScanPluginSubDev);
    }

    private void initBannerViewAdapter(List<DeviceInfo> gateways) {
        GateWayChooseAdapterV2 gateWayChooseAdapter = new GateWayChooseAdapterV2(activity(), gateways);
        ViewPager bannerViewPager = mBannerView.getBannerViewPager();
        mBannerView.setAdapter(gateWayChooseAdapter);
        mBannerView.getBannerViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A bounds check guards the index; Next is enabled only when the gateway on the
                // selected page is online.
                if (gateways != null && position >= 0 && position < gateways.size()) {
                    DeviceInfo deviceInfo = gateways.get(position);
                    mBtnNext.setEnabled(deviceInfo.isOnline);
                }
            }
        });
        // Sets Next's initial state from the first gateway, because the page listener above only
        // reacts to later selections.
        if (gateways != null && gateways.size()> 0) {
            DeviceInfo deviceInfo = gateways.get(0);
            mBtnNext.setEnabled(deviceInfo.isOnline);
        }
    }

    /**
     * 刷新列表界面
     */
    private void onRefreshListView(List<DeviceInfo> deviceInfoList) {
        // The adapter is created once; later calls only refresh its data.
        if (mIRGateWayChooseAdapter == null) {
            mIRGateWayChooseAdapter = new GateWayChooseAdapter(activity(), deviceInfoList, ((view, position) -> {
                // Row clicks resolve the position against the list passed in on the first call.
                toNext(deviceInfoList, position);
            }));
            mChooseListView.setAdapter(mIRGateWayChooseAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity());
            mChooseListView.setLayoutManager(linearLayoutManager);
        } else {
            mIRGateWayChooseAdapter.refurbishData(deviceInfoList);
        }
    }

    @Override
    public void initView() {
        mBannerView = findView(R.id.gateway_bannerView);
        mReturn = findView(R.id.title_bar_return);
        mMore = findView(R.id.title_bar_more);
        mMore.setVisibility(View.GONE);
        mChooseListView = findView(R.id.ir_gateway_choose_list_view);
        TextView mTitle = findView(R.id.title_bar_title);

        mGateWayRoot = findView(R.id.no_gateway_root);
        mBtnNext = findView(R.id.next_gateway);
        mBtnOther = findView(R.id.other_gateway);
        mGotoShop = findView(R.id.gateway_go_shop);
        mSeeMore = findView(R.id.see_more_tips);

        // Both links are drawn underlined; only the see-more text also gets anti-aliasing enabled.
        mGotoShop.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mSeeMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mSeeMore.getPaint().setAntiAlias(true);
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mMore.setOnClickListener(this);

        mBtnNext.setOnClickListener(this);
        mBtnOther.setOnClickListener(this);
        mGotoShop.setOnClickListener(this);
        mSeeMore.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gateway_choose;
    }

    private void toNext(List<DeviceInfo> deviceInfoList, int position) {
        chooseGateWayDev = deviceInfoList.get(position);

        Ilog.d(TAG, " this.chooseGateWayDev.getDeviceId() " + chooseGateWayDev.getDeviceId());

        // 判断子设备的个数
        List<DeviceInfo> subDevList = IndependentHelper.getCommDeviceManager().getSubDevList(chooseGateWayDev.getDeviceId());
        // Exactly five sub-devices on the chosen gateway stops the flow with a long toast.
        if (subDevList.size() == 5) {
            ToastUtil.showLongToast(activity(),R.string.gateway_bind_camera_max);
            return;
        }

        // The plugin is told the gateway id before either path, so the bind or scan that follows
        // is tied to this gateway.
        mScanPluginSubDev.setChooseGateWayDevID(chooseGateWayDev.getDeviceId());

        // If either address or model is empty, the device info is incomplete and must be obtained
        // by scanning; only when both are present does binding start directly.
        if (TextUtils.isEmpty(mDeviceInfo.getAddress()) || TextUtils.isEmpty(mDeviceInfo.getModel())) {
            toScanPage();
        } else {
            mScanPluginSubDev.startBindPage(mDeviceInfo.getModel(), mDeviceInfo.getDeviceName(), mDeviceInfo.getToken(), mDeviceInfo.getAddress());
        }
    }

    private void toScanPage() {
        IMIPermissionManager.requestCameraPermission(activity(), new PermissionRequestCallback() {
            @Override
            public void permissionRequestSuccess() {
                // The permission result arrives asynchronously, so the activity may be gone;
                // nothing is launched then.
                if (activity() == null) {
                    return;
                }
                Bundle bundle = BundlePool.obtain();
                // The bundle carries TAG, the name under which initData registered the plugin with
                // ScanManager.
                bundle.putString("ScanPlugin_Name", TAG);
                IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Scan, activity(), bundle);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                if (isFirstPage) {
                    finish();
                } else {
                    toFirstPage();// 返回到第一页
                }
                break;
            case R.id.next_gateway:
                // The pager's current index is reduced modulo the full gateway count; for example,
                // index 7 with five gateways selects mDeviceInfos entry 2.
                int position = mBannerView.getBannerViewPager().getCurrentItem();
                position = position % mDeviceInfos.size();
                Log.d(TAG, "onClick" + position);
                toNext(mDeviceInfos, position);
                break;
            case R.id.other_gateway:// 使用其它网关
                toOther();
                break;
            case R.id.see_more_tips:
                toMore();
                break;
            default:
                break;
        }
    }

    private void toOther() {
        // "Other gateway" always opens FastLink with the first gateway in the loaded list.
        DeviceInfo deviceInfo = mDeviceInfos.get(0);
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.FastLink, this, deviceInfo);
    }

    /**
     * Switches to the list page: shows the full list, hides the banner, Next and see-more, and
     * sets isFirstPage to false.
     */
    private void toMore() {
        isFirstPage = false;
        mChooseListView.setVisibility(View.VISIBLE);

        mBtnNext.setVisibility(View.INVISIBLE);
        mBannerView.setVisibility(View.INVISIBLE);
        mBtnOther.setVisibility(View.VISIBLE);
        mSeeMore.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the banner page; the other-gateway button stays visible on both pages.
     */
    private void toFirstPage() {
        isFirstPage = true;
        mChooseListView.setVisibility(View.INVISIBLE);

        mBtnNext.setVisibility(View.VISIBLE);
        mBannerView.setVisibility(View.VISIBLE);
        mBtnOther.setVisibility(View.VISIBLE);
        mSeeMore.setVisibility(View.VISIBLE);
    }

    /**
     * Back acts like the title return button: from the list page it goes back to the banner page
     * instead of closing.
     */
    @Override
    public void onBackPressed() {
        if (isFirstPage) {
            finish();
        } else {
            toFirstPage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the plugin added in initData so ScanManager no longer holds it after the
        // activity is gone.
        ScanManager.getInstance().unRegisterPlugin(TAG);
    }
}
