/*
 * Abstract playback timeline component that links a calendar dialog, a scrollable time bar and a
 * video player. Loading a day or a month is left to subclasses through loadDayRecords and
 * loadMonthRecords. The loaded day is kept whole in timeItemList and, after filtering by
 * recordTypes, in mCurTimeList, which drives the bar and the segment lookup. Events arriving in
 * onReceiverData start loads or refilter the list, and bar drags come back through the listener
 * registered in onStart. A main-looper handler polls the player once a second to move the bar, and
 * onStart must run before any bar callback because it creates the time-select view those callbacks
 * update.
 */
package com.melvenex.cameralib.alibaba.component;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.media.player.component.VideoViewComponent;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.ui.CalendarViewDialog;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.view.TimeLineWithDatePickViewAL;
import com.melvenex.cameralib.view.timebar.ScaleTimeBar;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * 日历组件基类
 */
public abstract class BaseTimePickComponent extends VideoViewComponent  {

    /**
     * Bundle key for a "yyyy-MM-dd HH:mm:ss" string that onReceiverData parses to pick the day to
     * load.
     */
    public static final String INTENT_KEY_TIMESTAMP = "intent_key_timestamp";
    public static final String INTENT_KEY_DIRNAME = "intent_key_dirname";

    public static final int EVENT_CODE_START_LOAD           = 2001;
    /**
     * Event codes for adding or removing one record type, carried as int "arg1", from the filter
     * in recordTypes.
     */
    public static final int EVENT_CODE_CHANGE_ALARM_TYPE_ADD = 4002;
    public static final int EVENT_CODE_CHANGE_ALARM_TYPE_REMOVE = 4003;

    public String TAG = "BaseTimePickComponent";

    public static final int TIME_DATA_LIST = 100001;

    public static final int TIME_IMAGE_LIST = 100002;

    protected TimeLineWithDatePickViewAL timeLineView;
    protected TextView       exBtnText;
    protected CalendarViewDialog calendarDialog;

    /**
     * Start and end of the segment currently handed to the player, in seconds; the polling handler
     * adds startTimeSec to the player position to place the bar.
     */
    protected int                startTimeSec;
    protected int                endTimeSec;
    protected DeviceInfo         deviceInfo;
    /**
     * Unfiltered items of the loaded day; mCurTimeList holds the subset that passes
     * filterByRecordType.
     */
    protected List<TimeItem> timeItemList;

    /**
     * 有录像记录的日期
     */
    protected List<CalendarDay>  calendarDays = new ArrayList<>();


    /**
     * 当前选中的日期
     */
    public              LocalDate mCurLocalDate;
    /**
     * Millisecond timestamp taken from the start-load event, or -1; every received event resets it
     * to -1 first.
     */
    public              long    mCurTimeStamp             = -1;
    /**
     * Forwards bar drag callbacks to the abstract hooks; it is registered on the scale bar in
     * onStart and dropped in onDestroy.
     */
    private ScaleTimeBar.OnBarMoveListener mOnBarMoveListener = new ScaleTimeBar.OnBarMoveListener() {
        @Override
        public void onBarMove(long time) {
            BaseTimePickComponent.this.onBarMove(time);
        }

        @Override
        public void onBarMoveFinish(long time, boolean existData) {
            BaseTimePickComponent.this.onBarMoveFinish(time, existData);
        }
    };


    private List<TimeItem> mCurTimeList;
    protected Map<String, String> imageMap = new HashMap<>();
    protected View timeSelectView;
    protected TextView      timeSelectText;


    public BaseTimePickComponent(DeviceInfo context, TimeLineWithDatePickViewAL timeLineView) {
        this.deviceInfo = context;
        this.timeLineView = timeLineView;
        recordTypes = new ArrayList<>();
        exBtnText = this.timeLineView.findViewById(R.id.ex_btn_tv);

        exBtnText.setVisibility(View.VISIBLE);
        exBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the calendar is refused with a toast while the player is recording, so
                // the date cannot change mid-recording.
                if (!checkNotRecording()) {
                    return;
                }
                showCalendarView();
            }
        });

    }

    /**
     * Creates the dialog on first use and attaches its listeners only then; later calls just push
     * the current calendarDays and show it again, so days marked since the last opening appear.
     */
    private void showCalendarView() {
        if (calendarDialog == null) {
            calendarDialog = new CalendarViewDialog(mContext, calendarDays);
            calendarDialog.setOnDateChangedListener((widget, date, selected) -> {
                Log.d("onMonthChanged", "onDateSelected: " + date.getDate().toString());
                // Choosing a date stops playback and empties the bar before the loading cover is
                // raised and the new day is requested; month markers are reloaded only by the
                // month-change listener.
                mPlayer.reset();
                timeLineView.clearTimeItems();
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("arg1", EVENT_CODE_START_LOAD);
                sendShareData("loading_cover", EVENT_CODE_START_LOAD, bundle);
                calendarDialog.dismiss();
                loadDayRecords(date.getDate());
            });
            calendarDialog.setOnMonthChangedListener((widget, date) -> {
                loadMonthRecords(date.getDate());
            });
            calendarDialog.updateCalendarDay(calendarDays);
            calendarDialog.show();
        } else {
            calendarDialog.updateCalendarDay(calendarDays);
            calendarDialog.show();
        }
    }


    /**
     * Loads the month markers and the day's items for the same date, month first.
     */
    private void updateCurrentDayData(LocalDate date) {
        loadMonthRecords(date);
        loadDayRecords(date);

    }

    /**
     * 是否不在录制视频
     *
     * @return 正在录制时返回 false
     */
    protected boolean checkNotRecording() {
        if (mPlayer != null && mPlayer.isRecording()) {
            ToastUtil.showMessage(mContext, R.string.is_recording_not_quit);
            return false;
        }

        return true;
    }



    /**
     * 设置时间轴数据并自动选择一条时间轴数据播放
     *
     * @param timeItems
     */
    protected void setTimeItemsToView(List<TimeItem> timeItems) {
        // A null or empty list is passed on with no selected item; otherwise the item at
        // getDefaultIndex, 0 unless overridden, is preselected.
        TimeItem defaultSelectedItem = null;
        //选中时间段
        if (timeItems != null && !timeItems.isEmpty()) {
            //获取默认选中的索引
            int index = getDefaultIndex(timeItems);
            defaultSelectedItem = timeItems.get(index);
        }
        timeLineView.setTimeItems(timeItems, defaultSelectedItem);
    }


    /**
     * Created lazily, so callers such as findTimeItem and refreshTimeItems never receive null.
     */
    public List<TimeItem> getCurTimeList() {
        if (mCurTimeList == null) {
            mCurTimeList = new ArrayList<>();
        }
        return mCurTimeList;
    }

    public Map<String, String> getImageMap() {

        return imageMap;
    }

    public List<TimeItem> getTimeItemList() {
        if (timeItemList == null) {
            timeItemList = new ArrayList<>();
        }
        return timeItemList;
    }


    @Override
    public View getView() {
        return timeSelectView;
    }

    /**
     * 移动bar 时间监听
     *
     * @param time
     */
    protected abstract void onBarMove(long time);

    /**
     * 移动bar 监听
     *
     * @param time
     * @param existData true 有数据包，false 无数据包
     */
    protected abstract void onBarMoveFinish(long time, boolean existData);

    /**
     * Largest gap in milliseconds between one item's end and the next item's start for
     * findTimeItem to treat both as one continuous run.
     */
    private int mLineLen = 5001;

    /**
     * Previous drag time and arrow state for updateSelectTime: 0 means no drag yet, moves 1 marks
     * rewind and 2 fast-forward.
     */
    private long mOldTime = 0;
    private int  moves    = 0;

    /**
     * Ends a drag: clears the tracking state, hides the time hint and restores both arrows to
     * their unhighlighted drawables. While recording it stops there; otherwise a nonzero time
     * cancels pending polls so a stale poll does not move the bar.
     */
    protected void resetSelectTime(long time) {
        mOldTime = 0;
        moves = 0;
        timeSelectText.setVisibility(View.GONE);
        timeSelectText.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.time_select_left_pre)
                , null, mContext.getResources().getDrawable(R.drawable.time_select_right_pre), null);
        if (!checkNotRecording()) {
            return;
        }
        if (time != 0) {
            handler.removeMessages(MSG_UPDATE_PLAY_TIME);
        }
        Ilog.d(TAG, "doOnSelectTime ---> time = " + time);
    }


    protected void updateSelectTime(long time) {
        // The hint only reacts while the player is playing; drags during a pause leave it
        // unchanged.
        if (mPlayer != null && mPlayer.isPlaying()) {
            //刷新时间选择提示控件
            if (mOldTime == 0) {
                timeSelectText.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.time_select_left_pre)
                        , null, mContext.getResources().getDrawable(R.drawable.time_select_right_pre), null);
            } else if (mOldTime > time) {
                //判断快退的幅度，以最小时间刻度(秒)为单位
                if (Math.abs(mOldTime / 1000 - time / 1000) > 1) {
                    // The moves check avoids resetting the drawables on every step in the same
                    // direction.
                    if (moves != 1) {
                        moves = 1;
                        timeSelectText.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.time_select_left)
                                , null, mContext.getResources().getDrawable(R.drawable.time_select_right_pre), null);
                    }
                }
            } else if (mOldTime < time) {
                //判断快进幅度
                if (Math.abs(mOldTime / 1000 - time / 1000) > 1) {
                    if (moves != 2) {
                        moves = 2;
                        timeSelectText.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.time_select_left_pre)
                                , null, mContext.getResources().getDrawable(R.drawable.time_select_right), null);
                    }
                }
            }
            if (timeSelectText.getVisibility() == View.GONE) {
                timeSelectText.setVisibility(View.VISIBLE);
            }
            mOldTime = time;
            //设置控件时间
            SimpleDateFormat dateFm = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            timeSelectText.setText(dateFm.format(new Date(time)));
        }
    }


    protected List<Integer> recordTypes;


    /**
     * false: 按事件类型过滤数据
     * true:  显示全部
     */
    protected abstract boolean isFilterAll();

    /**
     * With isFilterAll true the same list is returned unchanged; otherwise a new list keeps only
     * items whose recordType is in recordTypes, and a null or empty input yields an empty list.
     */
    protected List<TimeItem> filterByRecordType(List<TimeItem> timeItems) {
        if(isFilterAll()){
            return timeItems;
        }
        /**
         * 过滤事件类型
         */
        List<TimeItem> timeItemList = new ArrayList<>();
        if (timeItems != null && !timeItems.isEmpty()) {
            for (TimeItem item : timeItems) {
                if (recordTypes.contains(item.recordType)) {
                    timeItemList.add(item);
                }
            }
        }
        return timeItemList;
    }


    /**
     * @param nowTime  当前位置
     * @param isSmdMin 是否标准化闭合时间
     * @return 找到的时间段，没有时返回 null
     */
    protected TimeItem findTimeItem(long nowTime, boolean isSmdMin) {
        if (getCurTimeList() == null ) {
            return null;
        }


        TimeItem dateTime = null;
        // Forward search returns the first item of the first run that starts at or after nowTime.
        // With items 0–10000, 12000–20000 and 40000–50000 ms, the 2000 ms gap joins the first two
        // into a run starting at 0, so nowTime 5000 skips that run and gets the item starting at
        // 40000.
        if (isSmdMin) {

            //首个位置
            int start = 0;
            //末尾索引位置
            int end = getCurTimeList().size() - 1;

            TimeItem startItem = null;
            boolean isIn = false;
            for (int i = start; i <= end; i++) {
                TimeItem startTimeItems = getCurTimeList().get(i);


                // While inside a run startItem keeps the run's first item; the run is judged only
                // at its last item, when the gap ahead exceeds mLineLen or the list ends.
                if (!isIn) {
                    startItem = startTimeItems;
                }
                if (i < end) {
                    TimeItem endTimeItem = getCurTimeList().get(i + 1);
                    long len = endTimeItem.startTime - startTimeItems.endTime;
                    if (len <= mLineLen) {
                        isIn = true;
                        continue;
                    }
                }
                isIn = false;
                if (startItem.startTime >= nowTime) {
                    dateTime = startItem;
                    break;
                }
            }
        } else {
            //末尾索引位置
            int end = getCurTimeList().size() - 1;
            // Backward search returns the last run start at or before nowTime; item i starts a run
            // when it is first or its gap from item i−1 exceeds mLineLen. With the items above and
            // nowTime 30000, the item at 40000 is too late and the one at 12000 sits inside a run,
            // so the item at 0 is returned.
            for (int i = end; i >= 0; i--) {
                TimeItem endItem = getCurTimeList().get(i);
                if (i > 0) {
                    TimeItem startTimeItems = getCurTimeList().get(i - 1);
                    if (endItem.startTime - startTimeItems.endTime > mLineLen) {
                        if (endItem.startTime <= nowTime) {
                            dateTime = endItem;
                            break;
                        }
                    }
                } else {
                    if (endItem.startTime <= nowTime) {
                        dateTime = endItem;
                        break;
                    }
                }
            }
        }

        return dateTime;
    }

    /**
     * 获取需要选择的索引
     *
     * @param timeItems 时间轴数据
     * @return 默认返回 0
     */
    protected int getDefaultIndex(List<TimeItem> timeItems) {
        // Subclasses can override this to preselect another item; the index must be valid for the
        // list passed in.
        return 0;
    }



    //加载当月的数据记录标记
    protected abstract void loadMonthRecords(LocalDate date);

    //加载当天的数据记录标记
    protected abstract void loadDayRecords(LocalDate date);

    /**
     * Month number as formatted by TimeUtils.formatDigits, used to build month query keys.
     */
    protected String monthString(LocalDate date) {
        return TimeUtils.formatDigits(date.getMonth().getValue());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping all queued messages stops the once-a-second poll from touching the player or
        // views after destruction.
        handler.removeCallbacksAndMessages(null);
        mOnBarMoveListener = null;
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        super.onErrorEvent(eventCode, bundle);
        if (eventCode == -88000) {
            Log.d(TAG, "onErrorEvent  ERROR_EVENT_DATA_PROVIDER_ERROR ");

        }
    }


    /**
     * Main-looper poller for MSG_UPDATE_PLAY_TIME. It reschedules itself each second only while
     * the player is playing and the bar is not pressed, so a press or pause ends the loop until
     * onPlayerEvent or a bar callback sends the message again.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_PLAY_TIME) {
                if (timeLineView.getIsPress()) {
                    Log.d(TAG, "handleMessage: getIsPress");
                } else if (mPlayer.isPlaying()) {
                    long currentTime = mPlayer.getCurrentPosition();
                    // A position of 0 or less is treated as not started yet and retried after a
                    // second without moving the bar.
                    if(currentTime <= 0){
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY_TIME, 1000);
                    }else {
                        // The player position is relative to the segment start, so the start is
                        // added: startTimeSec 3600 and position 5000 ms put the bar at 3605000 ms.
                        currentTime += startTimeSec * 1000L;
                        Log.d(TAG, "handleMessage: currentTime " + currentTime);
                        timeLineView.updatePlayTime(currentTime);
                        // Removing first keeps a single pending poll even if another one was
                        // already queued.
                        handler.removeMessages(MSG_UPDATE_PLAY_TIME);
                        handler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY_TIME, 1000);
                    }


                }
            }
        }
    };




    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onPlayerEvent(eventCode, bundle);
       // On the event the log labels as preview, any pending poll is replaced by an immediate one,
       // restarting the bar updates.
       if(eventCode == 10011){
           Log.d(TAG, "onPlayerEvent: PLAYER_EVENT_ON_PREVIEW ");
           handler.removeMessages(MSG_UPDATE_PLAY_TIME);
           handler.sendEmptyMessage(MSG_UPDATE_PLAY_TIME);
       }

    }

    public static final int MSG_UPDATE_PLAY_TIME = 2;



    public static final int PLAY_FILE_ID_VIDEO = 200001;
    public static final int PLAY_FILE_ID = 200002;


    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        mCurTimeStamp = -1;
        switch (eventCode) {
            case EVENT_CODE_START_LOAD:
                if (bundle != null) {
                    String timeStampString = bundle.getString(INTENT_KEY_TIMESTAMP);
                    // Without a bundle or timestamp the current day is loaded; otherwise the
                    // string must match the pattern below or parsing throws, and only its date
                    // part selects the day.
                    if (timeStampString == null) {
                        updateCurrentDayData(LocalDate.now());
                    } else {
                        mCurTimeStamp = TimeUtils.string2Millis(timeStampString);
                        LocalDate parse = LocalDate.parse(timeStampString, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                        Log.d(TAG, "onReceiverData: parse" + parse.toString() + " mCurTimeStamp " + mCurTimeStamp);
                        updateCurrentDayData(parse);
                    }
                } else {
                    updateCurrentDayData(LocalDate.now());
                }
                break;
            case 2007:
                int orientation = mContext.getResources().getConfiguration().orientation;
                exBtnText.setVisibility(View.VISIBLE);
                exBtnText.setTextColor(Color.parseColor("#7F7F7F"));
                break;
            case 30002:
                // Reloads the remembered date, falling back to today when nothing has been loaded
                // yet.
                if (mCurLocalDate == null) {
                    mCurLocalDate = LocalDate.now();
                }
                updateCurrentDayData(mCurLocalDate);
                break;
            case EVENT_CODE_CHANGE_ALARM_TYPE_ADD:
                // A bundle is required here, since the type is read from it without a null check.
                int typeAdd = bundle.getInt("arg1");
                recordTypes.add(typeAdd);
                // Refilters the full day list rather than the current one, so adding a type brings
                // back items removed earlier.
                mCurTimeList = filterByRecordType(getTimeItemList());
                refreshTimeItems();
                break;
            case EVENT_CODE_CHANGE_ALARM_TYPE_REMOVE:
                int typeRemove = bundle.getInt("arg1");
                // Integer.valueOf selects remove(Object), which removes the type value;
                // remove(int) would remove by index instead.
                recordTypes.remove(Integer.valueOf(typeRemove));
                mCurTimeList = filterByRecordType(getTimeItemList());
                refreshTimeItems();
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration and inflation happen here rather than in the constructor, so
        // resetSelectTime and updateSelectTime depend on onStart having run.
        timeLineView.getScaleTimeBar().setOnBarMoveListener(mOnBarMoveListener);
        timeSelectView = LayoutInflater.from(mContext).inflate(R.layout.view_time_line_select, null);
        timeSelectText = timeSelectView.findViewById(R.id.time_select);
        timeSelectText.setVisibility(View.GONE);
    }

    /**
     * 显示时间选择器，子类可重写此方法并修改展示的时间轴数据
     */
    protected void showTimeItems(List<TimeItem> timeItems) {
        // timeItems must not be null. An empty list raises the error cover with a retry option and
        // the no-data message, and stops playback instead of showing an empty bar.
        timeLineView.clearTimeItems();
        if (timeItems.isEmpty()) {
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("arg1", ALErrorComponent.ERROR_RETRY);
            bundle.putString("arg2", mContext.getResources().getString(R.string.playback_no_video_data_tip));
            sendShareData("error_cover", 20010, bundle);
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            return;
        }
        setTimeItemsToView(timeItems);
    }


    protected void refreshTimeItems() {
        showTimeItems(getCurTimeList());
    }

    public void setCurTimeList(List<TimeItem> timeItems) {

        mCurTimeList = timeItems;
    }

    @Override
    public int getCoverType() {
        return 101;
    }

    @Override
    public String getName() {
        return "time_pick_cover";
    }
}
