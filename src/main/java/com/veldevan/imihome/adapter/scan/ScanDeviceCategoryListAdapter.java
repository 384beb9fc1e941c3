package com.veldevan.imihome.adapter.scan;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;

import java.util.List;

/**
 * The devices of one model found nearby, one row each, told apart by the end of their address.
 */
public class ScanDeviceCategoryListAdapter extends ComRecyclerAdapter<DeviceInfo> {

    public ScanDeviceCategoryListAdapter(Context context, List<DeviceInfo> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_scan_device_category;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo item, int position, boolean isScroll) {
        ILModels.ModelInfosBean modelInfosBean = IMIServerConfigApi.getInstance().getIMIModels().getModel(item.getModel());
        String mac = item.getAddress() == null ? "" : item.getAddress().replace(":", "");
        if (mac.length() > 4) {
            mac = mac.substring(mac.length() - 4);
        }
        TextView name = holder.getView(R.id.item_tv_device_name);
        name.setText(modelInfosBean.getModelName() + " " + mac);
        ImageView icon = holder.getView(R.id.item_iv_device_icon);
        ImageUtils.getInstance().display(icon, modelInfosBean.getModelIcon(), R.drawable.device_bg_default, R.drawable.device_bg_default);
        holder.itemView.setOnClickListener(v -> itemClick(holder, v, position));
    }
}
