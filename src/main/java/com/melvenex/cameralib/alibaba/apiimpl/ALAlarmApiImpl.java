/*
 * Reads and writes per-event push-notification switches for a camera through IPCManager device
 * calls, translating between the app's numeric event types and device event ID strings chosen by
 * the device model. getAllEventPushSwitch fetches the device's notice list, parses it twice
 * (org.json to reject unparseable text, fastjson to bind entries) and keeps only the three known
 * IDs. setEventPushSwitch maps a type to an ID and sends the new switch value. Successes are
 * posted to the main thread, while failures go to the callback directly without that post.
 */
package com.melvenex.cameralib.alibaba.apiimpl;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.melvenex.cameralib.alibaba.apiimpl.bean.ALEventPushInfo;
import com.melvenex.cameralib.ui.alarm.source.AlarmSwitchResult;
import com.melvenex.cameralib.ui.alarm.source.DetectionResult;
import com.melvenex.cameralib.ui.alarm.source.IAlarmNetApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** 报警设置api -- 阿里部分
 *
 */
public class ALAlarmApiImpl implements IAlarmNetApi {
    /**
     * Compared against DeviceInfo.getModel(); only IPC026_AL selects the 026A IDs, and any other
     * model, IPC036_AL included, falls through to the 036A IDs.
     */
    public static final String IPC036_AL = "a1znn6t1et8";
    public static final String IPC026_AL = "a1FKrifIRwH";

    public static String LV_MoveEventId_036A = "69761";
    public static String LV_CryEventId_036A = "69760";
    /**
     * The long-event ID has no 026A variant, so it is used for every model.
     */
    public static String LV_lONDEventId_036A = "86484";
    public static String LV_MoveEventId_026A = "27867";
    public static String LV_CryEventId_026A = "27868";

    private String TAG ="ALAlarmApiImpl";
    private DeviceInfo mDeviceInfo;
    /**
     * The device ID and model from this object are read on every call, so one instance serves
     * exactly one device.
     */
    public ALAlarmApiImpl(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    @Override
    public void getAlarmSwitchStatus(final ImiCallback<AlarmSwitchResult> callback) {
    }

    @Override
    public void getOnlyPeopleStatus(JSONArray array, ImiCallback<DetectionResult> callback) {

    }

    @Override
    public void getAllEventPushSwitch(ImiCallback<List<EventPushSwitchState>> callback) {
        IPCManager.getInstance().getDevice(mDeviceInfo.getDeviceId()).getDevNoticeList(new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Log.d(TAG, "onFailure: "+e.toString());
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onSuccess(String resultObj) {

                // Stays null when org.json throws, which is the only way the -799 branch below is
                // reached.
                JSONArray dataArray = null;
                try {
                    dataArray = new JSONArray(resultObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Unparseable input leaves dataArray null, so bad JSON is reported as -799 before
                // fastjson parses the same text again below.
                if (dataArray == null) {
                    callback.onFailed(-799, " data null");
                    return;
                }

                // For example, model "a1FKrifIRwH" yields cry ID "27868" and move ID "27867"; any
                // other model yields "69760" and "69761".
                String LV_CryEventId = TextUtils.equals(mDeviceInfo.getModel(),IPC026_AL) ?LV_CryEventId_026A:LV_CryEventId_036A;
                String LV_MoveEventId = TextUtils.equals(mDeviceInfo.getModel(),IPC026_AL) ?LV_MoveEventId_026A:LV_MoveEventId_036A;
                String LV_lONDEventId = LV_lONDEventId_036A;
                List<ALEventPushInfo> pushInfoList = JSON.parseArray(resultObj, ALEventPushInfo.class);

                // event types: 11 crying, 1 movement, 10 long event
                List<EventPushSwitchState> reList = new ArrayList<>();
                // The result follows response order; entries with other IDs are dropped, so the
                // list can be empty, and a repeated ID produces repeated states.
                for (ALEventPushInfo info : pushInfoList) {
                    if (TextUtils.equals(LV_CryEventId,info.getEventId())) {
                        reList.add(new EventPushSwitchState(11, info.isNoticeEnabled()));
                    } else if (TextUtils.equals(LV_MoveEventId, info.getEventId())) {
                        reList.add(new EventPushSwitchState(1, info.isNoticeEnabled()));
                    }else if (TextUtils.equals(LV_lONDEventId, info.getEventId())) {
                        reList.add(new EventPushSwitchState(10, info.isNoticeEnabled()));
                    }
                }
                // The callback receives the list on the main thread, not on the thread that
                // delivered the SDK response.
                ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(reList);
                    }
                });
            }
        });
    }

    @Override
    public void setPeopleDetectionPushSwitch(boolean open, ImiCallback<String> callback) {

    }

    @Override
    public void setEventPushSwitch(int type, boolean open, ImiCallback callback) {
        // Nested ternary from type to ID: for example, type 11 on a non-026A model gives "69760",
        // and any type other than 1, 10 or 11 gives "", which is still sent to setDevNotice.
        String eventId = type == 1 ? (TextUtils.equals(mDeviceInfo.getModel(),IPC026_AL) ?LV_MoveEventId_026A:LV_MoveEventId_036A):
                (type == 11 ?(TextUtils.equals(mDeviceInfo.getModel(),IPC026_AL) ?LV_CryEventId_026A:LV_CryEventId_036A):(
                        type == 10 ? LV_lONDEventId_036A:""
                ));
        IPCManager.getInstance().getDevice(mDeviceInfo.getDeviceId()).setDevNotice(eventId, open, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(-1, e.toString());
            }

            @Override
            public void onSuccess(String resultObj) {
                // An empty reply returns here without calling either callback method.
                if (TextUtils.isEmpty(resultObj)) {
                    return;
                }
                ILThreadPool.MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Reports the fixed text "success" rather than the device's reply.
                        callback.onSuccess("success");
                    }
                });
            }
        });
    }
}
