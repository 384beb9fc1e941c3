/*
 * Implements the room API, but only the two home-id lookups do any work. Every other method is
 * empty and never calls its callback, and getRoomList returns null. queryHomeId sends the given
 * name as defaultName to one endpoint and caches the returned homeId on this object.
 * queryVirtualHomeId sends a GET to another endpoint and returns the homeId without caching it.
 * Both report through the ILCallback and pass network failures straight to onFailed.
 */
package com.fentaria.iot;

import android.util.ArrayMap;

import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.iot.model.RoomDeviceData;
import com.veldevan.iot.protocol.IUserRoomApi;
import com.veldevan.link.telvelia.model.RoomBean;
import com.veldevan.link.telvelia.model.RoomTotalResultData;
import com.veldevan.link.telvelia.model.WallPaper;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间相关服务为空实现，仅提供 homeId 查询
 */
public class UserRoomApiImpl implements IUserRoomApi {
    public static final String TAG = "r";

    /**
     * Null until a successful queryHomeId writes it. queryVirtualHomeId and reset leave it
     * unchanged.
     */
    public String homeId;

    /**
     * The callback is never invoked, so a caller waiting on it gets neither a result nor a
     * failure.
     */
    @Override
    public void queryRoomList(boolean emotion, String homeId, ILCallback<List<RoomBean>> callback) {

    }

    @Override
    public void getRoomDevice(String roomID, int index, int pageSize, ILCallback<RoomDeviceData> callback) {

    }

    @Override
    public ArrayList<RoomBean> getRoomList() {
        // Callers receive null, not an empty list.
        return null;
    }

    @Override
    public void createRoom(String roomName, String name, boolean share, ILCallback<Object> callback) {

    }

    @Override
    public void updateRoom(String roomId, String roomName, String avatar, boolean share, ILCallback<Object> callback) {

    }

    @Override
    public void transferRoom(String roomId, List<String> ids, ILCallback<Object> callback) {

    }

    @Override
    public void sortRoom(List<String> roomIds, ILCallback<Object> callback) {

    }

    @Override
    public void deleteRoom(String roomId, ILCallback<Object> callback) {

    }

    @Override
    public void roomManage(ILCallback<RoomTotalResultData> callback) {

    }

    /**
     * 获取房间封面图
     */
    @Override
    public void getWallPaper(ILCallback<List<WallPaper>> callback) {

    }

    @Override
    public void getAllCamera(ILCallback<List<DeviceInfo>> callback) {

    }


    /**
     * 获取真实的HomeID
     *
     * @param homeId   虚拟HomeId
     */
    @Override
    public void queryHomeId(String homeId, ILCallback<String> callback) {
        // The argument is sent under the key defaultName: "home-1" becomes the JSON params
        // {"defaultName":"home-1"}. No HTTP method is set, so ILNetKit's default applies.
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("defaultName", homeId);
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/home/receive")
                .params(ILJsonUtils.parseMap2JSON(arrayMap))
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onSuccess(String json) {
                // The cache is written before the callback runs, so code inside onSuccess already
                // sees the new homeId on this object.
                UserRoomApiImpl.this.homeId = ILJsonUtils.parseResultString(json, "homeId");
                Ilog.d(TAG, "queryHomeId success: " + json);
                callback.onSuccess(UserRoomApiImpl.this.homeId);
            }

            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "queryHomeId failed: " + e.toString());
                callback.onFailed(e);
            }
        });
    }


    /**
     * 获取虚拟的HomeID
     */
    @Override
    public void queryVirtualHomeId(String homeId, ILCallback<String> callback) {
        // The homeId argument is not used, and the request carries no parameters.
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/home/receive/no-init")
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onSuccess(String json) {
                // This local variable shadows the field, so the cached homeId is not changed by
                // this lookup.
                String homeId = ILJsonUtils.parseResultString(json, "homeId");
                Ilog.i(TAG, "queryVirtualHomeId  homeId: " + homeId);
                callback.onSuccess(homeId);
            }
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "queryVirtualHomeId onException： " + e.toString());
                callback.onFailed(e);
            }
        });
    }

    @Override
    public void reset() {

    }
}
