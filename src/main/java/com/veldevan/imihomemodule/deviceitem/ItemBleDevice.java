/*
 * Renders a door-lock row in the device list and wires its three tap targets. The status area and
 * the first event icon both call the host's startDevicePage, with the routes "lockEvent" and
 * "alarm". The second event icon records the device as the host's current device and then opens
 * the local camera album activity. convert shows all three targets again on every bind before
 * attaching listeners.
 */
package com.veldevan.imihomemodule.deviceitem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihomemodule.R;
import com.veldevan.independent.utils.IndependentHelper;
import com.melvenex.cameralib.ui.local.AlbumActivityCamera;

/**
 * 蓝牙门锁设备
 */
public class ItemBleDevice extends AbstractDevItemLayout {

    private static final String TAG = "ItemBleDevice";

    public ItemBleDevice(Context context) {
        super(context);
    }

    /**
     * Every call attaches fresh listeners that capture this call's holder and info, so a reused
     * holder acts on the device it was last bound to.
     */
    @Override
    public void convert(final BaseRecyclerHolder holder, final DeviceInfo info, int position, boolean isEditMode) {
        holder.getView(R.id.item_door_status_wrap).setVisibility(View.VISIBLE);
        holder.getView(R.id.item_iv_door_event_1).setVisibility(View.VISIBLE);
        holder.getView(R.id.item_iv_door_event_2).setVisibility(View.VISIBLE);
        holder.getView(R.id.item_door_status_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pooled Bundle carries the device's isUseRn flag under key_start_core_rn. The
                // row root view goes to startDevicePage along with the route name.
                Bundle obtain = BundlePool.obtain();
                obtain.putBoolean("key_start_core_rn", info.isUseRn());
                IndependentHelper.getImiHostApi().startDevicePage(mContext, info.getDeviceId(), "lockEvent", obtain, holder.getView(R.id.root_device_item));
            }
        });
        holder.getView(R.id.item_iv_door_event_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same launch as the status area; only the route differs.
                Bundle obtain = BundlePool.obtain();
                obtain.putBoolean("key_start_core_rn", info.isUseRn());
                IndependentHelper.getImiHostApi().startDevicePage(mContext, info.getDeviceId(), "alarm", obtain, holder.getView(R.id.root_device_item));
            }
        });
        holder.getView(R.id.item_iv_door_event_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no context the tap is ignored.
                if (mContext != null) {
                    // The album intent is built from the context alone, so the device is handed
                    // over through the host's current-device slot, which is set first.
                    IndependentHelper.getImiHostApi().setCurrentDeviceInfo(info);
                    Intent intent = AlbumActivityCamera.createIntent(mContext);
                    // REORDER_TO_FRONT brings an album activity already in the task to the front
                    // rather than stacking another.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.list_item_door_device;
    }
}
