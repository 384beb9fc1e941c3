/*
 * Plays one locally stored video in a GL video view. The video is picked by file path or by alarm
 * time, and when no file for that alarm is on disk the alarm video is queued for download instead.
 * initView builds the views and gets the local decoder from the video view, initData resolves the
 * file, and setListener wires clicks, seeking and decoder callbacks; playback starts only once the
 * decoder reports it is initialised. While playing, handler message 1 polls the position every 500
 * ms to drive the seek bar and time label, and message 2 seeks to the bar's position. The shared
 * flags mFullScreen, isSeeking, mPlayAutoPause and isMute keep portrait and landscape controls,
 * dragging, pause across onPause and onResume, and sound in step.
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
import android.media.MediaPlayer;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.Network;
import com.veldevan.decoder.VideoFrameDecoderLocal;
import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.utils.VideoRenderFactory;
import com.veldevan.decoder.videoview.VideoViewGl;
import com.veldevan.vrlib.DisplayMode;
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
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class LocalVideoPlayActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {
    private TextView mTitle;
    private View mTitleBar;
    private TextView mDurationView;
    private TextView mPlayingView;
    /**
     * Formats millisecond positions as minutes and seconds; the UTC zone set in initData keeps a
     * local offset out of the value, so 75000 ms prints as 01:15.
     */
    private SimpleDateFormat mTimeFormat;

    private SeekBar mProgressBar;
    /**
     * Taken from mVideoView in initView, so it is null until initView has run; every player call
     * in this class goes through it.
     */
    private VideoFrameDecoderLocal mVideoFrameDecoderLocal;
    private TextView mVideoMute;
    private FrameLayout mVideoViewFrame;
    private TextView mFullScreenView;
    private ImageView mDeleteView;
    private VideoViewGl mVideoView;
    private View mPauseView;
    private View mPlayView;
    private LocalFileManager mLocalFileManager;
    private AlarmFileManager mAlarmFileManager;
    private AlarmItem mAlarItem;
    private LocalFileManager.LocalFile mLocalFile;
    /**
     * True between the start and stop of a touch on the seek bar, so the position poll does not
     * overwrite the bar while the user drags it.
     */
    boolean isSeeking = false;

    private boolean mFullScreen;
    private View mReturnLand;
    private View mToolLandRoot;
    private ImageView mVideoMuteLand;
    private ImageView mPauseBtnLand;
    private ImageView mPlayBtnLand;
    private View mBottomToll;
    /**
     * Set only when onPause paused running playback, so onResume restarts only a video that was
     * playing before the pause.
     */
    private boolean mPlayAutoPause = false;
    /**
     * Holds the running hide-controls countdown so a newer tap can cancel it before it completes.
     */
    private Disposable mDisposable;
    private View mPauseIcon;
    private View mProgressBarContainer;
    private View mBottomSeekBarToolUitls;

    /**
     * @param activity
     * @param localPath 文件路径
     * @param alarmTime 报警时间
     */
    public static void showLocalVideoPlayActivity(Activity activity, String localPath, long alarmTime) {
        Intent intent = new Intent(activity, LocalVideoPlayActivity.class);
        intent.putExtra("file_path", localPath);
        // The alarm time is added only when positive; initData reads a missing extra as 0 and then
        // uses only the file path.
        if (alarmTime > 0) {
            intent.putExtra("alarm_time", alarmTime);
        }
        activity.startActivity(intent);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {

            case 1: {
                // Removing pending copies before reposting keeps a single poll chain, even though
                // playLocalVideo sends message 1 on each play.
                mHandler.removeMessages(1);
                if (!isSeeking) {
                    int position = mVideoFrameDecoderLocal.getCurrentPosition();
                    Log.d(TAG, "handleMessage:  position " + position / 1000 + " position " + position);
                    mPlayingView.setText(mTimeFormat.format(position));
                    mProgressBar.setProgress(position);
                }
                // The repost happens even while seeking, so the label and bar resume updating as
                // soon as the drag ends.
                mHandler.sendEmptyMessageDelayed(1, 500);
                break;
            }
            case 2:
                // Reads the bar's progress when the message is handled rather than the arg1 sent
                // with it. Both are the same millisecond value, because the bar's max is the file
                // duration.
                mVideoFrameDecoderLocal.seekTo(mProgressBar.getProgress());
                break;
        }
    }

    protected void initExtra() {
    }

    @Override
    public void initData() {
        // Audio focus is requested first, before the managers or the file are resolved.
        requestAudioFocus();
        // With a device object the shared factory managers are used; without one, new managers are
        // built from mDeviceInfo alone.
        if (mCameraDevice != null) {
            mLocalFileManager = Manager.get().getFactory(mDeviceInfo).getLocalFileManager();
            mAlarmFileManager = Manager.get().getFactory(mDeviceInfo).getAlarmFileManager();
        } else {
            mLocalFileManager = new LocalFileManager(mDeviceInfo);
            mAlarmFileManager = new AlarmFileManager(mDeviceInfo);
        }

        // The path lookup runs only when no file is resolved yet; an alarm time below may still
        // replace the result.
        if (mLocalFile == null) {
            mLocalFile = mLocalFileManager.getLocalFile(getIntent().getStringExtra("file_path"));
        }
        long alarmTime = getIntent().getLongExtra("alarm_time", 0);
        // Alarm playback looks the file up by alarm time and discards the record when its file is
        // missing, which then offers to download the alarm video.
        if (alarmTime > 0) {
            // Both lookups use the same alarm time, so an alarm record and its downloaded file can
            // be found together.
            mAlarItem = mAlarmFileManager.getAlarItem(alarmTime);
            mLocalFile = CameraManagerSDK.getLocalFileManager(mDeviceInfo).getLocalFile(alarmTime);
            // drop the record if its file is no longer on disk
            if (mLocalFile != null && !new File(mLocalFile.path).exists()) {
                mLocalFile = null;
            }
        }
        // Nothing playable and no alarm record was found, so the activity finishes before any view is filled in.
        if (mLocalFile == null && mAlarItem == null) {
            finish();
            return;
        }
        mTimeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        mTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Only an alarm record exists here, so the user is offered the download instead of
        // playback.
        if (mLocalFile == null && mAlarItem != null) {
            showNetAlarm();
        }

        if (mLocalFile != null) {
            // Progress units are milliseconds, matching getCurrentPosition. A 90000 ms file gives
            // a max of 90000 and a duration label of 01:30.
            mProgressBar.setMax((int) mLocalFile.duration);
            mDurationView.setText(mTimeFormat.format(new Date(mLocalFile.duration)));
        }
        if (mLocalFile != null) {
            mTitle.setText(mLocalFile.file.getName());
        }

    }

    /**
     * With a network connection the user is asked first: cancel closes the screen, and OK queues
     * the download and stays. Without a connection the download is queued at once with no prompt.
     */
    private void showNetAlarm() {
        if (Network.isNetworkAvailable(activity())) {
            MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
            builder.setMessage(R.string.push_net_alarm);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    finish();
                }
            });
            builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    CameraManagerSDK.getDownloadFDSFileManager(mDeviceInfo).addDownload(mAlarItem);
                }
            });
            builder.show();
        } else {
            CameraManagerSDK.getDownloadFDSFileManager(mDeviceInfo).addDownload(mAlarItem);
        }
    }

    @Override
    public void initView() {
        mTitle = findViewById(R.id.title_bar_title);
        mTitleBar = findView(R.id.title_bar);
        mProgressBarContainer = findViewById(R.id.layout_seek_bar_rl);

        mProgressBar = findViewById(R.id.progress_bar);
        mDurationView = findViewById(R.id.progress_duration);
        mPlayingView = findViewById(R.id.progress_playtime);
        mPauseIcon = findView(R.id.pause_view);
        mBottomSeekBarToolUitls = findViewById(R.id.bottom_seek_bar_tool_ll);
        mBottomToll = findViewById(R.id.bottom_tool_ll);

        mVideoMuteLand = (ImageView) findView(R.id.video_mute_land);
        mVideoMute = (TextView) findView(R.id.video_mute);

        mProgressBar.setOnSeekBarChangeListener(mSeekBarChange);
        mVideoViewFrame = findViewById(R.id.video_frame_view);
        mReturnLand = findViewById(R.id.title_bar_return_land);

        //初始化渲染
        //init video player
        VideoViewGl videoPlayerGl = new VideoViewGl(this);
        // The video view is built in code with a flat-plane local-video renderer and a local-video
        // decoder. The decoder type chosen here is what makes the cast below hold.
        RenderType renderType = VideoRenderFactory.RENDER_LOCAL_VIDEO.createPlane(DisplayMode.Plane);

        DecoderType decoderType = new DecoderType(DecoderType.Type.DECODER_LOCAL_VIDEO);
        videoPlayerGl.initial(renderType, decoderType);
        mVideoView = videoPlayerGl;
        mVideoFrameDecoderLocal = (VideoFrameDecoderLocal) mVideoView.getVideoFrameDecoder();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // Index 0 puts the video under the overlay controls already in the frame.
        mVideoViewFrame.addView(mVideoView, 0, layoutParams);
        mFullScreenView = findViewById(R.id.full_screen);
        mPauseView = findViewById(R.id.local_pause);
        mPlayView = findViewById(R.id.local_play);
        mPauseBtnLand = findViewById(R.id.btn_alert_main_pause_land);
        mPlayBtnLand = findViewById(R.id.btn_alert_main_play_land);
        // Both landscape buttons start hidden; setFullScreen(true) and the play and pause paths
        // show the one that matches the playing state.
        mPauseBtnLand.setVisibility(View.GONE);
        mPlayBtnLand.setVisibility(View.GONE);

        mToolLandRoot = findView(R.id.rl_land_view_container);
        mDeleteView = findViewById(R.id.title_bar_more);
        mDeleteView.setImageResource(R.drawable.imi_comm_title_btn_delete);

        // The screenshot, record and speed landscape controls are not offered on this screen.
        findView(R.id.iv_screen_shot_land).setVisibility(View.GONE);
        findView(R.id.cb_record_video_land).setVisibility(View.GONE);
        findView(R.id.video_speed_land).setVisibility(View.GONE);

        // Starts in portrait. updateMuteUI flips isMute from its initial true to false, so
        // playback begins with sound at volume 1.
        setFullScreen(false);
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
        // Playback is started from the decoder's initialised callback, posted to the UI thread
        // before views are touched. Nothing plays when only an alarm record exists.
        mVideoFrameDecoderLocal.setRenderCallback(new VideoFrameDecoderLocal.RenderCallback() {
            @Override
            public void onInitialed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mLocalFile != null) {
                            doStartPlay();
                        }
                    }
                });
            }
        });

        mPauseBtnLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing from the landscape bar swaps its own buttons as well, since dpPausePlay
                // swaps them only while mFullScreen is set.
                dpPausePlay();
                mPauseBtnLand.setVisibility(View.GONE);
                mPlayBtnLand.setVisibility(View.VISIBLE);

            }
        });
        mPlayBtnLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doStartPlay();
                mPlayBtnLand.setVisibility(View.GONE);
                mPauseBtnLand.setVisibility(View.VISIBLE);
            }
        });

        mVideoView.setVideoViewListener(new VideoViewGl.IVideoViewListener() {

            @Override
            public void onVideoViewClick() {
                // Each tap toggles the overlay controls and restarts the hide countdown. Full
                // screen toggles the progress container and the landscape tools; portrait toggles
                // the title bar and the bottom seek tools.
                final Animation outAnimation = AnimationUtils.loadAnimation(activity(), R.anim.slide_out_bottom);
                final Animation inAnimation = AnimationUtils.loadAnimation(activity(), R.anim.slide_in_bottom);
                outAnimation.setFillAfter(true);
                inAnimation.setFillAfter(true);
                reStartCountdownView();
                if (mFullScreen) {
                    if (mProgressBarContainer.isShown()) {
                        mProgressBarContainer.setVisibility(View.GONE);
                        mProgressBarContainer.startAnimation(outAnimation);
                        mToolLandRoot.setVisibility(View.GONE);
                    } else {
                        mToolLandRoot.setVisibility(View.VISIBLE);
                        mProgressBarContainer.setVisibility(View.VISIBLE);
                        mProgressBarContainer.startAnimation(inAnimation);
                    }
                } else {
                    if (mTitleBar.isShown()) {
                        mTitleBar.setVisibility(View.GONE);
                        mBottomSeekBarToolUitls.setVisibility(View.GONE);
                        mBottomSeekBarToolUitls.startAnimation(outAnimation);
                    } else {
                        mTitleBar.setVisibility(View.VISIBLE);
                        mBottomSeekBarToolUitls.setVisibility(View.VISIBLE);
                        mBottomSeekBarToolUitls.startAnimation(inAnimation);
                    }
                }
            }
        });

        mVideoFrameDecoderLocal.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Polling is stopped first so it cannot pull the bar back. The bar is pinned at
                // max and the label takes the duration text, so the display ends exactly on the
                // total time.
                mHandler.removeMessages(1);
                mProgressBar.setProgress(mProgressBar.getMax());
                mPlayingView.setText(mDurationView.getText());
                dpPausePlay();
            }
        });

        mVideoFrameDecoderLocal.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int arg1, int arg2) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener afterwards.
                dpPausePlay();
                mVideoFrameDecoderLocal.releaseVideoPlayer();
                int position = mVideoFrameDecoderLocal.getCurrentPosition();
                mProgressBar.setProgress(position);
                mPlayingView.setText(mTimeFormat.format(mVideoFrameDecoderLocal.getCurrentPosition()));
                return true;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_local_video_play;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The restart waits 500 ms after resume and runs only when onPause had stopped running
        // playback, clearing the flag so it fires once.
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
    public void onPause() {
        super.onPause();
        // A video already paused by the user stays paused, because the flag is set only when
        // playback was running.
        if (mVideoFrameDecoderLocal.isPlaying()) {
            dpPausePlay();
            mPlayAutoPause = true;
        }
    }

    private SeekBar.OnSeekBarChangeListener mSeekBarChange = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
            isSeeking = false;
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
            isSeeking = true;
        }

        @Override
        public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
            // Only user drags post a seek, so the poll's own setProgress calls never trigger
            // message 2. Any pending seek is dropped first, so only the latest drag position is
            // queued.
            if (isSeeking) {
                mHandler.removeMessages(2);
                int position = arg1;
                mPlayingView.setText(mTimeFormat.format(position));
                Message msg = mHandler.obtainMessage();
                msg.what = 2;
                msg.arg1 = position;
                msg.sendToTarget();
            }
        }
    };

    void playLocalVideo() {
        // The decoder is opened with the file's absolute path on every play. Polling then starts
        // right away and the hide countdown restarts.
        if (mLocalFile != null && mLocalFile.file != null) {
            mVideoFrameDecoderLocal.openVideoPlayer(mLocalFile.file.getAbsolutePath());
        }
        mHandler.sendEmptyMessage(1);
        reStartCountdownView();
    }

    private void doStartPlay() {
        // Portrait play is hidden and pause shown before the decoder is opened; the centre pause
        // icon is hidden while playing.
        mPlayView.setVisibility(View.GONE);
        mPauseView.setVisibility(View.VISIBLE);
        mPauseIcon.setVisibility(View.GONE);
        playLocalVideo();
        if (mFullScreen) {
            mPauseBtnLand.setVisibility(View.VISIBLE);
            mPlayBtnLand.setVisibility(View.GONE);
        }

    }

    private void dpPausePlay() {
        mPlayView.setVisibility(View.VISIBLE);
        mPauseView.setVisibility(View.GONE);
        // The decoder is paused only when it reports playing, but the buttons always switch to the
        // paused state, so completion and error can reuse this safely on a stopped player.
        if (mVideoFrameDecoderLocal.isPlaying()) {
            mVideoFrameDecoderLocal.pause();
        }
        mPauseIcon.setVisibility(View.VISIBLE);
        if (mFullScreen) {
            mPauseBtnLand.setVisibility(View.GONE);
            mPlayBtnLand.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the position poll, then releases the video view and the decoder, each only if it
        // was created.
        mHandler.removeMessages(1);
        if (mVideoView != null) {
            mVideoView.release();
        }
        if (mVideoFrameDecoderLocal != null) {
            mVideoFrameDecoderLocal.releaseVideoPlayer();
        }
    }

    @Override
    public void onBackPressed() {
        // In full screen, back returns to portrait instead of closing the screen.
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the status bar through the window fullscreen flag; any other orientation
        // clears it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    void setFullScreen(boolean full) {
        // The video frame fills its parent in both modes; only the orientation and the control
        // layout change.
        mVideoView.setVideoFrameSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mFullScreen = full;
        if (mFullScreen) {
            // Sensor landscape lets either landscape rotation be used. The progress container goes
            // transparent to overlay the video.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            mProgressBarContainer.setBackgroundColor(getResources().getColor(R.color.transparent));
            mToolLandRoot.setVisibility(View.VISIBLE);
            mTitleBar.setVisibility(View.GONE);
            mBottomToll.setVisibility(View.GONE);
            // Shows the one landscape button that matches the current state: pause while playing,
            // play otherwise.
            if (mVideoFrameDecoderLocal.isPlaying()) {
                mPauseBtnLand.setVisibility(View.VISIBLE);
            } else {
                mPlayBtnLand.setVisibility(View.VISIBLE);

            }
        } else {
            // Portrait restores the title bar and bottom tools and gives the progress container
            // its solid colour.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mProgressBarContainer.setBackgroundColor(getResources().getColor(R.color.pic_preview_bottom_color));
            mToolLandRoot.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.VISIBLE);
            mBottomToll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_more) {
            // The title bar's right-hand button was given a delete icon in initView, so it deletes
            // the current file.
            doDeleteAll();
        } else if (id == R.id.local_play || id == R.id.pause_view) {
            // The centre pause icon also starts playback, the same as the portrait play button.
            doStartPlay();
        } else if (id == R.id.local_pause) {
            dpPausePlay();
        } else if (id == R.id.full_screen) {
            setFullScreen(!mFullScreen);
        } else if (id == R.id.title_bar_return || id == R.id.title_bar_return_land) {
            onBackPressed();
        } else if (id == R.id.video_mute || id == R.id.video_mute_land) {
            // The portrait and landscape mute buttons both toggle the same isMute state.
            updateMuteUI();
        }
    }

    private void doDeleteAll() {
        // With only an alarm record there is no local file to delete, so nothing happens.
        if (mLocalFile == null) {
            return;
        }
        // The file is deleted through the local file manager, then a toast confirms it and the
        // screen closes.
        mLocalFileManager.delete(mLocalFile);
        Toast.makeText(activity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public boolean isTitleDark() {
        return false;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    private void requestAudioFocus() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // No focus-change listener is passed, so losing focus is not observed here; gain focus is
        // requested on the music stream.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // 选择播放模式
        am.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Starts true only so that the first updateMuteUI call in initView switches sound on.
     */
    private boolean isMute = true;

    private void updateMuteUI() {
        // isMute holds the state before this call. When it was muted, the open-voice icons are set
        // and volume goes to 1; otherwise the muted icons are set and volume goes to 0.
        if (isMute) {
            Drawable drawable = getResources().getDrawable(R.drawable.selector_btn_voice_open_white);
            mVideoMute.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            mVideoMuteLand.setImageResource(R.drawable.home_icon_mute_nor_land);
            isMute = false;
            setVolume(1);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.home_icon_mute_land);
            mVideoMute.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            mVideoMuteLand.setImageResource(R.drawable.home_icon_mute_land);
            isMute = true;
            setVolume(0);
        }
    }

    private void countdownCancel() {
        // Disposing an unfinished countdown stops its completion action, so controls shown by a
        // tap are not hidden by an older timer.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    private void reStartCountdownView() {
        // Canceling first keeps at most one countdown running, so the hide time always counts from
        // the latest tap or play.
        countdownCancel();
        countdownView();
    }

    public void countdownView() {
       // Emits 0 to 3, one per second from time zero, then completes after about three seconds.
       // observeOn puts the completion action on the main thread, where it hides the controls for
       // the current mode.
       mDisposable = Flowable.intervalRange(0, 4, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run: 倒计时 doOnComplete ");
                        final Animation outAnimation = AnimationUtils.loadAnimation(activity(), R.anim.slide_out_bottom);
                        final Animation inAnimation = AnimationUtils.loadAnimation(activity(), R.anim.slide_in_bottom);
                        outAnimation.setFillAfter(true);
                        inAnimation.setFillAfter(true);

                        if (mFullScreen) {
                            mProgressBarContainer.setVisibility(View.GONE);
                            mProgressBarContainer.startAnimation(outAnimation);
                            mToolLandRoot.setVisibility(View.GONE);
                        } else {
                            mTitleBar.setVisibility(View.GONE);
                            mBottomSeekBarToolUitls.setVisibility(View.GONE);
                            mBottomSeekBarToolUitls.startAnimation(outAnimation);
                        }
                    }
                })
                .subscribe();
    }

    public void setVolume(float volume) {
        // Guarded because the decoder is null until initView creates it.
        if (mVideoFrameDecoderLocal != null) {
            mVideoFrameDecoderLocal.setVolume(volume);
        }
    }
}
