/*
 * Plays back one recorded time range of a camera, passed in as a TimeItem under INTENT_KEY_TIME.
 * handleIntent stores the item, initView builds the views, and initData turns the range into whole
 * seconds, labels the seek bar and calls startPlayer. startPlayer fetches the uid and password
 * through PwdKeyManager when they are missing, creates the CameraPlayer, sets its data source and
 * seeks to the start. Handler message 2 polls the player's timestamp every 500 ms to move the seek
 * bar, and message 1001 applies a user's seek 500 ms after the thumb is released. The seek fields
 * let the poller ignore timestamps that still belong to the position before a seek.
 */
package com.veldevan.cameraipc009.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldevan.cameraipc009.R;
import com.veldevan.cameraipc009.view.MultiStateView;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.callback.Callback2;
import com.veldevan.comm.util.BundleFactory;
import com.veldevan.comm.util.ToastUtils;
import com.veldevan.decoder.videoview.VideoViewGl;
import com.fentaria.p2p.bean.PwdKey;
import com.melvenex.cameralib.pwd.PwdKeyManager;
import com.melvenex.cameralib.manager.CameraPropertiesManager;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.player.listener.PlayerEventListener;
import com.melvenex.cameralib.player.listener.PlayerStateListener;
import com.melvenex.cameralib.player.CameraPlayer;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 摄像机历史视频回放界面
 */

public class CameraHistoryPlayerActivity extends BaseCameraPluginActivity implements View.OnClickListener {
    /**
     * Intent extra key under which showCameraHistoryPlayerActivity stores the Parcelable TimeItem
     * and handleIntent reads it back.
     */
    public static final String INTENT_KEY_TIME = "intent_key_time";

    private TextView mTitleText;
    private VideoViewGl mVideoView;
    private TextView mLoadingProgressText;
    private FrameLayout mVideoFrameView;
    /**
     * Formats an absolute epoch time, so the labels show the minutes and seconds of the wall clock
     * in the default time zone, not elapsed time.
     */
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
    private View mProgressBarContainer;
    private SeekBar mProgressBar;
    private String uid;
    private String pwd;
    private TimeItem timeItem;
    private Date currentTime;
    /**
     * The range in whole seconds, truncated from TimeItem milliseconds; the seek bar runs from 0
     * to durationSeconds.
     */
    private int startSeconds;
    private int endSeconds;
    private int durationSeconds;
    private TextView playTimeText;
    private TextView durationText;
    private CameraPlayer player;
    /**
     * Set while the thumb is held or a seek is waiting for message 1001; the poller leaves the bar
     * alone while it is true.
     */
    private boolean userSeeking;
    private PlayerEventListener playListener = new PlayerEventListener() {
        @Override
        public void onPlayerEvent(int event, Bundle bundle) {
        }
    };
    private PlayerStateListener stateListener = new PlayerStateListener() {
        @Override
        public void onPlayerState(int code, Bundle bundle) {
        }
    };
    /**
     * Last player timestamp shown on the bar; the poller skips a tick when the player reports the
     * same value again.
     */
    private long lastPlayTimestamp = 0;
    private MultiStateView playPauseView;
    private ImageView fullScreenButton;
    private ImageView audioButton;
    private AnimationDrawable loadingAnimation;
    private ImageView loadingAnim;
    private View loadingView;
    private View errorRetryView;
    private View retryButton;
    private TextView errorInfoText;
    private View closedView;
    private View pauseView;
    /**
     * Together these record the latest seekTo call, so the poller can drop timestamps far from the
     * requested position for up to 6 s.
     */
    private long seekStartTime = 0;
    private int pendingSeekPosition = 0;
    private boolean seekPending = false;

    public static void showCameraHistoryPlayerActivity(Activity from, TimeItem time) {
        Intent intent = new Intent(from, CameraHistoryPlayerActivity.class);
        intent.putExtra(INTENT_KEY_TIME, time);
        from.startActivity(intent);
    }

    @Override
    public void initData() {
        // Example: startTime 120000 ms and endTime 420000 ms give start 120, end 420 and a
        // 300-step seek bar.
        startSeconds = (int) (timeItem.startTime / 1000);
        endSeconds = (int) (timeItem.endTime / 1000);
        durationSeconds = endSeconds - startSeconds;

        currentTime = new Date();
        // Needs mProgressBar, playTimeText and durationText, so initView must have run before this
        // method.
        mProgressBar.setMax(durationSeconds);

        currentTime.setTime(timeItem.startTime);
        String startTime = mTimeFormat.format(currentTime);
        playTimeText.setText(startTime);

        currentTime.setTime(timeItem.endTime);
        String endTime = mTimeFormat.format(currentTime);
        durationText.setText(endTime);

        // 开始播放
        startPlayer();
    }

    @Override
    public void initView() {
        mTitleText = findViewById(R.id.title_bar_title);
        findViewById(R.id.sub_title_bar_title).setVisibility(View.GONE);
        // The title shows the start of the recording in the pattern held by the string resource.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.simple_date_format_mm_dd_hh_mm), Locale.getDefault());
        ((TextView) findViewById(R.id.title_bar_title)).setText(simpleDateFormat.format(timeItem.startTime));
        initVideoView();
        initProgressControls();
    }

    @Override
    protected void initPlugin() {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void setListener() {
        fullScreenButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // A missing extra leaves timeItem null; the activity shows a toast and finishes.
        TimeItem timeItem = intent.getParcelableExtra(INTENT_KEY_TIME);
        this.timeItem = timeItem;
        if (timeItem == null) {
            ToastUtils.show(activity(), R.string.loading_failed);
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_history_player;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.full_screen:
                toggleFullScreen();
                break;
            case R.id.audio:
                toggleMute();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isPort) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 静音切换
     */
    private void toggleMute() {
        // Relies on player having been created by startPlayer; the volume switches between 0 and 1
        // and the icon follows it.
        boolean mute = player.isMute();
        if (!mute) {
            player.setVolume(0);
            audioButton.setImageResource(R.drawable.home_icon_mute);
        } else {
            player.setVolume(1);
            audioButton.setImageResource(R.drawable.home_icon_sounding);
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back first returns to portrait through toggleFullScreen and the activity
        // stays open.
        if (!isPort) {
            toggleFullScreen();
            return;
        }
        super.onBackPressed();
    }

    private void toggleFullScreen() {
        // Only requests the orientation and swaps the icon and title bar; the window flags change
        // later in onConfigurationChanged.
        if (isPort) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            fullScreenButton.setImageResource(R.drawable.home_icon_mixscreen);
            findViewById(R.id.title_bar).setVisibility(View.GONE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            fullScreenButton.setImageResource(R.drawable.home_icon_fullscreen);
            findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化底部控制条
     */
    private void initProgressControls() {
        mProgressBarContainer = findViewById(R.id.progress_bar_container);
        playTimeText = findViewById(R.id.progress_playtime);
        mProgressBar = findViewById(R.id.progress_bar);
        durationText = findViewById(R.id.progress_duration);
        audioButton = (ImageView) findView(R.id.audio);
        fullScreenButton = (ImageView) findView(R.id.full_screen);
        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops any pending seek so a seek already queued does not fire while the thumb is
                // still moving.
                userSeeking = true;
                mHandler.removeMessages(1001);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mHandler.removeMessages(1001);
                // Updates the time label at once for the thumb position, e.g. progress 30 shows
                // startTime plus 30 s.
                currentTime.setTime(timeItem.startTime + mProgressBar.getProgress() * 1000);
                String startTime = mTimeFormat.format(currentTime);
                playTimeText.setText(startTime);
                // Applies the seek after 500 ms; releasing the thumb again within that time
                // cancels the earlier message, so only the last position is used.
                mHandler.sendEmptyMessageDelayed(1001, 500);
            }
        });
        initPlayPauseButton();
    }

    private void initVideoView() {
        mVideoView = (VideoViewGl) findView(R.id.history_video_gl);
        mVideoView.initial();
        mVideoView.setMinScale();
        mVideoFrameView = findViewById(R.id.video_frame_view);
        loadingView = findView(R.id.camera_loading_progress);
        mLoadingProgressText = (TextView) findView(R.id.loading_progress);
        loadingAnim = findViewById(R.id.loading_anim);
        loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.camera_loading_anim);
        loadingAnim.setImageDrawable(loadingAnimation);
        errorRetryView = findView(R.id.camera_error_retry_view);
        retryButton = findViewById(R.id.retry_btn);
        errorInfoText = findViewById(R.id.error_info);
        closedView = findView(R.id.camera_closed_view);
        pauseView = findView(R.id.pause_view);
        mVideoView.setVideoViewListener(new VideoViewGl.IVideoViewListener() {
            @Override
            public void onVideoViewClick() {
                // Only landscape toggles the control bar, with a slide animation; in portrait a
                // tap does nothing.
                if (!isPort) {
                    if (mProgressBarContainer.isShown()) {
                        Animation anim = AnimationUtils.loadAnimation(activity(), R.anim.slide_out_bottom);
                        mProgressBarContainer.setClickable(false);
                        mProgressBarContainer.setVisibility(View.GONE);
                        mProgressBarContainer.startAnimation(anim);
                    } else {
                        Animation anim = AnimationUtils.loadAnimation(activity(), R.anim.slide_in_bottom);
                        mProgressBarContainer.setClickable(true);
                        mProgressBarContainer.setVisibility(View.VISIBLE);
                        mProgressBarContainer.startAnimation(anim);
                    }
                }
            }
        });
    }

    private void initPlayPauseButton() {
        playPauseView = (MultiStateView) findViewById(R.id.main_play_pause2);
        // State 0 shows the play icon and resumes, state 1 shows the pause icon and pauses; it
        // starts at 1 because playback starts by itself.
        playPauseView.addState(new MultiStateView.StateItem(R.drawable.home_icon_play02,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resumePlayback();
                        // 继续播放
                    }
                }));
        playPauseView.addState(new MultiStateView.StateItem(R.drawable.home_icon_pause02,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pausePlayback();
                    }
                }));
        playPauseView.setCurrentState(1);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1001:
                // The seek is being applied now, so the poller may move the bar again.
                userSeeking = false;
                // A thumb released at the very end pauses instead of seeking past the recording.
                if (mProgressBar.getProgress() == durationSeconds) {
                    mHandler.removeMessages(2);
                    pausePlayback();
                } else if (player != null && player.isPlaying()) {
                    seekTo(mProgressBar.getProgress());
                }
                break;
            case 2:
                if (player == null) {
                    break;
                }
                long currentTimeStamp = player.getLastTimeStamp();
                // Acts only on a new timestamp and only when the user is not holding or releasing
                // the thumb.
                if (lastPlayTimestamp != currentTimeStamp && !userSeeking) {
                    int playTime;
                    // A timestamp more than 62 away from startSeconds is dropped and polled again,
                    // e.g. start 120 and timestamp 190 give 70 and are ignored.
                    if (Math.abs(currentTimeStamp - startSeconds) > 62) { // 时间戳偏差过大,忽略本次
                        mHandler.removeMessages(2);
                        mHandler.sendEmptyMessageDelayed(2, 500);
                        break;
                    } else {
                        lastPlayTimestamp = currentTimeStamp;
                        // Seconds since the start of the range, e.g. timestamp 150 with start 120
                        // gives progress 30.
                        playTime = (int) (currentTimeStamp - timeItem.startTime / 1000);
                    }
                    // seek时,过滤掉无效时间戳
                    if (seekPending) {
                        // After seeking to 100, a timestamp giving 40 differs by 60 and is
                        // ignored; after 6 s any timestamp is accepted so the bar cannot stay
                        // frozen.
                        if (Math.abs(pendingSeekPosition - playTime) > 3
                                && System.currentTimeMillis() - seekStartTime <= 6 * 1000) {
                            mHandler.removeMessages(2);
                            mHandler.sendEmptyMessageDelayed(2, 500);
                            return;
                        } else {
                            seekPending = false;
                            hideLoading();
                        }
                    }
                    // A timestamp just before the range pins the bar at 1.
                    if (playTime < 0) {
                        mProgressBar.setProgress(1);
                    } else if (playTime >= durationSeconds) {
                        mHandler.removeMessages(2);
                        pausePlayback();
                        mProgressBar.setProgress(mProgressBar.getMax());
                        playTimeText.setText(durationText.getText());
                        return;
                    } else if (playTime > mProgressBar.getProgress()) {
                        mProgressBar.setProgress(playTime);
                    }
                    currentTime.setTime(timeItem.startTime + mProgressBar.getProgress() * 1000);
                    String startTime = mTimeFormat.format(currentTime);
                    playTimeText.setText(startTime);
                }
                mHandler.removeMessages(2);
                mHandler.sendEmptyMessageDelayed(2, 500);
                break;
        }
    }

    /**
     * 播放录像
     */
    private void startPlayer() {
        // Without credentials it fetches them first; requestPwdKey calls this method again once
        // they arrive.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(pwd)) {
            requestPwdKey();
            return;
        }
        // The player is created once and reused on later calls.
        if (player == null) {
            player = CameraPropertiesManager.createPlayer(mDeviceInfo);
            player.setEventListener(playListener);
            player.setStateListener(stateListener);
        }
        setPlayerDataSource();
        // 开始播放
        seekTo(0);
    }

    private void setPlayerDataSource() {
        // The player reads the credentials from the bundle under "bundle_key_pwd".
        Bundle bundle = BundleFactory.create();
        PwdKey pwdKey = new PwdKey();
        pwdKey.mPwd = pwd;
        pwdKey.mUid = uid;
        bundle.putSerializable("bundle_key_pwd", pwdKey);
        player.setDataSource(bundle);
    }

    private void requestPwdKey() {
        // With no camera device the request is skipped and nothing plays.
        if (mCameraDevice == null) {
            return;
        }
        Callback2<PwdKey> callback2 = new Callback2<PwdKey>() {
            @Override
            public void onSuccess(PwdKey response) {
                // The callback may arrive after the activity is gone; it then leaves the fields
                // and the views alone.
                if (activity() == null) {
                    return;
                }
                uid = response.mUid;
                pwd = response.mPwd;
                startPlayer();
            }

            @Override
            public void onFailure(int errCode, String message) {
                if (activity() == null) {
                    return;
                }
                showError(getString(R.string.camera_play_error2));
            }
        };
        PwdKeyManager.getInstance().getPwdKey(mCameraDevice.getDeviceId(), callback2);
    }

    private void showError(String errMsg) {

    }

    /**
     * 隐藏loading
     */
    protected void hideLoading() {
        // Only acts when the loading view is visible, so repeated calls are harmless.
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingAnimation.stop();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 暂停播放
     */
    private void pausePlayback() {
        // The pause overlay shows and the audio button is disabled until resumePlayback enables it
        // again.
        pauseView.setVisibility(View.VISIBLE);
        audioButton.setEnabled(false);
        // playPauseView is checked because this method touches it outside the button's own
        // handler.
        if (playPauseView != null) {
            playPauseView.setCurrentState(0);
        }
        if (player != null) {
            // The poller is not stopped here; with a paused player it keeps getting the same
            // timestamp and leaves the bar unchanged.
            player.pause();
        }
    }

    /**
     * 恢复播放
     */
    private void resumePlayback() {
        playPauseView.setCurrentState(1);
        pauseView.setVisibility(View.GONE);
        audioButton.setEnabled(true);
        int progress = mProgressBar.getProgress();
        // Resuming at or after the end starts again from the beginning and resets the bar.
        if (progress >= durationSeconds) {
            seekTo(0);
            mProgressBar.setProgress(0);
        } else {
            seekTo(progress);
        }
        // Restarts the poller, which may have stopped at the end of the range.
        mHandler.removeMessages(2);
        mHandler.sendEmptyMessageDelayed(2, 500);
    }

    public void setPlayTime(long timeStamp) {
        if (player == null) {
            return;
        }
        // A zero timestamp is ignored when the player's mode contains 102; any other value goes to
        // the player.
        if (timeStamp == 0) {
            if (player.getMode().contains(102)) {
                return;
            }
        }
        player.setPlayTime(timeStamp);
    }

    private void seekTo(int sec) {
        // A seek to the very end is moved 2 s earlier so some video is left to play, e.g. 300
        // becomes 298.
        if (sec == durationSeconds) {
            sec = durationSeconds - 2;
        }
        seekStartTime = System.currentTimeMillis();
        seekPending = true;
        pendingSeekPosition = sec;
        // Stops polling until the new position is set; polling starts again after 1000 ms instead
        // of 500.
        mHandler.removeMessages(2);
        if (player != null) {
            // The player gets the range bounds and the offset in seconds, e.g. 120, 30, 420.
            player.setPlayTime(startSeconds, sec, endSeconds);
        }

        // Starts the player only when it is not already playing, so a seek during playback only
        // moves the position.
        if (player != null && !player.isPlaying()) {
            player.play();
        }
        mHandler.sendEmptyMessageDelayed(2, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both pending messages so no handler tick reaches the player after it is released.
        mHandler.removeMessages(2);
        mHandler.removeMessages(1001);
        if (player != null) {
            // Detaches both listeners and pauses the player before dropping the reference.
            player.setEventListener(null);
            player.setStateListener(null);
            player.pause();
            player = null;
        }
    }
}
