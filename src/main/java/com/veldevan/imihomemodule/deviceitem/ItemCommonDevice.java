/*
 * Fills the parts of a common device row that depend on the device: the offline mark, and the
 * picture loaded from the device's icon address.
 */
package com.veldevan.imihomemodule.deviceitem;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihomemodule.R;

/**
 * The row of any device in the grid lists of the home page (all devices, a room): icon, name and
 * state are bound by the adapter; this layout adds the offline mark and the device picture.
 */
public class ItemCommonDevice extends AbstractDevItemLayout {

    public ItemCommonDevice(Context context) {
        super(context);
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo dev, int position, boolean isEditMode) {
        View offline = holder.getView(R.id.item_device_online);
        // The offline mark is optional in the layout; without it only the picture is set.
        if (offline != null) {
            offline.setVisibility(ItemCamera.isSubDeviceOnline(dev) ? View.GONE : View.VISIBLE);
        }
        ImageView imageView = holder.getView(R.id.plug_device_icon);
        // Every row gets the same transition name, which lets this picture act as a shared element
        // when a page opens from it.
        ViewCompat.setTransitionName(imageView, "share_element_picture");
        ImageUtils.getInstance().display(imageView, dev.getIconUrl());
    }

    @Override
    public int getLayout() {
        return R.layout.list_item_device_common;
    }
}
