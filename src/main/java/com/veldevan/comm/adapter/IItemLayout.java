/*
 * One row kind of a device list: the layout it inflates, how a DeviceInfo is bound into a holder
 * at a position, and a shared option map applied before binding.
 */
package com.veldevan.comm.adapter;

import android.widget.CheckBox;

import com.veldevan.common.model.DeviceInfo;

import java.util.Map;

/**
 * The layout and binding of one kind of row in the device list.
 */
public interface IItemLayout {

    int getLayout();

    /**
     * Called for each row bind; isEditMode lets the row change its look for select mode.
     */
    void convert(BaseRecyclerHolder holder, DeviceInfo deviceInfo, int position, boolean isEditMode);

    /**
     * Shared state the adapter hands to every row before binding (e.g. the playing device).
     */
    void updateOption(Map<String, Object> option);

    /**
     * The row's selection box in edit mode; null for rows that have none.
     */
    default CheckBox getCheckBox(int position, BaseRecyclerHolder holder) {
        return null;
    }
}
