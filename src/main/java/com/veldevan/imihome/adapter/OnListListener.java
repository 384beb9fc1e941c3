/*
 * Callbacks a host implements to receive actions on device list rows: play a camera preview, open
 * a device home page, delete, or deactivate a device.
 */
package com.veldevan.imihome.adapter;

import android.view.View;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.bean.DeviceInfo;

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
