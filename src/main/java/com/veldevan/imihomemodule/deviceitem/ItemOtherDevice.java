/*
 * Binds a generic device row: an offline badge shown when the device is not online, and its icon
 * loaded from the icon URL under a shared-element transition name. updateOption records the
 * playing device, and deactivate passes that device and the last bound position to
 * notifyDeactivate.
 */
package com.veldevan.imihomemodule.deviceitem;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihomemodule.R;

import java.util.Map;

/**
 * 其他设备
 */
public class ItemOtherDevice extends AbstractDevItemLayout {


    private static final String TAG = "ItemCamera";
    private DeviceInfo mPlayingDevInfo = null;
    /**
     * Overwritten on each convert, so it holds the most recently bound row's position.
     */
    private int mPosition;

    public ItemOtherDevice(Context context) {
        super(context);
    }

    @Override
    public void convert(final BaseRecyclerHolder viewHolder, final DeviceInfo dev, final int position, boolean isEditModel) {
        mPosition = position;

        viewHolder.getView(R.id.item_device_online).setVisibility(dev.isOnline ? View.GONE : View.VISIBLE);

        ImageView imageView = viewHolder.getView(R.id.plug_device_icon);
        ViewCompat.setTransitionName(imageView, "share_element_picture");
        ImageUtils.getInstance().display(imageView, dev.getIconUrl());
    }


    @Override
    public void updateOption(Map<String, Object> option) {
        // An option map without this key sets the field to null.
        mPlayingDevInfo = (DeviceInfo) option.get("Camera_playing_position_key");
    }

    @Override
    public int getLayout() {
        return R.layout.list_item_device_other;
    }


    @Override
    public void setActive(View item, int position) {
        Log.i(TAG, "setActive: newActiveViewPosition " + position);


    }

    @Override
    public void deactivate(View view, int newActiveViewPosition) {
        Log.i(TAG, "deactivate: mPosition " + mPosition);
        notifyDeactivate(view, mPosition, mPlayingDevInfo);
    }
}
