/*
 * Manages one camera device's motion alarms: the alarm configuration, a 4 by 8 sensitivity grid
 * and the list of alarm events for a chosen day. Config and grid are read and written as cloud
 * properties through CameraManagerSDK; events are paged through an IAlarmDataSource and deleted
 * through the device's server API. A seven-entry date list and a selected index give the day,
 * whose start and end seconds bound each page request. Typical order: construct, optionally
 * changeDateIndex or changeDateType, then syncData or loadMore, read the day's items with
 * gteAlarmDateFileList, and call loadMore again while hasMoreData is true.
 */
package com.melvenex.cameralib.mijia.manager;

import android.util.Log;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.device.ICameraServerMessage;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.manager.CameraServerManager;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.alarm.bean.AlarmConfig;
import com.melvenex.cameralib.ui.alarm.bean.AlarmItem;
import com.melvenex.cameralib.ui.alarm.source.alarmdate.AlarmDataSourceFactory;
import com.melvenex.cameralib.ui.alarm.source.alarmdate.IAlarmDataSource;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmManager {
    private static final String TAG = "ALAlarmManager";
    /**
     * Unix seconds bounding the next page request; loadMore moves mTimeEnd backwards as pages
     * arrive, and resetStartTimeEndTime restores the full day.
     */
    private long mTimeStart;
    private long mTimeEnd;
    /**
     * Page size: a filtered day list whose length is a multiple of this is taken to mean another
     * page may exist.
     */
    private static final int LIMIT = 50;
    /**
     * Batch size for deletes, so 45 items are sent as 20, 20 and 5.
     */
    private static int MAX_DEL_COUNT = 20;

    private ICameraServerMessage mServerApi;
    private boolean mHasMoreData = false;
    /**
     * Last config read or written successfully; it is only stored when a callback was passed.
     */
    private AlarmConfig mAlarmConfig = null;
    /**
     * Millisecond timestamps: index 0 is the moment of construction, index i is i whole days
     * earlier.
     */
    private Long[] mDateList;//七日时间列表

    private IAlarmDataSource mAlarmDataSource;
    private int mCurrentDateIndex = 0;
    /**
     * Passed as the type argument to the data source when reading cached items.
     */
    private int mCurrentAlarmType = 0;
    private DeviceInfo mDeviceInfo;

    /**
     * 获取7天的日期列表，索引0-6，方便切换日期
     */
    public Long[] getDateList() {
        return mDateList;
    }

    public AlarmManager(DeviceInfo deviceInfo) {
        // The date list must exist before the window can be set; a new manager starts on day index
        // 0.
        mDateList = getDateListArray();
        resetStartTimeEndTime(mDateList[mCurrentDateIndex]);
        mDeviceInfo = deviceInfo;
        mServerApi = CameraServerManager.get().getFactory(mDeviceInfo);
        mAlarmDataSource = AlarmDataSourceFactory.create(1, mDeviceInfo);
    }

    //切换时间索引 时间重置
    public void changeDateIndex(int dateIndex) {
        mCurrentDateIndex = dateIndex;
        // The index must be 0 to 6 or the array access throws; no data is reloaded here.
        resetStartTimeEndTime(mDateList[dateIndex]);
    }

    //切换告警类型
    public void changeDateType(int dateType) {
        // Only changes which cached items gteAlarmDateFileList returns; nothing is fetched.
        mCurrentAlarmType = dateType;
    }


    private void resetStartTimeEndTime(long timestamp) {
        // Converts a millisecond timestamp into that local day's first and last second.
        int[] times = getStartTimeEndTime(timestamp);
        mTimeStart = times[0];
        mTimeEnd = times[1];
    }

    /**
     * 加载当前告警配置
     */
    public void getAlarmConfig(ImiCallback<AlarmConfig> callback) {
        // 从云端读取
        CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getPropertyCloud(
                CameraPropertiesMethod.ATTR_ALARM_INFO, new IPropertiesCallback<String>() {
                    @Override
                    public void onFailed(int i, String errMsg) {
                        if (callback != null) {
                            callback.onFailed(i, errMsg);
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        // If the text is not valid JSON the error is logged and AlarmConfig.parse
                        // receives null.
                        JSONObject result = null;
                        try {
                            result = new JSONObject(s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AlarmConfig alarmConfig1 =
                                AlarmConfig.parse(result);
                        if (callback != null) {
                            // The cached config is replaced only when a callback is present.
                            mAlarmConfig = alarmConfig1;
                            callback.onSuccess(mAlarmConfig);
                        }
                    }
                });
    }

    public void getAlarmSelect(ImiCallback<int[][]> callback) {
        CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getPropertyCloud(
                CameraPropertiesMethod.ATTR_ALARMSENSITIVITY, new IPropertiesCallback<String>() {
                    @Override
                    public void onFailed(int i, String errMsg) {
                        if (callback != null) {
                            callback.onFailed(i, errMsg);
                        }
                    }

                    @Override
                    public void onSuccess(String s) {

                        JSONObject result = null;
                        try {
                            result = new JSONObject(s);
                            // result为null时直接返回
                            if(result.isNull("result")) {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        JSONArray resultae = result.optJSONArray("result");
                        int count = 4;
                        int dayNum = 8;
                        Integer[][] mNotificationArray = (Integer[][]) Array.newInstance(Integer.class,
                                count, dayNum);
                        // The sensitivity grid is 4 rows by 8 columns. Index i maps to row i/8 and
                        // column i%8, so i=13 goes to [1][5]. Any other length reports a
                        // failure.
                        if (resultae.length() == 32) {
                            int len = resultae.length();
                            for (int i = 0; i < len; ++i) {
                                int row = i / 8;
                                int col = i % 8;
                                try {
                                    // Entries that are not integers are logged and the cell is
                                    // left unset.
                                    mNotificationArray[row][col] = resultae.getInt(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (callback != null) {
                                if (mNotificationArray == null) {
                                    callback.onFailed(-1, "返回数目不对不是32");
                                } else {
                                    int[][] array;
                                    // Copies the boxed grid into a primitive int[4][8] for the
                                    // callback.
                                    array = (int[][]) Array.newInstance(Integer.TYPE, 4, 8);
                                    for (int i = 0; i < 4; i++) {
                                        for (int j = 0; j < 8; j++) {
                                            array[i][j] = mNotificationArray[i][j];
                                        }
                                    }
                                    callback.onSuccess(array);
                                }
                            }
                        } else if (callback != null) {
                            callback.onFailed(-1, "返回数目不对不是32");
                        }
                    }
                });
    }

    public void setAlarmConfig(final AlarmConfig alarmConfig1, final ImiCallback<JSONObject> callback) {
        // 写入云端
        JSONArray jsonArray = alarmConfig1.toJSONArray();
        CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).setPropertyCloud(CameraPropertiesMethod.ATTR_ALARM_INFO,
                jsonArray, new IPropertiesCallback<String>() {
                    @Override
                    public void onFailed(int i, String errMsg) {
                        if (callback != null) {
                            callback.onFailed(i, errMsg);
                        }
                    }

                    @Override
                    public void onSuccess(String aVoid) {
                        JSONObject result = null;
                        try {
                            result = new JSONObject(aVoid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (callback != null) {
                            // The cache is replaced with the written config only on success and
                            // only if a callback was given.
                            mAlarmConfig = alarmConfig1;
                            callback.onSuccess(result);
                        }
                    }

                });
    }

    public void setAlarmSelect(final ImiCallback<Void> callback, int[][] notificationArray) {
        // Flattens row-major, the inverse of getAlarmSelect: cell [1][5] becomes index 13. The
        // array must be at least 4 by 8.
        JSONArray resultJson = new JSONArray();
        int count = 4;
        for (int row = 0; row < count; ++row) {
            for (int col = 0; col < 8; ++col) {
                resultJson.put(notificationArray[row][col]);
            }
        }
        CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).setPropertyCloud(
                CameraPropertiesMethod.ATTR_ALARMSENSITIVITY, resultJson, new IPropertiesCallback<String>() {
                    @Override
                    public void onFailed(int i, String errMsg) {
                        if (callback != null) {
                            callback.onFailed(i, errMsg);
                        }
                    }

                    @Override
                    public void onSuccess(String aVoid) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });
    }

    /**
     * 同步信息
     *
     * @param callback     完成回调
     * @param forceRefresh 为true时强制重新加载
     */
    public void syncData(ImiCallback<Void> callback, boolean forceRefresh) {
        // If the cache is empty or a refresh is forced, the window is reset to the selected day
        // and the first page is loaded; otherwise success is reported at once, so callback must be
        // non-null on that path.
        List<AlarmItem> data = mAlarmDataSource.getAlarmItemList(100);
        if (forceRefresh || data.isEmpty()) {
            // Needed because earlier loadMore calls move mTimeEnd back; without it the reload
            // would start mid-day.
            resetStartTimeEndTime(mDateList[mCurrentDateIndex]);
            loadMore(callback);
        } else {
            callback.onSuccess(null);
        }
    }

    private void getUserDeviceData(long timeBegin, long timeEnd, int limit,
            final ImiCallback<JSONArray> callback) {
        // Queries "event"/"motion" records in the given window and forwards both outcomes
        // unchanged; the callback must be non-null.
        mServerApi.getAlarmDeviceData("event", "motion", timeBegin,
                mDeviceInfo.getDeviceId(), timeEnd, limit, new ImiCallback<JSONArray>() {
                    @Override
                    public void onFailed(int code, String errMsg) {
                        callback.onFailed(code, errMsg);
                    }

                    @Override
                    public void onSuccess(JSONArray data) {
                        callback.onSuccess(data);
                    }


                });
    }

    private List<AlarmItem> getAlarmFileListForTime(List<AlarmItem> list) {
        // Recomputes the day's bounds instead of using mTimeStart/mTimeEnd, which paging moves, so
        // the filter always covers the whole selected day.
        int[] startEndTime = getStartTimeEndTime(mDateList[mCurrentDateIndex]);
        long startTime = startEndTime[0];
        long endTime = startEndTime[1];

        List<AlarmItem> reData = new ArrayList<>();

        for (AlarmItem fileItem : list) {
            if (fileItem == null) {
                Log.e(TAG, " getAlarmFileListForTime: item ==null  continue ");
                continue;
            }
            // Item times are milliseconds; dividing by 1000 matches the window's seconds.
            long currentTime = fileItem.time / 1000;
            if (isEffectiveTime(startTime, endTime, currentTime)) {
                reData.add(fileItem);
            }
        }
        return reData;
    }

    /**
     * 判断时间是否在起止时间范围内（含边界）
     */
    private boolean isEffectiveTime(long startTime, long endTime, long currentTime) {
        // Both bounds count, so the whole test equals startTime <= currentTime <= endTime.
        if (currentTime == startTime || currentTime == endTime) {
            return true;
        }
        return endTime > currentTime && startTime < currentTime;
    }

    /**
     * Uses the default time zone. For a timestamp at 15:30 local time, start is that day's
     * 00:00:00 and end its 23:59:59 in seconds, 86399 apart.
     */
    private int[] getStartTimeEndTime(long mTimestamp) {

        Date date = new Date(mTimestamp);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int startTime = (int) (calendar.getTimeInMillis() / 1000);

        calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        // Dividing 23:59:59.999 by 1000 drops the milliseconds, so the end second is the day's
        // last whole second.
        int endTime = (int) (calendar.getTimeInMillis() / 1000);
        return new int[] {startTime, endTime};
    }

    public void deleteAlarm(List<AlarmItem> itemsResult, final ImiCallback<Void> callback) {

        // A null or empty list fails with code -1 on the caller's thread; every other outcome is
        // reported from the worker thread.
        if (itemsResult == null || itemsResult.size() == 0) {
            if (callback != null) {
                callback.onFailed(-1, "");
            }
            return;
        }

        final List<AlarmItem> items = itemsResult;
        final List<Boolean> results = new ArrayList<>();

        new Thread(new Runnable() {
            @Override
            public void run() {

                int size = items.size();
                int start = 0;
                int end = 0;
                // First batch end: the whole list if it is smaller than one batch.
                if (size < MAX_DEL_COUNT) {
                    end = size;
                } else {
                    end = start + MAX_DEL_COUNT;
                }

                while (start < size) {
                    // A fresh latch per batch blocks the worker until that batch's server reply
                    // arrives, so batches run one after another.
                    final CountDownLatch countDownLatch = new CountDownLatch(1);
                    // subList is a view over the caller's list, which must not change while the
                    // deletion runs.
                    List<AlarmItem> file = items.subList(start, end);
                    deleteUserDeviceData(file, new ImiCallback<JSONObject>() {
                        @Override
                        public void onFailed(int code, String msg) {
                            results.add(false);
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onSuccess(JSONObject obj) {
                            results.add(true);
                            countDownLatch.countDown();
                        }
                    });

                    try {
                        countDownLatch.await();
                        // Short pause between consecutive batch requests.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Each batch adds one entry and it is removed here, keeping the list empty for
                    // the next batch. On the first failed batch the loop stops, and batches
                    // already removed stay removed.
                    if (!results.isEmpty()) {
                        Boolean result = results.remove(0);
                        if (!result) {
                            // 有一个失败 就返回
                            if (callback != null) {
                                callback.onFailed(-1, "");
                            }
                            return;
                        }
                    }

                    // 判断下一步往哪走，是取值，还是退出。
                    start = end;
                    if (start >= size) {
                        break;
                    }
                    end = end + MAX_DEL_COUNT;
                    if (end >= size) {
                        end = size;
                    }

                }
                if (callback != null) {
                    callback.onSuccess(null);
                }

            }
        }).start();
    }

    /**
     * @param items 删除请求
     */
    private void deleteUserDeviceData(List<AlarmItem> items, final ImiCallback<JSONObject> callback) {
        // Keeps the same list so that a server-side success removes exactly these items from the
        // local data source.
        final List<AlarmItem> result = items;
        mServerApi.deleteAlarmDeviceData(items, new ImiCallback<JSONObject>() {
            @Override
            public void onFailed(int i, String errMsg) {
                if (callback != null) {
                    callback.onFailed(i, errMsg);
                }
            }

            @Override
            public void onSuccess(JSONObject s) {
                // Local items are removed only after the server confirms the deletion.
                mAlarmDataSource.removeAll(result);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    public AlarmConfig getAlarmConfig() {
        // Not loaded yet: the defaults (alarm off) rather than null, so callers can read it.
        return mAlarmConfig != null ? mAlarmConfig : new AlarmConfig();
    }

    /**
     * Reads cached items of the current alarm type, then keeps those within the selected day.
     */
    public List<AlarmItem> gteAlarmDateFileList() {
        // 取当前数据，并按照时间过滤
        return getAlarmFileListForTime(mAlarmDataSource.getAlarmItemList(mCurrentAlarmType));
    }

    /**
     * 加载更多
     */
    public void loadMore(final ImiCallback<Void> callback) {
        // Requests one page of up to 50 items inside the current window.
        mAlarmDataSource.loadDataSource(mTimeStart, mTimeEnd, 50,
                new IAlarmDataSource.AlarmDataCallback() {
                    @Override
                    public void onFailed(int code, String msg) {
                        if (callback != null) {
                            callback.onFailed(code, msg);
                        }
                    }

                    @Override
                    public void onSuccess(List<AlarmItem> data) {
                        // 成功，判断是否需要再次加载data
                        List<AlarmItem> tmp = gteAlarmDateFileList();
                        if (tmp != null && tmp.size() > 0) {
                            int size = tmp.size();
                            // With 100 items there may be more: mTimeEnd becomes one second before
                            // the last item's time, so an item at 1,700,000,123,456 ms sets
                            // mTimeEnd to 1,700,000,122 and the next page ends below it.
                            if (size % LIMIT == 0) {
                                AlarmItem item = tmp.get(size - 1);
                                mTimeEnd = item.time / 1000 - 1;
                                mHasMoreData = true;
                            } else {
                                mHasMoreData = false;
                            }

                        } else {
                            mHasMoreData = false;
                        }

                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });
    }

    public boolean hasMoreData() {
        return mHasMoreData;
    }

    /**
     * @return 获得一周的日期（7个）
     */

    private Long[] getDateListArray() {
        // Local array that the constructor assigns to the field of the same name.
        Long[] mDateList = new Long[7];
        //获取一周的时间，以7天为一个周期
        long nowtime = System.currentTimeMillis();
        for (int i = 0; i < 7; i++) {
            // Subtracts whole 24-hour spans from the current time, so i = 2 gives now minus
            // 172,800,000 ms; day bounds are derived later by getStartTimeEndTime.
            mDateList[i] = nowtime - i * 24 * 60 * 60 * 1000L;
        }
        return mDateList;
    }


    //获取时间对应的item
    public AlarmItem getAlarItem(List<AlarmItem> list, long time) {
        // Linear scan for an exact millisecond match; returns the first matching item or null if
        // none, and every element must be non-null.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).time == time) {
                return list.get(i);
            }
        }
        return null;
    }

}
