/*
 * convert shows each device's name, icon and the number of accounts it is shared with, taken from
 * ShareManagerBean. A null device gives an empty name and no icon load, and taps go through the
 * base adapter's item click listener.
 */
package com.veldevan.independent.ui.share.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.share.ShareManagerBean;

import java.util.List;

/**
 * The user's devices on the share manager page, each with how many accounts it is shared with;
 * a tap opens the device's share list (item click listener).
 */
public class ShareDeviceManagerAdapter extends ComRecyclerAdapter<ShareManagerBean> {

    public ShareDeviceManagerAdapter(Context context, List<ShareManagerBean> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_share_device_manager;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, ShareManagerBean item, int position, boolean isScroll) {
        DeviceInfo device = item.getDeviceInfo();
        holder.setText(R.id.share_device_name, device == null ? "" : device.getName());
        // A null share list counts as 0; for example three shared accounts format
        // share_device_user_count with 3.
        int count = item.getShareUserInfoList() == null ? 0 : item.getShareUserInfoList().size();
        holder.setText(R.id.share_device_count, context.getResources().getString(R.string.share_device_user_count, count));
        ImageView icon = holder.getView(R.id.share_device_icon);
        // The icon loads only when there is a device with a non-empty URL.
        if (icon != null && device != null && !TextUtils.isEmpty(device.iconUrl)) {
            Glide.with(context).load(device.iconUrl).into(icon);
        }
    }
}
