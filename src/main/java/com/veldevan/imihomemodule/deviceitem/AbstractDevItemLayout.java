/*
 * Binds one kind of device row and relays its taps to the host page. Subclasses fill the row in
 * convert and call the notify methods, which pass the holder, device and position on to whatever
 * OnListListener is set here. ListItem's play hooks stay empty at this level, and the row's select
 * box is looked up in the holder each time getCheckBox is asked.
 */
package com.veldevan.imihomemodule.deviceitem;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.veldevan.comm.adapter.AbstractItemLayout;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.visibility.items.ListItem;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihomemodule.R;
import com.veldevan.imihomemodulebase.listener.OnListListener;

import java.util.Map;

/**
 * Base for device list item layouts that forward user actions to one optional OnListListener;
 * every notify method is a no-op until setOnListListener is called. A row's select box (edit
 * mode) is the view item_device_check of its layout.
 */
public abstract class AbstractDevItemLayout extends AbstractItemLayout implements ListItem {
    /**
     * Null until setOnListListener is called. It may be replaced or cleared at any time, and each
     * notify call reads the value current at that moment.
     */
    private OnListListener onListListener;

    public AbstractDevItemLayout(Context context) {
        super(context);
    }

    public void setOnListListener(OnListListener onListListener) {
        this.onListListener = onListListener;
    }

    public void notifyPlayItem(BaseRecyclerHolder holder, DeviceInfo deviceInfo, int position) {
        if (onListListener != null) {
            // The fourth argument is always true when play comes through this path.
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
     * Argument order differs from ListItem.deactivate: the position comes before the device, and
     * the device may be null.
     */
    public void notifyDeactivate(View view, int position, DeviceInfo deviceInfo) {
        if (onListListener != null) {
            onListListener.deactivate(view, position, deviceInfo);
        }
    }

    @Override
    public CheckBox getCheckBox(int position, BaseRecyclerHolder holder) {
        return holder.getView(R.id.item_device_check);
    }

    /**
     * Options are ignored here; a subclass that needs them overrides this.
     */
    @Override
    public void updateOption(Map<String, Object> option) {
    }

    /**
     * Only camera rows play inline; the others have nothing to start or stop.
     */
    @Override
    public void setActive(View view, int position) {
    }

    @Override
    public void deactivate(View view, int newActiveViewPosition) {
    }
}
