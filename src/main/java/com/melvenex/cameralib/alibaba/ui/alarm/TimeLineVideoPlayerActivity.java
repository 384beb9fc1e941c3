/*
 * Plays back camera recordings, either along a timeline or as a three-column grid of clips, with
 * snapshot, recording, mute, speed, pause/play and fullscreen controls. Subclasses supply the
 * player, its setup, the title bar binding and the toggle views. initView finds every view and
 * builds the list adapter, then initVideoPlayer attaches the error, loading and snap components,
 * the data source and the renderer. The activity drives components through sendEventToComponent
 * with numeric codes. It reacts to a receiver listener for list data, selection and captures, and
 * to a player listener for button state and recording. Portrait and landscape controls come in
 * pairs that are always updated together.
 */
package com.melvenex.cameralib.alibaba.ui.alarm;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.utils.VideoRenderFactory;
import com.veldevan.decoder.videoview.VideoViewGl;
import com.veldevan.media.player.IPlayer;
import com.melvenex.cameralib.player.component.handle.IReceiverEventListener;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.veldevan.media.player.videoview.BasePlayerVideoView;
import com.veldevan.media.videoviewImpl.CommVideoView;
import com.veldevan.vrlib.DisplayMode;
import com.fentaria.utils.AnimUtil;
import com.fentaria.utils.UIUtils;
import com.fentaria.view.recyclerview.CustomGLayoutManager;
import com.fentaria.view.recyclerview.RecyclerClickListener;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.component.ALErrorComponent;
import com.melvenex.cameralib.alibaba.component.ALLoadingComponent;
import com.melvenex.cameralib.alibaba.component.ALSnapRecordComponent;
import com.melvenex.cameralib.alibaba.component.BaseTimePickComponent;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.ui.ExoLocalVideoPlayActivity;
import com.melvenex.cameralib.ui.LocalPicReviewActivity;
import com.melvenex.cameralib.ui.base.BaseCameraSelectActivity;
import com.melvenex.cameralib.ui.helper.CameraToastHelperV2;
import com.melvenex.cameralib.ui.helper.ICameraToastHelper;
import com.melvenex.cameralib.ui.sdcard.SDCardItemDecoration;
import com.melvenex.cameralib.ui.sdcard.TimeItemData;
import com.melvenex.cameralib.view.TimeLineWithDatePickViewAL;
import com.melvenex.cameralib.view.ToastView;
import com.xiaomi.smarthome.common.ui.widget.ImageTextButton;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 时间轴 视频播放界面
 */
public abstract class TimeLineVideoPlayerActivity extends BaseCameraSelectActivity {

    /**
     * Containers that timeLineView is moved between by setFullScreen; this happens only in
     * TIME_LINE mode.
     */
    private ViewGroup mTimePickLandscape;
    private ViewGroup mTimePickRoot;

    /**
     * Assigned in initVideoPlayer from the layout as a CommVideoView; it is null before initView
     * runs, which is why the lifecycle callbacks check it.
     */
    protected BasePlayerVideoView videoView;
    protected BaseTimePickComponent timePickComponent;

    private View mCbRecordVideoRoot;
    private CheckBox mCbRecordVideo;
    private CheckBox mCbRecordVideoLand;
    private View mScreenShot;
    private View mScreenShotLand;
    private ImageView mVideoMute;
    private ImageView mVideoMuteLand;
    private ImageView mPauseBtn;
    private ImageView mPlayBtn;
    private ImageView mPauseBtnLand;
    private ImageView mPlayBtnLand;
    private ImageView mScreenFull;
    private View mReturnLand;
    protected ImageView saveButton;
    protected ImageView saveButtonLand;

    /**
     * Backs the grid shown in TIME_LIST mode. It also supplies the total and selected counts for
     * the base class's multi-select mode.
     */
    protected PlaybackVideoPlayerAdapter playbackAdapter;
    private TextView mVideoSpeed;
    private View mVideoSpeedRoot;
    private TextView mVideoSpeedLand;

    /**
     * Created in initData and read in refreshData, so initData must run before any list data
     * arrives; one pattern gives each row's title, the other its subtitle.
     */
    private SimpleDateFormat mSimpleDateFormat1;
    private SimpleDateFormat mSimpleDateFormat;

    /**
     * Tracks the state set by setFullScreen; onBackPressed uses it to leave fullscreen instead of
     * closing the screen.
     */
    private boolean mFullScreen;
    /**
     * Subscription of the landscape auto-hide countdown; it is replaced each time countdownView
     * runs.
     */
    private Disposable mDisposable;
    /**
     * Portrait height of the video frame, measured once on first layout and restored when
     * fullscreen ends.
     */
    private int mVideoViewHeight;
    protected View cloudNeedBuyContainer;
    protected TextView checkAlarmSwitch;
    protected TextView cloudStateText, cloudBuyButton;
    private FrameLayout mVideoViewFrame;
    protected TimeLineWithDatePickViewAL timeLineView;
    protected RecyclerView videoListView;
    protected View emptyLayout, bottomRootLayout;

    private View mTitleBar;
    /**
     * Either TIME_LINE or TIME_LIST. It is switched only by the two bottom tabs in onClick and
     * decides whether fullscreen moves the timeline view.
     */
    public int mPlaybackViewMode = TIME_LINE;
    public static final int TIME_LINE = 1;
    public static final int TIME_LIST = 2;

    /**
     * Filled from "arg1" of player event 820.
     */
    protected String cloudFileName;
    /**
     * Set both by startPlayer on a list tap and by receiver event 200002, so it follows whichever
     * clip was chosen last.
     */
    protected TimeItem selectedTimeItem;
    private ImageTextButton mViewLineMode;
    private ImageTextButton mViewListMode;
    private View mDataListRoot;
    protected View playerModeRoot;
    private View mRootBottom;
    private View mRootLand;

    /**
     * Mute state saved when speed leaves 1x, so changSpeedVideo can restore it on returning to 1x.
     */
    private boolean mTempMute;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sdcard_player_al;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

    @Override
    public void initData() {
        // 时间显示 上下午
        mSimpleDateFormat1 = new SimpleDateFormat(getString(R.string.simple_date_format_hh_mm), Locale.getDefault());
        // 列表显示 月日
        mSimpleDateFormat = new SimpleDateFormat(getString(R.string.simple_date_format_mm_dd), Locale.getDefault());
    }

    @Override
    protected void initActivityNeed() {
    }

    @Override
    protected void handleIntent(Intent intent) {
    }

    /**
     * Order matters here. Views are looked up first, and the adapter and initVideoPlayer use them.
     * updateMuteUI needs videoView, so it must follow initVideoPlayer. The function buttons are
     * disabled last and stay so until the player reports event 10011.
     */
    @Override
    public void initView() {
        super.initView();
        mTitleBar = this.findViewById(R.id.title_bar);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        TextView titleText = (TextView) (this.findViewById(R.id.title_bar_title));
        bindTitleBar((ImageView) findView(R.id.title_bar_more), titleText);

        // 云存购买界面
        cloudNeedBuyContainer = findViewById(R.id.cloud_need_buy_container);
        cloudStateText = (TextView) findViewById(R.id.cloud_state);
        cloudBuyButton = (TextView) findViewById(R.id.cloud_buy_btn);
        checkAlarmSwitch = (TextView) findViewById(R.id.check_alarm_switch);

        // 视频控制
        mVideoMute = (ImageView) findViewById(R.id.video_mute);
        mVideoMuteLand = (ImageView) findView(R.id.video_mute_land);
        mPauseBtn = (ImageView) findViewById(R.id.btn_alert_main_pause);
        mPlayBtn = (ImageView) findViewById(R.id.btn_alert_main_play);
        // The pause and play buttons replace each other; each click handler also swaps which one
        // is visible.
        mPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePauseUI();
            }
        });
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePlayUI();
            }

        });

        // Landscape copies of the same buttons share the same handlers, so both orientations stay
        // in step.
        mPauseBtnLand = (ImageView) findViewById(R.id.btn_alert_main_pause_land);
        mPlayBtnLand = (ImageView) findViewById(R.id.btn_alert_main_play_land);
        mPauseBtnLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePauseUI();
            }
        });
        mPlayBtnLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePlayUI();
            }

        });

        mScreenFull = (ImageView) findViewById(R.id.btn_alert_main_full_screen);
        mScreenFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the current state, going into landscape fullscreen or back to
                // portrait.
                setFullScreen(!mFullScreen);
            }
        });

        mReturnLand = findViewById(R.id.title_bar_return_land);
        mReturnLand.setOnClickListener(this);
        mScreenShot = findView(R.id.iv_screen_shot);
        mScreenShotLand = findView(R.id.iv_screen_shot_land);

        mCbRecordVideo = (CheckBox) findView(R.id.cb_record_video);
        mCbRecordVideoLand = (CheckBox) findView(R.id.cb_record_video_land);
        mCbRecordVideoRoot = findView(R.id.cb_record_video_root);
        bottomRootLayout = findView(R.id.bottom_root_ll);
        mRootLand = findView(R.id.rl_land_view_container);
        saveButton = (ImageView) findView(R.id.ivSave);
        saveButtonLand = (ImageView) findView(R.id.iv_save_land);

        mVideoSpeed = (TextView) findView(R.id.tvsMultiSpeed);
        mVideoSpeedRoot = findView(R.id.tvsMultiSpeed_root);
        mVideoSpeedLand = (TextView) findView(R.id.video_speed_land);

        mTimePickLandscape = (ViewGroup) findView(R.id.time_line_pick_landscape);
        mTimePickRoot = (ViewGroup) findView(R.id.time_line_pick_portrait);
        mRootBottom = findView(R.id.ll_root_bottom);
        mDataListRoot = findViewById(R.id.time_data_list_root);
        emptyLayout = findView(R.id.empty_layout);
        videoListView = (RecyclerView) findViewById(R.id.video_list_view_data_al);

        // In multi-select mode a tap toggles that row's selection and updates the title. Otherwise
        // a tap plays the clip held in the view's tag, and views without a tag are ignored.
        playbackAdapter = new PlaybackVideoPlayerAdapter(activity(), new RecyclerClickListener() {
            @Override
            public void onRecyclerClick(View view) {
                // 跳转播放
                int index = videoListView.getChildLayoutPosition(view);

                if (mIsMultiSelectMode) {
                    // getChildLayoutPosition gives -1 (NO_POSITION) for a view that is not laid
                    // out, so the bounds check skips such taps instead of passing a bad index to
                    // the adapter.
                    if (index < 0 || index >= playbackAdapter.getItemCount()) {
                        return;
                    }

                    playbackAdapter.selectToggle(index);
                    refreshSelectTitle();
                    playbackAdapter.notifyItemChanged(index);
                } else if (view.getTag() != null) {
                    TimeItemData timeItem = (TimeItemData) view.getTag();
                    startPlayer(timeItem.timeItem);
                }
            }

            @Override
            public void onRecyclerLongClick(View view) {
            }
        });
        // Three columns per row in the clip grid.
        videoListView.setLayoutManager(new CustomGLayoutManager(activity(), 3));
        videoListView.setAdapter(playbackAdapter);
        videoListView.addItemDecoration(new SDCardItemDecoration());

        // 底部tab
        mViewLineMode = (ImageTextButton) findView(R.id.time_view_line_mode);
        mViewListMode = (ImageTextButton) findView(R.id.time_view_list_mode);
        playerModeRoot = findView(R.id.video_player_mode_root);

        initTimeLine();
        initVideoPlayer();
        // Passing false shows the mute icons and sets volume to 0, so playback starts silent.
        updateMuteUI(false);

        // Portrait and landscape counterparts are grouped so the subclass can show or hide each
        // feature in both orientations at once.
        View[] itemList = new View[2];
        itemList[0] = this.mCbRecordVideoLand;
        itemList[1] = this.mCbRecordVideoRoot;
        View[] muttilspeckItemList = new View[3];
        muttilspeckItemList[0] = mVideoSpeed;
        muttilspeckItemList[1] = mVideoSpeedLand;
        muttilspeckItemList[2] = mVideoSpeedRoot;
        View[] screenShotItemList = new View[2];
        screenShotItemList[0] = this.mScreenShot;
        screenShotItemList[1] = this.mScreenShotLand;
        setupToggleViews(muttilspeckItemList, itemList, screenShotItemList);
        updateFunBtnUI(false);
    }

    protected abstract void bindTitleBar(ImageView iconView, TextView textView);

    protected abstract void setupToggleViews(View[] muttilspeckItemList, View[] itemList, View[] screenShotItemList);

    private void initTimeLine() {
        timeLineView = (TimeLineWithDatePickViewAL) findViewById(R.id.time_line_date_pick);
    }

    protected abstract void setupPlayer(BasePlayerVideoView playerView);

    /**
     * Sets up a YUV preview renderer in flat plane display mode; subclasses may override it. It
     * runs last in initVideoPlayer, after the data source is set.
     */
    protected void initRenderer() {
        RenderType renderType = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV.createPlane(DisplayMode.Plane);
        videoView.initial(renderType);
    }

    private void initVideoPlayer() {
        videoView = (CommVideoView) findView(R.id.video_frame_view);
        BasePlayerVideoView playerView = videoView;
        // The player proxy is set before the components are added and before setupPlayer, so both
        // can rely on a player being present.
        playerView.setPlayProxy(createPlayer());
        addComponents(playerView);
        // 初始化视频参数
        setupPlayer(playerView);
        initVideoPlayerData();
        videoView.setVideoViewListener(new VideoViewGl.IVideoViewListener() {
            @Override
            public void onVideoViewClick() {
                // In landscape a tap toggles the overlay controls and restarts the hide countdown,
                // so they vanish after the timer unless tapped again.
                if (!isPort) {
                    // 横屏
                    // 重新开始倒计时
                    reStartCountdownView();
                    mRootLand.setVisibility(mRootLand.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
                // The flag decides which code goes next. After 2009 was sent it is true, so this
                // tap sends 2008 and flips it to false. The two codes therefore alternate,
                // matching what the mode tabs and the countdown set.
                if (mPlaybackViewMode == TIME_LIST) {
                    videoView.sendEventToComponent("progress_cover", isClickShowProgress ? 2008 : 2009, BundlePool.obtain());
                    isClickShowProgress = !isClickShowProgress;
                }
            }
        });
        mVideoViewFrame = (FrameLayout) findViewById(R.id.video_frame);
        mVideoViewFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the measurement happens once; later layouts, such as
                // fullscreen, cannot overwrite the stored portrait height.
                mVideoViewFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mVideoViewHeight = mVideoViewFrame.getHeight();
                // Pins the video view to the measured pixel height, centred in the frame, instead
                // of letting it size itself.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mVideoViewHeight);
                params.gravity = Gravity.CENTER;
                videoView.setLayoutParams(params);
            }
        });
        initRenderer();
    }

    protected abstract IPlayer createPlayer();

    private ICameraToastHelper<ToastView> mCameraToastHelper;

    /**
     * 创建截图、录像提示的 ICameraToastHelper
     */
    private ICameraToastHelper<ToastView> createCameraToastHelper() {
        CameraToastHelperV2 toastHelper = new CameraToastHelperV2(activity());
        Map<ICameraToastHelper.ToastType, View> viewMap = new LinkedHashMap<>();
        View snapFinishView = findView(R.id.toast_snap_show);
        snapFinishView.bringToFront();
        View recordTimekeeping = findView(R.id.toast_record_timekeeping);
        snapFinishView.bringToFront();
        viewMap.put(ICameraToastHelper.ToastType.SNAP_FINISH, snapFinishView);
        viewMap.put(ICameraToastHelper.ToastType.RECORD_TIME, recordTimekeeping);
        viewMap.put(ICameraToastHelper.ToastType.RECORD_FINISH, snapFinishView);
        viewMap.put(ICameraToastHelper.ToastType.DEFAULT, recordTimekeeping);
        toastHelper.initView(viewMap);
        return toastHelper;
    }

    /**
     * The toast helper is created first because the snap component takes it, and onPause and the
     * error listener dismiss through it. An override must still create it. The string keys are the
     * targets later passed to sendEventToComponent.
     */
    protected void addComponents(BasePlayerVideoView playerView) {
        mCameraToastHelper = createCameraToastHelper();

        ALErrorComponent errorViewComponent = new ALErrorComponent(mDeviceInfo);
        playerView.addCameraViewComponent("error_cover", errorViewComponent);

        ALLoadingComponent loadingViewComponent = new ALLoadingComponent(mDeviceInfo);
        playerView.addCameraViewComponent("loading_cover", loadingViewComponent);

        ALSnapRecordComponent snapViewComponent = new ALSnapRecordComponent(mDeviceInfo, mCameraToastHelper);
        playerView.addCameraViewComponent("snap_record_cover", snapViewComponent);
    }


    /**
     * Device info goes to the player under "bundle_key_device_info". The receiver listener is
     * installed before the data source, and onResume installs it again.
     */
    private void initVideoPlayerData() {
        Bundle bundle = BundlePool.obtain();
        bundle.putParcelable("bundle_key_device_info", mDeviceInfo);
        videoView.setViewEventHandler(mIReceiverEventListener);
        videoView.setDataSource(bundle);
    }

    /**
     * 重新开始倒计时
     */
    private void reStartCountdownView() {
        //如果倒计时还没有结束，则关闭倒计时操作，然后再重新启动
        countdownCancel();
        countdownView();
    }

    /**
     * 关闭倒计时
     */
    private void countdownCancel() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    /**
     * intervalRange emits 0 to 3, one per second starting at once, so the four ticks fall at 0, 1,
     * 2 and 3 seconds. The completion action runs after the last tick and hides the landscape
     * overlay; the ticks themselves are ignored.
     */
    public void countdownView() {
        //最近播放控制条，无操作的话4秒后消失
        mDisposable = Flowable.intervalRange(0, 4, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run: 倒计时 doOnComplete " );
                        mRootLand.setVisibility(View.GONE);
                        videoView.sendEventToComponent("progress_cover", 2008, BundlePool.obtain());
                        // Reset to false alongside code 2008, so the next list-mode tap sends
                        // 2009.
                        isClickShowProgress = false;
                    }
                })
                .subscribe();
    }

    /**
     * 是否收起进度条展示
     */
    private boolean isClickShowProgress = true;

    /**
     * Handles events that the player components send back. 100001 rebuilds the grid from the
     * time-pick component's current list, so timePickComponent must be assigned by then. 200002
     * highlights the reported clip. 904 opens a captured file.
     */
    private IReceiverEventListener mIReceiverEventListener = new IReceiverEventListener() {
        @Override
        public void onReceiverEvent(int eventCode, Bundle bundle) {
            switch (eventCode){
                case 100001:
                    Log.d(TAG, "updateHistoryTimePaged: onReceiverEvent TIME_DATA_LIST ");
                    refreshData(timePickComponent.getCurTimeList());
                    break;
                case 200002:
                    selectedTimeItem  = bundle.getParcelable("arg1");
                    // A missing item ends the handler early, so the closing log line is skipped.
                    if(selectedTimeItem == null) return;
                    // Same rule as startPlayer: clips without a file name are matched by eventId,
                    // others by fileName.
                    if(TextUtils.isEmpty(selectedTimeItem.fileName)){
                        String name = selectedTimeItem.eventId;
                        playbackAdapter.setSelected(name);
                    }else{
                        playbackAdapter.setSelectedVideo(selectedTimeItem.fileName);
                    }
                    break;
                case 904:
                    String imgPath = bundle.getString("arg1");
                    // arg2 tells a recorded video from a snapshot; videos open at position 0.
                    boolean isVideo = bundle.getBoolean("arg2");
                    if(!isVideo){
                        LocalPicReviewActivity.showLocalPicReviewActivity(activity(),imgPath);
                    }else{
                        ExoLocalVideoPlayActivity.showLocalVideoPlayActivity(activity(),imgPath,0L);
                    }
                    break;

            }
            Log.d(TAG, "doReceiverEvent: eventCode  "+eventCode);
        }
    };


    /**
     * Wraps each TimeItem with a formatted title and subtitle, sorts the rows, swaps the grid for
     * the empty layout when there is no data, then hands the rows to the adapter.
     */
    private void refreshData(List<TimeItem> timeItems) {
        List<TimeItemData> data = new ArrayList<>();
        for (int i = 0; i < timeItems.size(); i++) {
            TimeItem timeItem = timeItems.get(i);
            TimeItemData dataItem = new TimeItemData();
            dataItem.timeItem = timeItem;
            // startTime is numeric, and SimpleDateFormat.format treats a Number as milliseconds
            // since the epoch.
            dataItem.title = mSimpleDateFormat1.format(timeItem.startTime);
            dataItem.subTitle = mSimpleDateFormat.format(timeItem.startTime);

            data.add(dataItem);
        }

        // Newest first: start times 1000, 3000 and 2000 end up in the order 3000, 2000, 1000,
        // because o2 is compared against o1.
        Collections.sort(data, new Comparator<TimeItemData>() {
            @Override
            public int compare(TimeItemData o1, TimeItemData o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }

                return Long.compare(o2.timeItem.startTime, o1.timeItem.startTime);
            }
        });
        // Tests the input list, which always has the same size as data, since every item is
        // wrapped.
        if (timeItems.isEmpty()) {
            videoListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            videoListView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        playbackAdapter.setData(data);
    }

    /**
     * These controls route to onClick below; pause, play and fullscreen got their own listeners in
     * initView.
     */
    @Override
    public void setListener() {
        mScreenShot.setOnClickListener(this);
        mScreenShotLand.setOnClickListener(this);
        mCbRecordVideo.setOnClickListener(this);
        mCbRecordVideoLand.setOnClickListener(this);
        mVideoMute.setOnClickListener(this);
        mVideoMuteLand.setOnClickListener(this);
        mVideoSpeed.setOnClickListener(this);
        mVideoSpeedLand.setOnClickListener(this);
        mViewLineMode.setOnClickListener(this);
        mViewListMode.setOnClickListener(this);
    }

    @Override
    protected int getTotalCount() {
        return playbackAdapter.getItemCount();
    }

    @Override
    protected int getSelectedCount() {
        return playbackAdapter.getSelectCount();
    }

    @Override
    public boolean isTitleDark() {
        return false;
    }

    /**
     * 能否退出页面
     */
    private boolean canStepOut() {
        if (videoView != null && videoView.isRecording()) {
            ToastUtil.showMessage(activity(), R.string.is_recording_not_quit);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both portrait and landscape ids map to one action each, so the paired buttons behave the
        // same.
        if (id == R.id.title_bar_return || id == R.id.title_bar_return_land) {
            onBackPressed();
        } else if (id == R.id.iv_screen_shot || id == R.id.iv_screen_shot_land) {
            doClickSnapPhoto();
        } else if (id == R.id.cb_record_video || id == R.id.cb_record_video_land) {
            doClickRecordVideo();
        } else if (id == R.id.video_mute || id == R.id.video_mute_land) {
            updateMuteUI();
        } else if (id == R.id.tvsMultiSpeed || id == R.id.video_speed_land) {
            changSpeedVideo(false);
        } else if (id == R.id.time_view_line_mode) {
            // Timeline mode hides the save buttons, sends 2008 to the progress component and shows
            // the timeline bottom area instead of the list. List mode does the opposite and sends
            // 2009.
            saveButton.setVisibility(View.GONE);
            saveButtonLand.setVisibility(View.GONE);
            mPlaybackViewMode = TIME_LINE;
            isClickShowProgress = false;
            // 日期选择，时间轴和时间列表模式切换
            AnimUtil.flipAnimatorXViewShow(mViewLineMode, mViewListMode, 300);
            videoView.sendEventToComponent("progress_cover", 2008, BundlePool.obtain());
            mRootBottom.setVisibility(View.VISIBLE);
            mDataListRoot.setVisibility(View.GONE);
        } else if (id == R.id.time_view_list_mode) {
            saveButton.setVisibility(View.VISIBLE);
            saveButtonLand.setVisibility(View.VISIBLE);
            mPlaybackViewMode = TIME_LIST;
            isClickShowProgress = true;
            videoView.sendEventToComponent("progress_cover", 2009, BundlePool.obtain());
            mRootBottom.setVisibility(View.GONE);
            mDataListRoot.setVisibility(View.VISIBLE);
            AnimUtil.flipAnimatorXViewShow(mViewListMode, mViewLineMode, 300);
        }
    }

    private void doClickSnapPhoto() {
        // Both snapshot and recording go to the component registered as "snap_record_cover".
        videoView.sendEventToComponent("snap_record_cover", 2002, BundlePool.obtain());
    }

    private void doClickRecordVideo() {
        // The same code is sent whether or not recording is active; the error listener sends it
        // while recording is in progress.
        videoView.sendEventToComponent("snap_record_cover", 2003, BundlePool.obtain());
    }

    /**
     * Locks orientation and swaps the portrait and landscape controls. In fullscreen the video
     * frame gets -1 for both sides; in portrait it gets -1 and the stored height.
     */
    protected void setFullScreen(boolean isFullScreen) {
        mFullScreen = isFullScreen;
        if (isFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            findViewById(R.id.title_bar).setVisibility(View.GONE);
            mReturnLand.setVisibility(View.VISIBLE);
            mRootLand.setVisibility(View.VISIBLE);
            bottomRootLayout.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.GONE);

            videoView.setVideoFrameSize(-1, -1);

            // 全屏状态的 时间轴, 不是时间轴模型，不需要处理
            if(mPlaybackViewMode == TIME_LINE){
                // Black at alpha 0x99 (about 60% opaque), so the video stays visible behind the
                // overlay timeline.
                timeLineView.setBackgroundColor(Color.parseColor("#99000000"));
                mTimePickRoot.removeAllViews();
                mTimePickLandscape.addView(timeLineView, 0);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
            bottomRootLayout.setVisibility(View.VISIBLE);
            mTitleBar.setVisibility(View.VISIBLE);
            timeLineView.setBackgroundColor(getResources().getColor(R.color.white));
            mReturnLand.setVisibility(View.GONE);
            mRootLand.setVisibility(View.GONE);
            // The mode is checked here as in the branch above, so the timeline is moved back only
            // when it was moved out.
            if(mPlaybackViewMode == TIME_LINE){
                // 取消全屏状态的 时间轴
                mTimePickLandscape.removeAllViews();
                mTimePickRoot.addView(timeLineView, 0);
            }
            videoView.setVideoFrameSize(-1, mVideoViewHeight);

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Landscape also hides the status bar through the fullscreen window flag. Code 2007 is sent
     * without a component key, unlike the other events.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        videoView.sendEventToComponent(2007, BundlePool.obtain());
    }


    /**
     * The argument is the current mute state, not the state to set. true shows the voice-on icons
     * and sets volume 1.0; false shows the mute icons and sets 0.0.
     */
    private void updateMuteUI(boolean mute) {
        if (mute) {
            mVideoMute.setImageResource(R.drawable.selector_btn_voice_open);
            mVideoMuteLand.setImageResource(R.drawable.selector_btn_voice_open_white);
            videoView.setVolume(1.0f);
        } else {
            mVideoMute.setImageResource(R.drawable.home_icon_mute);
            mVideoMuteLand.setImageResource(R.drawable.home_icon_mute_land);
            videoView.setVolume(0.0f);
        }
    }

    /**
     * A tap therefore flips audio: when isMute() is true the volume becomes 1.0, when it is false
     * it becomes 0.0.
     */
    private void updateMuteUI() {
        updateMuteUI(videoView.isMute());
    }

    /**
     * Both record checkboxes mirror the reported state. Pause stays disabled for as long as
     * recording is reported true.
     */
    private void updateRecordICon(boolean isRecording) {
        mCbRecordVideoLand.setChecked(isRecording);
        mCbRecordVideo.setChecked(isRecording);
        UIUtils.setEnableView(!isRecording, mPauseBtn, mPauseBtnLand);
    }

    /**
     * Pauses only if playing, but always swaps the icons and disables recording, so it also serves
     * to sync the UI after the player itself paused.
     */
    private void updatePauseUI() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        mPauseBtn.setVisibility(View.GONE);
        mPlayBtn.setVisibility(View.VISIBLE);
        mPauseBtnLand.setVisibility(View.GONE);
        mPlayBtnLand.setVisibility(View.VISIBLE);
        UIUtils.setEnableView(false, mCbRecordVideo, mCbRecordVideoLand);
    }

    /**
     * For state 5 or 0 the player is prepared, and start runs only when the prepared callback
     * reports code 300. State 4 resumes; any other state starts directly. The icons switch to
     * playing before any of this completes.
     */
    private void updatePlayUI() {
        if(!videoView.isPlaying()) {
            if (videoView.getState() == 5 || videoView.getState() == 0) {
                videoView.setOnPreparedListener((player, code) -> {
                    Log.d(TAG, "onPrepare: code "+code);
                    if(code == 300){
                        videoView.start();
                    }
                });
                videoView.prepare(activity());
            } else if (videoView.getState() == 4){
                videoView.resume();
            } else {
                videoView.start();
            }
        }
        mPlayBtn.setVisibility(View.GONE);
        mPauseBtn.setVisibility(View.VISIBLE);
        mPlayBtnLand.setVisibility(View.GONE);
        mPauseBtnLand.setVisibility(View.VISIBLE);
        UIUtils.setEnableView(true, mCbRecordVideo, mCbRecordVideoLand);
    }

    /**
     * Toggles all thirteen controls together. When enabling during a recording, pause is disabled
     * again to keep the rule from updateRecordICon.
     */
    private void updateFunBtnUI(boolean enable) {
        UIUtils.setEnableView(enable,
                mCbRecordVideo, mCbRecordVideoLand, mScreenShot, mScreenShotLand, mVideoMuteLand, mVideoMute, mPauseBtnLand, mPlayBtnLand, mPauseBtn, mPlayBtn, mVideoSpeed, mVideoSpeedLand, mScreenFull);
        if (enable) {
            if (videoView != null && videoView.isRecording()) {
                UIUtils.setEnableView(false, mPauseBtn, mPauseBtnLand);
            }
        }
    }


    /**
     * Cycles speed 1x to 2x to 4x, and back to 1x from 4x or any other value. With the flag set,
     * the result is 1x whatever the current speed.
     */
    private void changSpeedVideo(boolean isCloseMuitlspeed) {
        int currentMuitl = videoView.getSpeed();
        int calcMuitl = 1;
        switch (currentMuitl) {
            case 1:
                // 讲静音状态记录
                mTempMute = videoView.isMute();
                calcMuitl = 2;
                break;
            case 2:
                calcMuitl = 4;
                break;
        }
        if (isCloseMuitlspeed) {
            calcMuitl = 1;
        }
        // Above 1x the mute buttons are disabled and audio is forced off.
        if (calcMuitl == 1) {
            UIUtils.setEnableView(true, mVideoMute, mVideoMuteLand);
        } else {
            UIUtils.setEnableView(false, mVideoMute, mVideoMuteLand);
        }
        if(calcMuitl == 1){
            // Restores the saved state: if audio was muted, mTempMute is true, the call passes
            // false, and the volume goes back to 0.
            updateMuteUI(!mTempMute);
        }else{
            updateMuteUI(false);
        }
        videoView.setSpeed(calcMuitl);
        // The label shows the new speed followed by X, for example "2X".
        mVideoSpeed.setText(String.format("%1$sX", calcMuitl));
        mVideoSpeedLand.setText(String.format("%1$sX", calcMuitl));
    }

    @Override
    public void onBackPressed() {
        // In fullscreen, back only returns to portrait and is consumed; a second press then goes
        // through the recording check.
        if (mFullScreen) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setFullScreen(false);
                }
            });
            return;
        }
        if (!canStepOut()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The player is destroyed first, and only then are the listeners and the event handler
        // detached.
        super.onDestroy();
        if (videoView != null) {
            videoView.destroy();
        }
        if (videoView != null) {
            videoView.unRegisterOnErrorEventListener(onErrorEventListener);
            videoView.unRegisterOnPlayerEventListener(onPlayerEventListener);
            videoView.unViewEventHandler();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
            mPauseBtn.setVisibility(View.GONE);
            mPlayBtn.setVisibility(View.VISIBLE);
            mPauseBtnLand.setVisibility(View.GONE);
            mPlayBtnLand.setVisibility(View.VISIBLE);
            UIUtils.setEnableView(false, mCbRecordVideo, mCbRecordVideoLand);
        }

        this.mCameraToastHelper.dismissToast(ICameraToastHelper.ToastType.RECORD_TIME);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.setViewEventHandler(mIReceiverEventListener);
        }
        if (videoView != null) {
            videoView.registerOnErrorEventListener(onErrorEventListener);
            videoView.registerOnPlayerEventListener(onPlayerEventListener);
        }
    }

    /**
     * Highlights the clip in the grid using the same fileName or eventId rule as event 200002. It
     * then asks the time-pick component to play it by passing the item under "arg1" with code
     * 200001.
     */
    private void startPlayer(TimeItem timeItem) {
        this.selectedTimeItem = timeItem;
        if(TextUtils.isEmpty(timeItem.fileName)) {
            playbackAdapter.setSelected(timeItem.eventId);
        } else {
            playbackAdapter.setSelectedVideo(timeItem.fileName);
        }
        Bundle bundle = BundlePool.obtain();
        bundle.putParcelable("arg1", timeItem);
        videoView.sendEventToComponent("time_pick_cover", 200001, bundle);
    }

    /**
     * On a player error an active recording is ended by sending the record code again. The timer
     * toast is closed and every control is disabled until event 10011 enables them.
     */
    private OnErrorEventListener onErrorEventListener = new OnErrorEventListener() {
        @Override
        public void onErrorEvent(int errorCode, Bundle event) {
            if (videoView.isRecording()) {
                doClickRecordVideo();
            }
            mCameraToastHelper.dismissToast(ICameraToastHelper.ToastType.RECORD_TIME);
            updateFunBtnUI(false);
        }
    };

    /**
     * Maps player codes to UI updates. 10011 and 10012 enable or disable the controls, 99005 and
     * 99007 show paused, and 99004 and 99006 show playing. 99007 also drops the speed back to 1x,
     * 104 carries the recording flag and 820 the cloud file name.
     */
    private OnPlayerEventListener onPlayerEventListener = new OnPlayerEventListener() {
        @Override
        public void onPlayerEvent(int playerEventCode, Bundle event) {
            switch (playerEventCode) {
                case 10011:
                    updateFunBtnUI(true);
                    break;
                case 10012:
                    updateFunBtnUI(false);
                    break;
                case 99005:
                    updatePauseUI();
                    break;
                case 99004:
                case 99006:
                    updatePlayUI();
                    break;
                case 99007:
                    updatePauseUI();
                    changSpeedVideo(true);
                    break;
                case 104:{
                    // The recording state arrives as a boolean under "mode_value_key"; it updates
                    // both record checkboxes and the pause buttons.
                    boolean isRecording = event.getBoolean("mode_value_key");
                    updateRecordICon(isRecording);
                }
                break;
                case 820: {
                    cloudFileName = event.getString("arg1");
                    Log.d(TAG,"onPlayerEvent mCloudFileName : " + cloudFileName);
                }
                break;
            }
        }
    };
}
