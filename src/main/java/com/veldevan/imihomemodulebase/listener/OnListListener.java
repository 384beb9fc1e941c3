package com.veldevan.imihomemodulebase.listener;

import android.view.View;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.common.model.DeviceInfo;

/**
 * Row events sent from a device list to its host page.
 */
public interface OnListListener {

    /**
     * 播放监控item
     */
    void playItem(BaseRecyclerHolder holder, DeviceInfo info, int position, boolean isSubDev);

    /**
     * 进入设备主页
     */
    void enterItem(BaseRecyclerHolder holder, DeviceInfo info, int position);

    /**
     * 删除设备
     */
    void delItem(BaseRecyclerHolder holder, DeviceInfo info, int position);

    /**
     * 失活设备
     */
    void deactivate(View view, int position, DeviceInfo info);
}
