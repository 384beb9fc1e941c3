/*
 * Connects a portrait and a landscape timeline view to the camera's SD card recordings and to the
 * player. The constructor gets the device's SD card file manager, starts its sync, fills both
 * views with its time items, and registers a local broadcast receiver that refreshes the views
 * when the manager reports a change. The timeline callbacks, attached in onStart, turn user
 * actions into receiver events and call setPlayTime. setPlayTime maps a chosen time to a recording
 * and seeks the player to a start id plus a second offset, or falls back to live. A main-looper
 * handler then keeps both views at the player's timestamp, and onDestroy unregisters the receiver,
 * clears pending messages and releases the manager.
 */
package com.melvenex.cameralib.player.component.function;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.media.player.component.CameraViewComponent;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.manager.CameraSdcardFileManager;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.view.TimeLineControlView;
import com.melvenex.cameralib.view.TimeLineWithDatePickView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimePickComponent extends CameraViewComponent {
    private TimeLineWithDatePickView mTimeLineControlView;
    private TimeLineWithDatePickView mTimeLineControlViewLand;

    private CameraSdcardFileManager mSdcardFileManager;
    /**
     * Used only to format times for the log lines in setPlayTime; the pattern has no year.
     */
    private SimpleDateFormat mSimpleDateFormat=new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Handler message id for the timeline refresh; every scheduler removes pending copies first,
     * so a new schedule replaces an old one instead of running beside it.
     */
    public static final int MSG_UPDATE_PLAY_TIME = 2;


    /**
     * The manager must be fetched first, because setTimeItems and onBindBroadcastReceiver both
     * read mSdcardFileManager.
     */
    public TimePickComponent(DeviceInfo deviceInfo, TimeLineWithDatePickView portTimeLineView,
                             TimeLineWithDatePickView landTimeLineView){
        this.mDeviceInfo=deviceInfo;
        this.mTimeLineControlView=portTimeLineView;
        this.mTimeLineControlViewLand=landTimeLineView;
        mSdcardFileManager= CameraManagerSDK.getSdcardFileManager(deviceInfo);
        setTimeItems();
        onBindBroadcastReceiver();
    }

    @Override
    public void onReceiverData(int eventId, Bundle data) {
    }

    @Override
    public String getName() {
        return "time_pick_cover";
    }

    @Override
    public int getCoverType() {
        return 102;
    }

    @Override
    public View getView() {
        return null;
    }


    private void destroySdcardFileManager() {
        mSdcardFileManager.stopSync();
        mSdcardFileManager.release();
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    private void onBindBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mSdcardFileManager.changedBroadcastAction());
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void setTimeItems() {
        // Releases any earlier manager state, starts syncing with 40000, then pushes the items
        // already available into both views; items found later reach the views through
        // mBroadcastReceiver.
        mSdcardFileManager.release();
        mSdcardFileManager.startSync(40000);
        List<TimeItem> timeItems = mSdcardFileManager.getTimeItems();
        mTimeLineControlView.setTimeItems(timeItems);
        mTimeLineControlViewLand.setTimeItems(timeItems);
    }

    private void unBindBroadcastReceiver() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both views are refreshed only when the manager's list is non-empty, so an empty
            // result leaves the previously shown items in place.
            if (mSdcardFileManager.changedBroadcastAction().equals(intent.getAction())) {
                List<TimeItem> list = mSdcardFileManager.getTimeItems();
                if (!list.isEmpty()) {
                    mTimeLineControlView.setTimeItems(mSdcardFileManager.getTimeItems());
                    mTimeLineControlViewLand.setTimeItems(mSdcardFileManager.getTimeItems());
                }
            }
        }
    };

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver and the pending refresh are cleared before the manager is released, so
        // neither a late broadcast nor a queued message reads the manager after release.
        unBindBroadcastReceiver();
        mHandler.removeMessages(MSG_UPDATE_PLAY_TIME);
        destroySdcardFileManager();
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both views get the current time and the same callback, so either orientation drives
        // playback the same way.
        mTimeLineControlView.synCurrentTime(System.currentTimeMillis());
        mTimeLineControlView.setTimeLineCallback(mTimeCallBack);
        mTimeLineControlViewLand.synCurrentTime(System.currentTimeMillis());
        mTimeLineControlViewLand.setTimeLineCallback(mTimeCallBack);
    }

    private TimeLineControlView.TimeLineCallback mTimeCallBack = new TimeLineControlView.TimeLineCallback() {

        @Override
        public void onPlayLive() {
            // Sends event 802 with an empty pooled bundle, then calls setPlayTime(0), which takes
            // the live branch when getTimeItemClosed finds no item for 0.
            Bundle bundle = BundlePool.obtain();
            doReceiverEvent(802, bundle);
            Ilog.d("", "onPlayLive");
            setPlayTime(0);
        }

        @Override
        public void onSelectTime(long time) {
            // The selected time goes to the receivers under "arg1" with event 803 before the seek,
            // so they hear of it first.
            Bundle bundle = BundlePool.obtain();
            bundle.putLong("arg1", time);
            doReceiverEvent(803, bundle);
            setPlayTime(time);
        }

        @Override
        public void onUpdateTime(long time) {
            // Event 801 is forwarded only when both views exist, at least one of them is shown,
            // and the SD card list has items.
            if (mTimeLineControlView != null && mTimeLineControlViewLand != null
                    && (mTimeLineControlView.isShown() || mTimeLineControlViewLand.isShown()) &&
                    !mSdcardFileManager.getTimeItems().isEmpty()) {
                Bundle bundle = BundlePool.obtain();
                bundle.putLong("arg1", time);
                doReceiverEvent(801, bundle);
            }
        }
    };

    // Keeps the timeline in step with the player's timestamp once per second during playback
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PLAY_TIME:
                    // While the portrait view is pressed, the loop ends without rescheduling; the
                    // next setPlayTime call starts it again.
                    if (mTimeLineControlView.getIsPress()) {
                        return;
                    }
                    // The loop also ends when the player's mode does not contain 102.
                    if (!mICameraPlayer.getMode().contains(102)) {
                        return;
                    }
                    long lastTimeStamp = mICameraPlayer.getLastTimeStamp();
                    // Only a positive timestamp reschedules; zero or a negative value ends the
                    // loop until setPlayTime schedules it again.
                    if (lastTimeStamp > 0) {
                        mTimeLineControlView.updatePlayTime(lastTimeStamp, false);
                        mTimeLineControlViewLand.updatePlayTime(lastTimeStamp, false);
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY_TIME, 1 * 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Finds the recording that getTimeItemClosed returns for time and seeks to it: the play id is
     * the item start in seconds and the play time is the whole seconds past that start. Example:
     * start 1,000,000 ms and time 1,045,500 give id 1000, offset 45, and both views move to
     * 1,045,000. With no item, both views show the current time with the live flag.
     */
    public void setPlayTime(long time) {

        int tempPlayId = 0;
        int tempPlayTime = 0;

        TimeItem timeItem = mSdcardFileManager.getTimeItemClosed(time);
        if (timeItem != null) {
            Ilog.d("CameraPlay","last set time before " + mSimpleDateFormat.format(new Date(time)));
            long startStamp = timeItem.startTime;
            tempPlayId = (int) (timeItem.startTime / 1000);
            // A time at or before the item's start gives offset 0, so the views move to the item
            // start itself.
            if(startStamp < time){
                tempPlayTime = (int) (time - startStamp) / 1000;
            }else{
                tempPlayTime = 0;
            }
            Ilog.d("CameraPlay","last set time after  " + mSimpleDateFormat.format(new Date(timeItem.startTime + tempPlayTime * 1000L)));
            mTimeLineControlView.updatePlayTime(timeItem.startTime + tempPlayTime * 1000L, false);
            mTimeLineControlViewLand.updatePlayTime(timeItem.startTime + tempPlayTime * 1000L, false);
        } else {
            Ilog.d("CameraPlay","last set time alive");
            // The live branch stops the refresh loop because there is no recording timestamp to
            // follow.
            mHandler.removeMessages(MSG_UPDATE_PLAY_TIME);
            mTimeLineControlView.updatePlayTime(System.currentTimeMillis(), true);
            mTimeLineControlViewLand.updatePlayTime(System.currentTimeMillis(), true);
        }

        // The loading cover is notified in both branches. The seek runs only while the player is
        // playing, and in the live branch it passes id 0 and offset 0.
        sendShareData("loading_cover", 2001, BundlePool.obtain());
        if (mICameraPlayer != null && mICameraPlayer.isPlaying()) {
            mICameraPlayer.setPlayTime(tempPlayId, tempPlayTime, 0);
        }
        mHandler.removeMessages(MSG_UPDATE_PLAY_TIME);
        // For a recording, the per-second loop resumes after 3 seconds, which gives the player time
        // to reach the new position before the timeline reads its timestamp.
        if (timeItem != null) {
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY_TIME, 3 * 1000);
        }
    }
}
