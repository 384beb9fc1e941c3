/*
 * convert binds each sub-device's name, its icon and a check box. Whether a row is ticked is held
 * in checkedStates, keyed by adapter position, not in DeviceInfo, so the ticks survive row
 * recycling. Every change is written there first and then passed to the optional
 * OnItemCheckListener. getItemClickID returning -1 leaves taps to the check box.
 */
package com.veldevan.independent.ui.share.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;

import java.util.List;

/**
 * The sub-devices of a gateway, each with a check box to choose which of them to share along.
 */
public class ShareChildrenDeviceAdapter extends ComRecyclerAdapter<DeviceInfo> {

    /**
     * Gets the check box itself, its new state and the row position.
     */
    public interface OnItemCheckListener {
        void onItemCheck(CheckBox checkBox, boolean isChecked, int position);
    }

    private OnItemCheckListener onItemCheckListener;

    /**
     * Keyed by adapter position; a position never ticked reads false, and nothing here clears it
     * when the list changes.
     */
    private final SparseBooleanArray checkedStates = new SparseBooleanArray();

    public ShareChildrenDeviceAdapter(Context context, List<DeviceInfo> list) {
        super(context, list);
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.onItemCheckListener = listener;
    }

    @Override
    public int getItemClickID(int pos) {
        // the check box handles the row; no item click
        return -1;
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_share_children_device;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, DeviceInfo item, final int position, boolean isScroll) {
        holder.setText(R.id.share_device_name, item.getName());
        ImageView icon = holder.getView(R.id.share_device_icon);
        // An empty icon URL skips the image load.
        if (icon != null && !TextUtils.isEmpty(item.iconUrl)) {
            Glide.with(context).load(item.iconUrl).into(icon);
        }
        final CheckBox checkBox = holder.getView(R.id.share_device_check);
        if (checkBox != null) {
            // The old listener is removed before setChecked, so binding a recycled row does not
            // write this row's stored state into the previous row's position or notify the
            // listener.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checkedStates.get(position));
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The position captured at bind time is the key, matching the lookup in setChecked
                // above.
                checkedStates.put(position, isChecked);
                if (onItemCheckListener != null) {
                    onItemCheckListener.onItemCheck(checkBox, isChecked, position);
                }
            });
        }
    }
}
