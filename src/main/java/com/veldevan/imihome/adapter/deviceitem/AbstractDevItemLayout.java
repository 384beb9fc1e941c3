/*
 * Base for device-list row layouts. Subclasses bind a row and call the notify methods, which pass
 * play, enter, delete and deactivate events to a single OnListListener set from outside. Each
 * notify method does nothing while no listener is set, so rows can be bound before the listener is
 * attached.
 */
package com.veldevan.imihome.adapter.deviceitem;

import android.content.Context;
import android.view.View;

import com.veldevan.comm.adapter.AbstractItemLayout;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.visibility.items.ListItem;
import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.imihome.adapter.OnListListener;

public abstract class AbstractDevItemLayout extends AbstractItemLayout implements ListItem {
    /**
     * Only one listener is held, so a later setOnListListener replaces the earlier one.
     */
    private OnListListener onListListener;

    public void setOnListListener(OnListListener onListListener) {
        this.onListListener = onListListener;
    }

    public AbstractDevItemLayout(Context context) {
        super(context);
    }


    /**
     * Always passes true as the last argument to playItem.
     */
    public void notifyPlayItem(BaseRecyclerHolder holder, DeviceInfo deviceInfo, int position) {
        if (onListListener != null) {
            onListListener.playItem(holder, deviceInfo, position, true);
        }
    }

    public void notifyEnterItem(BaseRecyclerHolder holder, DeviceInfo deviceInfo, int position) {
        if (onListListener != null) {
            onListListener.enterItem(holder, deviceInfo, position);
        }
    }

    public void notifyDelItem(BaseRecyclerHolder holder, DeviceInfo deviceInfo, int position) {
        if (onListListener != null) {
            onListListener.delItem(holder, deviceInfo, position);
        }
    }


    /**
     * Takes the view before the position, matching the listener's deactivate signature, while the
     * other notify methods take the holder first.
     */
    public void notifyDeactivate(View view, int position, DeviceInfo deviceInfo) {
        if (onListListener != null) {
            onListListener.deactivate(view, position, deviceInfo);
        }
    }


}
