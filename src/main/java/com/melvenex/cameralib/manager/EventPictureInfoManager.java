/*
 * Loads one day of a camera device's event pictures from the server into a shared list, filters
 * that list by event type, and deletes events on the server. syncLocalData pages through the event
 * list on a pool thread, blocking on a fresh CountDownLatch per page until the API callback
 * releases it; syncLocalPicData fetches the day's picture files in one request. Both turn JSON
 * into EventPictureInfo items, rewriting each display time from its UTC text via parseUTCText, and
 * then replace or extend mEventInfoItemList. deleteList sends event ids in one call and polls
 * mIsOver until the callback fires or a 30-second cap passes. The day comes from setLocalDate, or
 * today when none is set.
 */
package com.melvenex.cameralib.manager;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.alibaba.apiimpl.ALCameraServerMessage;
import com.melvenex.cameralib.alibaba.ui.housekeeping.EventPictureInfo;
import com.melvenex.cameralib.device.ICameraServerMessage;
import com.melvenex.cameralib.utils.TimeUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;

/**
 * mDeviceInfo, used for the device id in every request, is inherited from BaseFileLoadManager.
 */
public class EventPictureInfoManager extends BaseFileLoadManager {
    private static final String TAG = "EventPictureInfoManager";

    /**
     * Values for the loadType argument of syncLocalData: refresh restarts paging at page 0, and
     * any other value appends to the current list.
     */
    public static final String DATA_LOAD_MORE = "load_more";
    public static final String DATA_LOAD_REFRESH = "load_refresh";

    /**
     * Created lazily as ALCameraServerMessage by whichever of the sync or delete methods runs
     * first.
     */
    private ICameraServerMessage mServerApi;

    /**
     * A CopyOnWriteArrayList, so a reader iterating it sees a snapshot while the sync thread
     * clears and appends.
     */
    private List<EventPictureInfo> mEventInfoItemList = new CopyOnWriteArrayList<>();

    public EventPictureInfoManager(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    public boolean getmIsOver() {
        return mIsOver;
    }

    public void setmIsOver(boolean mIsOver) {
        this.mIsOver = mIsOver;
    }

    /**
     * Cleared by deleteList before its request and set by the delete callback or by the timeout;
     * the polling loop in deleteList ends when it turns true.
     */
    private boolean mIsOver = false;
    /**
     * Milliseconds; deleteList sleeps in 100 ms steps, so it stops after 301 sleeps (30100 ms) at
     * most.
     */
    private final int MAX_WAIT_TIME = 30 * 1000;

    private int mCurSelectType = 0;
    /**
     * Day to load; when null, the worker thread sets it to today and keeps that value for later
     * calls.
     */
    private LocalDate mlocalDate;
    /**
     * Keeps the paging loop going; cleared by the page callback on failure, on the last page, or
     * once enough items have arrived.
     */
    private boolean isRunning;
    /**
     * A new latch is made for each page request and counted down exactly once by that page's
     * callback.
     */
    private CountDownLatch mCountDownLatch;


    private int mSyncTime = 0;

    private boolean mShowVideoIcon = false;

    public boolean ismShowVideoIcon() {
        return mShowVideoIcon;
    }

    public void setmShowVideoIcon(boolean mShowVideoIcon) {
        this.mShowVideoIcon = mShowVideoIcon;
    }

    public void setLocalDate(LocalDate mlocalDate) {
        this.mlocalDate = mlocalDate;
    }

    @Override
    public void doSyncData(ImiCallback<Void> callback) {

    }

    @Override
    public void doSyncData() {

    }

    @Override
    public String changedBroadcastAction() {
        return "com.mijia.camera.LocalFileManager";
    }


    /**
     * Zero-based page index for getEventPageLst; reset on refresh and advanced after a page only
     * when the server reports a next page.
     */
    private int mPageStart = 0;
    /**
     * The nextValid flag from the most recent page, exposed through IsNextValid.
     */
    private boolean mNextValid = false;
    /**
     * List size before this load began; a load-more stops as soon as the list grows past it by
     * more than LIMIT_LEANTH.
     */
    private int mLastListSize = 0;
    private int LIMIT_LEANTH = 30;

    /**
     * Pages through the day's events at 100 per request until the server has no next page or the
     * list has grown past mLastListSize plus 30, then calls callback.onSuccess once; a request
     * failure reports code -12 and a JSON error code -31.
     */
    public void syncLocalData(final String loadType, int alarmType, final ILCallback<Void> callback) {
        if (mServerApi == null) {
            mServerApi = new ALCameraServerMessage();
        }
        ThreadPool.DefaultThreadPool.getInstance().submit(() -> {

            if (mlocalDate == null) {
                mlocalDate = LocalDate.now();
            }

            if (DATA_LOAD_REFRESH.equals(loadType)) {
                mPageStart = 0;
                mLastListSize = 0;
            } else {
                mLastListSize = mEventInfoItemList.size();
            }

            // 100 means all types; the server expects 0 for that
            int eventType = alarmType;
            if (eventType == 100) {
                eventType = 0;
            }

            // Element 0 is sent as the start time and element 1 as the end time of the day.
            long[] localDateStartTime = TimeUtils.getLocalDateStartTime(mlocalDate);

            Ilog.d(TAG, "getAlarmDeviceDataAll  0 : " + localDateStartTime[0] + " localDateStartTime[1] " + localDateStartTime[1]);

            Ilog.d(TAG, "getAlarmDeviceDataAll  localDateStartTime[0]: " + localDateStartTime[0] + " localDateStartTime[1] " + localDateStartTime[1]);

            com.veldevan.comm.util.TimeUtils.millis2String(localDateStartTime[0], "yyyy/MM/dd");
            isRunning = true;
            // Each pass issues one page request and waits on the latch; the callback decides
            // through isRunning whether another page follows.
            while (isRunning) {
                mCountDownLatch = new CountDownLatch(1);
                mServerApi.getEventPageLst(eventType, localDateStartTime[0], mDeviceInfo.getDeviceId(),
                        localDateStartTime[1], mPageStart, 100, new ILCallback<JSONObject>() {
                            @Override
                            public void onFailed(ILException e) {
                                isRunning = false;
                                callback.onFailed(new ILException(-12, "error=" + e.getCode() + ",errorInfo=" + e.getInfo()));
                                Ilog.d(TAG, "getDevPictureFileAll onFailed");
                                mCountDownLatch.countDown();
                            }

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                try {

                                    JSONArray jsonArray = jsonObject.getJSONArray("eventList");
                                    mNextValid = jsonObject.getBoolean("nextValid");
                                    List<EventPictureInfo> ll = doHandleEventPictureList(jsonArray);
                                    // On page 0 the new items replace the whole list, so a refresh
                                    // drops everything loaded before.
                                    if (mPageStart == 0) {
                                        setmEventInfoItemList(ll);
                                    } else {
                                        mEventInfoItemList.addAll(ll);
                                    }
                                    if (mNextValid) {
                                        // Example: a load-more with 40 items shown sets
                                        // mLastListSize to 40; a page that adds 100 kept items
                                        // gives 140 > 70 and stops, while a page whose items are
                                        // mostly skipped for missing URLs lets the loop fetch the
                                        // next page.
                                        if (mEventInfoItemList.size() > mLastListSize + LIMIT_LEANTH) {
                                            isRunning = false;
                                        }

                                    } else {
                                        isRunning = false;
                                    }

                                    // The latch is released in the finally block, after the page
                                    // index has moved and the final callback has run.
                                    if (!isRunning) {
                                        callback.onSuccess(null);
                                        Ilog.d(TAG, "getDevPictureFileAll onSuccess");
                                    }
                                } catch (JSONException e) {
                                    isRunning = false;
                                    callback.onFailed(new ILException(-31, "JSONException e=" + e.getMessage()));
                                    e.printStackTrace();
                                } finally {
                                    // Runs after the success callback, so the page index is
                                    // already advanced when a later load-more begins.
                                    if (mNextValid) {
                                        mPageStart++;
                                    }
                                    mCountDownLatch.countDown();
                                }
                            }
                        });
                try {
                    // If the wait is interrupted, the loop re-checks isRunning and may send
                    // another request.
                    mCountDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e(TAG, "getAlarmDeviceDataAll: " + e.toString());
                }
            }
        });
    }

    /**
     * Fetches the day's picture files in a single request and replaces the list with the parsed
     * items; on failure it empties the list and reports -3.
     */
    public void syncLocalPicData(ImiCallback<Void> callback) {
        if (mServerApi == null) {
            mServerApi = new ALCameraServerMessage();
        }
        ThreadPool.DefaultThreadPool.getInstance().submit(() -> {

            if (mlocalDate == null) {
                mlocalDate = LocalDate.now();
            }

            long[] localDateStartTime = TimeUtils.getLocalDateStartTime(mlocalDate);
            Ilog.d(TAG, "getAlarmDeviceDataAll  startTime : " + localDateStartTime[0] + "  endTime " + localDateStartTime[1]);

            mServerApi.getDevPictureFileAll(mDeviceInfo.getDeviceId(),
                    localDateStartTime[0], localDateStartTime[1], 0, 0, new ImiCallback<JSONArray>() {
                        @Override
                        public void onFailed(int i, String s) {
                            setmEventInfoItemList(null);
                            Ilog.d(TAG, "getDevPictureFileAll onFailed");
                            callback.onFailed(-3, "time out");
                        }

                        @Override
                        public void onSuccess(JSONArray jsonArray) {
                            Ilog.d(TAG, "getDevPictureFileAll onSuccess " + jsonArray.toString());
                            List<EventPictureInfo> ll = doHandDevPictureFileAllData(jsonArray);
                            setmEventInfoItemList(ll);
                            callback.onSuccess(null);
                        }
                    });
        });
    }

    /**
     * With 100 the live shared list itself is returned; any other value gives a new list holding
     * only items whose eventType matches.
     */
    public List<EventPictureInfo> getEventInfoItemList(int alarmType) {
        List<EventPictureInfo> mmList = getmEventInfoItemList();
        if (alarmType == 100) {
            return mmList;
        }
        List<EventPictureInfo> ll = new ArrayList<>();

        for (int i = 0, size = mmList.size(); i < size; i++) {
            EventPictureInfo e = mmList.get(i);
            Log.d(TAG, "getEventInfoItemList eventType : " + e.eventType + " alarmType " + alarmType);
            if (e.eventType == alarmType) {
                ll.add(e);
                Log.d(TAG, "getEventInfoItemList add : ");
            }
        }
        return ll;
    }

    /**
     * Walks the array from last to first, skips items lacking thumbUrl or pictureUrl, then
     * reverses, so the result keeps the server's order minus skipped items.
     */
    private List<EventPictureInfo> doHandDevPictureFileAllData(JSONArray jsonArray) {
        List<EventPictureInfo> list = new ArrayList<>();
        for (int i = jsonArray.length() - 1; i >= 0; i--) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            EventPictureInfo item = new EventPictureInfo();
            item.iotId = jsonObject.optString("iotId");
            item.pictureId = jsonObject.optString("pictureId");
            item.pictureUrl = jsonObject.optString("pictureUrl");
            item.thumbUrl = jsonObject.optString("thumbUrl");
            item.eventType = jsonObject.optInt("eventType");
            // Kept as the display time only when pictureTimeUTC fails to parse; otherwise it is
            // overwritten below.
            item.pictureTime = jsonObject.optString("pictureTime");
            item.pictureTimeUTC = jsonObject.optString("pictureTimeUTC");
            // The UTC instant is formatted in the device's default time zone.
            TimeZone timeZone = TimeZone.getDefault();
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = parseUTCText(item.pictureTimeUTC);
                simpleDateFormat.setTimeZone(timeZone);
                item.pictureTime = simpleDateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(item.thumbUrl) || TextUtils.isEmpty(item.pictureUrl)) {
                Ilog.e(TAG, "thumbUrl||  pictureID pictureUrl null   pictureId = " + item.pictureId);
                continue;
            }
            // fileName carries the video-icon marker: "containsVideo" when mShowVideoIcon is set,
            // otherwise empty.
            if (!mShowVideoIcon) {
                item.fileName = "";
            } else {
                item.fileName = "containsVideo";
            }
            list.add(item);
        }
        Collections.reverse(list);
        return list;
    }

    /**
     * 处理云存事件列表
     *
     * @param jsonArray eventList
     */
    private List<EventPictureInfo> doHandleEventPictureList(JSONArray jsonArray) {
        // Same reverse-walk, skip and reverse as doHandDevPictureFileAllData, but reading the
        // event keys and taking iotId from the device rather than the JSON.
        List<EventPictureInfo> list = new ArrayList<>();
        for (int i = jsonArray.length() - 1; i >= 0; i--) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            EventPictureInfo item = new EventPictureInfo();
            item.iotId = mDeviceInfo.getDeviceId();
            item.pictureId = jsonObject.optString("eventPicId");
            item.pictureTime = jsonObject.optString("eventTime");
            item.pictureUrl = jsonObject.optString("eventPicUrl");
            item.thumbUrl = jsonObject.optString("eventPicThumbUrl");
            item.pictureTimeUTC = jsonObject.optString("eventTimeUTC");
            item.eventId = jsonObject.optString("eventId");
            TimeZone timeZone = TimeZone.getDefault();
            try {
                // Unlike the picture-file parser, this formatter takes the default locale
                // implicitly.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = parseUTCText(item.pictureTimeUTC);
                simpleDateFormat.setTimeZone(timeZone);
                item.pictureTime = simpleDateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(item.thumbUrl) || TextUtils.isEmpty(item.pictureUrl)) {
                Ilog.e(TAG, "thumbUrl||  pictureID pictureUrl null   pictureId = " + item.pictureId);
                continue;
            }
            if (!mShowVideoIcon) {
                item.fileName = "";
            } else {
                // With the video icon on, events get the marker "test" instead.
                item.fileName = "test";
            }
            // eventType comes from the JSON, but becomes 3 when intelligentTypeList is exactly
            // "3"; any other non-empty list leaves the JSON value.
            item.eventType = jsonObject.optInt("eventType");
            String eventTypeName = jsonObject.optString("intelligentTypeList");
            item.eventTypeName = eventTypeName;
            if (TextUtils.isEmpty(eventTypeName)) {
                item.eventType = jsonObject.optInt("eventType");
            } else if (eventTypeName.equals(String.valueOf(3))) {
                item.eventType = 3;
            }
            list.add(item);
        }
        Collections.reverse(list);
        return list;
    }

    /**
     * Turns a UTC timestamp with any fraction length into exactly three fractional digits before
     * 'Z', so the fixed millisecond pattern can parse it. "2021-03-04T05:06:07.12345Z" becomes
     * ".123Z", and ".5Z" becomes ".500Z". With no dot, the last character is taken to be 'Z' and
     * ".000Z" is put in its place. An empty string is rejected with ParseException.
     */
    private Date parseUTCText(String time) throws ParseException {
        // The parser reads the rewritten text as UTC, so the returned Date is a true instant.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (TextUtils.isEmpty(time)) {
            throw new ParseException("empty time", 0);
        }
        int index = time.indexOf(".");
        String new_time = "";
        if (index > -1) {
            new_time = time.substring(0, time.indexOf("."));
            String sec_value = time.substring(time.indexOf("."));
            // sec_value holds the dot, the digits and the trailing 'Z'; for ".1234Z" (length 6) it
            // keeps ".123" and adds 'Z'.
            if (sec_value.length() >= 5) {
                sec_value = sec_value.substring(0, 4) + "Z";
            } else {
                // Pads below three digits: ".12Z" has length 4, so one zero is added after ".12",
                // giving ".120Z".
                int replac_lenth = 5 - sec_value.length();
                String lenth_str_11 = sec_value.substring(0, sec_value.length() - 1);
                String lenth_str = lenth_str_11 + "";
                for (int i = 0; i < replac_lenth; i++) {
                    lenth_str += "0";
                }
                sec_value = lenth_str + "Z";
            }
            new_time += sec_value;
        } else {
            new_time = time.substring(0, time.length() - 1) + ".000Z";
        }
        return simpleDateFormat.parse(new_time);
    }

    /**
     * Reflects only the last page received by syncLocalData.
     */
    public boolean IsNextValid() {
        return mNextValid;
    }

    /**
     * Count returned by the delete callback, or 0 when it failed or timed out.
     */
    private int deletenum = 0;
    /**
     * Passed unchanged as the second argument of deleteAllDevPictureFileByID.
     */
    private int DELETE_OFFSET = 100;

    /**
     * Sends the eventId of every given item in one request, then waits on a background thread;
     * b.onSuccess is called in every case, including failure and timeout, and the count is only
     * logged.
     */
    public void deleteList(final List<EventPictureInfo> mList, final ImiCallback<Void> b) {

        if (mServerApi == null) {
            mServerApi = new ALCameraServerMessage();
        }
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                List<String> deleteList = new ArrayList<>();
                deletenum = 0;

                for (int i = 0; i < mList.size(); i++) {
                    EventPictureInfo pp = mList.get(i);
                    deleteList.add(pp.eventId);
                }
                // Must be cleared before the request so the loop below waits for this call's own
                // callback.
                mIsOver = false;
                mServerApi.deleteAllDevPictureFileByID(mDeviceInfo.getDeviceId(), DELETE_OFFSET, deleteList,
                        new ImiCallback<Integer>() {
                            @Override
                            public void onFailed(int i, String s) {
                                mIsOver = true;
                            }

                            @Override
                            public void onSuccess(Integer integer) {
                                deletenum = integer;
                                mIsOver = true;
                            }
                        });
                int sleepTime = 0;
                // Polls every 100 ms; the callback may set mIsOver from another thread.
                do {
                    try {
                        Thread.sleep(100);
                        sleepTime += 100;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Once the cap passes, the wait ends and the count from before is returned.
                    if (sleepTime > MAX_WAIT_TIME) {
                        mIsOver = true;
                    }
                } while (!mIsOver);
                return deletenum;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                // Runs on the main thread with the value returned by doInBackground.
                deletenum = integer;
                Ilog.d(TAG, "deleteList() deletenum= " + deletenum);
                b.onSuccess(null);
            }
        }.execute();
    }

    public List<EventPictureInfo> getmEventInfoItemList() {
        return mEventInfoItemList;
    }

    /**
     * Copies into the existing list rather than swapping it, so a list returned earlier by
     * getmEventInfoItemList sees the new contents; a null argument just clears it.
     */
    public void setmEventInfoItemList(List<EventPictureInfo> mEventInfoItemList) {
        if (this.mEventInfoItemList == null) {
            this.mEventInfoItemList = mEventInfoItemList;
        } else {
            this.mEventInfoItemList.clear();
            if (mEventInfoItemList != null) {
                this.mEventInfoItemList.addAll(mEventInfoItemList);
            }
        }
    }

    public void setCurSelectType(int mCurSelectType) {
        this.mCurSelectType = mCurSelectType;
    }

}
