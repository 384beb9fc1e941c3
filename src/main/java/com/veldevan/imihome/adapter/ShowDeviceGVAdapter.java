package com.veldevan.imihome.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.imihome.R;
import com.veldevan.imihome.bean.DeviceModelBean;

import java.util.List;

/**
 * The add-device grid: group titles (tag 101, spanning the row) and the device models under
 * them, each with its picture and name.
 */
public class ShowDeviceGVAdapter extends ComRecyclerAdapter<DeviceModelBean> {

    private static final int TYPE_TITLE = 1;
    private static final int TYPE_MODEL = 2;

    public ShowDeviceGVAdapter(Context context, List<DeviceModelBean> list) {
        super(context, list);
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position).getTag() == DeviceModelBean.TAG_TITLE ? TYPE_TITLE : TYPE_MODEL;
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return viewType == TYPE_TITLE ? R.layout.item_add_device_title : R.layout.item_add_device_model;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceModelBean item, int position, boolean isScroll) {
        if (item.getTag() == DeviceModelBean.TAG_TITLE) {
            TextView title = holder.getView(R.id.tv_group_title);
            title.setText(item.getModelTypesBean() == null ? "" : item.getModelTypesBean().getModelName());
            return;
        }
        TextView name = holder.getView(R.id.tv_model_name);
        ImageView icon = holder.getView(R.id.iv_model_icon);
        name.setText(item.getModelInfosBean().getModelName());
        icon.setVisibility(View.VISIBLE);
        ImageUtils.getInstance().display(icon, item.getModelInfosBean().getModelIcon(),
                R.drawable.device_bg_default, R.drawable.device_bg_default);
    }
}
