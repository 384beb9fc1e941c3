/*
 * Shows one camera's alarm and event history for one day on a timeline and plays the selected item
 * through the shared player. loadDayRecords clears the list and starts two fetches at once: the
 * full alarm list here, and the event list page by page on a pool worker. The worker waits on a
 * latch of its own load, which the alarm callbacks count down, so events are drawn after the
 * alarms and only for the newest load. Items are played through doPlayTimeTime and then
 * startPlayer. When an item finishes, doNoNextData moves on to the next one, and timeline drags
 * reach setPlayTime through onBarMoveFinish. Month flags fill the calendar, and the delete button
 * removes every listed file after the user confirms.
 */
package com.melvenex.cameralib.alibaba.component;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.listener.OnCompletionListener;
import com.veldevan.media.videoviewImpl.CommVideoView;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.apiimpl.ALCameraServerMessage;
import com.melvenex.cameralib.device.ICameraServerMessage;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.view.TimeLineWithDatePickViewAL;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;

/**
 * Timeline player for alarm events of one device and day. It loads the day's alarm list and the
 * paged event list, draws them on the timeline view, and plays the chosen item. Only one day is
 * loaded at a time: loadDayRecords clears the current list before it fetches.
 */
public class TimePickAlarmPlayerComponent extends BaseTimePickComponent {

    /**
     * Stays true while the getAlarmDeviceDataAll request for the current day is in flight. The
     * paging worker waits on its own load's latch instead, as a request of an earlier load may
     * clear this flag.
     */
    final AtomicBoolean handleWaiting = new AtomicBoolean(true);

    /**
     * Created in the constructor and used for the alarm list, the event pages and the delete-all
     * request.
     */
    private ICameraServerMessage mServerApi;
    private JSONArray jsonArray;
    /**
     * The latest load's latch, which its worker waits on and its getAlarmDeviceDataAll callbacks
     * count down. A load whose latch is no longer this one shows nothing. Each page waits on a
     * latch of its own.
     */
    private volatile CountDownLatch mCountDownLatch;
    /**
     * Message code handled in onReceiverData: the TimeItem under "arg1" of the bundle is played
     * from offset 0.
     */
    public static final int PLAY_FILE_ID_VIDEO = 0x30D41;
    public static final int MAX_REQ_IMAGE_SIZE = 100;
    /**
     * Used both as the event page length and as the batch size for thumbnail ids; an event page
     * shorter than this ends paging.
     */
    private final int PAGE_SIZE = MAX_REQ_IMAGE_SIZE;
    private ImageView mDelBtn;
    private TextView mSpace;
    private int pageStart = 0;
    private int mDefaultFlag;
    /**
     * Reset to 20 on destroy. Each load's worker keeps its own page index, page length and
     * results.
     */
    private int arrayLength = 20;
    /**
     * Holds the events of the latest published load, in reverse of the server array order.
     * refreshTimeListUI filters it again. onDestroy sets it to null.
     */
    private List<TimeItem> eventTimeList = new ArrayList<>();
    /**
     * Snapshot of the alarm types that are selectable at start. isFilterAll compares the
     * current selection against this.
     */
    private final List<Integer> initCurAlarmType;

    /**
     * timeLineView must contain ex_space and btn_delete, because their visibility and click
     * handling are set here. The layout starts in the portrait arrangement: scroll view hidden,
     * delete button and spacer shown.
     */
    public TimePickAlarmPlayerComponent(DeviceInfo deviceInfo, TimeLineWithDatePickViewAL timeLineView, int defaultFlag) {
        super(deviceInfo, timeLineView);
        mDefaultFlag = defaultFlag;
        mServerApi = new ALCameraServerMessage();
        timeLineView.setScrollViewVisibility(View.GONE);

        mSpace = timeLineView.findViewById(R.id.ex_space);
        mDelBtn = timeLineView.findViewById(R.id.btn_delete);
        mSpace.setVisibility(View.VISIBLE);
        mDelBtn.setVisibility(View.VISIBLE);
        mDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmDialog();
            }
        });

        /*
         * 初始化能够操作的报警类型
         * */
        recordTypes.clear();
        // These alarm type codes are the ones the filter may toggle; recordTypes starts with all
        // of them selected.
        recordTypes.add(11);
        recordTypes.add(1);
        recordTypes.add(3);
        recordTypes.add(0);
        recordTypes.add(10);
        // Copied after filling, so later edits to recordTypes do not change this snapshot.
        initCurAlarmType = new ArrayList<>(recordTypes);


    }

    /**
     * Converts event entries, walking the array from its last index to its first, so the output is
     * reversed. Each item starts at the parsed eventTimeUTC and lasts a fixed 30 s; for example, a
     * start of 1,000,000 ms gives 1,000,000–1,030,000. If a parse throws ParseException, the catch
     * sits outside the loop, so the items converted so far are returned.
     */
    private List<TimeItem> doHandleResultList(JSONArray jsonArray) {
        List<TimeItem> eventTimeList = new ArrayList<>();
        try {
            int length = jsonArray.length();
            for (int i = length - 1; i >= 0; i--) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                String eventDesc = jsonObject.optString("eventDesc");
                String eventTimeUTC = jsonObject.optString("eventTimeUTC");
                String eventData = jsonObject.optString("eventData");

                String time = jsonObject.optString("eventTime");
                long aLong = TimeUtils.string2Millis(time);
                Date date = TimeUtils.parseUTCText(eventTimeUTC);
                long startTime = date.getTime();
                // Events have no end time in the data, so every event gets a 30 000 ms span.
                long endTime = startTime + 30 * 1000;
                TimeItem item = new TimeItem(startTime, endTime);
                item.eventId = jsonObject.optString("eventId");
                item.eventPicId = jsonObject.optString("eventPicId");
                item.recordType = jsonObject.optInt("eventType");
                String intelligentTypeList = jsonObject.optString("intelligentTypeList");
                // An empty intelligentTypeList keeps eventType. Exactly "3" forces type 3. Any
                // other value keeps the eventType already set above.
                if (TextUtils.isEmpty(intelligentTypeList)) {
                    item.recordType = jsonObject.optInt("eventType");
                } else if (intelligentTypeList.equals(String.valueOf(3))) {
                    item.recordType = 3;
                }
                eventTimeList.add(item);

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return eventTimeList;
    }


    /**
     * Takes a timeline time in ms and does nothing unless a player exists and is playing. A time
     * inside curTimeItem seeks within it; for example, an item starting at 10:00:00 and a drop at
     * 10:00:12 gives seekTo(12000). Otherwise the first listed item that contains the time is
     * played from the matching offset.
     */
    public void setPlayTime(long time) {
        if (mPlayer == null) {
            Log.d(TAG, "setPlayTime: mPlayer ==null ");
            return;
        }

        if (!mPlayer.isPlaying()) {
            Log.d(TAG, "setPlayTime: isPlaying false");
            return;
        }
        // Start of the playing item in ms; startTimeSec holds seconds, set in doPlayTimeTime.
        long startTimeMs = startTimeSec * 1000L;
        boolean effectiveTime = TimeUtils.isEffectiveTime(curTimeItem.getStartTime(), curTimeItem.getEndTime(), time);
        Log.d(TAG, "setPlayTime:  effectiveTime effectiveTime > " + effectiveTime);
        if (effectiveTime) {
            int forOffsetTime;
            if (startTimeMs < time) {
                forOffsetTime = (int) (time - startTimeMs);
                Log.d(TAG, "setPlayTime:  startTime < time> offsetTime 快进 " + forOffsetTime);
            } else {
                forOffsetTime = (int) Math.abs(time - startTimeMs);
                Log.d(TAG, "setPlayTime:  startTime < time> offsetTime 快退 " + forOffsetTime);
            }
            mPlayer.seekTo(forOffsetTime);
        } else {
            List<TimeItem> timeItemList1 = getTimeItemList();
            for (TimeItem timeItem : timeItemList1) {
                if (TimeUtils.isEffectiveTime(timeItem.startTime, timeItem.getEndTime(), time)) {
                    // The value is the difference in milliseconds from the item start. It is
                    // passed on to startPlayer as bundle_key_offset_time.
                    int offsetSecond = (int) (time - timeItem.startTime);
                    doPlayTimeTime(timeItem, offsetSecond);
                    Log.d(TAG, "setPlayTime:  doPlayTimeTime " + offsetSecond + " timeItem " + timeItem.toString());
                    return;
                }
            }
            Log.d(TAG, "setPlayTime:  未有可操作性时间段视频 time ： " + time);
        }


    }


    /**
     * Requests thumbnails for the events in pages of PAGE_SIZE ids on a pool thread. Each page
     * blocks until its callback fires, so pages go out one at a time. Each id's thumbUrl is stored
     * in imageMap.
     */
    private void reqParserImage(JSONArray jsonArray) {
        /*** 分页请求图片 ***/
        ILThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            // This is the page latch of this task. It is separate from the outer mCountDownLatch
            // field, so the countDown in onDestroy does not release it.
            private CountDownLatch mCountDownLatch;

            @Override
            public void run() {
                List<String> requsetList = new ArrayList<>();
                int length = jsonArray.length();
                // Ids are collected from last to first, the same order doHandleResultList uses.
                for (int i = length - 1; i >= 0; i--) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String eventPicId = jsonObject.optString("eventPicId");

                    requsetList.add(eventPicId);

                }
                int totalNumbers = requsetList.size();

                int begin = 0;
                int limit = PAGE_SIZE;

                // limit is the exclusive end index of the current batch; fewer ids than PAGE_SIZE
                // make a single batch of all of them.
                if (totalNumbers < PAGE_SIZE) {
                    limit = totalNumbers;
                }

                while (begin < totalNumbers) {
                    mCountDownLatch = new CountDownLatch(1);
                    List<String> fileIds;

                    // 构建请求参数
                    fileIds = (List) requsetList.subList(begin, limit);
                    // Sends one request per batch, carrying the sub-list view of ids from begin to
                    // limit.
                    IPCManager.getInstance().getDevice(deviceInfo.getDeviceId()).getDevPictureFileById(fileIds, 0, new ILRequestCallback() {
                        @Override
                        public void onFailed(ILException e) {
                            // Counting down on failure lets the loop go on to the next batch while
                            // the retry error cover is shown.
                            mCountDownLatch.countDown();
                            Bundle bundle = BundlePool.obtain();
                            bundle.putInt("arg1", ALErrorComponent.ERROR_RETRY);
                            sendShareData("error_cover", 20010, bundle);
                        }

                        @Override
                        public void onSuccess(String data) {
                            // The latch is released before the response is parsed, so the loop may
                            // send the next batch while this callback is still filling imageMap.
                            mCountDownLatch.countDown();
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
                            com.alibaba.fastjson.JSONArray pictureList = jsonObject.getJSONArray("pictureList");
                            for (int i = 0; i < pictureList.size(); i++) {
                                com.alibaba.fastjson.JSONObject json = pictureList.getJSONObject(i);
                                String pictureId = json.getString("pictureId");
                                String thumbUrl = json.getString("thumbUrl");
                                imageMap.put(pictureId, thumbUrl);
                            }
                            Bundle bundle = BundlePool.obtain();
                            // Fires event 100002 after each batch's thumbnails are stored, so
                            // receivers can refresh per batch.
                            doReceiverEvent(100002, bundle);

                        }
                    });
                    try {
                        mCountDownLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // For example, 250 ids give batches [0,100), [100,200) and [200,250). Then
                    // begin becomes 250 and the loop ends. With no ids the loop never runs.
                    begin = limit;
                    limit += PAGE_SIZE;
                    // 判断是否超过总数
                    if (limit >= totalNumbers) {
                        limit = totalNumbers;
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paging fields back to their start values; each load's worker pages with its own.
        pageStart = 0;
        arrayLength = 20;
        // Dropping the list after the worker's latch check means a worker that passes that check
        // later would still write a new list here.
        eventTimeList = null;
        // Releases a worker still waiting for the alarm request; with the latch gone, it shows nothing.
        if (null != mCountDownLatch) {
            mCountDownLatch.countDown();
        }
        mCountDownLatch = null;
        // Empties the timeline view so a reused view does not show this day's items.
        timeLineView.clearTimeItems();
    }

    @Override
    public void onReceiverData(int what, Bundle bundle) {
        super.onReceiverData(what, bundle);
        switch (what) {
            case PLAY_FILE_ID_VIDEO:
                // A missing item is logged and ignored, so no playback starts.
                TimeItem itemItem = bundle.getParcelable("arg1");
                if (itemItem == null) {
                    Ilog.e(TAG, " itemItem == null");
                    return;
                }
                doPlayTimeTime(itemItem, 0);
                Log.d(TAG, "doPlayTimeTime: onReceiverData");

                break;
            case 2007:
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mDelBtn.setVisibility(View.VISIBLE);
                    mSpace.setVisibility(View.VISIBLE);
                    timeLineView.setScrollViewVisibility(View.GONE);
                    exBtnText.setText(timeLineView.getDateStr());
                } else {
                    mDelBtn.setVisibility(View.GONE);
                    mSpace.setVisibility(View.GONE);
                    timeLineView.setScrollViewVisibility(View.VISIBLE);
                    exBtnText.setText(R.string.change_date);
                }
                break;
        }
    }

    /**
     * Loads one day. It clears the timeline list, then starts two requests at once: the paged
     * event list on a worker, and the full alarm list here. The worker waits for this request
     * before it publishes events. Both share a latch of this load only, so a load started while
     * an earlier one is out (another day, or a reload) neither mixes with it nor waits on it.
     */
    @Override
    protected void loadDayRecords(LocalDate date) {
        // 加载接口数据
        mCurLocalDate = date;
        timeLineView.setCurrentTimeItem(mCurLocalDate);
        // Gives [start, end] in epoch ms for the chosen day in the device's time zone.
        long[] localStartTime = getLocalDateStartTime(mCurLocalDate);
        Log.d("shd ", "getAlarmDeviceDataAll  0 : " + localStartTime[0] + " localDateStartTime[1] " + localStartTime[1]);
        Context context = mContext;
        // With no context the load stops before the list is cleared or any request starts, so the
        // old items stay.
        if (context == null) {
            return;
        }

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            String yyyy_mm_dd = TimeUtils.millis2String(localStartTime[0], context.getResources().getString(R.string.date_format_yyyy_mm_dd));
            exBtnText.setText(yyyy_mm_dd);
        }

        // Cleared here on the calling thread. Both later additions, alarms and events, go through
        // handler posts.
        getTimeItemList().clear();
        // Set before either request: the getAlarmDeviceDataAll callbacks clear it.
        handleWaiting.set(true);
        // Replacing the field marks every earlier load as outdated: its callbacks and worker
        // compare their own latch with this field and drop their results.
        CountDownLatch dayLatch = mCountDownLatch = new CountDownLatch(1);
        getEventAlarmData(localStartTime, dayLatch);

        // mDefaultFlag decides how the reply is read: 101 reads event entries, any other value
        // reads recorded segments with begin and end times.
        mServerApi.getAlarmDeviceDataAll(mDefaultFlag, "0", localStartTime[0], deviceInfo.getDeviceId(), localStartTime[1], new ImiCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                Log.d(TAG, " getAlarmDeviceDataAll  onSuccess: " + jsonArray);
                List<TimeItem> alarmTimeList = doHandleResultList(jsonArray, mDefaultFlag);
                // appendTimeItems runs on the handler thread. Playback of the current item starts
                // there once items exist. The alarms of a load already replaced are dropped.
                if (dayLatch == mCountDownLatch) {
                    appendTimeItems(alarmTimeList);
                }
                Log.d(TAG, "onFailed:mCountDownLatch " + (mCountDownLatch == null ? 0 : mCountDownLatch.getCount()));
                // Releases this load's worker, whether it is already waiting or not yet there.
                // This happens in both the success and failure paths.
                handleWaiting.set(false);
                dayLatch.countDown();
            }

            @Override
            public void onFailed(int i, String s) {
                Log.d(TAG, " getAlarmDeviceDataAll -> onFailed: errorInfo " + s);
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("arg1", ALErrorComponent.ERROR_RETRY);
                // On failure the retry cover is shown and the timeline list stays empty for this
                // day.
                sendShareData("error_cover", 20010, bundle);
                Log.d(TAG, "onFailed:mCountDownLatch " + (mCountDownLatch == null ? 0 : mCountDownLatch.getCount()));
                handleWaiting.set(false);
                dayLatch.countDown();
            }
        });
    }

    /**
     * Example: a date in a UTC+8 zone starts at local midnight, which is 16:00 UTC the day before.
     * LocalTime.MAX ends at 23:59:59.999999999, and toEpochMilli truncates that to .999.
     */
    private long[] getLocalDateStartTime(LocalDate mCurLocalDate) {
        LocalDateTime startTime = LocalDateTime.of(mCurLocalDate, LocalTime.MIN);
        LocalDateTime endTime = LocalDateTime.of(mCurLocalDate, LocalTime.MAX);

        long millisi = startTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long millism = endTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

        return new long[]{millisi, millism};
    }


    /**
     * Fetches events page by page until a page is empty, shorter than PAGE_SIZE, or fails. It then
     * waits for the full alarm request of loadDayRecords, if still pending (done not yet counted
     * down), before it converts and shows the events, unless a newer load has started by then.
     */
    private void getEventAlarmData(long[] localStartTime, CountDownLatch done) {
        ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            // This worker's own paging state, so two loads' workers never share it.
            private int pageStart;
            private int arrayLength;
            private JSONArray jsonArray;

            @Override
            public void run() {
                pageStart = 0;
                arrayLength = 20;
                jsonArray = new JSONArray();

                // A local flag, so ending this worker's paging never touches handleWaiting or
                // another load's loop.
                AtomicBoolean handleWait = new AtomicBoolean(true);
                while (handleWait.get()) {
                    CountDownLatch pageLatch = new CountDownLatch(1);
                    // pageStart is a page index that grows by one per reply, not an item offset.
                    // Example: 230 events give two full pages of 100 and then 30; the short page
                    // ends the loop with 230 entries. Exactly 200 events need a third, empty reply
                    // to stop.
                    mServerApi.getAlarmDeviceData("0", "", localStartTime[0], deviceInfo.getDeviceId(), localStartTime[1], pageStart, PAGE_SIZE, new ImiCallback<JSONArray>() {

                        @Override
                        public void onSuccess(JSONArray jsonArray1) {
                            if (null == jsonArray1 || jsonArray1.length() == 0) {
                                handleWait.set(false);
                                pageLatch.countDown();
                                return;
                            }
                            pageStart++;
                            // Each non-empty page is appended, through joinJSONArray, to this
                            // worker's own jsonArray.
                            ALCameraServerMessage.joinJSONArray(jsonArray, jsonArray1);
                            arrayLength = jsonArray1.length();
                            if (arrayLength < PAGE_SIZE) {
                                handleWait.set(false);
                            }
                            pageLatch.countDown();
                        }

                        @Override
                        public void onFailed(int i, String s) {
                            // A failed page ends paging, and the events gathered so far are still
                            // published.
                            pageStart++;
                            handleWait.set(false);
                            pageLatch.countDown();
                        }
                    });
                    try {
                        // Blocks the worker until that page's callback fires, so only one page
                        // request is out at a time.
                        pageLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.e(TAG, "getAlarmDeviceDataAll: " + e.toString());
                    }

                }
                Log.d(TAG, "onFailed:mCountDownLatch handleWait.get()" + handleWaiting.get());
                // Only waits when this load's alarm request has not finished. That request's
                // callbacks count this latch down.
                if (done.getCount() != 0) {
                    try {
                        done.await();
                        Log.d(TAG, "onFailed:mCountDownLatch handleWait.wait()" + handleWaiting.get());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A newer load (or the page closing) replaced this one: its events are not shown.
                if (done != mCountDownLatch) {
                    return;
                }
                // Always read as events (flag 101). The result goes into the shared eventTimeList
                // field from this worker thread.
                eventTimeList = doHandleResultList(jsonArray, 101);
                // With no events nothing is posted, and the timeline keeps only the alarm items.
                if (eventTimeList.isEmpty()) {
                    return;
                }
                TimeItem lastItem = eventTimeList.get(eventTimeList.size() - 1);
                Log.d(TAG, "onSuccess pageStart: " + pageStart + " getStartTime " + lastItem.getStartTime() + "  getEndTime  " + lastItem.getEndTime());

                // The alarm success callback posts appendTimeItems before it counts the latch
                // down. Both go through the same handler, so the alarm items are in the list
                // before this runnable runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty list here means the alarm request failed or returned nothing,
                        // and then the events are not drawn either.
                        if (getTimeItemList().isEmpty()) {
                            Log.d(TAG, "run: empty");
                            return;
                        }
                        // The events are filtered by the selected record types before the timeline
                        // is redrawn with them.
                        List<TimeItem> todayTimeList = filterByRecordType(eventTimeList);
                        timeLineView.updateTimeListUI(todayTimeList);

                    }
                });
            }
        });

    }

    /**
     * Collects the fileName of every item in the unfiltered list and asks the server to delete
     * them all. Success clears both lists and disables the button. Failure shows a toast and
     * reloads the current day to resync.
     */
    protected void deleteAllEventData() {

        int timeItemListSize = getTimeItemList().size();
        List<String> fileNames = new ArrayList<>();
        for (int i = 0; i < timeItemListSize; i++) {
            fileNames.add(getTimeItemList().get(i).fileName);
        }
        mServerApi.deleteVideoDataAll(deviceInfo.getDeviceId(), fileNames, new ImiCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                getTimeItemList().clear();
                eventTimeList.clear();
                updateDeleteButtonState(getTimeItemList());
            }

            @Override
            public void onFailed(int i, String s) {
                ToastUtil.showShortToast(mContext, R.string.delete_failed);
                Ilog.d("syg ", "updateHistoryTimePagedAndDelete  onFailed:error=" + i + ",errorInfo=" + s);
                loadDayRecords(mCurLocalDate);
            }
        });
    }

    /**
     * Runs on the handler thread and adds items to the full list. It filters the full list into
     * the current list, redraws, and sets the delete button from the filtered list. It then plays
     * the current item when any remain. A null context means the component has gone, so nothing is
     * touched.
     */
    protected void appendTimeItems(List<TimeItem> timeItems) {
        Log.d(TAG, "doPlayTimeTime: doHandTimeTimes");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    return;
                }
                getTimeItemList().addAll(timeItems);
                List<TimeItem> todayTimeList = filterByRecordType(getTimeItemList());
                setCurTimeList(todayTimeList);
                refreshTimeItems();
                updateDeleteButtonState(getCurTimeList());
                if (getCurTimeList().isEmpty()) {
                    return;
                }
                doPlayCurrentTimeItem();
            }
        });
    }

    @Override
    protected int getDefaultIndex(List<TimeItem> items) {
        // The last item is the default choice; an empty list gives -1, so callers check for empty
        // first.
        return items.size() - 1;
    }

    /**
     * Uses the items the timeline view holds. A positive mCurTimeStamp picks the item at or after
     * that time through findCurrentTimeIndex; otherwise the default last item is played. Either
     * way the timeline cursor moves to the item's start before playback.
     */
    private void doPlayCurrentTimeItem() {
        ArrayList<TimeItem> times = timeLineView.getViewTimes();
        if (times.isEmpty()) {
            return;
        }
        if (mCurTimeStamp > 0) {
            int i = findCurrentTimeIndex(times);
            TimeItem timeItem = times.get(i);
            timeLineView.setCurrentTimeItem(timeItem.startTime);
            doPlayTimeTime(timeItem);
        } else {
            int firstTimeIndex = getDefaultIndex(times);
            TimeItem firstTimeItem = times.get(firstTimeIndex);
            timeLineView.setCurrentTimeItem(firstTimeItem.startTime);
            doPlayTimeTime(firstTimeItem);
        }

    }

    /**
     * Expects items sorted by start time and not overlapping. Example with [10–20], [30–40],
     * [50–60]: a stamp of 5 gives 0, 15 gives 0, 25 gives 1, 45 gives 2, and 70 falls past the
     * loop to size − 1 = 2. A list with one item always returns 0.
     */
    protected int findCurrentTimeIndex(List<TimeItem> items) {
        int size = items.size();
        for (int i = 1; i < size; i++) {
            if (mCurTimeStamp < items.get(i - 1).startTime) {
                return i - 1;
            } else if (mCurTimeStamp > items.get(i - 1).startTime && mCurTimeStamp < items.get(i - 1).endTime) {
                return i - 1;
            } else if (mCurTimeStamp > items.get(i - 1).endTime && mCurTimeStamp < items.get(i).startTime) {
                return i;
            }
        }
        return size - 1;
    }

    @Override
    protected boolean isFilterAll() {
        if (recordTypes.isEmpty()) {
            return false;
        }
        if (initCurAlarmType.size() > recordTypes.size()) {
            return false;
        }
        return true;
    }

    private void doPlayTimeTime(TimeItem itemItem) {
        doPlayTimeTime(itemItem, 0);
    }

    /**
     * Stores the item range in whole seconds and sends it to progress_cover as arg1 and arg2 under
     * code 1500. It fires event 100001 and then hands the item to startPlayer with the given
     * offset.
     */
    private void doPlayTimeTime(TimeItem itemItem, int offsetTime) {
        startTimeSec = (int) (itemItem.startTime / 1000);
        endTimeSec = (int) (itemItem.endTime / 1000);

        Bundle bundle = BundlePool.obtain();
        bundle.putLong("arg1", startTimeSec);
        bundle.putLong("arg2", endTimeSec);
        sendShareData("progress_cover", 1500, bundle);
        Ilog.i(TAG, "doPlayTimeTime timeItem ->  " + itemItem);

        Bundle timeTubleBundle = BundlePool.obtain();
        doReceiverEvent(100001, timeTubleBundle);

        startPlayer(itemItem, offsetTime);
    }


    /**
     * The item last handed to startPlayer; setPlayTime checks drop times against its range.
     */
    private TimeItem curTimeItem;

    /**
     * Stops any current playback. It then builds the data source from the item's eventId (as file
     * id), its fileName and the offset, and announces the item with event 200002. Both listeners
     * are registered again on each call before prepare.
     */
    private void startPlayer(TimeItem itemItem, int offsetTime) {
        Log.d(TAG, "onSuccess: mCurStartTime " + itemItem.startTime + " mCurEndTime  " + itemItem.endTime + " offset " + offsetTime);
        String playHistoryUrl = itemItem.eventId;
        curTimeItem = itemItem;
        Log.d(TAG, "startPlayer eventID : " + playHistoryUrl + " fileName " + itemItem.fileName);

        stopVideo();
        Bundle bundle = BundlePool.obtain();
        bundle.putString("bundle_key_file_id", playHistoryUrl);
        bundle.putString("bundle_key_file_name", itemItem.fileName);
        bundle.putInt("bundle_key_offset_time", offsetTime);


        Bundle youkuBundle = BundlePool.obtain();
        youkuBundle.putParcelable("arg1", itemItem);
        doReceiverEvent(200002, youkuBundle);


        mPlayer.setDataSource(bundle);
        mPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepare(IPlayer player, int mode) {
                Ilog.d(TAG, "startPlayer onPrepare() code:" + mode);
                // Only mode 300 acts. Component state below 2 starts playback, states 3 and 4
                // leave the player as it is, and any other state pauses.
                if (mode == 300) {
                    if (getComponentState() < 2) {
                        mPlayer.start();
                    } else if (getComponentState() == 3 || getComponentState() == 4) {
                        return;
                    } else
                        mPlayer.pause();

                } else {
                    Ilog.d(TAG, "startPlayer onPrepare: ");
                }
            }
        });
        ((CommVideoView) mPlayer).setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(IPlayer player) {
                // Tries the next item after the current start. If one exists it is already playing
                // when the toast shows; otherwise playback stops with a finish message.
                if (doNoNextData(startTimeSec * 1000L)) {
                    ToastUtil.showMessage(mContext, R.string.play_next_video_tips);
                } else {
                    mPlayer.stop();
                    ToastUtil.showMessage(mContext, R.string.play_finish);
                }
            }
        });
        mPlayer.prepare(mContext);
    }

    public void stopVideo() {
        // Assumes mPlayer is set; it is stopped only while it is playing.
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        }
    }

    private boolean doNoNextData(long curTime) {
        return doNoNextData(curTime, 0);
    }

    /**
     * Asks findTimeItem for an item from one millisecond past curTime onward. If one comes back,
     * it is played at offsetTime and true is returned.
     */
    private boolean doNoNextData(long curTime, int offsetTime) {
        Log.d(TAG, "doNoNextData: " + curTime);
        TimeItem needItem = findTimeItem(curTime + 1, true);
        if (needItem != null) {
            Log.d(TAG, "doNoNextData: needItem startTime  -> " + needItem.startTime);
            doPlayTimeTime(needItem, offsetTime);
            Log.d(TAG, "doPlayTimeTime: doNoNextData");
        }

        return needItem != null;
    }

    /**
     * Flag 101 hands over to the event converter. Any other flag reads recorded segments: start
     * and end come from the UTC strings, and fileName and snapshotUrl (as thumbUrl) are kept, in
     * reversed order. Any exception stops the loop and returns the items converted so far.
     */
    private List<TimeItem> doHandleResultList(JSONArray mDataList, int defaultFlag) {
        if (defaultFlag == 101) {
            return doHandleResultList(mDataList);
        }
        List<TimeItem> timeItems = new ArrayList<>();
        try {
            int length = mDataList.length();
            for (int i = length - 1; i >= 0; i--) {
                JSONObject jsonObject = mDataList.optJSONObject(i);
                String beginTime = jsonObject.optString("beginTime");
                String endTime = jsonObject.optString("endTime");
                String beginTimeUTC = jsonObject.optString("beginTimeUTC");
                String endTimeUTC = jsonObject.optString("endTimeUTC");
                Log.d(TAG, "doHandleResultList: beginTimeUTC" + beginTimeUTC);
                Date beginDate, endDate;
                beginDate = TimeUtils.parseUTCText(beginTimeUTC);
                endDate = TimeUtils.parseUTCText(endTimeUTC);
                TimeItem timeItem = new TimeItem(beginDate.getTime(), endDate.getTime());
                timeItem.fileName = jsonObject.optString("fileName");
                timeItem.thumbUrl = jsonObject.optString("snapshotUrl");
                timeItems.add(timeItem);
            }
        } catch (Exception e) {
            Ilog.e(TAG, "doHandleResultList e=" + e.toString());
        }
        return timeItems;
    }

    @Override
    protected void onBarMove(long time) {
        // Drags are ignored while the player is recording, and the selection only follows the bar
        // while the timeline is on screen.
        if (mPlayer != null && mPlayer.isRecording()) {
            return;
        }
        if (timeLineView.isShown()) {
            updateSelectTime(time);
        }
    }

    @Override
    protected void onBarMoveFinish(long time, boolean isDelaySetTime) {
        Log.d(TAG, "onBarMoveFinish  existData : " + isDelaySetTime + " time ： " + time);
        if (!checkNotRecording()) {
            handler.sendEmptyMessage(2);
            return;
        }
        resetSelectTime(time);
        if (isDelaySetTime) {
            setPlayTime(time);
        }
        Log.d(TAG, "onBarMoveFinish: MSG_UPDATE_PLAY_TIME");
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 3000L);
    }

    @Override
    protected void loadMonthRecords(LocalDate date) {
        // Queries the month by year followed by monthStr. monthStr must parse as an integer
        // because it builds each day's date.
        mCurLocalDate = date;
        String monthStr = monthString(date);
        int curYear = date.getYear();
        IPCManager.getInstance().getDevice(deviceInfo.getDeviceId()).queryMonthVideos(curYear + monthStr, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("arg1", ALErrorComponent.ERROR_RETRY);
                sendShareData("error_cover", 20010, bundle);
            }

            @Override
            public void onSuccess(String data) {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(data);
                String recordFlags = jsonObject.getString("recordFlags");
                // Character i marks day i + 1; for example, "1001" adds days 1 and 4. Days are
                // added to calendarDays, which is not cleared here.
                char[] arr = recordFlags.toCharArray();
                for (int i = 0; i < arr.length; i++) {
                    if (arr[i] == '1') {
                        CalendarDay day = CalendarDay.from(org.threeten.bp.LocalDate.of(curYear, Integer.parseInt(monthStr), i + 1));
                        calendarDays.add(day);
                    }
                }
                // The calendar dialog is updated only if it is open; otherwise the days wait in
                // calendarDays.
                if (calendarDialog != null) {
                    calendarDialog.updateCalendarDay(calendarDays);
                }
            }
        });
    }

    /**
     * OK deletes every listed item through deleteAllEventData, and Cancel does nothing.
     */
    protected void showDeleteConfirmDialog() {
        ImiDialog imiDialog = ImiDialog.show(mContext);
        imiDialog.setTitleText(R.string.delete_all_event);
        imiDialog.setCancelButtonColor(Color.rgb(73, 110, 224));
        imiDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View v) {
                deleteAllEventData();
            }

            @Override
            public void onClickCancel(View v) {

            }
        });

    }

    /**
     * The button is enabled only when the given list has at least one item.
     */
    protected void updateDeleteButtonState(List<TimeItem> timeItems) {
        if (timeItems.isEmpty()) {
            mDelBtn.setEnabled(false);
        } else {
            mDelBtn.setEnabled(true);
        }
    }

    /**
     * Redraws the timeline from the event list filtered by the current record types, then replays
     * the current item from the items now in the view.
     */
    protected void refreshTimeListUI() {
        List<TimeItem> todayTimeList = filterByRecordType(eventTimeList);
        timeLineView.updateTimeListUI(todayTimeList);
        doPlayCurrentTimeItem();
    }


}
