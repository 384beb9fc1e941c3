/*
 * Runs a live camera call screen on top of the camera plugin base activity. initView builds the
 * video view inside its container and fills in the device name and icon, then setupPlayer
 * registers the covers, the data source and the callbacks. Button taps in onClick become cover
 * events sent to the video view. The video view reports back through the view-event handler and
 * recordModeReceiver, which update the mute, quality and record controls. onResume resumes
 * playback, audio and the call timer, onPause pauses playback and audio, and leaving releases the
 * player unless a recording is running.
 */
package com.veldevan.cameraipc009.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.cameraipc009.R;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.imagerequest.ImageLoader;
import com.veldevan.comm.util.BundleFactory;
import com.veldevan.comm.util.TimeCounter;
import com.veldevan.comm.util.ToastUtils;
import com.veldevan.independent.iot.api.req.IotRequestManager;
import com.fentaria.util.ViewUtils;
import com.melvenex.cameralib.player.ILivePlayer;
import com.melvenex.cameralib.player.assist.cover.ErrorCover;
import com.melvenex.cameralib.player.assist.cover.LoadingCover;
import com.melvenex.cameralib.player.assist.cover.QualityCover;
import com.melvenex.cameralib.player.assist.cover.SnapRecordCover;
import com.melvenex.cameralib.player.assist.cover.TimePickCover;
import com.melvenex.cameralib.player.assist.event.ViewEventListener;
import com.melvenex.cameralib.player.listener.OnPreparedListener;
import com.melvenex.cameralib.player.receiver.PlayerEventListener;
import com.melvenex.cameralib.player.receiver.PlayerStateListener;
import com.melvenex.cameralib.player.videoview.BaseCameraVideoView;
import com.melvenex.cameralib.player.videoview.VideoViewFactory;
import com.melvenex.cameralib.presenter.CameraPluginPresenter;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.ui.LocalPicReviewActivity;
import com.melvenex.cameralib.ui.LocalVideoPlayActivity;
import com.melvenex.cameralib.ui.helper.CameraToastHelper;
import com.melvenex.cameralib.ui.helper.ICameraToastHelper;
import com.melvenex.cameralib.utils.QualityLabelFormatter;
import com.melvenex.cameralib.view.ToastView;
import com.xiaomi.smarthome.common.ui.widget.ImageTextButton;

import java.util.LinkedHashMap;
import java.util.Map;

public class CameraCallActivity extends BaseCameraPluginActivity<CameraPluginPresenter> implements View.OnClickListener {

    private BaseCameraVideoView videoView;
    private TextView qualityText;
    private TextView deviceNameText;
    private View videoStateRoot;
    private View voiceStateRoot;
    private ImageTextButton changeAvButton;
    private ImageTextButton recordButton;
    private ImageTextButton snapshotButton;
    private ImageTextButton hangupButton;
    private ImageTextButton muteButton;
    private TextView timeText;
    private View bottomToolBar;
    private ImageView deviceIcon;
    private TimeCounter timer;

    /**
     * Its body is empty, so every state event it receives is ignored; it is added and removed
     * alongside recordModeReceiver.
     */
    private PlayerStateListener emptyEventReceiver = new PlayerStateListener() {
        @Override
        public void onReceiverEvent(int eventCode, Bundle bundle) {
        }
    };
    private ICameraToastHelper<ToastView> toastHelper;
    /**
     * Reacts only to event code 104 and ignores all other codes. For that code it reads the
     * boolean under mode_value_key and passes it to updateRecordState.
     */
    private PlayerEventListener recordModeReceiver = new PlayerEventListener() {
        @Override
        public void onReceiverEvent(int eventCode, Bundle bundle) {
            switch (eventCode) {
                case 104: {
                    boolean reocrding = bundle.getBoolean("mode_value_key");
                    updateRecordState(reocrding);
                    break;
                }
            }

        }

    };

    @Override
    public void initData() {
        // This only builds the counter. Counting starts when resumeTimer runs from onResume.
        startTimer();
    }

    @Override
    public void initView() {
        videoStateRoot = findView(R.id.call_video_state_root);
        voiceStateRoot = findView(R.id.call_voice_state_root);
        ViewGroup videoViewContainer = (ViewGroup) findView(R.id.call_video_view);
        videoView = VideoViewFactory.create(activity());
        // A width and height of -1 are MATCH_PARENT, so the video fills the container and is
        // centered in it.
        ViewGroup.LayoutParams cameraViewLp =
                new FrameLayout.LayoutParams(-1, -1);
        ((FrameLayout.LayoutParams) cameraViewLp).gravity = Gravity.CENTER;
        // Index 0 adds the video view first in the container, so the container's other children
        // are drawn above it.
        videoViewContainer.addView(videoView, 0, cameraViewLp);
        qualityText = (TextView) findView(R.id.call_quality);
        timeText = (TextView) findView(R.id.call_time);
        deviceNameText = (TextView) findView(R.id.call_device_name);
        deviceNameText.setText(mDeviceInfo.getName());
        bottomToolBar = findView(R.id.call_bottom_tool);
        snapshotButton = (ImageTextButton) findView(R.id.call_snapshot);
        changeAvButton = (ImageTextButton) findView(R.id.call_change_av);
        hangupButton = (ImageTextButton) findView(R.id.call_hangup);
        muteButton = (ImageTextButton) findView(R.id.call_voice_state_mute);
        recordButton = (ImageTextButton) findView(R.id.call_record);
        deviceIcon = (ImageView) findView(R.id.call_device_icon);
        // Finds the model entry for this camera's model and takes its icon. device_bg_default is
        // passed as both the placeholder and the fallback image.
        String modelIcon = IotRequestManager.getInstance().getModelManager().getModel(mCameraDevice.getModel()).getModelIcon();
        ImageLoader.getInstance().load(deviceIcon, modelIcon, R.drawable.device_bg_default, R.drawable.device_bg_default);
        findView(R.id.title_bar_return).setOnClickListener(this);
        // Must come after the video view is created above, because setupPlayer attaches covers and
        // listeners to it.
        setupPlayer();
    }

    @Override
    public void setListener() {
        // Depends on the buttons and quality text that initView looked up, so it must run after
        // initView.
        snapshotButton.setOnClickListener(this);
        changeAvButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        qualityText.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_call_camera;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.resumePlay();
            videoView.openAudio();
            videoView.addPlayerStateListener(emptyEventReceiver);
            videoView.addPlayerEventListener(recordModeReceiver);
        }
        resumeTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // toastHelper is created in setupPlayer, which runs from initView, so this step needs
        // initView to have run first.
        toastHelper.dismissAll();
        if (videoView != null) {
            videoView.pausePlay();
            videoView.closeAudio();
            videoView.addPlayerStateListener(emptyEventReceiver);
            videoView.addPlayerEventListener(recordModeReceiver);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopTimer also clears the field, so a later resumeTimer does nothing until startTimer
        // builds a new counter.
        stopTimer();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.call_snapshot) {
            sendSnapshotEvent();
        } else if (id == R.id.call_change_av) {
            toggleCallMode();
        } else if (id == R.id.call_hangup || id == R.id.title_bar_return) {
            onBackPressed();
        } else if (id == R.id.call_voice_state_mute) {
            // Sends 1 when the player is currently muted and 0 otherwise. For example, tapping
            // while muted sends arg1 = 1 to voice_cover.
            sendVoiceMuteEvent(videoView.isMuted() ? 1 : 0);
        } else if (id == R.id.call_record) {
            sendRecordEvent();
        } else if (id == R.id.call_quality) {
            sendQualityEvent();
        }
    }

    @Override
    public void onBackPressed() {
        // While a recording runs, leaving is refused and only a toast is shown, so the recording
        // has to be stopped first.
        if (videoView.isRecording()) {
            ToastUtils.show(activity(), R.string.is_recording_not_quit);
        } else {
            if (videoView != null) {
                // The listeners are removed and the player is released before the activity
                // finishes, so no callbacks reach the finished screen.
                videoView.removePlayerStateListener(emptyEventReceiver);
                videoView.removePlayerEventListener(recordModeReceiver);
                videoView.release();
            }
            super.onBackPressed();
            this.finish();
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    private void updateRecordState(boolean reocrding) {
        // While recording, the mode switch and hangup buttons are disabled. The record button's
        // label changes to the cancel text, and its selected state follows the flag.
        ViewUtils.setEnabled(!reocrding, changeAvButton, hangupButton);
        if (reocrding) {
            recordButton.setTextViewText(getResources().getString(R.string.bottom_cancel_record_string));
        } else {
            recordButton.setTextViewText(getResources().getString(R.string.bottom_record_string));
        }
        recordButton.setSelected(reocrding);
    }

    @Override
    public boolean isTitleDark() {
        return false;
    }

    private void setupPlayer() {
        // The data source bundle carries the device info and play mode 101 for the player.
        Bundle bundle = BundleFactory.create();
        bundle.putParcelable("bundle_key_device_info", mDeviceInfo);
        bundle.putInt("bundle_key_play_mode", 101);

        // Must be built before SnapRecordCover below, which receives it.
        toastHelper = createToastHelper();
        // Covers are registered under string keys. The send*Event methods address covers by these
        // same keys, and snapshot and record both target "snap_record_cover".
        videoView.addCover("loading_cover", new LoadingCover(mDeviceInfo));
        videoView.addCover("time_pick_cover", new TimePickCover());
        videoView.addCover("snap_record_cover", new SnapRecordCover(mDeviceInfo, toastHelper));
        videoView.addCover("quality_cover", new QualityCover(mDeviceInfo));
        videoView.addCover("error_cover", new ErrorCover(mDeviceInfo));
        videoView.setDataSource(bundle);
        videoView.setVolume(1.0F);
        // Code 904 opens a captured file: arg2 false shows it in the picture review, true plays it
        // as video from position 0. Code 902 updates the mute button, and 901 turns a quality
        // index into the label. Every code is logged, including ones not handled here.
        videoView.setViewEventHandler(new ViewEventListener() {
            @Override
            public void onViewEvent(int eventCode, Bundle bundle) {
                switch (eventCode) {
                    case 904: {
                        String path = bundle.getString("arg1");
                        boolean voloume = bundle.getBoolean("arg2");
                        if (!voloume) {
                            LocalPicReviewActivity.showLocalPicReviewActivity(activity(), path);
                        } else {
                            LocalVideoPlayActivity.showLocalVideoPlayActivity(activity(), path, 0L);
                        }
                        break;
                    }
                    case 902: {
                        boolean mute = bundle.getBoolean("arg1");
                        updateMuteState(mute);
                        break;
                    }
                    case 901: {
                        int quality_index = bundle.getInt("arg1");
                        updateQualityText(quality_index);
                        break;
                    }
                }
                Log.d(TAG, "doReceiverEvent: eventCode  " + eventCode);
            }
        });
        videoView.attachActivity(activity());
        // Playback and audio start only when errorCode is 300. Any other code closes the screen.
        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(ILivePlayer iLivePlayer, int errorCode) {
                if (errorCode == 300) {
                    videoView.startPlay();
                    videoView.openAudio();
                } else {
                    finish();
                }
            }
        });
    }

    private void sendVoiceMuteEvent(int voloume) {
        Bundle bundle = BundleFactory.create();
        bundle.putInt("arg1", voloume);
        // The mute value travels as arg1 with event 2005 to the cover keyed voice_cover.
        videoView.sendCoverEvent("voice_cover", 2005, bundle);
    }

    private void sendQualityEvent() {
        // Quality, snapshot and record requests carry an empty bundle. Only the event code (2004,
        // 2002 or 2003) and the cover key tell them apart.
        videoView.sendCoverEvent("quality_cover", 2004, BundleFactory.create());
    }

    private void sendSnapshotEvent() {
        videoView.sendCoverEvent("snap_record_cover", 2002, BundleFactory.create());
    }

    private void sendRecordEvent() {
        videoView.sendCoverEvent("snap_record_cover", 2003, BundleFactory.create());
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, CameraCallActivity.class);
    }

    /**
     * The visibility of videoStateRoot is the only record of the current mode; there is no
     * separate field. Each call flips between the video and voice layouts.
     */
    private void toggleCallMode() {
        if (videoStateRoot.getVisibility() == View.VISIBLE) {
            videoStateRoot.setVisibility(View.INVISIBLE);
            voiceStateRoot.setVisibility(View.VISIBLE);
            // snapshot and record are hidden in voice mode
            snapshotButton.setVisibility(View.INVISIBLE);
            recordButton.setVisibility(View.INVISIBLE);
            changeAvButton.setSelected(true);
            // In voice mode the button is selected, and its label offers a switch back to video.
            changeAvButton.setTextViewText(getResources().getString(R.string.call_change_video));
        } else {
            videoStateRoot.setVisibility(View.VISIBLE);
            voiceStateRoot.setVisibility(View.INVISIBLE);
            recordButton.setVisibility(View.VISIBLE);
            snapshotButton.setVisibility(View.VISIBLE);
            changeAvButton.setTextViewText(getResources().getString(R.string.call_change_audio));
            // In video mode the label offers a switch to audio, and the button is deselected.
            changeAvButton.setSelected(false);
        }
    }

    private void updateQualityText(int qualityIndex) {
        // The label depends on both the quality index and the device model, so the same index may
        // read differently on different models.
        String label = QualityLabelFormatter
                .format(qualityIndex, getResources(), mDeviceInfo.getModel());
        qualityText.setText(label);
    }

    private ICameraToastHelper<ToastView> createToastHelper() {
        ICameraToastHelper<ToastView> toastHelper = new CameraToastHelper(activity());
        // A LinkedHashMap keeps the entries in insertion order. Snapshot and record-finished
        // toasts go to the centre container, while record time and default toasts go to the bottom
        // one.
        Map<ICameraToastHelper.ToastType, View> viewMap = new LinkedHashMap<>();
        View centerToastLayout = findView(R.id.toast_container2);
        View bottomToastLayout = findView(R.id.toast_container);

        viewMap.put(ICameraToastHelper.ToastType.SNAP_FINISH, centerToastLayout);
        viewMap.put(ICameraToastHelper.ToastType.RECORD_TIME, bottomToastLayout);
        viewMap.put(ICameraToastHelper.ToastType.RECORD_FINISH, centerToastLayout);
        viewMap.put(ICameraToastHelper.ToastType.DEFAULT, bottomToastLayout);
        toastHelper.setToastContainers(viewMap);
        return toastHelper;
    }

    @Override
    protected void handleIntent(Intent intent) {
    }

    private void updateMuteState(boolean mute){
        muteButton.setSelected(mute);
    }

    private void startTimer(){
        // The null check keeps repeated calls from building a second counter. The listener writes
        // each formatted time string into timeText, and 1001 is passed along with it.
        if (timer == null) {
            timer = new TimeCounter(mHandler);
            timer.setOnTimeChangeListener(new TimeCounter.OnTimeChangeListener() {
                @Override
                public void onTimeChanged(String time) {
                    timeText.setText(time);
                }
            }, 1001);
        }
    }

    private void resumeTimer(){
        // Does nothing before startTimer has run or after stopTimer has cleared the counter.
        if(timer != null){
            timer.start();
        }
    }

    private void stopTimer(){
        if(timer != null){
            timer.stop();
            timer = null;
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
