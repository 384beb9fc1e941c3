/*
 * Wraps one camera's IPCManager device handle so callers can steer the pan-tilt head, set stream
 * quality and list SD-card recordings, turning string commands and fastjson replies into the
 * project's callback types. Each call looks the device up by the stored device ID and finishes
 * asynchronously through the given callback. Card history is read in pages: updateHistoryPaged
 * lowers the shared cardEndTime field as records arrive, and updateHistoryTime relies on that side
 * effect to walk backwards page by page on a pool thread. Feature support is decided by the map
 * that notSupportMap returns.
 */
package com.melvenex.cameralib.alibaba.device;

import android.util.Log;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.statistics.EventOption;
import com.melvenex.cameralib.device.ICameraClientMessage;
import com.melvenex.cameralib.device.IClientMessageCallback;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.model.TimeSegmentedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class ALCameraClientMessage016 implements ICameraClientMessage {
    private  String TAG = "ALCameraClientMessage016";
    private DeviceInfo mDeviceInfo;
    private EventOption mDevOption;
    /**
     * Lower bound, in seconds, of the card records seen so far. updateHistoryTime sets it to the
     * current time, and updateHistoryPaged pulls it down to each earlier BeginTime so that the
     * next page ends just before it.
     */
    private long cardEndTime;
    /**
     * Loop flag for updateHistoryTime, cleared when a page comes back short, empty or failed.
     */
    private boolean hasMoreCardVideo;
    /**
     * Keys are the feature names that isSupport reports as unsupported; only the presence of a key
     * matters, not its Boolean value.
     */
    private Map<String, Boolean> notSupportMap = new HashMap<>();

    public ALCameraClientMessage016(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        // Calls the overridable notSupportMap(), so a subclass's map replaces this empty one
        // before any other method runs; in this class it just returns the field itself.
        notSupportMap = notSupportMap();
        mDevOption = EventOption.getDevOption(mDeviceInfo.getModel(), mDeviceInfo.getDeviceId());
    }


    @Override
    public void controlPTZ(String str, IClientMessageCallback<Integer> callback) {
        // -1 marks an action with no direction; only the four direction groups set a code, and
        // only then are ActionType and Step sent.
        int actionType = -1;
        Map<String, Object> params = new HashMap<>();
        String action = "PTZActionControl";
        int DEFAULT_STEP = 0;
        // The plain, long_ and continue_ variants map to the same code, so a tap and a hold send
        // identical requests with step 0.
        if (str.equals("top") || str.equals("long_top") || str.equals("continue_top")) {
            actionType = ActionTypeEnum.UP.getCode();
        } else if (str.equals("down") || str.equals("long_down") || str.equals("continue_down")) {
            actionType = ActionTypeEnum.DOWN.getCode();
        } else if (str.equals("left") || str.equals("long_left") || str.equals("continue_left")) {
            actionType = ActionTypeEnum.LEFT.getCode();
        } else if (str.equals("right") || str.equals("long_right") |str.equals("continue_right")) {
            actionType = ActionTypeEnum.RIGHT.getCode();
        } else if (str.equals("check")) {
            action = "PTZCalibrate";
        } else if (str.equals("stop")) {
            action = "StopPTZAction";
        } else {
            // Any other string returns without sending a request and without invoking the
            // callback.
            return;
        }
        if (actionType != -1) {
            params.put("ActionType", actionType);
            params.put("Step", DEFAULT_STEP);
        }
        // Calibration is sent with Direction 0 and no ActionType; StopPTZAction goes out with an
        // empty map.
        if ("PTZCalibrate".equals(action)) {
            params.put("Direction", 0);
        }
        Log.d(TAG, "controlPTZ: param " + params.toString() + " direction " + str + " directionInt " + actionType);
            IPCManager.getInstance().getDevice(mDeviceInfo.getDeviceId())
                    .openUrlRequest(action, params, new ILCallback<Object>() {
                @Override
                public void onFailed(ILException e) {
                    callback.onFailure(e.getCode(), e.getMessage());
                }

                @Override
                public void onSuccess(Object o) {
                    // The device reply is ignored and success is always reported as 0.
                    callback.onSuccess(0);
                }
            });
    }

    @Override
    public void controlPTZAngle(int angle, IClientMessageCallback<String> callback) {
        Map<String, Object> params = new HashMap<>();
        // ActionType is fixed at 0 and the angle is passed through unchanged to PanoramSlide.
        params.put("ActionType", 0);
        params.put("angle", angle);
        IPCManager.getInstance().getDevice(mDeviceInfo.getDeviceId()).openUrlRequest("PanoramSlide", params, new ILCallback<Object>() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailure(e.getCode(),e.getMessage());
            }

            @Override
            public void onSuccess(Object o) {
                // Round-trips the reply through its string form so the caller receives a JSON
                // string.
                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSON.parseObject(o.toString());
                callback.onSuccess(result.toJSONString());
            }
        });
    }

    @Override
    public Map<String, Boolean> notSupportMap() {
        return notSupportMap;
    }

    @Override
    public void setQuality(int profile, ImiCallback<Void> callback) {
        Map<String, Object> params = new HashMap<>();
        // profile is sent unchanged as StreamVideoQuality; here a null callback is tolerated,
        // unlike in the other methods.
        params.put("StreamVideoQuality", profile);
            IPCManager.getInstance().getDevice(mDeviceInfo.getDeviceId()).setProperties(params, new ILCallback<Object>() {
                @Override
                public void onFailed(ILException e) {
                    if (callback != null) callback.onFailed(e.getCode(), e.toString());
                }

                @Override
                public void onSuccess(Object o) {
                    if (callback != null) callback.onSuccess(null);
                }
            });
    }

    @Override
    public void updateHistoryPaged(long startTs, long endTs, int pageSize, int pageIndex, ImiCallback<List<TimeItem>> callback) {
        IPCManager.getInstance().getDevice(mDeviceInfo.getDeviceId())
                .queryCardRecordList(startTs, endTs, pageSize, pageIndex, new ILCallback<Object>() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(Object o) {
                try {
                    com.alibaba.fastjson.JSONArray timeList = null;
                    // The reply must be a fastjson JSONObject; a failed cast or number parse lands
                    // in the catch and is reported as code -1.
                    com.alibaba.fastjson.JSONObject result = (com.alibaba.fastjson.JSONObject) o;
                    timeList = result.getJSONArray("RecordList");
                    if (timeList != null) {
                        List<TimeItem> history = new ArrayList<>();
                        for (int i = 0; i < timeList.size(); i++) {
                            com.alibaba.fastjson.JSONObject record = timeList.getJSONObject(i);
                            // Device times are seconds held in strings; multiplying by 1000 gives
                            // milliseconds, so "1600000000" becomes 1600000000000.
                            long beginTime = Long.parseLong(record.getString("BeginTime")) * 1000L;
                            long endTime = Long.parseLong(record.getString("EndTime")) * 1000L;
                            TimeItem item = new TimeItem(beginTime, endTime);
                            item.fileName = record.getString("FileName");
                            item.fileSize = record.getInteger("Size");
                            item.recordType = record.getInteger("Type");
                            history.add(item);
                            // Keep the earliest start time (seconds) for paging backwards
                            long beginSeconds = Long.parseLong(record.getString("BeginTime"));
                            // This only ever lowers the value, so cardEndTime ends at the smallest
                            // BeginTime of the page whatever order the records arrive in.
                            if (cardEndTime > beginSeconds) {
                                cardEndTime = beginSeconds;
                            }
                        }
                        callback.onSuccess(history);
                    } else {
                        // A missing RecordList is treated as an empty page, which also stops
                        // updateHistoryTime's loop.
                        callback.onSuccess(new ArrayList<>());
                    }
                } catch (Exception e) {
                    callback.onFailed(-1, e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 更新有视频的数据
     */
    @Override
    public void updateHistoryTime(ImiCallback<List<TimeItem>> callback) {
        // Runs on a pool thread because each page blocks on a latch until its callback fires; the
        // final callback is invoked from that thread.
        ThreadPool.DefaultThreadPool.getInstance().submit(() -> {
            List<TimeItem> history = new ArrayList<>();
            int pageSize = 10;
            hasMoreCardVideo = true;
            // Seconds, matching the units the device uses for BeginTime.
            cardEndTime = Long.valueOf(System.currentTimeMillis() / 1000L).intValue();
            while (hasMoreCardVideo) {
                CountDownLatch latch = new CountDownLatch(1);
                // Queries from 10 seconds up to one second before the earliest start seen, always
                // at page index 0. A full page whose earliest BeginTime is 5000 makes the next
                // query cover 10 to 4999.
                updateHistoryPaged(10, cardEndTime - 1, pageSize, 0, new ImiCallback<List<TimeItem>>() {
                    @Override
                    public void onSuccess(List<TimeItem> subList) {
                        if (subList.size()!=0){
                            // A page of 10 or more records means more may exist; fewer ends the
                            // loop.
                            hasMoreCardVideo = subList.size() >= pageSize;
                        }else {
                            hasMoreCardVideo = false;
                        }
                        history.addAll(subList);
                        latch.countDown();
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // A failure ends the loop, but the records gathered so far are still
                        // delivered as success.
                        hasMoreCardVideo = false;
                        latch.countDown();
                    }
                });
                try {
                    // Waits for this page so that cardEndTime is updated before the next request
                    // is built; an interruption just continues with the current flag.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            callback.onSuccess(history);
        });
    }

    @Override
    public void downloadClientFile(int profile, byte[] video, IDownloadFileCallback callback) {
    }


    @Override
    public void updateHistoryTimePaged(long startTs, long endTs, int pageSize, int pageIndex, ILCallback<List<TimeSegmentedItem>> callback) {
        Ilog.d("updateHistoryTimePaged", "updateHistoryTimePaged"+startTs+ " endTime " + endTs);
        IPCManager.getInstance().getDevice(mDeviceInfo.getDeviceId())
                .queryQueryRecordTimeList(startTs, endTs, pageSize, pageIndex, new ILCallback<Object>() {
            @Override
            public void onFailed(ILException e) {
                callback.onFailed(e);
            }

            @Override
            public void onSuccess(Object o) {
                try {
                    com.alibaba.fastjson.JSONArray timeList = null;
                    com.alibaba.fastjson.JSONObject result = (com.alibaba.fastjson.JSONObject) o;
                    // Same parsing as updateHistoryPaged, but reading TimeList and each segment's
                    // Type; a missing Type throws inside the try and is reported as an ILException
                    // with code -1.
                    timeList = result.getJSONArray("TimeList");
                    if (timeList != null) {
                        List<TimeSegmentedItem> history = new ArrayList<>();
                        for (int i = 0; i < timeList.size(); i++) {
                            com.alibaba.fastjson.JSONObject record = timeList.getJSONObject(i);
                            long beginTime = Long.parseLong(record.getString("BeginTime")) * 1000L;
                            long endTime = Long.parseLong(record.getString("EndTime")) * 1000L;
                            Integer type = record.getInteger("Type");
                            history.add(new TimeSegmentedItem(beginTime, endTime, type.intValue()));
                        }
                        callback.onSuccess(history);
                    } else {
                        callback.onSuccess(new ArrayList<>());
                    }
                } catch (Exception e) {
                    callback.onFailed(new ILException(-1, e.toString()));
                    e.printStackTrace();
                }
            }
        });
    }



    @Override
    public boolean isSupport(String en) {
        Log.d(TAG, "isSupportisSupport: "+notSupportMap.toString());
        // Anything that is not a key counts as supported, so an empty map supports everything.
        return !notSupportMap.containsKey(en);
    }

    private final int DEFAULT_STEP = 0;

}
