/*
 * SD-card playback built on the base timeline component. The constructor hides two buttons, takes
 * the device's SD file manager and adds type 100, which makes isFilterAll show every item until
 * that type is removed. loadMonthRecords marks calendar days from the device's month flags;
 * loadDayRecords fetches the day through the file manager, and onDayTimeItemsLoaded filters the
 * result, shows it and plays the default item. Bar releases either seek inside the playing segment
 * or jump to the next run, and each playback call stores the segment start that the base poller
 * measures from.
 */
package com.melvenex.cameralib.alibaba.component;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.veldevan.media.videoviewImpl.CommVideoView;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.ALCameraSdcardFileManager;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.view.TimeLineWithDatePickViewAL;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.List;

import org.threeten.bp.LocalDate;

/**
 * SD卡组件
 */
public class TimePickSDPlayerComponent extends BaseTimePickComponent {

    public String TAG = "TimePickSDPlayerComponent";
    private ALCameraSdcardFileManager mALCameraSdcardFileManager;

    public TimePickSDPlayerComponent(DeviceInfo context, TimeLineWithDatePickViewAL timeLineView) {
        super(context, timeLineView);
        View exSpace = timeLineView.findViewById(R.id.ex_space);
        View btnDelete = timeLineView.findViewById(R.id.btn_delete);
        exSpace.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);
        mALCameraSdcardFileManager = CameraManagerSDK.getALSdcardFileManager(context);
        recordTypes.add(100);
    }


    /**
     * Stops syncing before releasing the manager; it is called from onDestroy after the base has
     * cleared its handler.
     */
    private void destroySdcardFileManager() {
        // 停止manager运行
        mALCameraSdcardFileManager.stopSync();
        mALCameraSdcardFileManager.release();
    }

    /**
     * 无后续数据
     */
    protected boolean doNoNextData(long time) {
        Log.d(TAG, "doNoNextData: " + time);
        // time + 1 makes the forward search skip a run starting exactly at time, so only a later
        // run is played; when none exists nothing plays and false is returned.
        TimeItem needItem = findTimeItem(time+1, true);
        if (needItem != null) {
            Log.d(TAG, "doNoNextData: needItem startTime  -> " + needItem.startTime);
            doPlayTimeTime(needItem);
            Log.d(TAG, "doPlayTimeTime: doNoNextData");
        }

        return needItem != null;
    }


    /**
     * 播放时间轴的视频
     *
     * @param item
     */
    protected void doPlayTimeTime(TimeItem item) {
        doPlayTimeTime(item, 0);
    }

    @Override
    protected boolean isFilterAll() {
        // Type 100 in recordTypes means no filtering; the constructor adds it.
        if(recordTypes.contains(100)){
            return true;
        }
        return false;
    }








    @Override
    protected void loadMonthRecords(LocalDate date) {
        mCurLocalDate = date;
        String month = monthString(date);
        int year = date.getYear();

        // The query key is the year followed by monthString's result.
        IPCManager.getInstance().getDevice(deviceInfo.getDeviceId()).queryCardRecordMonthVideos(year + month, new ILCallback<Object>() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, " queryMonthVideos excepton: " + e.toString());
                TimePickSDPlayerComponent.this.sendShareData("key_all", -88000);
            }

            @Override
            public void onSuccess(Object o) {
                JSONObject jsonObject = JSON.parseObject(String.valueOf(o));
                String recordFlags = jsonObject.getString("RecordFlags");
                if (!TextUtils.isEmpty(recordFlags)) {
                    // Character i of RecordFlags stands for day i + 1, and '1' marks a day with
                    // recordings, so "0110" marks days 2 and 3. Days are appended to calendarDays,
                    // and the dialog is refreshed if it already exists.
                    char[] chars = recordFlags.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        char aChar = chars[i];
                        if (aChar == '1') {
                            CalendarDay calendarDay = CalendarDay.from(LocalDate.of(year, Integer.parseInt(month), i + 1));
                            calendarDays.add(calendarDay);
                        }
                    }
                    if (calendarDialog != null) {
                        calendarDialog.updateCalendarDay(calendarDays);
                    }
                }

            }
        });

    }



    @Override
    public void onBarMove(long time) {
        // Ignored while recording; the hint only follows the bar while the timeline is on screen.
        if (mPlayer != null && mPlayer.isRecording()) {
            return;
        }

        if (timeLineView.isShown()) {
            updateSelectTime(time);

        }
    }

    @Override
    public void onBarMoveFinish(long time, boolean existData) {
        Log.d(TAG, "onBarMoveFinish  existData : " + existData + " time ： " + time);
        // While recording no seek happens and polling resumes at once, so the bar goes back to the
        // playing position.
        if (!checkNotRecording()) {
            handler.sendEmptyMessage(BaseTimePickComponent.MSG_UPDATE_PLAY_TIME);
            return;
        }
        resetSelectTime(time);
        // existData comes from the bar: inside a segment the player seeks, and in a gap the next
        // run is played.
        if (existData) {
            //有数据
            setPlayTime(time);
        } else {
            //无数据
            doNoNextData(time);
        }
        Log.d(TAG, "onBarMoveFinish: MSG_UPDATE_PLAY_TIME");
        handler.removeMessages(MSG_UPDATE_PLAY_TIME);
        // Polling restarts only after three seconds, so for that time the bar stays at the
        // released position while the seek or new playback starts.
        handler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY_TIME, 1000 * 3);

    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        destroySdcardFileManager();
    }

    @Override
    protected void loadDayRecords(LocalDate date) {
        // Remembered so the base's reload event (30002) asks for the same day again.
        mCurLocalDate = date;

        timeLineView.setCurrentTimeItem(date);
        mALCameraSdcardFileManager.updateHistoryTimePaged(date, new ILCallback<List<TimeItem>>() {
            /**
             * 失败回调, 错误码请参考{@link ILException}
             *
             * @param e
             */
            @Override
            public void onFailed(ILException e) {
                Log.d(TAG, "updateHistoryTimePaged onFailed  errorInfo : " + e.getMessage());
                // A failed day load raises the error cover with a retry option.
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("arg1", ALErrorComponent.ERROR_RETRY);
                sendShareData("error_cover", 20010, bundle);
            }

            /**
             * 成功回调
             *
             * @param result
             */
            @Override
            public void onSuccess(List<TimeItem> result) {
                onDayTimeItemsLoaded(result);
            }


        });
    }



    public void playVideo(final int startTime, final int EndTime, int offSeconds) {
        Ilog.d(TAG, "playVideo: StartTime  :" + startTime + "EndTime  :" + EndTime + " offsetTime " + offSeconds);
        // Any playing video is stopped before the new data source is set; the times go to the
        // player in seconds.
        stopVideo();
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("bundle_key_start_time", startTime);
        bundle.putInt("bundle_key_end_time", EndTime);
        bundle.putInt("bundle_key_offset_time", offSeconds);
        mPlayer.setDataSource(bundle);

        mPlayer.setOnPreparedListener((iPlayer, eventType) -> {
            // Playback starts only when the prepared callback reports type 300; other types are
            // only logged.
            if (eventType == 300) {
                mPlayer.start();
            } else {
                Ilog.e(TAG, " startPlayer onPrepare: ");
            }
        });
        ((CommVideoView) mPlayer).setOnCompletionListener(iPlayer -> {
            ToastUtil.showMessage(mContext, R.string.play_finish);
        });
        mPlayer.prepare(mContext);
    }



    /**
     * Acts only while playing. A time after the segment start seeks by the difference in
     * milliseconds: startTimeSec 3600 and time 3630000 give offset 30000. Otherwise each item of
     * mCurTimeList containing the time sets the offset from that item's start, the last match
     * winning, and with no match the seek goes to 0.
     */
    public void setPlayTime(long time) {
        if (mPlayer == null) {
            return;
        }
         if (!mPlayer.isPlaying()) {
            return;
        }
        int  offsetTime = 0;
        long startTimeMis = startTimeSec * 1000L;
        if (startTimeMis < time) {
            offsetTime = (int) (time - startTimeMis);
            Log.d(TAG, "SD setPlayTime:  startTime < time> offsetTime 快进 " + offsetTime);
        } else {
            //视频跨段
            Log.d(TAG, "SD setPlayTime:   视频跨段 ");
            for (TimeItem item : getCurTimeList()) {
                if (TimeUtils.isEffectiveTime(item.startTime, item.getEndTime(), time)) {
                    offsetTime = (int) (time - item.startTime);
                    Log.d(TAG, "SD setPlayTime:  effectiveTime  offsetTime " + offsetTime);
                }
            }
        }

        mPlayer.seekTo(offsetTime);
    }

    public void stopVideo() {
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        }
    }

    protected void onDayTimeItemsLoaded(List<TimeItem> timeItems) {
        // Keeps the unfiltered list for later refiltering, then stores the filtered one as the
        // current list.
        timeItemList = timeItems;
        setCurTimeList(filterByRecordType(timeItems));
        // View and player work runs through the main-looper handler, and stops early when mContext
        // is null.
        handler.post(() -> {
            if (mContext == null) {
                return;
            }
            showTimeItems(getCurTimeList());
            if (getCurTimeList().isEmpty()) {
                return;
            }
            TimeItem defaultItem = getCurTimeList().get(getDefaultIndex(getCurTimeList()));
            // Moves the bar to the default item before playing it, so the bar and playback start
            // at the same point.
            timeLineView.setCurrentTimeItem(defaultItem.startTime);
            doPlayTimeTime(defaultItem);
            Log.d(TAG, "doPlayTimeTime: doHandTimeTimes");
        });
    }


    protected void doPlayTimeTime(TimeItem item, final int offsetTime) {
        long startTime = item.startTime;
        // The end sent to the player is TimeUtils.get24Hours of the start, not the item's own end;
        // startTimeSec set here is what the poller and setPlayTime measure from.
        long endTime = TimeUtils.get24Hours(startTime);
        startTimeSec = (int) (startTime / 1000L);
        endTimeSec = (int) (endTime / 1000L);
        playVideo(startTimeSec, endTimeSec, offsetTime);
    }


}
