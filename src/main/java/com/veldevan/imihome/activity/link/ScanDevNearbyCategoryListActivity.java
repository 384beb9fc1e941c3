/*
 * Lists nearby devices found by a scan and routes a tapped device into the bind flow. The device
 * list arrives as a Parcelable list extra. handleIntent sets the title from the first device's
 * model name and posts message 1001; handling that message builds the RecyclerView adapter.
 * Tapping an item looks up that device's own model info and passes both to
 * BindDeviceCompat.doRouterBindDevice.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.scan.ScanDeviceCategoryListAdapter;
import com.veldevan.imihome.pub.bind.BindDeviceCompat;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;

import java.util.ArrayList;

public class ScanDevNearbyCategoryListActivity extends BaseImiActivity<BasePresenter> implements View.OnClickListener {
    /**
     * createIntent and handleIntent both use this constant, so the extra key stays the same on
     * both sides.
     */
    public static final String INTENT_KEY_SCAN_MODEL_LIST = "intent_key_device_info_list";
    private static final String TAG = "ScanDevNearbyCategoryListActivity";
    private ArrayList<DeviceInfo> mModelDeviceBeanList;
    private RecyclerView mRecyclerViewList;
    private ScanDeviceCategoryListAdapter mScanDeviceListAdapter;

    public static Intent createIntent(Context context, ArrayList<DeviceInfo> modelDeviceBeanList) {
        Intent intent = new Intent(context, ScanDevNearbyCategoryListActivity.class);
        intent.putParcelableArrayListExtra(INTENT_KEY_SCAN_MODEL_LIST, modelDeviceBeanList);
        return intent;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {
        mModelDeviceBeanList = intent.getParcelableArrayListExtra(INTENT_KEY_SCAN_MODEL_LIST);
        // Posting 1001 to mHandler defers building the list: the adapter is created when the
        // handler processes the message, after handleIntent has returned.
        mHandler.obtainMessage(1001).sendToTarget();
        // The title uses only the first device's model, and an empty list closes the screen
        // instead.
        if (mModelDeviceBeanList.size() > 0) {
            String modelStr = mModelDeviceBeanList.get(0).getModel();
            ILModels.ModelInfosBean modelInfosBean = IMIServerConfigApi.getInstance().getIMIModels().getModel(modelStr);
            TextView title = findView(R.id.title_bar_title);
            title.setText(modelInfosBean.getName());
        } else {
            finish();
        }
    }

    /**
     * 展示扫描到的设备列表
     */
    private void createDeviceItemView() {
        // The adapter is created once, with the list reference and the click handler. On later
        // runs only refurbishData is called, with the same list.
        if (mScanDeviceListAdapter == null) {
            mScanDeviceListAdapter = new ScanDeviceCategoryListAdapter(activity(), mModelDeviceBeanList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity());
            mRecyclerViewList.setLayoutManager(linearLayoutManager);
            mRecyclerViewList.setAdapter(mScanDeviceListAdapter);
            mScanDeviceListAdapter.setOnItemClickListener((recyclerView, itemView, position) -> {
                DeviceInfo deviceInfo = mModelDeviceBeanList.get(position);
                // Model info is resolved from the tapped device's own model, not from the model
                // used for the title.
                ILModels.ModelInfosBean modelInfosBean = IMIServerConfigApi.getInstance().getIMIModels().getModel(deviceInfo.getModel());
                BindDeviceCompat.doRouterBindDevice(activity(), modelInfosBean,  deviceInfo);
            });
        } else {
            mScanDeviceListAdapter.refurbishData(mModelDeviceBeanList);
        }
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // 1001 is the only message this screen posts, and it triggers the list build.
        if (msg.what == 1001) {
            createDeviceItemView();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        // This field must be set before message 1001 is handled, because createDeviceItemView uses
        // it.
        mRecyclerViewList = findViewById(R.id.rv_device_list);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_device_category;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

}
