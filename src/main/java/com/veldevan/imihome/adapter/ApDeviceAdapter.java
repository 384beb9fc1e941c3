package com.veldevan.imihome.adapter;

import android.content.Context;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.common.iot.model.ApDeviceInfo;
import com.veldevan.imihome.R;

import java.util.List;

/**
 * The devices found in AP mode when binding: each row the device's address (its hotspot) and
 * product; a tap picks the device to bind.
 */
public class ApDeviceAdapter extends ComRecyclerAdapter<ApDeviceInfo> {

    public ApDeviceAdapter(Context context, List<ApDeviceInfo> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_ap_device;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, ApDeviceInfo item, int position, boolean isScroll) {
        TextView name = holder.getView(R.id.tv_ap_name);
        TextView product = holder.getView(R.id.tv_ap_product);
        name.setText(item.getAddress());
        product.setText(item.getProductKey());
    }
}
