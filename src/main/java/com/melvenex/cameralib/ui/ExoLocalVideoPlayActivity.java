/*
 * Plays one locally stored camera recording with ExoPlayer, with play/pause, seeking, mute, delete
 * and a portrait/landscape toggle. initData resolves the file from the launch intent, either from
 * the "file_path" extra or, when "alarm_time" is positive, by alarm lookup, and finishes the
 * activity if nothing playable remains. initData relies on initView having found the views and
 * created the player. The shown position comes from a self-reposting MSG_UPDATE_TIME loop on
 * mHandler, while seek-bar drags post MSG_SEEK; handleMessage handles both. A three-second RxJava
 * countdown, restarted on each tap or play, hides the landscape controls.
 */
package com.melvenex.cameralib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.veldevan.comm.BasePresenter;
import com.veldevan.decoder.videoview.IPhotoView;
import com.veldevan.decoder.videoview.VideoViewGl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.manager.LocalFileManager;
import com.melvenex.cameralib.manager.Manager;
import com.melvenex.cameralib.mijia.manager.AlarmFileManager;
import com.melvenex.cameralib.ui.alarm.bean.AlarmItem;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ExoLocalVideoPlayActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {
    /**
     * Handler message codes, both handled in handleMessage: MSG_SEEK seeks to the seek bar's
     * current progress, and MSG_UPDATE_TIME refreshes the position display and reposts itself
     * every 500 ms.
     */
    private static final int MSG_SEEK = 0x02;

    private static final int MSG_UPDATE_TIME = 0x01;

    private SimpleDateFormat mTimeFormat;
    private LocalFileManager.LocalFile mLocalFile;

    private TextView mTitle;

    private View mTitleBar;
    private ImageView mDeleteView;


    private View mProgressBarContainer;
    private SeekBar mProgressBar;
    private TextView mPlayingView;
    private TextView mDurationView;
    private View mPauseIcon;
    private View mPauseView;


    private FrameLayout mVideoViewFrame;
    private TextView mFullScreenView;

    private ImageView mVideoMuteLand;
    private TextView mVideoMute;

    /**
     * Full-screen mode as last requested through setFullScreen. onBackPressed, the tap handler and
     * the countdown branch on it, while isFullScreen reads the orientation actually applied.
     */
    private boolean mFullScreen;
    private ImageView mPauseBtnLand;
    private ImageView mPlayBtnLand;
    private View mToolLandRoot;


    /**
     * Created in initView and released in onDestroy. Most methods use it without a null check, so
     * they assume initView has run.
     */
    private SimpleExoPlayer mPlayer;
    private View mPlayView;
    private View mReturnLand;
    private View mBottomSeekBarToolUitls;
    private View mBottomToll;
    /**
     * Alarm record looked up in initData when the intent carries a positive alarm_time; otherwise
     * it stays null.
     */
    private AlarmItem mAlarItem;
    private LocalFileManager mLocalFileManager;
    private AlarmFileManager mAlarmFileManager;

    private VideoViewGl mVideoView;

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While it is set,
     * onProgressChanged posts seeks and the update loop leaves the bar and time label alone, so a
     * drag is not overwritten.
     */
    boolean mSeekTracking = false;

    /**
     * alarm_time is only put when positive, and initData reads it with a default of 0, so a
     * missing extra skips the alarm lookup.
     */
    public static void showLocalVideoPlayActivity(Activity activity, String filePath, long alarmTime) {

        Intent localVideo = new Intent(activity, ExoLocalVideoPlayActivity.class);
        localVideo.putExtra("file_path", filePath);
        if (alarmTime > 0) {
            localVideo.putExtra("alarm_time", alarmTime);
        }
        activity.startActivity(localVideo);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_local_video_play;
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter: this screen works the player and managers directly.
        return null;
    }

    @Override
    public boolean isTitleDark() {
        return false;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initView() {

        mTitle = (TextView) findViewById(R.id.title_bar_title);
        mTitleBar = findView(R.id.title_bar);
        mProgressBarContainer = findViewById(R.id.layout_seek_bar_rl);
        mProgressBar = (SeekBar) findViewById(R.id.progress_bar);
        mDurationView = (TextView) findViewById(R.id.progress_duration);
        mPlayingView = (TextView) findViewById(R.id.progress_playtime);
        mPauseIcon = findView(R.id.pause_view);
        mBottomSeekBarToolUitls = findViewById(R.id.bottom_seek_bar_tool_ll);
        mBottomToll = findViewById(R.id.bottom_tool_ll);

        mVideoMuteLand = findView(R.id.video_mute_land);
        mVideoMute = findView(R.id.video_mute);


        mProgressBar.setOnSeekBarChangeListener(mSeekBarChange);


        mVideoViewFrame = (FrameLayout) findViewById(R.id.video_frame_view);
        mReturnLand = findViewById(R.id.title_bar_return_land);


        // Standard ExoPlayer setup: an adaptive track selection factory fed by a bandwidth meter,
        // wrapped in the default track selector.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);


        // The listener acts on end of playback and on errors, switching the UI to paused in both
        // cases.
        mPlayer = ExoPlayerFactory.newSimpleInstance(activity(), trackSelector);
        mPlayer.addListener(new PlayerEventListener());


        // The GL view supplies the surface. Its display view is cast to TextureView for the player
        // here, and later cast to IPhotoView to reset zoom.
        mVideoView = new VideoViewGl(this);
        mVideoView.initial(103);

        mPlayer.setVideoTextureView((TextureView) mVideoView.getDisplayView());


        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // Added at index 0, so it is drawn beneath the frame's other children and the overlay
        // controls stay on top.
        mVideoViewFrame.addView(mVideoView, 0, layoutParams);

        mFullScreenView = (TextView) findViewById(R.id.full_screen);
        mPauseView = findViewById(R.id.local_pause);
        mPlayView = findViewById(R.id.local_play);


        // Landscape play/pause buttons start hidden. setFullScreen and the play/pause methods show
        // the one that matches the player's state.
        mPauseBtnLand = findViewById(R.id.btn_alert_main_pause_land);
        mPlayBtnLand = findViewById(R.id.btn_alert_main_play_land);
        mPauseBtnLand.setVisibility(View.GONE);
        mPlayBtnLand.setVisibility(View.GONE);
        mToolLandRoot = findView(R.id.rl_land_view_container);
        mDeleteView = (ImageView) findViewById(R.id.title_bar_more);

        mDeleteView.setImageResource(R.drawable.imi_comm_title_btn_delete);

        // The screenshot, record and speed items of the landscape toolbar are hidden on this
        // screen.
        findView(R.id.iv_screen_shot_land).setVisibility(View.GONE);
        findView(R.id.cb_record_video_land).setVisibility(View.GONE);
        findView(R.id.video_speed_land).setVisibility(View.GONE);


        // Starts in portrait. This must come after the views are found and the player exists,
        // because setFullScreen touches both.
        setFullScreen(false);

        // isMute starts true, so this first call flips it to false and sets volume 1.0. Playback
        // therefore begins with sound, and the icons show the unmuted state.
        updateMuteUI();
    }


    @Override
    public void setListener() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
        mFullScreenView.setOnClickListener(this);
        mPauseView.setOnClickListener(this);
        mPlayView.setOnClickListener(this);
        mReturnLand.setOnClickListener(this);
        mVideoMute.setOnClickListener(this);
        mVideoMuteLand.setOnClickListener(this);


        mPauseIcon.setOnClickListener(this);
        // Each landscape button swaps the pair itself, on top of what the shared play/pause
        // methods set.
        mPauseBtnLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dpPausePlay();

                mPauseBtnLand.setVisibility(View.GONE);
                mPlayBtnLand.setVisibility(View.VISIBLE);
            }
        });

        mPlayBtnLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doStartPlay();
                mPlayBtnLand.setVisibility(View.GONE);
                mPauseBtnLand.setVisibility(View.VISIBLE);
            }
        });

        // A tap on the video restarts the auto-hide countdown and toggles the controls: the seek
        // bar container and landscape toolbar in full screen, or the title bar and bottom seek
        // tools in portrait.
        mVideoView.setVideoViewListener(new VideoViewGl.IVideoViewListener() {
            @Override
            public void onVideoViewClick() {


                final Animation slideOutAnim = AnimationUtils.loadAnimation(activity(),
                        R.anim.slide_out_bottom);
                final Animation slideInAnim = AnimationUtils.loadAnimation(activity(),
                        R.anim.slide_in_bottom);
                // setFillAfter keeps the animation's end state drawn after it finishes.
                slideOutAnim.setFillAfter(true);
                slideInAnim.setFillAfter(true);

                reStartCountdownView();

                if (mFullScreen) {
                    // isShown is false when the view or any ancestor is not visible, so the toggle
                    // follows what is actually on screen.
                    if (mProgressBarContainer.isShown()) {
                        mProgressBarContainer.setVisibility(View.GONE);
                        mProgressBarContainer.startAnimation(slideOutAnim);
                        mToolLandRoot.setVisibility(View.GONE);
                    } else {
                        mToolLandRoot.setVisibility(View.VISIBLE);

                        mProgressBarContainer.setVisibility(View.VISIBLE);
                        mProgressBarContainer.startAnimation(slideInAnim);
                    }
                } else {
                    if (mTitleBar.isShown()) {
                        mTitleBar.setVisibility(View.GONE);
                        mBottomSeekBarToolUitls.setVisibility(View.GONE);
                        mBottomSeekBarToolUitls.startAnimation(slideOutAnim);
                    } else {
                        mTitleBar.setVisibility(View.VISIBLE);
                        mBottomSeekBarToolUitls.setVisibility(View.VISIBLE);
                        mBottomSeekBarToolUitls.startAnimation(slideInAnim);
                    }
                }

            }
        });


    }

    /**
     * Requests lasting music-stream focus with a null listener, so focus changes are never
     * reported back here. It also resets the audio mode to normal.
     */
    private void requestAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        am.setMode(AudioManager.MODE_NORMAL);
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void initData() {
        requestAudioFocus();

        // With a connected device, both managers come from the shared factory; otherwise new ones
        // are built from mDeviceInfo.
        if (mCameraDevice != null) {
            mLocalFileManager = Manager.get().getFactory(mDeviceInfo).getLocalFileManager();
            mAlarmFileManager = Manager.get().getFactory(mDeviceInfo).getAlarmFileManager();
        } else {
            mLocalFileManager = new LocalFileManager(mDeviceInfo);
            mAlarmFileManager = new AlarmFileManager(mDeviceInfo);
        }
        // Resolves from file_path only when no file is set yet.
        if (mLocalFile == null) {
            String path = getIntent().getStringExtra("file_path");
            mLocalFile = mLocalFileManager.getLocalFile(path);
        }

        long alarmTime = getIntent().getLongExtra("alarm_time", 0);

        // An alarm time takes priority: the file is looked up by that time instead. If its path no
        // longer exists on disk, it is dropped, and the activity then finishes below.
        if (alarmTime > 0) {

            mAlarItem = mAlarmFileManager.getAlarItem(alarmTime);

            mLocalFile = CameraManagerSDK.getLocalFileManager(mDeviceInfo).getLocalFile(alarmTime);
            if (mLocalFile != null) {
                if (!new File(mLocalFile.path).exists()) {
                    mLocalFile = null;
                }
            }
        }

        // Nothing playable: close without starting the player.
        if (mLocalFile == null) {
            finish();
            return;
        }

        mTimeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());

        if (mLocalFile != null) {
            // The bar's range is the duration in milliseconds, which matches the millisecond
            // positions that the update loop and MSG_SEEK use.
            mProgressBar.setMax((int) mLocalFile.duration);
            // new Date(d).getTime() returns d unchanged, so this formats the raw duration; for
            // example, 65000 ms shows 0:01:05.
            mDurationView.setText(formatData(new Date(mLocalFile.duration).getTime()));
            mTitle.setText(mLocalFile.file.getName());
            doStartPlay();

        }
    }


    /**
     * Disposing the old subscription first means each call starts a fresh three-second window
     * instead of stacking timers.
     */
    private void reStartCountdownView() {
        countdownCancel();
        countdownView();
    }


    /**
     * Single dispatcher for the click targets registered in setListener. Both mute buttons call
     * updateMuteUI, which toggles on each call.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.title_bar_more) {
            doDeleteAll();
        } else if (id == R.id.local_play || id == R.id.pause_view) {
            doStartPlay();
        } else if (id == R.id.local_pause) {
            dpPausePlay();
        } else if (id == R.id.full_screen) {
            setFullScreen(!mFullScreen);
        } else if (id == R.id.title_bar_return || id == R.id.title_bar_return_land) {
            onBackPressed();
        } else if (id == R.id.video_mute || id == R.id.video_mute_land) {
            updateMuteUI();
        }

    }


    /**
     * Asks for confirmation, then deletes the current file through mLocalFileManager and closes
     * the screen. The null cancel listener just dismisses the dialog.
     */
    private void doDeleteAll() {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setMessage(R.string.delete_alert);
        builder.setPositiveButton(R.string.ok_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mLocalFile == null) {
                            return;
                        }
                        mLocalFileManager.delete(mLocalFile);
                        Toast.makeText(activity(), R.string.delete_success, Toast.LENGTH_SHORT).show();

                        finish();
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                null);
        builder.show();
    }


    /**
     * Shows the pause control and hides the centred pause icon before choosing between resuming
     * and preparing again.
     */
    private void doStartPlay() {

        mPlayView.setVisibility(View.GONE);
        mPauseView.setVisibility(View.VISIBLE);
        mPauseIcon.setVisibility(View.GONE);
        if (mPlayer != null) {
            // Resumes in place only when playback has started and has not ended. Re-posting
            // MSG_SEEK applies any position the user dragged to while paused. At position 0,
            // after STATE_ENDED, or in STATE_IDLE, the source is prepared again from the start.
            if (mPlayer.getCurrentPosition() > 0
                    && mPlayer.getPlaybackState() != Player.STATE_ENDED
                    && mPlayer.getPlaybackState() != Player.STATE_IDLE) {
                mPlayer.setPlayWhenReady(true);
                mHandler.removeMessages(MSG_SEEK);
                Message message = mHandler.obtainMessage();
                message.what = MSG_SEEK;
                message.sendToTarget();
            } else {
                prepareAndPlay();
            }
        } else {
            prepareAndPlay();
        }
        // isFullScreen checks the real orientation, so the landscape buttons change only once
        // landscape has taken effect.
        if (isFullScreen()) {
            mPauseBtnLand.setVisibility(View.VISIBLE);
            mPlayBtnLand.setVisibility(View.GONE);

        }
    }


    /**
     * Pauses without releasing the source, so doStartPlay can resume at the current position.
     * Sending MSG_UPDATE_TIME refreshes the label to where playback stopped and keeps the loop
     * alive.
     */
    private void dpPausePlay() {
        mPlayView.setVisibility(View.VISIBLE);
        mPauseView.setVisibility(View.GONE);


        // Also reached from end of stream, player errors and onPause, where playWhenReady may
        // already be false.
        if (mPlayer.getPlayWhenReady()) {
            mPlayer.setPlayWhenReady(false);
        }
        mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        mPauseIcon.setVisibility(View.VISIBLE);

        if (isFullScreen()) {
            mPauseBtnLand.setVisibility(View.GONE);
            mPlayBtnLand.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Sets the window fullscreen flag to match the new orientation, which hides the status bar in
     * landscape and shows it again in portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Reset any zoom on the video once back in portrait
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((IPhotoView) mVideoView.getDisplayView()).setScale(1.0f);
                }
            }, 50);
        }
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        // Drops the pending update so the loop does not query the player after release.
        mHandler.removeMessages(MSG_UPDATE_TIME);
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    /**
     * Reads the current configuration rather than mFullScreen, so it reports the orientation
     * actually applied, which can lag behind setRequestedOrientation.
     */
    private boolean isFullScreen() {

        int ori = getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        return false;
    }

    /**
     * Set when onPause paused playback itself, so that onResume restarts playback only in that
     * case.
     */
    private boolean mPlayAutoPause = false;

    @Override
    public void onPause() {
        super.onPause();

        int playbackState = mPlayer.getPlaybackState();
        // ExoPlayer reports STATE_READY whether playWhenReady is true or false, so this also
        // matches a video that is ready but paused.
        if (playbackState == Player.STATE_READY || mPlayer.isPlayingAd()) {
            dpPausePlay();
            mPlayAutoPause = true;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The restart runs 500 ms after resume. The flag is cleared after doStartPlay, so a later
        // resume without a new pause does nothing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPlayAutoPause) {
                    doStartPlay();
                    mPlayAutoPause = false;
                }
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {


        // In full screen, back returns to portrait instead of leaving the screen.
        if (mFullScreen) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setFullScreen(false);

                }
            });

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Locks the orientation for the mode (sensor landscape or portrait) and swaps the toolbars.
     * Landscape shows a transparent seek bar and the landscape toolbar, with play or pause chosen
     * from playWhenReady. Portrait restores the title bar, the bottom tools and the seek bar
     * background.
     */
    private void setFullScreen(boolean fullScreen) {

        mFullScreen = fullScreen;
        if (mFullScreen) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            mProgressBarContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
            mToolLandRoot.setVisibility(View.VISIBLE);

            mTitleBar.setVisibility(View.GONE);
            mBottomToll.setVisibility(View.GONE);

            if (mPlayer.getPlayWhenReady()) {
                mPauseBtnLand.setVisibility(View.VISIBLE);
                mPlayBtnLand.setVisibility(View.GONE);
            } else {
                mPlayBtnLand.setVisibility(View.VISIBLE);
                mPauseBtnLand.setVisibility(View.GONE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            mProgressBarContainer.setBackgroundColor(getResources().getColor(R.color.pic_preview_bottom_color));
            mProgressBarContainer.setVisibility(View.VISIBLE);
            mToolLandRoot.setVisibility(View.GONE);


            mTitleBar.setVisibility(View.VISIBLE);
            mBottomToll.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Only drags start seeks. Progress set by the update loop arrives while mSeekTracking is false
     * and is ignored here.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarChange = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mSeekTracking) {
                // Removing any pending MSG_SEEK collapses rapid drag events so that only the
                // latest one seeks, while the time label follows every step.
                mHandler.removeMessages(MSG_SEEK);
                mPlayingView.setText(formatData(progress));
                Message message = mHandler.obtainMessage();
                message.what = MSG_SEEK;
                // arg1 carries the progress, but handleMessage reads mProgressBar.getProgress(),
                // which holds the same value at this point.
                message.arg1 = progress;
                message.sendToTarget();

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

            mSeekTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            mSeekTracking = false;
        }
    };


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {

            // Removing before reposting keeps a single loop even though several callers send this
            // message. For example, position 83500 ms shows 0:01:23 and sets the bar to 83500.
            case MSG_UPDATE_TIME:
                mHandler.removeMessages(MSG_UPDATE_TIME);
                if (!mSeekTracking) {
                    int position = (int) mPlayer.getCurrentPosition();
                    Log.d(TAG, "handleMessage:  position " + position / 1000 + " position " + position);
                    mPlayingView.setText(formatData(position));

                    mProgressBar.setProgress(position);
                }
                // Reposts every 500 ms whatever the play state; only removeMessages calls stop it.
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 500);

                break;
            case MSG_SEEK:
                // doStartPlay posts this with no argument, relying on the bar already holding the
                // position the user dragged to.
                mPlayer.seekTo(mProgressBar.getProgress());

                break;
            default:
                break;

        }
    }


    /**
     * Formats milliseconds as H:MM:SS with unpadded hours. For example, 3725000 ms gives 3725 s,
     * 62 min, hour 1, min 2 and sec 5, so 1:02:05. Anything under one second gives 0:00:00.
     */
    private String formatData(long position) {
        long second = position / 1000;
        long mMin = second / 60;
        mMin = mMin == 0 ? 0 : mMin;
        long mhour = mMin / 60;
        mhour = mhour == 0 ? 0 : mhour;
        long hour = mhour;
        long min = mMin % 60;
        long sec = second % 60;

        return (hour + "" + ":" + (min < 10 ? "0" + min : min + "") + ":"
                + ((sec < 10) ? "0" + sec : sec + ""));
    }


    /**
     * Only end of stream and errors are acted on; the other callbacks are empty.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // At the end, the bar is pinned to its max and the label copies the duration text, so
            // the display shows the full length rather than the last sampled position.
            if (playbackState == Player.STATE_ENDED) {
                mHandler.removeMessages(MSG_UPDATE_TIME);

                mProgressBar.setProgress(mProgressBar.getMax());
                mPlayingView.setText(mDurationView.getText());
                // The player stays in STATE_ENDED, so the next doStartPlay prepares the source
                // again from the start.
                dpPausePlay();
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

            // The player is kept: an error leaves it idle, so a later play prepares it again.
            dpPausePlay();


            // Shows the position where playback stopped when the error occurred.
            int position = (int) mPlayer.getCurrentPosition();

            mProgressBar.setProgress(position);

            mPlayingView.setText(formatData(mPlayer.getCurrentPosition()));

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }
    }

    /**
     * Builds a new extractor source from the file's absolute path each time. A path without a
     * scheme is read by ExoPlayer's DefaultDataSource as a local file. The update loop and
     * countdown start even when there is no file.
     */
    void prepareAndPlay() {
        if (mLocalFile != null && mLocalFile.file != null) {

            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(activity(),
                    Util.getUserAgent(activity(), getApplication().getPackageName()));
            MediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(Uri.parse(mLocalFile.file.getAbsolutePath()));
            mPlayer.prepare(mediaSource);
            mPlayer.setPlayWhenReady(true);
        }
        mHandler.sendEmptyMessage(MSG_UPDATE_TIME);
        reStartCountdownView();
    }


    /**
     * Toggle read by updateMuteUI. It starts true, so the first call, from initView, leaves the
     * player unmuted and sets it to false.
     */
    private boolean isMute = true;

    private void updateMuteUI() {
        if (isMute) {
            Drawable drawableTop = getResources().getDrawable(
                    R.drawable.selector_btn_voice_open_white);
            mVideoMute.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop,
                    null, null);
            mVideoMuteLand.setImageResource(R.drawable.home_icon_mute_nor_land);

            isMute = false;
            setVolume(1.0f);

        } else {
            Drawable drawableTop = getResources().getDrawable(R.drawable.home_icon_mute_land);
            mVideoMute.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop,
                    null, null);

            mVideoMuteLand.setImageResource(R.drawable.home_icon_mute_land);

            isMute = true;
            setVolume(0.0f);

        }
    }


    /**
     * Player volume from 0.0 (silent) to 1.0; ignored until the player exists.
     */
    public void setVolume(float value) {
        if (mPlayer != null) {
            mPlayer.setVolume(value);
        }
    }


    /**
     * Subscription of the current auto-hide countdown, disposed by countdownCancel before each
     * restart.
     */
    private Disposable mDisposable;

    private void countdownCancel() {
        if (null != mDisposable && !mDisposable.isDisposed()) mDisposable.dispose();
    }


    // Hides the landscape controls once the countdown finishes
    public void countdownView() {
        // intervalRange(0, 4, 0, 1 s) emits 0 to 3 at 0, 1, 2 and 3 seconds and then completes, so
        // the hide runs about three seconds after the last restart. The ticks themselves are
        // ignored.
        int count = 3;
        mDisposable = Flowable.intervalRange(0, count + 1, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.d(TAG, "run: 倒计时 doOnComplete ");

                        final Animation slideOutAnim = AnimationUtils.loadAnimation(activity(),
                                R.anim.slide_out_bottom);
                        final Animation slideInAnim = AnimationUtils.loadAnimation(activity(),
                                R.anim.slide_in_bottom);
                        slideOutAnim.setFillAfter(true);
                        slideInAnim.setFillAfter(true);

                        // Only full screen is affected; the portrait controls stay until the user
                        // taps.
                        if (mFullScreen) {
                            mProgressBarContainer.setVisibility(View.GONE);
                            mProgressBarContainer.startAnimation(slideOutAnim);
                            mToolLandRoot.setVisibility(View.GONE);

                        }

                    }
                })
                .subscribe();
    }
}
