/*
 * Reads and sets one device's alarm push-notification switches through ILNetKit, sending the
 * device id as iotId and its model as productKey. getAllEventPushSwitch sends a GET for the list
 * of event notice settings and maps each event name to a numeric type with ofAlarmTypeStr.
 * setEventPushSwitch maps a numeric type back to a name with toAlarmTypeStr and sends the enabled
 * flag with a PUT. For the four names shown, the two mappings are inverses of each other.
 */
package com.melvenex.cameralib.alibaba.apiimpl;

import android.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.bean.IMIAlarmEvent;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILHTTPMethod;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.ui.alarm.source.AlarmSwitchResult;
import com.melvenex.cameralib.ui.alarm.source.DetectionResult;
import com.melvenex.cameralib.ui.alarm.source.IAlarmNetApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMIAlarmApiImpl implements IAlarmNetApi {

    /**
     * Set once in the constructor and read by every request for the device id and model.
     */
    private DeviceInfo mDeviceInfo;
    private String TAG = "ALAlarmApiImpl";

    public IMIAlarmApiImpl(DeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
    }

    /**
     * Names other than the four shown give -1, which getAllEventPushSwitch treats as a signal to
     * skip the event.
     */
    private int ofAlarmTypeStr(String event) {
        switch (event) {
            case "MOVE":
                return 1;
            case "PEOPLE":
                return 3;
            case "SOUND":
                return 10;
            case "CRY":
                return 11;
        }
        return -1;
    }

    @Override
    public void getAllEventPushSwitch(ImiCallback<List<EventPushSwitchState>> callback) {
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("iotId", mDeviceInfo.getDeviceId());
        map.put("productKey", mDeviceInfo.getModel());

        ILNetItem item = new ILNetItem.Builder().apiUrl("api/app/notice/event/list").params(map).method(ILHTTPMethod.GET).create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(-1, e.getMessage());
            }

            @Override
            public void onSuccess(String jsonString) {
                // The body is parsed with fastjson as a list of events; a parse error is not
                // caught in this callback.
                List<IMIAlarmEvent> events = JSON.parseObject(jsonString, new TypeReference<List<IMIAlarmEvent>>() {
                });
                List<EventPushSwitchState> states = new ArrayList<>();
                // Events with a null name or an unknown name are dropped, so the result can be
                // shorter than the server's list.
                for (IMIAlarmEvent item : events) {
                    if (item.getEvent() == null) {
                        continue;
                    }
                    int type = ofAlarmTypeStr(item.getEvent());
                    if (type == -1) {
                        continue;
                    }
                    EventPushSwitchState state = new EventPushSwitchState(type, item.isNoticeEnabled());
                    states.add(state);
                }
                callback.onSuccess(states);
            }
        });

    }

    @Override
    public void getAlarmSwitchStatus(ImiCallback<AlarmSwitchResult> callback) {

    }

    @Override
    public void getOnlyPeopleStatus(JSONArray deviceIdJsonArray, ImiCallback<DetectionResult> imiCallback) {

    }

    @Override
    public void setPeopleDetectionPushSwitch(boolean isOpen, ImiCallback<String> imiCallback) {

    }

    @Override
    public void setEventPushSwitch(int type, boolean isOpen, ImiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("iotId", mDeviceInfo.getDeviceId());
            jsonObject.put("productKey", mDeviceInfo.getModel());
            // Types other than 1, 3, 10 and 11 are sent with toAlarmTypeStr's fallback value.
            jsonObject.put("event", toAlarmTypeStr(type));
            jsonObject.put("noticeEnabled", isOpen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the GET request, which passes a parameter map, this request sends the JSON
        // object's text as its parameters.
        ILNetItem item = new ILNetItem.Builder().apiUrl("api/app/notice/event/set").params(jsonObject.toString()).method(ILHTTPMethod.PUT).create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "setEventPushSwitch exception: " + e.toString());
                callback.onFailed(-1, e.getMessage());
            }

            @Override
            public void onSuccess(String jsonString) {
                Ilog.d(TAG, "setEventPushSwitch result: " + jsonString);
                // The raw response string goes to the caller unparsed.
                callback.onSuccess(jsonString);
            }
        });
    }

    /**
     * Maps a numeric type back to the event name that ofAlarmTypeStr maps to that type.
     */
    private String toAlarmTypeStr(int type) {
        switch (type) {
            case 1:
                return "MOVE";
            case 3:
                return "PEOPLE";
            case 10:
                return "SOUND";
            case 11:
                return "CRY";
        }
        return "";
    }
}
