/*
 * Builds the alarm data source a camera's alarm list reads from. CloudEventDataSource queries the
 * device's cloud event list for a time window and parses each event into an AlarmItem on the
 * network callback thread. It merges new items into its kept list, then hands the reply's items to
 * the caller on the main thread. The callback and the UI share the kept list, so every access
 * holds the source's own monitor.
 */
package com.melvenex.cameralib.ui.alarm.source.alarmdate;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILTimeUtils;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.melvenex.cameralib.ui.alarm.bean.AlarmItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes the alarm data source of a camera. Type 1 (the only one in use) is the cloud event list
 * of the device (IPCManager queryEventLst), each event becoming an AlarmItem.
 */
public class AlarmDataSourceFactory {

    public static final int TYPE_CLOUD_EVENT = 1;

    private AlarmDataSourceFactory() {
    }

    public static IAlarmDataSource create(int type, DeviceInfo deviceInfo) {
        // Every type, TYPE_CLOUD_EVENT included, yields a new cloud event source, and each one
        // starts with an empty kept list.
        return new CloudEventDataSource(deviceInfo);
    }

    /** Alarms from the device's cloud event list. */
    static class CloudEventDataSource implements IAlarmDataSource {
        private final DeviceInfo mDeviceInfo;
        private final List<AlarmItem> mItems = new ArrayList<>();
        /**
         * Results are posted on the main looper, so callers can touch views from the callbacks.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        CloudEventDataSource(DeviceInfo deviceInfo) {
            mDeviceInfo = deviceInfo;
        }

        @Override
        public void loadDataSource(long timeStart, long timeEnd, int limit, final AlarmDataCallback callback) {
            // The window arrives in seconds and the event query takes milliseconds, so both ends
            // are multiplied by 1000; 60 becomes 60000.
            IPCManager.getInstance().getDevice(mDeviceInfo.getDeviceId()).queryEventLst(timeStart * 1000,
                    timeEnd * 1000, null, 0, limit, new ILRequestCallback() {
                        @Override
                        public void onFailed(ILException e) {
                            mHandler.post(() -> {
                                if (callback != null) {
                                    // Failures always report code -1 with the exception's text.
                                    callback.onFailed(-1, String.valueOf(e));
                                }
                            });
                        }

                        @Override
                        public void onSuccess(String response) {
                            // Parsing runs on the callback's thread before the lock is taken; the
                            // synchronized block uses the same monitor as the synchronized
                            // methods.
                            final List<AlarmItem> data = parse(response);
                            synchronized (CloudEventDataSource.this) {
                                for (AlarmItem item : data) {
                                    // contains uses AlarmItem.equals (time, type, file id), so
                                    // loading an overlapping window adds no duplicates.
                                    if (!mItems.contains(item)) {
                                        mItems.add(item);
                                    }
                                }
                                // The list is re-sorted newest first after every merge, whatever
                                // order the replies arrive in.
                                Collections.sort(mItems, (a, b) -> Long.compare(b.time, a.time));
                            }
                            mHandler.post(() -> {
                                if (callback != null) {
                                    // The callback gets only this reply's items, duplicates
                                    // included; getAlarmItemList reads the merged list.
                                    callback.onSuccess(data);
                                }
                            });
                        }
                    });
        }

        private List<AlarmItem> parse(String response) {
            List<AlarmItem> list = new ArrayList<>();
            if (TextUtils.isEmpty(response)) {
                return list;
            }
            try {
                JSONArray events = new JSONObject(response).optJSONArray("eventList");
                if (events == null) {
                    return list;
                }
                for (int i = 0; i < events.length(); i++) {
                    JSONObject event = events.optJSONObject(i);
                    if (event == null) {
                        continue;
                    }
                    AlarmItem item = new AlarmItem();
                    item.eventId = event.optString("eventId");
                    // The picture id serves as fileId, which takes part in AlarmItem equality.
                    item.fileId = event.optString("eventPicId");
                    // A missing eventType counts as 1, and a missing eventDesc gives an empty
                    // title.
                    item.alarmType = event.optInt("eventType", 1);
                    item.title = event.optString("eventDesc", "");
                    String pic = event.optString("eventPicUrl");
                    // The full picture URL wins, and the thumbnail URL is used when it is empty.
                    item.picUrl = TextUtils.isEmpty(pic) ? event.optString("eventPicThumbUrl") : pic;
                    try {
                        // An event whose UTC time can't be parsed is dropped, not given time 0.
                        item.time = ILTimeUtils.parseUTCText(event.optString("eventTimeUTC")).getTime();
                    } catch (Exception e) {
                        continue;
                    }
                    list.add(item);
                }
            } catch (Exception ignored) {
                // an unreadable reply gives no alarms
            }
            return list;
        }

        @Override
        public synchronized List<AlarmItem> getAlarmItemList(int alarmType) {
            // Zero, negative types and TYPE_ALL or above return every kept item. A copy is
            // returned, so changes to it leave the kept list as it was.
            if (alarmType <= 0 || alarmType >= TYPE_ALL) {
                return new ArrayList<>(mItems);
            }
            List<AlarmItem> list = new ArrayList<>();
            for (AlarmItem item : mItems) {
                if (item.alarmType == alarmType) {
                    list.add(item);
                }
            }
            return list;
        }

        @Override
        public synchronized void removeAll(List<AlarmItem> items) {
            if (items != null) {
                // Removal matches by AlarmItem.equals, so items from an earlier getAlarmItemList
                // copy still remove their kept twins.
                mItems.removeAll(items);
            }
        }

        @Override
        public synchronized void clear() {
            mItems.clear();
        }
    }
}
