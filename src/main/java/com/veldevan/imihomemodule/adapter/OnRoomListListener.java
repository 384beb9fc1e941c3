/*
 * Callback set for a room's device list: open a device, remove it, and start or stop a camera's
 * inline play for a row. Each call passes the row holder, its device and its adapter position.
 */
package com.veldevan.imihomemodule.adapter;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.common.model.DeviceInfo;

/**
 * Row events of a room's device list (DeviceRoomAdapter) for its page: open a device, enter edit
 * mode, start and stop the inline preview of a camera.
 */
public interface OnRoomListListener {

    void enterItem(BaseRecyclerHolder holder, DeviceInfo item, int position);

    void delItem(BaseRecyclerHolder holder, DeviceInfo item, int position);

    void playItem(BaseRecyclerHolder holder, DeviceInfo deviceInfo, int position, boolean ignoreLongClick);

    void stopItem(BaseRecyclerHolder holder, DeviceInfo deviceInfo, int position, boolean ignoreLongClick);
}
