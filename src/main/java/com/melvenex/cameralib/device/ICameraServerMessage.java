/*
 * Declares the server-side camera data operations that CameraServerMessage implements. These cover
 * listing and deleting device pictures and videos, reading and deleting alarm records, and paging
 * through events. Most calls take a device id plus a time range or id list. Results arrive
 * asynchronously as JSONArray, JSONObject or Integer through ImiCallback, except getEventPageLst,
 * which uses ILCallback.
 */
package com.melvenex.cameralib.device;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.melvenex.cameralib.ui.alarm.bean.AlarmItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ICameraServerMessage {

    int FLAG_EVENT = 101;
    int FLAG_VOD = 102;

    void getDevPictureFileAll(String deviceId, long startTime, long endTime, int page, int pageSize, ImiCallback<JSONArray> callback);

    void deleteVideoDataAll(String deviceId, List<String> recIds, ImiCallback<Integer> callback);

    void deleteDevPictureFileByPicID(String deviceId, List<String> pics, ImiCallback<Integer> callback);

    /**
     * CameraServerMessage sends one entry per non-null item and returns the server's whole reply
     * object.
     */
    void deleteAlarmDeviceData(List<AlarmItem> itemList, ImiCallback<JSONObject> callback);

    /**
     * Overload of the seven-argument getAlarmDeviceData with one extra trailing int end.
     */
    void getAlarmDeviceData(String type, String key, long count, String deviceId, long endTime, int beginTime, int end, ImiCallback<JSONArray> callback);

    void getAlarmDeviceDataAll(int flag, String type, long endTime, String deviceId, long beginTime, ImiCallback<JSONArray> callback);

    /**
     * In CameraServerMessage this overload sends count as time_start and beginTime as limit, and
     * returns the reply's "result" array.
     */
    void getAlarmDeviceData(String type, String key, long count, String deviceId, long endTime, int beginTime, ImiCallback<JSONArray> callback);

    void deleteAllDevPictureFileByID(String deviceId, int type, List<String> idList, ImiCallback<Integer> callback);

    void deleteDevPictureFileByID(String deviceId, List<String> idList, ImiCallback<Integer> callback);

    void getEventPageLst(Integer alarmType, long startTime, String deviceId, long endTime, int page, int pageSize, ILCallback<JSONObject> callback);

    void getAlarmDeviceDataAll(String type, long endTime, String deviceId, long beginTime, ImiCallback<JSONArray> callback);
}
