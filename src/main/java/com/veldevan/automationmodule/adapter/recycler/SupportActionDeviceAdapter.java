/*
 * Binds supported-device DataBean entries into rows with a text name and an image that Glide loads
 * from getImage() into the row's ImageView, using the adapter's context.
 */
package com.veldevan.automationmodule.adapter.recycler;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.model.bean.SupportACTDeviceBean;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;

import java.util.List;

/**
 * The devices that can be used in an automation: picture and name (the nickname, else the
 * product name).
 */
public class SupportActionDeviceAdapter extends ComRecyclerAdapter<SupportACTDeviceBean.DataBeanX.DataBean> {

    public SupportActionDeviceAdapter(Context context, List<SupportACTDeviceBean.DataBeanX.DataBean> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_automation_support_device;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, SupportACTDeviceBean.DataBeanX.DataBean item, int position, boolean isScroll) {
        TextView name = holder.getView(R.id.tv_name);
        ImageView icon = holder.getView(R.id.iv_icon);
        // TextUtils.isEmpty treats null and empty alike, so a bean with nickname null and product
        // name "Plug" shows "Plug".
        name.setText(TextUtils.isEmpty(item.getNickName()) ? item.getProductName() : item.getNickName());
        // Loading into a recycled ImageView replaces the request Glide made for that view before,
        // so an older image is not drawn over the new row.
        Glide.with(context).load(item.getImage()).into(icon);
    }
}
