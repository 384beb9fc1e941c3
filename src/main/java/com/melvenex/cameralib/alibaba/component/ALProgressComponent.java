/*
 * Shows a bottom-aligned seek bar with elapsed and total time, and seeks the player when the user
 * drags it. The bar's progress is in seconds while the player reports milliseconds, so values are
 * multiplied or divided by 1000 between them. Player event 10011 sets the total time and starts a
 * 500 ms poll on message 1001 that moves the bar. The poll stops during a drag, and event 99007
 * resets the bar and both labels. Receiver event 1500 sets the bar's maximum, and 2008 and 2009
 * hide or show the view.
 */
package com.melvenex.cameralib.alibaba.component;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldevan.comm.util.TimeUtils;
import com.veldevan.media.player.component.VideoViewComponent;
import com.melvenex.cameralib.R;

/**
 * 播放进度Component
 */

public class ALProgressComponent extends VideoViewComponent {

    private TextView mStartTimeTv;
    private TextView mEndTimeTv;
    private SeekBar mSeekBar;

    private View mView;

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while it is set, the label
     * follows the dragged position instead of the player.
     */
    private boolean mSeekBarTouched;

    /**
     * Taken from receiver event 1500; only their difference is used, cast to int as the bar's
     * maximum.
     */
    private long startTime, endTime;

    public static final int VIDEO_START_END_TIME = 1500;
    private static final String TAG = "ALProgressComponent";

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((FrameLayout.LayoutParams) lp).gravity = Gravity.BOTTOM;
        return lp;
    }

    @Override
    public int getCoverType() {
        return 101;
    }

    @Override
    public String getName() {
        return "progress_cover";
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void initComponent(Context context) {
        super.initComponent(context);

        mView = LayoutInflater.from(context).inflate(R.layout.video_seek_bar_item_checkbox_land, null);
        mView.setVisibility(View.GONE);
        initBottomToolView();
    }

    private void initBottomToolView() {

        mStartTimeTv = mView.findViewById(R.id.progress_playtime);
        mSeekBar = mView.findViewById(R.id.progress_bar);
        mEndTimeTv = mView.findViewById(R.id.progress_duration);

        //注册seekbar
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
                // Example: dragging to progress 75 passes 75000 ms to setStartTime. When the poll
                // moves the bar instead, the label shows the player's exact position rather than
                // the progress rounded down to seconds.
                int time;
                if (mSeekBarTouched) {
                    //拖动的seek时间为秒，需要转成毫秒
                    time = (int) (progress * 1000L);
                    Log.d(TAG, "onProgressChanged: pro : " + progress);
                } else {
                    time = mPlayer.getCurrentPosition();
                }
                setStartTime(time);
                Log.d(TAG, "onProgressChanged: currentPosition " + time);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mSeekBarTouched = true;
                // Drops the pending poll; onStopTrackingTouch does not reschedule it, so polling
                // starts again only on the next event 10011.
                mHandler.removeMessages(1001);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mSeekBarTouched = false;
                int progress = mSeekBar.getProgress();
                setStartTime(progress * 1000L);
                Log.d(TAG, "onStopTrackingTouch: currentPosition " + progress);
                // The seek is sent once, on release, not on each progress change during the drag.
                mPlayer.seekTo((int) (progress * 1000L));
            }
        });
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    // Returning before the reschedule below ends the poll loop.
                    if (mSeekBarTouched) return;
                    int currentPosition = mPlayer.getCurrentPosition();
                    Log.d(TAG, "TimePickSDPlayerComponent: currentPosition " + currentPosition);
                    // Rescheduled before the check below, so polling continues even when that
                    // check skips this update.
                    mHandler.sendEmptyMessageDelayed(1001, 500L);
                    if (mSeekBar.getProgress() > currentPosition && !mPlayer.isPlaying()) {
                        //显示的时间大于播放器的时间且播放器暂停时不更新
                        return;
                    }
                    mSeekBar.setProgress(currentPosition / 1000);
                    break;
            }
        }
    };

    private void setStartTime(long time) {
        Log.d(TAG, "setStartTime time: " + time);
        String value = TimeUtils.millis2String(time, "mm:ss");
        Log.d(TAG, "setStartTime: " + value);
        mStartTimeTv.setText(value);
    }

    private void setEndTime(long time) {
        String value = TimeUtils.millis2String(time, "mm:ss");
        mEndTimeTv.setText(value);
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        switch (eventCode) {
            case VIDEO_START_END_TIME:
                startTime = bundle.getLong("arg1");
                endTime = bundle.getLong("arg2");
                mSeekBar.setMax((int) (endTime - startTime));
                break;
            case 2008:
                mView.setVisibility(View.GONE);
                break;
            case 2009:
                mView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onPlayerEvent(eventCode, bundle);
        switch (eventCode) {
            case 10011:
                // Removing first keeps at most one 1001 message pending, even when 10011 arrives
                // repeatedly.
                setEndTime(mPlayer.getDuration());
                mHandler.removeMessages(1001);
                mHandler.sendEmptyMessageDelayed(1001, 500L);
                break;
            case 99007:
                // Stops polling and zeroes the bar and both labels.
                mHandler.removeMessages(1001);
                mSeekBar.setProgress(0);
                setStartTime(0);
                setEndTime(0);
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view's destroy drops the player's listeners before its 99007 arrives, so polling
        // stops here.
        mHandler.removeMessages(1001);
    }
}
