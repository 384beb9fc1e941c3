/*
 * Runs a live call screen with a camera device. After the audio-recording permission is granted,
 * it builds a video view, attaches overlay components, prepares the stream, and starts both
 * playback and outgoing speech once preparation reports success. onClick dispatches button taps
 * either to components on the video view as numbered events or to local layout switches. Events
 * coming back from the view and the player update the mute, quality and record buttons, or open a
 * captured file. mCameraVideoView stays null until permission is granted, and releaseVideoView
 * nulls it again, so lifecycle and back handling check it first; a DiyTimer started in initData
 * writes elapsed text until onDestroy.
 */
package com.veldevan.camera.activity;

import android.Manifest;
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

import com.veldevan.camera.R;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.DiyTimer;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.veldevan.media.player.IPlayer;
import com.melvenex.cameralib.player.component.handle.IReceiverEventListener;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.veldevan.media.player.videoview.BaseCameraVideoView;
import com.veldevan.media.player.videoview.CameraViewCompat;
import com.fentaria.utils.UIUtils;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.factory.CameraViewFactory;
import com.melvenex.cameralib.player.component.function.ErrorComponent;
import com.melvenex.cameralib.player.component.function.LoadingComponent;
import com.melvenex.cameralib.player.component.function.MuteComponent;
import com.melvenex.cameralib.player.component.function.QualityComponent;
import com.melvenex.cameralib.player.component.function.SnapRecordComponent;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.ui.ExoLocalVideoPlayActivity;
import com.melvenex.cameralib.ui.LocalPicReviewActivity;
import com.melvenex.cameralib.ui.helper.CameraToastHelperV2;
import com.melvenex.cameralib.ui.helper.ICameraToastHelper;
import com.melvenex.cameralib.view.ToastView;
import com.xiaomi.smarthome.common.ui.widget.ImageTextButton;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Typed to MZCameraDevice; the inherited mDeviceInfo supplies the name, model and icon shown here
 * and is handed to each overlay component.
 */
public class CameraCallActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {

    /**
     * Shows the text for the current quality level and also acts as the button that asks the
     * quality component to change it.
     */
    private TextView mCallQuality;
    /**
     * Created only in initCameraVideoView after permission is granted, and set back to null by
     * releaseVideoView.
     */
    private BaseCameraVideoView mCameraVideoView;
    private TextView mCallTime;
    private TextView mCallDeviceName;
    private ImageTextButton mCallSnapshot;
    private ImageTextButton mCallChangeAV;
    private ImageTextButton mCallHangup;
    private ImageTextButton mCallStateMute;
    private ImageTextButton mCallRecord;
    private View mCallBottomTool;
    /**
     * Its visibility is the state doCallChangeAV reads to decide whether the screen is in video or
     * voice mode.
     */
    private View mCameraVideoViewRoot;
    private ImageView mCallDeviceIcon;

    /**
     * Hidden in initView and shown only while the screen is in voice mode.
     */
    private ImageView mVoiceModeBg;


    private View mCallVoiceStateRoot;
    /**
     * Null until initCameraVideoView runs, which is why onPause checks it before dismissing
     * toasts.
     */
    private ICameraToastHelper<ToastView> mCameraToastHelper;
    /**
     * Non-null only between startRecordTimer and stopRecordTimer; the null check in
     * startRecordTimer keeps a second call from starting a second timer.
     */
    private DiyTimer mDiyTimer;

    /**
     * Builds a plain explicit intent for this screen without adding any extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, CameraCallActivity.class);
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_call_camera;
    }

    /**
     * Reads mDeviceInfo for the name and model, so the device info must already be set when this
     * runs.
     */
    @Override
    public void initView() {
        mCameraVideoViewRoot = findView(R.id.call_video_state_root);
        mCallVoiceStateRoot = findView(R.id.call_voice_state_root);
        mCallQuality = (TextView) findView(R.id.call_quality);
        mCallTime = (TextView) findView(R.id.call_time);
        mCallDeviceName = (TextView) findView(R.id.call_device_name);
        mCallDeviceName.setText(mDeviceInfo.getName());
        mCallBottomTool = findView(R.id.call_bottom_tool);
        mCallSnapshot = (ImageTextButton) findView(R.id.call_snapshot);
        mCallChangeAV = (ImageTextButton) findView(R.id.call_change_av);
        mCallHangup = (ImageTextButton) findView(R.id.call_hangup);
        mCallStateMute = (ImageTextButton) findView(R.id.call_voice_state_mute);
        mCallRecord = (ImageTextButton) findView(R.id.call_record);
        mCallDeviceIcon = (ImageView) findView(R.id.call_device_icon);

        // Models for which IotPlatformUtils.isAL is true take the icon URL stored on the device;
        // all others look it up in the server-config model table by model string.
        String url = null;
        if (IotPlatformUtils.isAL(mDeviceInfo.getModel())) {
            url = mDeviceInfo.getIconUrl();
        } else {
            url = IMIServerConfigApi.getInstance().getIMIModels().getModel(mDeviceInfo.getModel()).getModelIcon();
        }
        // The default device drawable serves as both the placeholder and the error image, so a
        // null or failing URL still shows an icon.
        ImageUtils.getInstance()
                .display(mCallDeviceIcon, url, R.drawable.device_bg_default, R.drawable.device_bg_default);

        // The title-bar return button shares the hang-up path in onClick, so it is also blocked
        // while recording.
        findView(R.id.title_bar_return).setOnClickListener(this);
        mVoiceModeBg = (ImageView) findView(R.id.voice_mode_bg);
        mVoiceModeBg.setVisibility(View.GONE);





    }

    /**
     * The call timer starts before the permission check, so the clock runs while the dialog is
     * showing; the video view is built only on success, and a denial finishes the screen.
     */
    @Override
    public void initData() {
        startRecordTimer();
        FanPermissionUtils
                .with(activity())
                .addPermissions(Manifest.permission.RECORD_AUDIO)

                .setPermissionsCheckListener(new FanPermissionListener() {
                    @Override
                    public void permissionRequestSuccess() {
                        initCameraVideoView();
                    }

                    @Override
                    public void permissionRequestFail(String[] permissions, String[] grantPermissions, String[] deniedPermissions) {
                        finish();
                    }
                })
                .createConfig()
                .buildConfig()
                .startCheckPermission();
    }

    /**
     * Assembles the player in a fixed order: view, data source bundle, toast helper, components,
     * data source, volume, listeners, and finally prepare.
     */
    private void initCameraVideoView() {
        ViewGroup view = (ViewGroup) findView(R.id.call_video_view);
        mCameraVideoView = CameraViewCompat.create(activity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // Inserted at index 0 so the video sits beneath every other child already in
        // call_video_view.
        view.addView(mCameraVideoView, 0, layoutParams);
        Bundle dataSource = BundlePool.obtain();
        dataSource.putParcelable("bundle_key_device_info", mDeviceInfo);
        dataSource.putInt("bundle_key_play_mode", 101);
        // Must exist before the components are added, because SnapRecordComponent receives this
        // helper in its constructor.
        mCameraToastHelper = createCameraToastHelper();
        // Components are registered under string keys, but sendEventToComponent targets a component
        // by its getName(), so the mute events go to "voice_cover", the MuteComponent's name.
        mCameraVideoView.addCameraViewComponent("loading_cover", new LoadingComponent(mDeviceInfo));
        mCameraVideoView.addCameraViewComponent("time_pick_cover", new MuteComponent());
        mCameraVideoView.addCameraViewComponent("snap_record_cover", new SnapRecordComponent(mDeviceInfo, mCameraToastHelper));
        mCameraVideoView.addCameraViewComponent("quality_cover", new QualityComponent(mDeviceInfo));
        mCameraVideoView.addCameraViewComponent("error_cover", new ErrorComponent(mDeviceInfo));
        // Set after the components are registered so they are present when the view receives the
        // device info and play mode.
        mCameraVideoView.setDataSource(dataSource);


        mCameraVideoView.setVolume(1.0F);
        // arg1 carries the mute flag for 902 and the quality level for 901; for 904, arg1 is a
        // file path and arg2 chooses between the video player and the picture viewer.
        mCameraVideoView.setViewEventHandler(new IReceiverEventListener() {
            @Override
            public void onReceiverEvent(int eventCode, Bundle bundle) {
                switch (eventCode) {
                    case 902:
                        boolean isMute = bundle.getBoolean("arg1");
                        updateMuteICon(isMute);
                        break;
                    case 901:
                        int level = bundle.getInt("arg1");
                        changeQualityDrawable(level);
                        break;
                    case 904:
                        String path = bundle.getString("arg1");
                        boolean isVideo = bundle.getBoolean("arg2");
                        if (!isVideo) {
                            LocalPicReviewActivity.showLocalPicReviewActivity(activity(), path);
                        } else {
                            ExoLocalVideoPlayActivity.showLocalVideoPlayActivity(activity(), path, 0L);
                        }
                        break;
                }
                // Logged for every code, including those the switch ignores.
                Log.d(TAG, "doReceiverEvent: eventCode  " + eventCode);
            }
        });
        mCameraVideoView.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepare(IPlayer iPlayer, int errorCode) {
                // 300 means the player prepared successfully
                if (errorCode == 300) {
                    // Playback starts before startSpeak, so the remote stream is running before
                    // outgoing audio begins.
                    mCameraVideoView.start();
                    mCameraVideoView.startSpeak();

                } else {
                    // Any other prepare result closes the call screen rather than leaving a dead
                    // view.
                    finish();
                }
            }
        });
        // All listeners are attached before this call so the prepare result reaches onPrepare.
        mCameraVideoView.prepare(activity());


    }

    /**
     * Maps four toast types onto two views: snapshot-finish and record-finish share one container,
     * and record-time and default share the timekeeping view.
     */
    private ICameraToastHelper<ToastView> createCameraToastHelper() {
        ICameraToastHelper<ToastView> toastHelper = new CameraToastHelperV2(activity());

        Map<ICameraToastHelper.ToastType, View> map = new LinkedHashMap<>();
        View snapFinish = findView(R.id.toast_snapshoot_container2);
        View timeView = findView(R.id.toast_record_timekeeping);
        map.put(ICameraToastHelper.ToastType.SNAP_FINISH, snapFinish);
        map.put(ICameraToastHelper.ToastType.RECORD_TIME, timeView);
        map.put(ICameraToastHelper.ToastType.RECORD_FINISH, snapFinish);
        map.put(ICameraToastHelper.ToastType.DEFAULT, timeView);
        toastHelper.initView(map);
        return toastHelper;
    }


    @Override
    public void setListener() {
        mCallSnapshot.setOnClickListener(this);
        mCallChangeAV.setOnClickListener(this);
        mCallHangup.setOnClickListener(this);
        mCallStateMute.setOnClickListener(this);
        mCallRecord.setOnClickListener(this);
        mCallQuality.setOnClickListener(this);

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Hang-up and title-bar return both go through onBackPressed so its recording check applies to
     * each.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.call_snapshot) {
            doClickSnapPhoto();
        } else if (id == R.id.call_change_av) {
            doCallChangeAV();
        } else if (id == R.id.call_hangup || id == R.id.title_bar_return) {
            onBackPressed();
        } else if (id == R.id.call_voice_state_mute) {
            // Sends 1 when the view is currently muted and 0 otherwise; for example, a muted call
            // sends level 1 in arg1 to the mute component.
            int level = mCameraVideoView.isMute() ? 1 : 0;
            doClickVoiceMute(level);
        } else if (id == R.id.call_record) {
            doClickRecordVideo();
        } else if (id == R.id.call_quality) {
            doClickQuality();
        }
    }

    /**
     * Toggles between video and voice layouts based on the video root's current visibility; in
     * voice mode, snapshot and record are hidden and the toggle is selected. Only views and button
     * state change here; the stream is not touched.
     */
    private void doCallChangeAV() {
        if (mCameraVideoViewRoot.getVisibility() == View.VISIBLE) {
            mCameraVideoViewRoot.setVisibility(View.INVISIBLE);
            mCallVoiceStateRoot.setVisibility(View.VISIBLE);
            mCallSnapshot.setVisibility(View.INVISIBLE);
            mCallRecord.setVisibility(View.INVISIBLE);
            mCallChangeAV.setSelected(true);
            mCallChangeAV.setTextViewText(getResources().getString(R.string.call_change_video));
            mVoiceModeBg.setVisibility(View.VISIBLE);

        } else {
            mCameraVideoViewRoot.setVisibility(View.VISIBLE);
            mCallVoiceStateRoot.setVisibility(View.INVISIBLE);
            mCallRecord.setVisibility(View.VISIBLE);
            mCallSnapshot.setVisibility(View.VISIBLE);
            mCallChangeAV.setTextViewText(getResources().getString(R.string.call_change_audio));
            mCallChangeAV.setSelected(false);
            mVoiceModeBg.setVisibility(View.GONE);
        }
    }

    /**
     * Each request uses a fresh pooled bundle and targets a component by key with an event code
     * the component handles.
     */
    private void doClickQuality() {
        mCameraVideoView.sendEventToComponent("quality_cover", 2004, BundlePool.obtain());
    }

    private void doClickRecordVideo() {
        mCameraVideoView.sendEventToComponent("snap_record_cover", 2003, BundlePool.obtain());
    }

    private void doClickSnapPhoto() {
        mCameraVideoView.sendEventToComponent("snap_record_cover", 2002, BundlePool.obtain());
    }

    private void doClickVoiceMute(int level) {
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("arg1", level);
        mCameraVideoView.sendEventToComponent("voice_cover", 2005, bundle);
    }


    /**
     * While recording, it only shows a message and stays on the screen; otherwise it releases the
     * video view before the activity goes away.
     */
    @Override
    public void onBackPressed() {
        if (mCameraVideoView != null && mCameraVideoView.isRecording()) {
            ToastUtil.showMessage(activity(), R.string.is_recording_not_quit);
        } else {
            releaseVideoView();
            super.onBackPressed();
            finish();
        }

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public boolean isTitleDark() {
        return false;
    }

    /**
     * Does nothing once stopRecordTimer has nulled the timer.
     */
    private void resumeRecordTimer() {
        if (mDiyTimer != null) {
            mDiyTimer.onResume();
        }
    }

    private void startRecordTimer() {
        if (mDiyTimer == null) {
            mDiyTimer = new DiyTimer();
            // Each result string from the timer replaces the call-time label text.
            mDiyTimer.running(new DiyTimer.ITimerListener() {
                @Override
                public void onResult(String s) {
                    mCallTime.setText(s);
                }
            }, 1001);
        }
    }

    /**
     * Nulls the field so later resume calls do nothing and a later start can create a new timer.
     */
    private void stopRecordTimer() {
        if (mDiyTimer != null) {
            mDiyTimer.cancel();
            mDiyTimer = null;
        }
    }

    /**
     * The label text comes from both the level and the device model, so the same level can read
     * differently for different models.
     */
    private void changeQualityDrawable(int level) {
        String text = CameraViewFactory.changeQualityText(level, getResources(), mDeviceInfo.getModel());
        mCallQuality.setText(text);
    }

    private void updateMuteICon(boolean isMute) {
        mCallStateMute.setSelected(isMute);
    }


    /**
     * While recording, the AV toggle and hang-up are disabled and the record label switches to
     * cancel; for example, isStart true calls setEnableView(false, ...) on both buttons.
     */
    private void updateRecordICon(boolean isStart) {
        UIUtils.setEnableView(!isStart, mCallChangeAV, mCallHangup);
        if (isStart) {
            mCallRecord.setTextViewText(getResources().getString(R.string.bottom_cancel_record_string));
        } else {
            mCallRecord.setTextViewText(getResources().getString(R.string.bottom_record_string));
        }

        mCallRecord.setSelected(isStart);

    }


    /**
     * Dismisses any showing toast and stops outgoing speech before pausing playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mCameraToastHelper != null) {
            mCameraToastHelper.dismissToastAll();
        }
        if (mCameraVideoView != null) {
            mCameraVideoView.stopSpeak();
            mCameraVideoView.pause();
        }
    }

    /**
     * Mirrors onPause: resumes playback, restarts speech and attaches listeners, all only if the
     * view exists; the timer resumes either way.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mCameraVideoView != null) {
            mCameraVideoView.resume();
            mCameraVideoView.startSpeak();
            mCameraVideoView.registerOnErrorEventListener(onErrorEventListener);
            mCameraVideoView.registerOnPlayerEventListener(onPlayerEventListener);
        }
        resumeRecordTimer();
    }

    private OnErrorEventListener onErrorEventListener = new OnErrorEventListener() {
        @Override
        public void onErrorEvent(int eventCode, Bundle bundle) {

        }
    };
    /**
     * Only event 104 is handled: its mode_value_key boolean drives the record button state.
     */
    private OnPlayerEventListener onPlayerEventListener = new OnPlayerEventListener() {
        @Override
        public void onPlayerEvent(int eventCode, Bundle bundle) {
            switch (eventCode) {
                case 104:
                    boolean isRecording = bundle.getBoolean("mode_value_key");
                    updateRecordICon(isRecording);
                    break;
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        if (mCameraVideoView != null) {
            mCameraVideoView.registerOnErrorEventListener(onErrorEventListener);
            mCameraVideoView.registerOnPlayerEventListener(onPlayerEventListener);
        }

    }

    /**
     * Stops the timer first, then releases the video view; if onBackPressed has already released
     * it, the null check makes this step do nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRecordTimer();
        releaseVideoView();
    }

    /**
     * Listeners are detached before destroy, and the field is nulled so every guarded caller
     * treats the view as gone.
     */
    private void releaseVideoView() {
        if (mCameraVideoView != null) {
            mCameraVideoView.unRegisterOnErrorEventListener(onErrorEventListener);
            mCameraVideoView.unRegisterOnPlayerEventListener(onPlayerEventListener);
            mCameraVideoView.destroy();
            mCameraVideoView = null;
        }
    }
}
