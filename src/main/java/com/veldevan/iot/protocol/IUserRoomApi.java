/*
 * Declares the home and room management calls: wallpapers, home id lookup, room create, rename,
 * delete, sort and transfer, and paged room device lists. Every call except getRoomList and reset
 * reports its result through an ILCallback. getRoomList returns a list directly.
 */
package com.veldevan.iot.protocol;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.model.RoomDeviceData;
import com.veldevan.link.telvelia.model.RoomBean;
import com.veldevan.link.telvelia.model.RoomTotalResultData;
import com.veldevan.link.telvelia.model.WallPaper;

import java.util.ArrayList;
import java.util.List;

public interface IUserRoomApi {


    void getWallPaper(ILCallback<List<WallPaper>> callback);

    /**
     * Synchronous; returns an ArrayList instead of taking a callback.
     */
    ArrayList<RoomBean> getRoomList();

    void queryVirtualHomeId(String accountType,ILCallback<String> callback);

    void queryHomeId(String accountType,ILCallback<String> callback);

    void reset();

    void roomManage(ILCallback<RoomTotalResultData> callback);

    void updateRoom(String roomId, String roomName, String wallpaper,
                    boolean isIndicate, ILCallback<Object> callback);

    void deleteRoom(String roomId, ILCallback<Object> callback);

    /**
     * start and page are passed through to select the slice of the room's devices.
     */
    void getRoomDevice(String roomId, int start, int page, ILCallback<RoomDeviceData> callback);

    void transferRoom(String homeId, List<String> list, ILCallback<Object> callback);

    void sortRoom(List<String> list, ILCallback<Object> callback);

    /**
     * isForce is passed through with the home id; the list comes back through the callback.
     */
    void queryRoomList(boolean isForce, String homeId, ILCallback<List<RoomBean>> callback);

    void createRoom(String homeId, String roomName, boolean isIndicate, ILCallback<Object> callback);

    void getAllCamera(ILCallback<List<DeviceInfo>> cameraDeviceInfoILCallback);

}
