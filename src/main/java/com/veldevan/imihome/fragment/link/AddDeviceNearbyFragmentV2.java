/*
 * Shows a three-column grid of the models found by a nearby scan, taken from arguments built by
 * createBundle. The base fragment's hooks share the fields. handleBundle may replace the list,
 * initView finds the RecyclerView, and initData builds the adapter over that same list.
 * setListener depends on the adapter that initData created. On a click, a model with one device
 * goes straight to binding, and a model with more devices opens a list.
 */
package com.veldevan.imihome.fragment.link;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiFragment;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.link.ScanDevNearbyCategoryListActivity;
import com.veldevan.imihome.adapter.scan.ScanDeviceAdapter;
import com.veldevan.imihome.pub.bind.BindDeviceCompat;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 配网页 - 附近发现的全部设备：every model found nearby; a model with several devices opens the
 * list of them, a single device starts its binding.
 */
public class AddDeviceNearbyFragmentV2 extends BaseImiFragment {

    /**
     * The argument key written by createBundle and read by handleBundle. Both sides must use this
     * same constant.
     */
    public static final String KEY_SCAN_MODEL_DEVICE_LIST = "key_scan_model_device_list";

    /**
     * The list starts empty so the grid still builds when the arguments carry no list. The adapter
     * and the click handler use this one list, so an adapter position indexes it directly.
     */
    private ArrayList<ScanDeviceAdapter.ScanModelDeviceBean> mScanModelDeviceBeanList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private ScanDeviceAdapter mAdapter;

    public static Bundle createBundle(ArrayList<ScanDeviceAdapter.ScanModelDeviceBean> list) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(KEY_SCAN_MODEL_DEVICE_LIST, list);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_device_nearby_v2;
    }

    @Override
    protected void handleBundle(Bundle bundle) {
        if (bundle != null) {
            // A null bundle or a missing key leaves the empty list in place, so the list is never
            // null.
            ArrayList<ScanDeviceAdapter.ScanModelDeviceBean> list = bundle.getParcelableArrayList(KEY_SCAN_MODEL_DEVICE_LIST);
            if (list != null) {
                mScanModelDeviceBeanList = list;
            }
        }
    }

    @Override
    protected void initFragmentNeed() {
    }

    @Override
    protected void initView() {
        mRecyclerView = findView(R.id.rv_scan_device);
    }

    @Override
    protected void initData() {
        mAdapter = new ScanDeviceAdapter(getActivity(), mScanModelDeviceBeanList);
        // A GridLayoutManager with a span count of 3 puts three models on each row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        mAdapter.setOnItemClickListener((recyclerView, view, position) -> {
            // The position comes from the adapter, which shows this same list, so the two stay in
            // step.
            ScanDeviceAdapter.ScanModelDeviceBean bean = mScanModelDeviceBeanList.get(position);
            List<DeviceInfo> list = bean.getListDevice();
            // A model with no devices does nothing when clicked.
            if (list.isEmpty()) {
                return;
            }
            // With two or more devices, the user picks one from ScanDevNearbyCategoryListActivity.
            // The devices are copied into a new ArrayList for the intent.
            if (list.size() > 1) {
                startActivity(ScanDevNearbyCategoryListActivity.createIntent(getActivity(), new ArrayList<>(list)));
                return;
            }
            // With exactly one device, the model info is looked up by the bean's model and the
            // binding of that device starts.
            ILModels.ModelInfosBean modelInfosBean = IMIServerConfigApi.getInstance().getIMIModels().getModel(bean.getModel());
            BindDeviceCompat.doRouterBindDevice(getActivity(), modelInfosBean, list.get(0));
        });
    }
}
