/*
 * Sends alarm records to a server to delete them, and fetches alarm records for a device, over
 * HTTP-style API paths. Two methods do this. deleteAlarmDeviceData and the seven-argument
 * getAlarmDeviceData each build a JSON payload and wrap its text in an ILNetItem with the matching
 * path constant and ILNetModel.MODEL_2. Each then passes it to ILNetKit.getDefault().request. The
 * anonymous ILRequestCallback turns the string reply into JSON, or a failure code, for the
 * caller's ImiCallback.
 */
package com.melvenex.cameralib.device;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.melvenex.cameralib.ui.alarm.bean.AlarmItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraServerMessage implements ICameraServerMessage {

    public static final String DEVICE_DATA_SET_URL = "/user/set_user_device_data";
    /**
     * API path posted to by deleteAlarmDeviceData.
     */
    public static final String DEVICE_DATA_DEL_URL = "/user/del_user_device_data_batch";
    /**
     * API path posted to by the seven-argument getAlarmDeviceData.
     */
    public static final String DEVICE_DATA_GET_URL = "/user/get_user_device_data";

    @Override
    public void deleteAllDevPictureFileByID(String deviceId, int type, List<String> idList, ImiCallback<Integer> callback) {

    }

    @Override
    public void deleteDevPictureFileByID(String deviceId, List<String> idList, ImiCallback<Integer> callback) {

    }

    @Override
    public void getDevPictureFileAll(String deviceId, long startTime, long endTime, int page, int pageSize, ImiCallback<JSONArray> callback) {

    }

    @Override
    public void deleteVideoDataAll(String deviceId, List<String> recIds, ImiCallback<Integer> callback) {

    }

    @Override
    public void deleteDevPictureFileByPicID(String deviceId, List<String> pics, ImiCallback<Integer> callback) {

    }

    /**
     * Builds one JSON object per alarm item and posts the whole array in a single request. The
     * caller gets the full reply object.
     */
    @Override
    public void deleteAlarmDeviceData(List<AlarmItem> itemList, ImiCallback<JSONObject> callback) {
        JSONArray parmsInfoArray = new JSONArray();
        try {
            for (int i = 0; i < itemList.size(); i++) {
                AlarmItem item = itemList.get(i);
                // Null entries are skipped rather than failing the batch, so a list holding only
                // nulls still sends "[]".
                if (item == null) {
                    continue;
                }
                JSONObject parmsObj = new JSONObject();
                parmsObj.put("did", item.did);
                parmsObj.put("type", item.type);
                parmsObj.put("key", item.key);
                // Scales time down by 1000 before sending; for a whole-number time, 1500999
                // becomes 1500 because integer division drops the remainder.
                parmsObj.put("time", item.time / 1000L);
                parmsInfoArray.put(parmsObj);
            }
        } catch (JSONException e) {
            // A failure while building the payload reports -1001 with no message and returns
            // before any request is made.
            callback.onFailed(-1001, null);
            return;
        }
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl(DEVICE_DATA_DEL_URL)
                .params(String.valueOf(parmsInfoArray))
                .model(ILNetModel.MODEL_2)
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException e) {
                // Transport or server errors pass through with the ILException's own code and
                // message.
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // The whole reply must parse as a JSON object; otherwise the caller gets -1
                    // with the exception text.
                    JSONObject json = new JSONObject(result);
                    callback.onSuccess(json);
                } catch (JSONException e) {
                    callback.onFailed(-1, e.toString());
                }
            }
        });
    }

    @Override
    public void getAlarmDeviceDataAll(int flag, String type, long endTime, String deviceId, long beginTime, ImiCallback<JSONArray> callback) {

    }

    /**
     * Sends a single JSON object describing the query and hands back the reply's "result" array.
     */
    @Override
    public void getAlarmDeviceData(String type, String key, long count, String deviceId, long endTime, int beginTime, ImiCallback<JSONArray> callback) {
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("did", deviceId);
            dataObj.put("type", type);
            dataObj.put("key", key);
            // The fields map by position, not by name: count is sent as time_start, endTime as
            // time_end, and beginTime as limit.
            dataObj.put("time_start", count);
            dataObj.put("time_end", endTime);
            dataObj.put("limit", beginTime);
        } catch (JSONException e) {
            // With a non-null callback, a put failure reports -1 and stops before sending.
            if (callback != null) {
                callback.onFailed(-1, e.toString());
                return;
            }
        }
        ILNetItem netItem = new ILNetItem.Builder()
                .apiUrl(DEVICE_DATA_GET_URL)
                .params(String.valueOf(dataObj))
                .model(ILNetModel.MODEL_2)
                .create();

        ILNetKit.getDefault().request(netItem, new ILRequestCallback() {

            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing "result" key, or one that is not an array, throws JSONException
                    // and is reported as -1.
                    JSONArray array = json.getJSONArray("result");
                    callback.onSuccess(array);
                } catch (JSONException e) {
                    callback.onFailed(-1, e.toString());
                }
            }
        });
    }

    @Override
    public void getEventPageLst(Integer alarmType, long startTime, String deviceId, long endTime, int page, int pageSize, ILCallback<JSONObject> callback) {

    }

    @Override
    public void getAlarmDeviceData(String type, String key, long count, String deviceId, long endTime, int beginTime, int end, ImiCallback<JSONArray> callback) {

    }

    @Override
    public void getAlarmDeviceDataAll(String type, long endTime, String deviceId, long beginTime, ImiCallback<JSONArray> callback) {

    }
}
