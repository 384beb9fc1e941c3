/*
 * Shows the SD-card recordings of one hour of one day for a camera device, plays the chosen clip
 * in an embedded player and lets the user multi-select clips to download, save or delete.
 * handleIntent reads the day and hour indexes. initData builds the formatters, the download
 * listener and the broadcast receiver, and initView builds the list and the player, whose prepare
 * callback starts the first clip. refreshData rebuilds the rows from the SD card file manager; it
 * runs on resume, on broadcasts, on finished downloads and after save or delete, and it needs the
 * formatters and managers from initData. Playback progress comes from a repeating handler message
 * 1001 that reads the player position into the seek bar and start-time label; dragging the seek
 * bar suspends it.
 */
package com.melvenex.cameralib.ui.sdcard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.media.player.IPlayer;
import com.melvenex.cameralib.player.component.handle.IReceiverEventListener;
import com.veldevan.media.player.listener.OnCompletionListener;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.veldevan.media.videoviewImpl.CommCameraVideoView;
import com.fentaria.loglib.Ilog;
import com.fentaria.utils.UIUtils;
import com.fentaria.view.recyclerview.CustomGLayoutManager;
import com.fentaria.view.recyclerview.RecyclerClickListener;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.manager.DownloadSdCardFileManager;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.model.TimeItemDay;
import com.melvenex.cameralib.model.TimeItemHour;
import com.melvenex.cameralib.player.component.function.LoadingComponent;
import com.melvenex.cameralib.player.component.function.MuteComponent;
import com.melvenex.cameralib.player.component.function.SnapRecordComponent;
import com.melvenex.cameralib.ui.base.BaseCameraSelectActivity;
import com.melvenex.cameralib.ui.helper.CameraToastHelperV2;
import com.melvenex.cameralib.ui.helper.ICameraToastHelper;
import com.melvenex.cameralib.utils.TimeUtils;
import com.melvenex.cameralib.view.ToastView;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the download listener so rows can show download progress, as the list's click listener,
 * and as the listener for the portrait and landscape play and mute toggles.
 */
public class SDCardHourPlayerActivityCamera extends BaseCameraSelectActivity
        implements DownloadSdCardFileManager.OnDownloadListener,
        RecyclerClickListener, CompoundButton.OnCheckedChangeListener {
    private RecyclerView mListView;
    private SDCardHourPlayerAdapter mAdapter;
    private LocalBroadcastManager mLocalBroadcastManager;
    private DownloadSdCardFileManager mDownloadSdCardFileManager;
    /**
     * Rows given to the adapter, in the same order as mTimeItemList; refreshData replaces the list
     * and onDownloading patches single rows in place.
     */
    private List<TimeItemData> mTimeItemDataList = new ArrayList<>();
    /**
     * Clips of the selected hour. When the hour exists, this is the TimeItemHour's own list
     * object, assigned and not copied.
     */
    private List<TimeItem> mTimeItemList = new ArrayList<>();
    private LinearLayout mEmptyLayout;
    /**
     * Indexes from the intent, both defaulting to 0. refreshData range-checks mDay against the day
     * list, while a null hour from getTimeItemHour means an empty list.
     */
    private int mDay, mHour;
    /**
     * Clip being played; it is set only in firstStartPlayTime and is null until the first clip
     * starts. handleMessage, onCompletion and onStopTrackingTouch read it without a null check.
     */
    private TimeItem mCurrentTimeItem;
    private View mToolRoot;
    private TextView mTitle;
    /**
     * In order these format the date, the hour-minute clip range, and the progress labels;
     * initData gives all three the time zone from TimeUtils.
     */
    private SimpleDateFormat mSimpleDateFormat, mSimpleDateFormat1, mSimpleDateFormatMs;
    private CheckBox mPlayBtnLand, mVideoMuteLand;
    private CommCameraVideoView mTUTKCameraVideoView;
    private FrameLayout mVideoViewFrame;
    /**
     * Portrait height of the video frame, one third of the activity height; applyFullScreen
     * restores it when leaving full screen.
     */
    private int mVideoViewHeight;
    private TextView mSpeedBtn;
    private XQProgressDialog mProgressDialog;

    private CheckBox mVoiceBtn, mPlayBtn;
    private View mReturnLand;
    private ImageView mFullScreenBtn;
    private ImageView mScreenShot;

    private TextView mStartTimeTv, mEndTimeTv, mVideoSpeedLand;
    private SeekBar mSeekBar;
    /**
     * While true, handleMessage returns before rescheduling itself, so the update loop stops.
     * onStopTrackingTouch does not restart it; it only resumes when the player event listener
     * receives event 10011.
     */
    private boolean mSeekBarTouched;
    private View mPauseView;
    private boolean mFullScreen;

    /**
     * Cycles playback speed 1 → 4 → 16 → 1. The default label falls through to case 16, so any
     * other speed, for example 2, goes back to 1. The voice UI is updated before the new speed is
     * applied, so sound is muted when moving above 1x.
     */
    private void changSpeedVideo() {
        int speed = mTUTKCameraVideoView.getSpeed();
        int nextSpeed = 1;
        switch (speed) {
            case 1:
                nextSpeed = 4;
                break;
            case 4:
                nextSpeed = 16;
                break;
            default:
            case 16:
                nextSpeed = 1;
                break;
        }
        setSpeedVoiceUI(nextSpeed);
        mTUTKCameraVideoView.setSpeed(nextSpeed);
        // Both the portrait and landscape labels get the same text, for example "16X".
        mSpeedBtn.setText(nextSpeed + "X");
        mVideoSpeedLand.setText(nextSpeed + "X");
    }

    /**
     * Only the snapshot-finished toast is mapped to a view. The helper is handed to
     * SnapRecordComponent in addCameraViewComponent.
     */
    private ICameraToastHelper<ToastView> createCameraToastHelper() {
        ICameraToastHelper<ToastView> cameraToastHelper = new CameraToastHelperV2(activity());
        Map<ICameraToastHelper.ToastType, View> toastViewMap = new LinkedHashMap<ICameraToastHelper.ToastType, View>();
        toastViewMap.put(ICameraToastHelper.ToastType.SNAP_FINISH, findView(R.id.toast_snapshoot_container2));
        cameraToastHelper.initView(toastViewMap);
        return cameraToastHelper;
    }

    private void doClickSnapPhoto() {
        // Event 2002 goes to the component registered under "snap_record_cover" in
        // addCameraViewComponent. The bundle comes from BundlePool instead of being allocated.
        mTUTKCameraVideoView.sendEventToComponent("snap_record_cover", 2002, BundlePool.obtain());
    }

    /**
     * Sends event 2005 with the state under "arg1" to the component key "voice_cover". The toggle
     * handlers pass 1 when the player reports it is muted and 0 otherwise, and setSpeedVoiceUI
     * always passes 0.
     */
    private void doClickVoiceMute(int state) {
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("arg1", state);
        mTUTKCameraVideoView.sendEventToComponent("voice_cover", 2005, bundle);
    }

    /**
     * Converts the clip's millisecond times to whole seconds by truncating division before handing
     * them to the player. For example, a duration of 59,800 ms becomes 59, so the seek bar runs
     * from 0 to 59 seconds. A null item is ignored. mCurrentTimeItem has to be set before
     * setTitleDate, which reads it.
     */
    private void firstStartPlayTime(final TimeItem timeItem, int voiceState) {
        if (timeItem == null) return;
        mCurrentTimeItem = timeItem;
        int startTime = (int) (timeItem.startTime / 1000);
        int endTime = (int) (timeItem.endTime / 1000);
        int duration = (int) (timeItem.duration / 1000);
        setTitleDate();
        // The seek bar counts seconds, the same unit handleMessage and onStopTrackingTouch
        // multiply by 1000 to get milliseconds.
        mSeekBar.setMax(duration);
        mTUTKCameraVideoView.setPlayTime(startTime, voiceState, endTime);
        // The end label shows the clip's absolute end time, not its length.
        setEndTime(timeItem.endTime);
    }

    /**
     * Creates the playback view in code and inserts it as child 0 of the frame, so the FrameLayout
     * draws it beneath the layout's own overlays. Components are attached first, then the data
     * source (device info and play mode 101), zero volume and the listeners, and finally prepare,
     * whose result comes back through onPrepare.
     */
    private void initCameraPlayerView() {
        mPauseView = findView(R.id.pause_view);
        mTUTKCameraVideoView = new CommCameraVideoView(this);
        mSeekBar = findView(R.id.progress_bar);
        // For example, an activity height of 1920 px gives a 640 px portrait frame.
        mVideoViewHeight = DisplayUtils.getCompatActivityHeight(activity()) / 3;
        FrameLayout.LayoutParams layoutParams
                = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mVideoViewHeight);
        layoutParams.gravity = Gravity.CENTER;
        mVideoViewFrame = findViewById(R.id.sd_card_video_frame);
        mVideoViewFrame.addView(mTUTKCameraVideoView, 0, layoutParams);
        mTUTKCameraVideoView.setLayoutParams(layoutParams);
        mStartTimeTv = findView(R.id.progress_playtime);
        mEndTimeTv = findView(R.id.progress_duration);
        Bundle bundle = BundlePool.obtain();
        bundle.putParcelable("bundle_key_device_info", mDeviceInfo);
        bundle.putInt("bundle_key_play_mode", 101);
        Ilog.e("", "--------------------------------------------------------------------------------------------------");
        addCameraViewComponent(mTUTKCameraVideoView);
        mTUTKCameraVideoView.setDataSource(bundle);
        mTUTKCameraVideoView.setVolume(0f);
        mTUTKCameraVideoView.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepare(IPlayer iPlayer, int result) {
                // Any other prepare result closes the screen. On success the first clip is
                // selected and played; an hour with no clips (the empty layout) plays nothing.
                if (result == 300) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An hour with no clips leaves the player idle.
                            if (mTimeItemList.isEmpty()) {
                                return;
                            }
                            mAdapter.setSelected(0);
                            firstStartPlayTime(mTimeItemList.get(0), 0);
                            videoPlayPauseUI(true);
                            mTUTKCameraVideoView.start();
                        }
                    });
                } else {
                    finish();
                }
            }
        });
        // Marks completion so the next handleMessage tick may move the seek bar backwards. It also
        // pins the bar at its maximum and the start label at the clip's end time.
        mTUTKCameraVideoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(IPlayer iPlayer) {
                isCompletion = true;
                videoPlayPauseUI(false);
                Log.d(TAG, "o  nCompletion: ");
                mSeekBar.setProgress(mSeekBar.getMax());
                setStartTime(mCurrentTimeItem.endTime);
            }
        });
        // Receiver events from the components are only logged here.
        mTUTKCameraVideoView.setViewEventHandler(new IReceiverEventListener() {
            @Override
            public void onReceiverEvent(int eventCode, Bundle bundle) {
                if (eventCode == 902) {
                    bundle.getBoolean("arg1");
                }
                Log.d(TAG, "doReceiverEvent: eventCode " + " " + eventCode);
            }
        });
        mTUTKCameraVideoView.prepare(activity());
    }

    /**
     * Both play toggles start checked, matching the playback that onPrepare starts. Their checked
     * state is changed in code from then on, which onCheckedChanged ignores because the buttons
     * are not pressed.
     */
    private void initCameraToolbar() {
        mVideoSpeedLand = findView(R.id.video_speed);
        mPlayBtn = findView(R.id.cb_video_play);
        mVoiceBtn = findView(R.id.cb_voice);
        mPlayBtnLand = findViewById(R.id.video_play_land);
        mVideoMuteLand = findView(R.id.video_mute_land);
        mPlayBtn.setChecked(true);
        mPlayBtnLand.setChecked(true);
        mSpeedBtn = findView(R.id.tvsMultiSpeed);
        mSpeedBtn.setText("1X");
        mFullScreenBtn = findView(R.id.full_screen);
        mScreenShot = findView(R.id.iv_screen_shot);
    }

    /**
     * Finds the hour's clips for the selected day. An out-of-range day or a missing hour yields an
     * empty list, which shows the empty layout and hides the edit button. Each row gets an
     * hour-minute range as its title, the date as its subtitle, the local file found by start
     * time, and the current download status.
     */
    private void refreshData() {
        List<TimeItemDay> timeItemDays = CameraManagerSDK.getSdcardFileManager(mDeviceInfo).
                getTimeItemDays();
        if (mDay >= 0 && mDay < timeItemDays.size()) {
            TimeItemHour timeItemHour = timeItemDays.get(mDay).getTimeItemHour(mHour);
            if (timeItemHour != null) {
                mTimeItemList = timeItemHour.timeItemList;
            } else {
                mTimeItemList = new ArrayList<>();
            }
        } else {
            mTimeItemList = new ArrayList<>();
        }

        // A fresh list is built and only then swapped in, so the adapter is never handed a
        // half-filled list.
        List<TimeItemData> timeItemDataList = new ArrayList<>();
        for (int i = 0; i < mTimeItemList.size(); i++) {
            TimeItem timeItem = mTimeItemList.get(i);
            TimeItemData timeItemData = new TimeItemData();
            timeItemData.timeItem = timeItem;
            timeItemData.title = mSimpleDateFormat1.format(timeItem.startTime) +
                    "-" + mSimpleDateFormat1.format(timeItem.getEndTime());

            timeItemData.subTitle = mSimpleDateFormat.format(timeItem.startTime);
            timeItemData.localFile = CameraManagerSDK.getLocalFileManager(mDeviceInfo).getLocalFile(timeItem.startTime);
            timeItemData.downloadItem = mDownloadSdCardFileManager.getDownloadStatus(timeItem);
            timeItemDataList.add(timeItemData);
            // Start times are collected across every refresh and never removed. Duplicates
            // collapse in the HashSet. Download callbacks act only on start times found here.
            mNeedCheckList.add(timeItem.startTime);
        }

        mTimeItemDataList = timeItemDataList;
        if (mTimeItemDataList.isEmpty()) {
            mListView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
            mEditBtn.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            mEditBtn.setVisibility(View.VISIBLE);
        }
        mAdapter.setData(mTimeItemDataList);
    }

    /**
     * Reuses the shared mDate rather than allocating a Date on each half-second tick.
     */
    private void setEndTime(long millis) {
        mDate.setTime(millis);
        String timeText = mSimpleDateFormatMs.format(mDate);
        mEndTimeTv.setText(timeText);
    }

    /**
     * Above 1x during playback, both mute toggles are unchecked and disabled and state 0 is sent.
     * At 1x they are re-enabled but keep whatever checked state they have.
     */
    private void setSpeedVoiceUI(int nextSpeed) {
        if (nextSpeed > 1 && mTUTKCameraVideoView.isPlayback()) {
            mVideoMuteLand.setChecked(false);
            mVoiceBtn.setChecked(false);
            UIUtils.setEnableView(false, mVoiceBtn, mVideoMuteLand);
            doClickVoiceMute(0);
        } else {
            UIUtils.setEnableView(true, mVideoMuteLand, mVoiceBtn);
        }
    }

    /**
     * Shows an absolute time, so callers pass the clip start plus the played offset in
     * milliseconds.
     */
    private void setStartTime(long millis) {
        mDate.setTime(millis);
        String timeText = mSimpleDateFormatMs.format(mDate);
        mStartTimeTv.setText(timeText);
    }

    /**
     * Joins the date and the clip's time range with an ideographic space (U+3000).
     * mCurrentTimeItem must not be null.
     */
    private void setTitleDate() {
        String dateString = mSimpleDateFormat.format(mCurrentTimeItem.startTime);
        String timeRangeString = mSimpleDateFormat1.format(mCurrentTimeItem.startTime) +
                "-" + mSimpleDateFormat1.format(mCurrentTimeItem.getEndTime());
        mTitle.setText(dateString + "\u3000" + timeRangeString);

    }

    /**
     * Used when a list row is clicked. It loads the new clip and then asks for playback, which
     * either restarts the player or resumes it and seeks to the seek bar position.
     */
    private void startPlayTime(TimeItem timeItem) {
        if (timeItem == null) return;
        firstStartPlayTime(timeItem, 0);
        videoPlayPause(true);
    }

    /**
     * Last requested play state, written by both videoPlayPause and videoPlayPauseUI. onPause
     * leaves it untouched, so onResume can restart playback only when it was playing.
     */
    private boolean mCurrentPlayState = false;

    /**
     * true plays and false pauses.
     */
    private void videoPlayPause(boolean playerPause) {
        mCurrentPlayState = playerPause;
        if (!playerPause) {
            mTUTKCameraVideoView.pause();
        } else {
            // States 5 and 0: the player has to be started again from the current item
            if (mTUTKCameraVideoView.getState() == 5 || mTUTKCameraVideoView.getState() == 0) {
                firstStartPlayTime(mCurrentTimeItem, 0);
                mTUTKCameraVideoView.start();
            } else {
                mTUTKCameraVideoView.resume();
                // The seek bar holds seconds, so resuming continues where the bar shows; for
                // example, progress 42 leads to seekTo(42).
                int startTime = mSeekBar.getProgress();
                mTUTKCameraVideoView.seekTo(startTime);
            }
        }
        videoPlayPauseUI(playerPause);
    }

    /**
     * Updates only the UI. Pausing shows the pause overlay, which plays again when clicked, and
     * drops any pending 1001 tick so the labels freeze. Playing does not restart the ticks; event
     * 10011 does that.
     */
    private void videoPlayPauseUI(boolean playerPause) {
        mCurrentPlayState = playerPause;
        if (!playerPause) {
            mPauseView.setVisibility(View.VISIBLE);
            mHandler.removeMessages(1001);
        } else {
            mPauseView.setVisibility(View.GONE);
        }
        // These programmatic changes reach onCheckedChanged but are ignored there because the
        // buttons are not pressed.
        mPlayBtn.setChecked(playerPause);
        mPlayBtnLand.setChecked(playerPause);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sdcard_hour;
    }

    @Override
    protected void initActivityNeed() {
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Missing extras fall back to the first day and hour 0.
        mDay = intent.getIntExtra("TimeItemsDays", 0);
        mHour = intent.getIntExtra("TimeItemsHour", 0);
    }

    /**
     * The keys matter: doClickSnapPhoto addresses "snap_record_cover" by name.
     */
    public void addCameraViewComponent(CommCameraVideoView cameraVideoView) {
        cameraVideoView.addCameraViewComponent("loading_cover", new LoadingComponent(mDeviceInfo));
        cameraVideoView.addCameraViewComponent("time_pick_cover", new MuteComponent());
        cameraVideoView.addCameraViewComponent("snap_record_cover", new SnapRecordComponent(mDeviceInfo, createCameraToastHelper()));
    }

    /**
     * Safe to call before the dialog exists or after it is closed; it only dismisses a dialog that
     * is showing.
     */
    public void disProgressDlg() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1001) {
            if (mSeekBarTouched) {
                return;
            }
            int currentPosition = mTUTKCameraVideoView.getCurrentPosition();
            Log.d(TAG, "handleMessage: currentPosition " + currentPosition);
            setStartTime(mCurrentTimeItem.startTime + currentPosition * 1000);
            // Rescheduling happens before the backward check, so the loop keeps running even when
            // the bar is not moved.
            mHandler.sendEmptyMessageDelayed(1001, UPDATE_DURATION);
            // The bar never moves backwards except right after completion. For example, with the
            // bar at 30 a reported position of 28 leaves it at 30, but after onCompletion a
            // position of 0 is accepted once and isCompletion is cleared.
            if (mSeekBar.getProgress() > currentPosition && !isCompletion) {
                return;
            }
            isCompletion = false;
            mSeekBar.setProgress(currentPosition);
        }
    }

    @Override
    public void initData() {
        mSimpleDateFormat = new SimpleDateFormat(getString(R.string.simple_date_format_mm_dd), Locale.getDefault());
        mSimpleDateFormat1 = new SimpleDateFormat(getString(R.string.simple_date_format_hh_mm), Locale.getDefault());
        mSimpleDateFormatMs = new SimpleDateFormat(getString(R.string.simple_date_format_ms) , Locale.getDefault());
        mSimpleDateFormat.setTimeZone(TimeUtils.getTimeZone());
        mSimpleDateFormat1.setTimeZone(TimeUtils.getTimeZone());
        mSimpleDateFormatMs.setTimeZone(TimeUtils.getTimeZone());
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity());
        mDownloadSdCardFileManager = CameraManagerSDK.getDownloadSdCardFileManager(mDeviceInfo);
        mDownloadSdCardFileManager.setOnDownloadListener(this);

        IntentFilter intentFilter = new IntentFilter();
        // The receiver listens for the local file manager's changed action, but onReceive
        // refreshes only when the action equals the SD card file manager's changed action.
        intentFilter.addAction(CameraManagerSDK.getLocalFileManager(mDeviceInfo).changedBroadcastAction());
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);

    }

    /**
     * Creates the dialog once and reuses it for every later save or delete.
     */
    public void initProgressDlg() {
        if (mProgressDialog == null) {
            mProgressDialog = new XQProgressDialog(activity());
            mProgressDialog.setMessage(getResources().getString(R.string.wait_text));
        }
    }

    @Override
    public void initView() {
        setTitleBarPadding(findViewById(R.id.select_all_title_bar_edit));
        mReturnLand = findViewById(R.id.title_bar_return_land);
        initSelectView();
        mEmptyLayout = findViewById(R.id.empty_layout);
        mListView = findViewById(R.id.list_view);
        mAdapter = new SDCardHourPlayerAdapter(activity(), this);
        mListView.setLayoutManager(new CustomGLayoutManager(activity(), 3));
        mListView.setAdapter(mAdapter);
        mListView.addItemDecoration(new SDCardItemDecoration());
        mTitle = findViewById(R.id.title_bar_title);
        mToolRoot = findView(R.id.sdcard_player_tool);
        initCameraPlayerView();
        initCameraToolbar();
    }

    @Override
    protected int getTotalCount() {
        return mAdapter.getItemCount();
    }

    @Override
    protected int getSelectedCount() {
        return mAdapter.getSelectCount();
    }

    @Override
    public void onBackPressed() {
        // In full screen, back only leaves full screen; the player is destroyed (in onDestroy) only
        // when the screen is really left.
        if (mFullScreen) {
            applyFullScreen(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (!compoundButton.isPressed()) {
            return;
        }
        int id = compoundButton.getId();
        if (id == R.id.cb_video_play) {
            mPlayBtnLand.setChecked(isChecked);
            videoPlayPause(isChecked);
        } else if (id == R.id.video_play_land) {
            videoPlayPause(isChecked);
            mPlayBtn.setChecked(isChecked);
        } else if (id == R.id.cb_voice) {
            mVideoMuteLand.setChecked(isChecked);
            doClickVoiceMute(mTUTKCameraVideoView.isMute() ? 1 : 0);
        } else if (id == R.id.video_mute_land) {
            doClickVoiceMute(mTUTKCameraVideoView.isMute() ? 1 : 0);
            mVoiceBtn.setChecked(isChecked);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return || id == R.id.title_bar_return_land) {
            onBackPressed();
        } else if (id == R.id.title_bar_share) {
            setMultiSelectMode(true);
        } else if (id == R.id.select_all_select) {
            // mSelectAllShowed true means the button currently reads "select all", so a tap
            // selects every row and flips the label to "unselect all".
            if (mSelectAllShowed) {
                mSelectAllShowed = false;
                mSelectAllBtn.setText(R.string.unselect_all);
                mAdapter.selectAll();
            } else {
                mSelectAllShowed = true;
                mSelectAllBtn.setText(R.string.select_all);
                mAdapter.unSelectAll();
            }
            refreshSelectTitle();
        } else if (id == R.id.select_all_cancel) {
            setMultiSelectMode(false);
        } else if (id == R.id.select_down) {
            List<TimeItem> timeItems = mAdapter.getSelectItems();
            // Only the download path ignores an empty selection. Save and delete pass the list on
            // even when it is empty.
            if (timeItems.size() == 0) {
                return;
            }
            for (TimeItem timeItem : timeItems) {
                mDownloadSdCardFileManager.addDownload(timeItem);
            }
            // Refreshes at once so the newly queued rows show their download status.
            refreshData();
            setMultiSelectMode(false);
        } else if (id == R.id.select_save) {
            ArrayList<TimeItem> timeItems = mAdapter.getSelectItems();
            initProgressDlg();
            CameraOperationUtils.saveSDCardFile(activity(), mDeviceInfo, timeItems, mProgressDialog, new ImiCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // Results that arrive after the activity is finishing are dropped. Otherwise
                    // the UI work is moved to the UI thread, because the callback thread is not
                    // fixed here.
                    if (isFinishing()) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity(), R.string.save_success, Toast.LENGTH_SHORT).show();
                            disProgressDlg();
                            setMultiSelectMode(false);
                            refreshData();
                        }
                    });
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    if (isFinishing()) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disProgressDlg();
                            Toast.makeText(activity(), R.string.save_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else if (id == R.id.select_delete) {
            ArrayList<TimeItem> timeItems = mAdapter.getSelectItems();
            initProgressDlg();
            CameraOperationUtils.deleteSDCardFile(activity(), mDeviceInfo, timeItems, mProgressDialog, new ImiCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    if (isFinishing()) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                            disProgressDlg();
                            setMultiSelectMode(false);
                            refreshData();
                        }
                    });
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    if (isFinishing()) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            disProgressDlg();
                            Toast.makeText(activity(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else if (id == R.id.tvsMultiSpeed || id == R.id.video_speed) {
            changSpeedVideo();
        } else if (id == R.id.full_screen) {
            applyFullScreen(!mFullScreen);
        } else if (id == R.id.iv_screen_shot) {
            doClickSnapPhoto();
        } else if (id == R.id.pause_view) {
            videoPlayPause(true);
        }

    }

/**
 * Landscape requests the sensor-driven landscape orientation, stretches the video to fill the
 * parent, and swaps the title, list and toolbar for the landscape controls. Portrait restores the
 * one-third frame height. The window fullscreen flag is set separately in onConfigurationChanged
 * once the orientation really changes.
 */
void applyFullScreen(boolean fullScreen){
        mFullScreen=fullScreen;
        if(fullScreen){
        // Full screen display
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        findViewById(R.id.title_bar).setVisibility(View.GONE);
        mTUTKCameraVideoView.setVideoFrameSize(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mListView.setVisibility(View.GONE);
        mToolRoot.setVisibility(View.GONE);
        mPlayBtnLand.setVisibility(View.VISIBLE);
        mReturnLand.setVisibility(View.VISIBLE);
        mVideoMuteLand.setVisibility(View.VISIBLE);
        mVideoSpeedLand.setVisibility(View.VISIBLE);
        }else{
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        mTUTKCameraVideoView.setVideoFrameSize(ViewGroup.LayoutParams.MATCH_PARENT,mVideoViewHeight);
        mListView.setVisibility(View.VISIBLE);
        mToolRoot.setVisibility(View.VISIBLE);
        mReturnLand.setVisibility(View.GONE);
        mPlayBtnLand.setVisibility(View.GONE);
        mVideoMuteLand.setVisibility(View.GONE);
        mVideoSpeedLand.setVisibility(View.GONE);
        }
        }
@Override
public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }else{
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        }

@Override
public void onDestroy(){
        super.onDestroy();
        // Everything registered in initData is released here, so no callback reaches the activity
        // after destroy. The player is destroyed here too, however the screen was closed.
        if (mTUTKCameraVideoView != null) {
            mTUTKCameraVideoView.destroy();
        }
        mAdapter.destroyDisplayImageOptions();
        mDownloadSdCardFileManager.setOnDownloadListener(null);
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }

@Override
public void onDownloadFailed(final DownloadSdCardFileManager.DownloadItem downloadItem,final String objectKey,final int errorCode,final String errorMessage){
        if(mNeedCheckList.contains(downloadItem.timeItem.startTime)){
        runOnUiThread(new Runnable(){
@Override
public void run(){
        refreshData();
        }
        });
        }
        }

@Override
public void onDownloadSuccess(final DownloadSdCardFileManager.DownloadItem downloadItem,final String localFilePath){
        if(mNeedCheckList.contains(downloadItem.timeItem.startTime)){
        runOnUiThread(new Runnable(){
@Override
public void run(){
        refreshData();
        }
        });
        }
        }

@Override
public void onDownloading(final DownloadSdCardFileManager.DownloadItem downloadItem,final String localPath,final int progress){
        runOnUiThread(new Runnable(){
@Override
public void run(){
        if(mNeedCheckList.contains(downloadItem.timeItem.startTime)){
        for(int i=0;i<mTimeItemDataList.size();i++){
        if(mTimeItemDataList.get(i).timeItem.equals(downloadItem.timeItem)){
        mTimeItemDataList.get(i).downloadItem=downloadItem;
        mAdapter.notifyItemChanged(i);
        break;
        }
        }
        }
        }
        });
        }

@Override
public void onPause(){
        super.onPause();
        if(mTUTKCameraVideoView!=null){
        mTUTKCameraVideoView.pause();
        mTUTKCameraVideoView.registerOnErrorEventListener(onErrorEventListener);
        mTUTKCameraVideoView.registerOnPlayerEventListener(onPlayerEventListener);
        }
        }

@Override
public void onRecyclerClick(View view){
        int clickPosition=mListView.getChildLayoutPosition(view);
        if(mIsMultiSelectMode){
        if(clickPosition<0||clickPosition>=mAdapter.getItemCount()){
        return;
        }
        mAdapter.selectToggle(clickPosition);
        refreshSelectTitle();
        mAdapter.notifyItemChanged(clickPosition);
        }else{
        if(view.getTag()!=null){
        mAdapter.setSelected(clickPosition);
        TimeItemData timeItemData=(TimeItemData)view.getTag();
        // Resetting the bar to 1 matters for two reasons: the resume path then seeks to second 1,
        // and handleMessage, which never moves the bar backwards, can again accept the new clip's
        // small positions.
        mSeekBar.setProgress(1);
        startPlayTime(timeItemData.timeItem);
        }
        }
        }

@Override
public void onRecyclerLongClick(View view){
        int clickPosition=mListView.getChildLayoutPosition(view);
        if(clickPosition<0||clickPosition>=mAdapter.getItemCount()){
        return;
        }
        mAdapter.selectToggle(clickPosition);
        if(!mIsMultiSelectMode){
        setMultiSelectMode(true,true);
        mAdapter.setSelectMode(true);
        }else{
        mAdapter.notifyItemChanged(clickPosition);
        }
        refreshSelectTitle();
        }

@Override
public void onResume(){
        super.onResume();
        refreshData();
        if(mTUTKCameraVideoView!=null){
        if(mCurrentPlayState){
        videoPlayPause(true);
        }
        mTUTKCameraVideoView.registerOnErrorEventListener(onErrorEventListener);
        mTUTKCameraVideoView.registerOnPlayerEventListener(onPlayerEventListener);
        }
        }

@Override
public void setListener(){
        mPauseView.setOnClickListener(this);
        mPlayBtn.setOnCheckedChangeListener(this);
        mVoiceBtn.setOnCheckedChangeListener(this);
        mPlayBtnLand.setOnCheckedChangeListener(this);
        mVideoMuteLand.setOnCheckedChangeListener(this);
        mReturnLand.setOnClickListener(this);
        mVideoSpeedLand.setOnClickListener(this);
        mSpeedBtn.setOnClickListener(this);
        mFullScreenBtn.setOnClickListener(this);
        mScreenShot.setOnClickListener(this);
        findViewById(R.id.select_save).setOnClickListener(this);
        findViewById(R.id.select_delete).setOnClickListener(this);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
@Override
public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser){
        }

@Override
public void onStartTrackingTouch(SeekBar seekBar){
        mSeekBarTouched=true;
        mHandler.removeMessages(1001);
        }

@Override
public void onStopTrackingTouch(SeekBar seekBar){
        mSeekBarTouched=false;
        Log.d(TAG,"handleMessage onStopTrackingTouch: "+mSeekBar.getProgress());
        int progress=mSeekBar.getProgress();
        setStartTime(mCurrentTimeItem.startTime+progress*1000);
        mTUTKCameraVideoView.seekTo(progress);
        }
        });
        }

@Override
public void setMultiSelectMode(boolean enable){
        super.setMultiSelectMode(enable);
        mAdapter.setSelectMode(enable);
        }

/**
 * Clip start times shown on this screen. The download callbacks use it to ignore clips from other
 * hours.
 */
private HashSet<Long> mNeedCheckList=new HashSet<>();
/**
 * Refreshes only for the SD card file manager's changed action, so any other action delivered
 * through this filter is ignored.
 */
private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver(){
@Override
public void onReceive(Context context,Intent intent){
        if(CameraManagerSDK.getSdcardFileManager(mDeviceInfo).changedBroadcastAction().equals(intent.getAction())){
        refreshData();
        }
        }
        };
/**
 * Set by onCompletion and cleared by the next progress tick, allowing that one tick to move the
 * seek bar backwards.
 */
private boolean isCompletion=false;
/**
 * Interval in milliseconds between progress ticks.
 */
private int UPDATE_DURATION=500;
/**
 * Shared by setStartTime and setEndTime, which overwrite its time before each format.
 */
private Date mDate=new Date();


private OnPlayerEventListener onPlayerEventListener=new OnPlayerEventListener(){
@Override
public void onPlayerEvent(int eventCode,Bundle bundle){
        // Restart the periodic progress update
        if(eventCode==10011){
        // Removing first keeps at most one tick pending, so repeated events cannot stack parallel
        // update loops.
        mHandler.removeMessages(1001);
        mHandler.sendEmptyMessageDelayed(1001,UPDATE_DURATION);
        Log.d(TAG,"onPlayerEvent: ");
        }
        }
        };

private OnErrorEventListener onErrorEventListener=new OnErrorEventListener(){
@Override
public void onErrorEvent(int eventCode,Bundle bundle){
        // Shows the raw error code to the user in a toast; the screen stays open.
        ToastUtil.showMessage(activity()," doOnErrorEvent :"+eventCode);
        }
        };

@Override
public BasePresenter getPresenter(){
        return null;
        }
        }
