/*
 * Declares room management for the user's home: create, rename, delete and reorder rooms, move
 * devices between homes, and query the home id, room lists, per-room devices, wallpapers and
 * cameras. Every call except getRoomList and reset delivers its result through an ILCallback.
 * getRoomList returns an ArrayList directly instead.
 */
package com.veldevan.independent.iot;

import androidx.annotation.NonNull;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.link.telvelia.model.RoomBean;
import com.veldevan.link.telvelia.model.RoomTotalResultData;
import com.veldevan.link.telvelia.model.WallPaper;

import java.util.ArrayList;
import java.util.List;

public interface ICommUserRoomManager {
    void createRoom(String roomName, String iconName, boolean first, ILCallback<Object> callback);
    /**
     * 更新房间
     */
    void updateRoom(String roomId,String roomName, String iconIndex, boolean first, ILCallback<Object> callback);

    void deleteRoom(String roomId, ILCallback<Object> callback);

    /**
     * The order of the ids in roomIds is the requested room order.
     */
    void sortRoom(List<String> roomIds, ILCallback<Object> callback);
    void transferRoom(String homeId, List<DeviceInfo> selectedDeviceList,ILCallback<Object> callback);

    void queryHomeId(ILCallback<String> callback);
    void queryRoomList(boolean allRoom, ILCallback<List<RoomBean>> callback);
    /**
     * roomId is marked non-null; page and pageSize select a single page of that room's devices.
     */
    void getRoomDevice(@NonNull String roomId, final int page, final int pageSize, ILCallback<List<DeviceInfo>> callback);

    ArrayList<RoomBean> getRoomList();

    void roomManage(ILCallback<RoomTotalResultData> callback);

    void getWallPaper(ILCallback<List<WallPaper>> callback);
    void getAllCamera(ILCallback<List<DeviceInfo>> callback);
    void reset();
}
