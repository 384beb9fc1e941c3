/*
 * Client for the server's home and room endpoints. Each instance method builds a JSON body, sends
 * it through ILNetKit's default client and reports the parsed result or the error to the caller's
 * ILCallback, often passing only the response's "result" field. Some results are also kept in
 * static fields shared by all callers: queryRoomList fills the room list and default room id,
 * queryHomeId fills the home id, and getWallPaper fills a wallpaper cache that later calls return
 * without a request. getAllCamera and getRoomDevice reorder their device lists with sortRoomDev
 * before delivery, and newly bound devices are marked in shared preferences as one string of
 * bracketed ids.
 */
package com.veldevan.imihomemodule.service;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.imihomemodule.R;
import com.veldevan.independent.iot.ICommUserRoomManager;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.UserDeviceCacheManager;
import com.veldevan.iot.manager.ILDeviceManager;
import com.veldevan.link.telvelia.model.ILDeviceInfo;
import com.veldevan.link.telvelia.model.RoomBean;
import com.veldevan.link.telvelia.model.RoomTotalResultData;
import com.veldevan.link.telvelia.model.WallPaper;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.google.gson.internal.LinkedTreeMap;
import com.fentaria.loglib.Ilog;
import com.xiaomi.smarthome.common.ui.util.LocaleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class IMIUserRoomManager implements ICommUserRoomManager {
    /**
     * Shared-preferences key whose value is one string of concatenated "[deviceId]" markers, such
     * as "[a1][b2]". saveNewBind appends to it and removeNewBind trims it.
     */
    public static final String SP_KEY_ROOM_DEVICE_NEW_BIND = "sp_key_room_device_new_bind";
    private static final String TAG = "UserRoomManager";
    private static IMIUserRoomManager mIMIUserRoomManager;
    /**
     * Rooms from the last successful queryRoomList call made with isNoFakeRoom false. It stays
     * null until such a call succeeds, and getRoomList hands it out as is.
     */
    private static ArrayList<RoomBean> mRoomList = null;
    /**
     * Wallpaper cache filled by getWallPaper. Once it is non-empty, later getWallPaper calls
     * answer from it without a request.
     */
    private static ArrayList<WallPaper> mWallPaper = new ArrayList<>();
    /**
     * Id of the room flagged defaulted in the last full room list loaded by queryRoomList; the
     * empty string until such a room is seen.
     */
    private static String mDefaultRoomId = "";
    /**
     * Home id from the last successful queryHomeId; null before that.
     */
    private static String mHomeId = null;

    // 请求背景图返回码
    public static final int REQUEST_BACKGROUND_ERROR = -10001;
    /**
     * Error code getWallPaper reports when the response can't be parsed into a wallpaper list.
     */
    public static final int NO_BACKGROUND_IMG_DATA = -10002;

    private IMIUserRoomManager() {
    }

    /**
     * Double-checked lazy creation. The outer null check skips locking once the instance exists,
     * and the second check inside the lock keeps two threads that both saw null from each creating
     * one.
     */
    public static IMIUserRoomManager getInstance() {
        if (mIMIUserRoomManager == null) {
            synchronized (IMIUserRoomManager.class) {
                if (mIMIUserRoomManager == null) {
                    mIMIUserRoomManager = new IMIUserRoomManager();
                }
            }
        }
        return mIMIUserRoomManager;
    }

    /**
     * Deletes the "[deviceId]" marker from the stored string; for example, "[a1][b2]" with id b2
     * becomes "[a1]". It writes back only when the id occurs somewhere in the stored string.
     */
    public static void removeNewBind(String deviceId) {
        String roomOrderListStr = SharePreUtil
                .getString(BaseApp.getContext(), SP_KEY_ROOM_DEVICE_NEW_BIND, "");
        if (roomOrderListStr.contains(deviceId)) {
            String removeEndStr = "[" + deviceId + "]";
            roomOrderListStr = roomOrderListStr.replace(removeEndStr, "");
            SharePreUtil.putString(BaseApp.getContext(), SP_KEY_ROOM_DEVICE_NEW_BIND,
                    roomOrderListStr);
        }
    }

    /**
     * Appends a "[deviceId]" marker unless the id already occurs in the stored string, so saving
     * the same id twice stores it once; for example, "[a1]" plus b2 gives "[a1][b2]".
     */
    public static void saveNewBind(String deviceId) {
        String roomOrderListStr = SharePreUtil
                .getString(BaseApp.getContext(), SP_KEY_ROOM_DEVICE_NEW_BIND, "");
        if (!roomOrderListStr.contains(deviceId)) {
            roomOrderListStr += "[" + deviceId + "]";
            SharePreUtil.putString(BaseApp.getContext(), SP_KEY_ROOM_DEVICE_NEW_BIND,
                    roomOrderListStr);
        }
    }

    public static void sortRoomDev(List<DeviceInfo> roomDeviceList) {
        // Sorts in place and returns at once when ILCheckUtils.isEmpty reports the list empty.
        if (ILCheckUtils.isEmpty(roomDeviceList)) {
            return;
        }
        // A door sorts before a non-door; two doors or two non-doors compare equal.
        // This moves door devices toward the front.
        Collections.sort(roomDeviceList, (o1, o2) -> {
            // o2 is passed first, which reverses Boolean order so that true (a door) comes first.
            // Collections.sort is stable, so devices keep their relative order inside each group:
            // [lamp, door, cam] becomes [door, lamp, cam].
            return Boolean.compare(DeviceType.DOOR == o2.getDeviceType(),
                    DeviceType.DOOR == o1.getDeviceType());
        });
    }

    @Override
    public void createRoom(String roomName, String backgroundImage, boolean isDefault, final ILCallback<Object> callback) {
        // Posts the name and defaulted flag, adding backgroundImage only when it is non-empty, so
        // a room can be created without one. On success the caller gets the response's "result"
        // field as a string.
        JSONObject bodyObject = new JSONObject();
        bodyObject.put("name", roomName);
        bodyObject.put("defaulted", isDefault);
        if (!TextUtils.isEmpty(backgroundImage)) {
            bodyObject.put("backgroundImage", backgroundImage);
        }

        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/home/room/create")
                .params(String.valueOf(bodyObject))
                .method(ILHTTPMethod.POST)
                .create();
        ILNetKit.getDefault().request(
                item
                , new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(TAG, "createRoom exception: " + e.toString());
                        callback.onFailed(e);
                    }

                    @Override
                    public void onResponse(String response) {
                        Ilog.d(TAG, "createRoom response: " + response);
                        String result = ILJsonUtils.parseResultString(response, "result");
                        callback.onSuccess(result);
                    }
                }
        );
    }

    @Override
    public void deleteRoom(String roomId, final ILCallback<Object> callback) {
        // Posts only the room id. On success the caller receives the response's "result" field.
        JSONObject bodyObject = new JSONObject();
        bodyObject.put("roomId", roomId);
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/home/room/delete")
                .params(String.valueOf(bodyObject))
                .method(ILHTTPMethod.POST)
                .create();
        ILNetKit.getDefault().request(
                item,
                new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(TAG, "getAllCamera exception: " + e.toString());
                        callback.onFailed(e);
                    }

                    @Override
                    public void onResponse(String response) {
                        Ilog.d(TAG, "deleteRoom response: " + response);
                        String result = ILJsonUtils.parseResultString(response, "result");
                        callback.onSuccess(result);
                    }
                });
    }

    @Override
    public void getAllCamera(final ILCallback<List<DeviceInfo>> callback) {
        // Sends a GET with an empty JSON body. The response's "result" must be a JSON array of
        // device objects.
        JSONObject bodyObject = new JSONObject();
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/home/camera")
                .params(String.valueOf(bodyObject))
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(
                item,
                new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(TAG, "getAllCamera exception: " + e.toString());
                        callback.onFailed(e);
                    }

                    @Override
                    public void onResponse(String response) {
                        Ilog.d(TAG, "getAllCamera response: " + response);
                        String result = ILJsonUtils.parseResultString(response, "result");
                        List<DeviceInfo> devices = new ArrayList<>();
                        JSONArray array;
                        try {
                            // Each array element is mapped to ILDeviceInfo and then converted by
                            // ILDeviceManager.parseIMIDeviceInfo. An empty array yields an empty
                            // list, which is still sorted and delivered as success.
                            array = new JSONArray(result);
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    ILDeviceInfo deviceBean = ILJsonUtils.fromJson(String.valueOf(array.getJSONObject(i)), ILDeviceInfo.class);
                                    DeviceInfo deviceInfo = ILDeviceManager.parseIMIDeviceInfo(deviceBean);
                                    devices.add(deviceInfo);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A result that isn't a valid array is reported with code -10000, and
                            // the return keeps onSuccess from also being called.
                            callback.onFailed(new ILException(-10000, e.getMessage()));
                            return;
                        }
                        // Door devices are moved to the front before the list reaches the caller.
                        sortRoomDev(devices);
                        callback.onSuccess(devices);
                    }
                });

    }

    public String getDefaultRoomId() {
        return mDefaultRoomId;
    }

    public String getHomeId() {
        return mHomeId;
    }

    @Override
    public void getRoomDevice(@NonNull String roomId, int pageNo, int pageSize, final ILCallback<List<DeviceInfo>> callback) {
        // Delegates to the common device manager's queryDeviceList for this room, then reorders
        // its result before passing it on. Errors are forwarded unchanged.
        IndependentHelper.getCommDeviceManager().queryDeviceList(
                roomId
                , new ILCallback<List<DeviceInfo>>() {

                    @Override
                    public void onSuccess(List<DeviceInfo> data) {
                        // The list is copied before sorting, so the list the device manager handed
                        // over is not reordered in place.
                        List<DeviceInfo> roomDeviceList = new ArrayList<>(data);
                        sortRoomDev(roomDeviceList);
                        callback.onSuccess(roomDeviceList);
                    }

                    @Override
                    public void onFailed(ILException e) {
                        callback.onFailed(e);
                    }
                });
    }

    @Override
    public synchronized ArrayList<RoomBean> getRoomList() {
        // Returns the shared cached list itself, not a copy, so callers see later reloads only
        // through a new call and can change the cached rooms. It is null until queryRoomList has
        // loaded a full list.
        return mRoomList;
    }

    @Override
    public void getWallPaper(final ILCallback<List<WallPaper>> callback) {
        // A non-empty cache is answered directly on the calling thread, and no request is made.
        if (!mWallPaper.isEmpty()) {
            callback.onSuccess(mWallPaper);
            return;
        }
        org.json.JSONObject bodyObject = null;
        try {
            bodyObject = new org.json.JSONObject("{\"topic\":[wallpaper]}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("/api/app/advertise/v2/image")
                .params(String.valueOf(bodyObject))
                .method(ILHTTPMethod.POST)
                .create();
        ILNetKit.getDefault().request(
                item,
                new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(TAG, "updateRoom exception: " + e.toString());
                        callback.onFailed(e);
                    }

                    @Override
                    public void onResponse(String response) {
                        // An empty response counts as success and hands back the current cache
                        // unchanged.
                        if (TextUtils.isEmpty(response)) {
                            callback.onSuccess(mWallPaper);
                        } else {
                            try {
                                org.json.JSONObject json = new org.json.JSONObject(response);
                                // Wallpapers are read from result.wallpaper. A missing key or a
                                // wrong type throws and is reported as NO_BACKGROUND_IMG_DATA.
                                org.json.JSONArray result = json.getJSONObject("result").getJSONArray("wallpaper");
                                List<WallPaper> wallPapers = JSON.parseArray(result.toString(), WallPaper.class);
                                // Clearing before adding replaces the cache contents rather than
                                // appending to them. The caller receives the shared cache list
                                // itself.
                                mWallPaper.clear();
                                mWallPaper.addAll(wallPapers);
                                callback.onSuccess(mWallPaper);
                            } catch (Exception e) {
                                Ilog.e(TAG, "getWallPaper:" + e.getMessage());
                                callback.onFailed(new ILException(NO_BACKGROUND_IMG_DATA, e.getMessage()));
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void queryHomeId(final ILCallback<String> callback) {
        // The app's language picks the default room name sent to the server: Chinese when the
        // locale language is zh, English otherwise. The response's result object is then read for
        // its homeId.
        boolean isZh = "zh".equalsIgnoreCase(LocaleUtils.getAppLocal(BaseApp.getContext()).getLanguage());
        JSONObject params = new JSONObject();
        params.put("defaultName", isZh ? "客厅" : "Living room");
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/home/receive")
                .method(ILHTTPMethod.POST)
                .params(String.valueOf(params))
                .create();
        ILNetKit.getDefault().request(
                item,
                new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(TAG, "queryHomeId exception: " + e.toString());
                        callback.onFailed(e);
                    }

                    @Override
                    public void onResponse(String response) {
                        Ilog.d(TAG, "getHomeId success:" + response);
                        String result = ILJsonUtils.parseResultString(response, "result");
                        try {
                            org.json.JSONObject json = new org.json.JSONObject(result);

                            // 解析为 LinkedTreeMap 取 homeId
                            LinkedTreeMap map = ILJsonUtils.fromJson(String.valueOf(json), LinkedTreeMap.class);
                            // A non-string homeId raises ClassCastException, which is caught below
                            // and reported as -10000. A missing homeId is stored as null and still
                            // delivered as success.
                            mHomeId = (String) map.get("homeId");
                            callback.onSuccess(mHomeId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Ilog.e(TAG, "queryHomeId exception: " + e.toString());
                            callback.onFailed(new ILException(-10000, e.getMessage()));
                        }

                    }
                }
        );
    }

    @Override
    public void queryRoomList(boolean isNoFakeRoom, final ILCallback<List<RoomBean>> callback) {
        // 为true时不获取"全部"和"共享设备"
        boolean isZh = "zh".equalsIgnoreCase(LocaleUtils.getAppLocal(BaseApp.getContext()).getLanguage());
        JSONObject bodyObject = new JSONObject();
        // Only the first page, of up to 20 rooms, is requested. isNoFakeRoom is sent to the server
        // as normalRoom.
        bodyObject.put("pageSize", 20);
        bodyObject.put("pageNo", 1);
        bodyObject.put("normalRoom", isNoFakeRoom);
        bodyObject.put("defaultName", isZh ? "客厅" : "Living room");
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/home/room/total")
                .params(String.valueOf(bodyObject))
                .method(ILHTTPMethod.POST)
                .create();
        ILNetKit.getDefault().request(
                item,
                new ILRequestCallback() {
                    @Override
                    public void onResponse(String response) {
                        String result = ILJsonUtils.parseResultString(response, "result");
                        try {
                            org.json.JSONObject json = new org.json.JSONObject(result);
                            RoomTotalResultData resultData = ILJsonUtils.fromJson(String.valueOf(json), RoomTotalResultData.class);
                            // The shared cache and default room id are updated only for a full
                            // list (isNoFakeRoom false). A query for normal rooms only leaves the
                            // cache from the last full query in place.
                            if (resultData.getItems() != null && !isNoFakeRoom) {
                                mRoomList = new ArrayList<>();
                                mRoomList.addAll(resultData.getItems());
                                // The two special room ids get localized display names from
                                // resources, replacing the server's names. The cache holds the
                                // same RoomBean objects the caller receives, so the renamed
                                // entries appear in both. If several rooms are flagged defaulted,
                                // the last one becomes the default id.
                                for (RoomBean item : mRoomList) {
                                    if (TextUtils.equals(item.roomId, "roomForImi")) {
                                        item.name = BaseApp.getContext().getResources().getString(R.string.imi_app_all);
                                    } else if (TextUtils.equals(item.roomId, "roomForShareDevice")) {
                                        item.name = BaseApp.getContext().getResources().getString(R.string.imi_app_share_device);
                                    }
                                    if (item.defaulted) {
                                        mDefaultRoomId = item.roomId;
                                    }
                                }
                            }
                            // The caller gets the items even when isNoFakeRoom is true, or null if
                            // the server sent none. UserDeviceCacheManager receives them only
                            // after the callback returns, and an exception thrown from the
                            // callback is caught below and reported as a failure as well.
                            callback.onSuccess(resultData.getItems());
                            UserDeviceCacheManager.updateRoomList(resultData.getItems());
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailed(new ILException(-10000, e.getMessage()));
                        }
                    }

                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(TAG, "queryRoomList exception: " + e.toString());
                        callback.onFailed(e);
                    }
                }
        );
    }

    @Override
    public synchronized void reset() {
    }

    @Override
    public void roomManage(final ILCallback<RoomTotalResultData> callback) {
        // Sends a GET with no body. The result object is mapped to RoomTotalResultData and passed
        // whole to the caller, without touching the cached room list.
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/home/room/manage")
                .method(ILHTTPMethod.GET)
                .create();
        ILNetKit.getDefault().request(
                item,
                new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {

                        Ilog.e(TAG, "getAllCamera exception: " + e.toString());
                        callback.onFailed(e);
                    }

                    @Override
                    public void onResponse(String response) {
                        Ilog.d(TAG, "roomManage response: " + response);
                        String result = ILJsonUtils.parseResultString(response, "result");

                        try {
                            org.json.JSONObject json = new org.json.JSONObject(result);
                            RoomTotalResultData resultData = ILJsonUtils.fromJson(String.valueOf(json), RoomTotalResultData.class);
                            callback.onSuccess(resultData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A result that isn't a JSON object is reported with code -10000.
                            callback.onFailed(new ILException(-10000, e.getMessage()));
                        }


                    }
                });

    }

    @Override
    public void sortRoom(List<String> roomIdList, final ILCallback<Object> callback) {
        // On success the caller gets the raw response string, not its "result" field.
        org.json.JSONObject bodyObject = new org.json.JSONObject();

        try {
            // The list is placed into the body as a JSON array. Its ids define the new room order.
            bodyObject.put("roomIdList", new JSONArray(roomIdList));
        } catch (JSONException e) {
            // If building the body fails, the error is only logged and the request is still sent
            // with whatever the body holds.
            Ilog.e(TAG, " sortRoom " + e.getMessage());
            e.printStackTrace();
        }

        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/home/room/sorted")
                .method(ILHTTPMethod.POST)
                .params(String.valueOf(bodyObject))
                .create();
        ILNetKit.getDefault().request(
                item,
                new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {

                        Ilog.e(TAG, "sortRoom failed: errorCode=" + e.getCode() + " errorInfo= " + e.getMessage());
                        callback.onFailed(e);
                    }

                    @Override
                    public void onResponse(String response) {
                        Ilog.d(TAG, "sortRoom success:" + response);
                        callback.onSuccess(response);
                    }
                });

    }

    @Override
    public void transferRoom(String roomId, List<DeviceInfo> deviceList, final ILCallback<Object> callback) {
        // Moves every listed device to roomId in one request. Each device becomes an object
        // holding its device id under iotId and its isAli flag, so two devices give a deviceList
        // of two entries. On success the caller gets the raw response string.
        org.json.JSONObject bodyObject = new org.json.JSONObject();
        try {
            bodyObject.put("roomId", roomId);
            JSONArray array = new JSONArray();
            for (int i = 0; i < deviceList.size(); i++) {
                org.json.JSONObject jsonObject = new org.json.JSONObject();
                jsonObject.put("iotId", deviceList.get(i).getDeviceId());
                jsonObject.put("isAli", deviceList.get(i).isAli());
                array.put(jsonObject);
            }
            bodyObject.put("deviceList", array);
        } catch (JSONException e) {
            Ilog.e(TAG, " transferRoom " + e.getMessage());
            e.printStackTrace();
        }
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/home/transfer-device")
                .params(bodyObject.toString())
                .method(ILHTTPMethod.POST)
                .create();
        ILNetKit.getDefault().request(
                item,
                new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(TAG, "transferRoom exception: " + e.getMessage());
                        callback.onFailed(e);
                    }

                    @Override
                    public void onResponse(String response) {
                        Ilog.d(TAG, "transferRoom response: " + response);
                        callback.onSuccess(response);
                    }
                });
    }

    @Override
    public void updateRoom(String roomName, String backgroundImage, String roomId, boolean defaulted, final ILCallback<Object> callback) {
        // Unlike createRoom, this puts backgroundImage without an emptiness check, together with
        // name, roomId and defaulted. On success the caller receives the response's "result"
        // field.
        JSONObject bodyObject = new JSONObject();
        bodyObject.put("name", roomName);
        bodyObject.put("defaulted", defaulted);
        bodyObject.put("roomId", roomId);
        bodyObject.put("backgroundImage", backgroundImage);

        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app/home/room/update")
                .params(String.valueOf(bodyObject))
                .method(ILHTTPMethod.POST)
                .create();
        ILNetKit.getDefault().request(
                item,
                new ILRequestCallback() {
                    @Override
                    public void onFailed(ILException e) {
                        Ilog.e(TAG, "updateRoom exception: " + e.toString());
                        callback.onFailed(e);
                    }

                    @Override
                    public void onResponse(String response) {
                        Ilog.d(TAG, "updateRoom response: " + response);
                        String result = ILJsonUtils.parseResultString(response, "result");
                        callback.onSuccess(result);
                    }
                });
    }

}
