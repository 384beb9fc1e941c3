/*
 * Lets the user pick which Wi-Fi gateway a sub-device should be bound through. handleIntent stores
 * the sub-device's model info. initData keeps only the gateways whose server model configuration
 * lists that sub-device model as a child. onRefreshListView shows the kept gateways in a
 * RecyclerView. Tapping a gateway opens that gateway's device page in bind mode with the
 * sub-device model attached, then closes this screen.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.utils.IndependentHelper;

import java.util.ArrayList;
import java.util.List;

public class GateWayCommonChooseActivity extends BaseImiActivity<BasePresenter> implements View.OnClickListener {
    private View mReturn;
    private View mMore;
    private RecyclerView mChooseListView;
    private GateWayChooseAdapter mIRGateWayChooseAdapter;
    /**
     * Sub-device model info from the launching intent. It is read by initData and by the item
     * click handler, so handleIntent must set it before either of them runs.
     */
    private ILModels.ModelInfosBean mModelInfosBean;
    private View mGateWayRoot;

    /**
     * The extra key used here must match the one read back in handleIntent.
     */
    public static Intent createIntent(Context context, ILModels.ModelInfosBean modelInfosBean) {
        Intent intent = new Intent(context, GateWayCommonChooseActivity.class);
        intent.putExtra("key_device_modelInfosBean", modelInfosBean);
        return intent;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {
        mModelInfosBean = intent.getParcelableExtra("key_device_modelInfosBean");
    }

    @Override
    public void initData() {
        List<DeviceInfo> deviceInfos = IndependentHelper.getCommDeviceManager().getOWGateWayList("wifi");
        Log.d(TAG, "initData: deviceInfos "+deviceInfos.toString());
        List showGateWay = new ArrayList();
        for (int i = 0; i < deviceInfos.size(); i++) {
            DeviceInfo deviceInfo = deviceInfos.get(i);
            // Each gateway's model config lists the sub-device models it can host, and the gateway
            // is kept when that list contains this sub-device's model. For example, a gateway with
            // the list [a, b] is shown for sub-device model b, but a gateway with only [a] is not.
            List childPkArray = IMIServerConfigApi.getInstance().getIMIModels().getModel(deviceInfo.getModel()).getChildPkArray();
            Log.d(TAG, "initData: childPkArray " + childPkArray.toString() + " mModelInfosBean.getModel() " + mModelInfosBean.getModel());
            if (childPkArray.contains(mModelInfosBean.getModel()))
            {
                showGateWay.add(deviceInfo);
            }
        }
        Log.d(TAG, "initData: showGateWay "+showGateWay.toString());
        // If no gateway matches, the filtered list is empty and the adapter is created with no
        // rows.
        onRefreshListView(showGateWay);
    }

    /**
     * 刷新列表数据
     */
    private void onRefreshListView(List<DeviceInfo> deviceInfos) {
        // The adapter and layout manager are set up only on the first call; later calls just pass
        // the new data to refurbishData. mChooseListView must already have been found by initView.
        if (mIRGateWayChooseAdapter == null) {
            mIRGateWayChooseAdapter = new GateWayChooseAdapter(activity(), deviceInfos, (recyclerView, position) -> {
                DeviceInfo deviceInfo = deviceInfos.get(position);
                // The sub-device model is put in its own bundle under key_start_page_extra, inside
                // the pooled start bundle. The gateway's page is opened with the "bind" argument,
                // and this chooser then finishes so it leaves the back stack.
                Bundle startData = BundlePool.obtain();
                Bundle keyData = new Bundle();
                keyData.putString("subDevModel", mModelInfosBean.getModel());
                startData.putBundle("key_start_page_extra", keyData);
                IndependentHelper.getImiHostApi().startDevicePage(activity(), deviceInfo.getDeviceId(),"bind", startData);
                finish();
            });
            mChooseListView.setAdapter(mIRGateWayChooseAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity());
            mChooseListView.setLayoutManager(layoutManager);
        } else {
            mIRGateWayChooseAdapter.refurbishData(deviceInfos);
        }
    }

    @Override
    public void initView() {
        mReturn = findView(R.id.title_bar_return);
        mMore = findView(R.id.title_bar_more);
        // The more button is hidden. It still gets a click listener, but onClick only reacts to
        // the return button.
        mMore.setVisibility(View.GONE);
        mChooseListView = findView(R.id.ir_gateway_choose_list_view);
        mGateWayRoot = findView(R.id.no_gateway_root);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mMore.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_common_gateway_choose;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
}
