/*
 * Runs the live view screen for one camera: it builds a video view with named overlay covers,
 * feeds it the device info and turns taps from a portrait and a landscape control set into cover
 * events, playback speed or quality changes, PTZ rocker commands and launches of the album,
 * SD-card, alarm, call and settings screens. Callbacks from the video view (view events and player
 * events) flow back to keep labels, check boxes and the seek-time text in step across both control
 * sets. A device property listener re-enables or disables controls when the power property
 * changes, and an RxJava countdown hides the landscape toolbar a few seconds after interaction.
 * onResume starts or resumes playback and attaches listeners, onPause saves the last frame and
 * stops playback, and onDestroy releases the session, the P2P link and the property listener.
 */
package com.veldevan.cameraipc009.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevan.cameraipc009.R;
import com.veldevan.cameraipc009.view.ImiGiveCloudDialog;
import com.veldevan.cameraipc009.view.MoreDialog;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.device.property.DevicePropertyCallback;
import com.veldevan.comm.device.property.DevicePropertyListener;
import com.veldevan.comm.util.BundleFactory;
import com.veldevan.comm.util.ToastUtils;
import com.veldevan.decoder.videoview.VideoViewGl;
import com.veldevan.independent.acp.PermissionListener;
import com.veldevan.independent.acp.PermissionManager;
import com.veldevan.independent.acp.PermissionRequest;
import com.veldevan.independent.utils.AliyunDeviceChecker;
import com.fentaria.log.ImiLogger;
import com.fentaria.p2p.camera.P2PCameraManager;
import com.fentaria.util.ViewUtils;
import com.fentaria.view.RockerView;
import com.melvenex.cameralib.base.CameraCallback;
import com.melvenex.cameralib.base.ICameraPluginView;
import com.melvenex.cameralib.alibaba.cloudstorage.CloudStorageCallback;
import com.melvenex.cameralib.alibaba.cloudstorage.CloudStorageManager;
import com.melvenex.cameralib.alibaba.cloudstorage.bean.GiveMemberInfoResponse;
import com.melvenex.cameralib.alibaba.ui.alarm.ALAlarmPlayerActivity;
import com.melvenex.cameralib.alibaba.ui.sdcard.ALSDCardPlayerActivity;
import com.melvenex.cameralib.device.DeviceCapabilityChecker;
import com.melvenex.cameralib.device.QualityLabelFormatter;
import com.melvenex.cameralib.cache.BitmapCache;
import com.melvenex.cameralib.cache.CacheKeyBuilder;
import com.melvenex.cameralib.manager.CameraPropertiesManager;
import com.melvenex.cameralib.manager.CameraSessionManager;
import com.melvenex.cameralib.player.IPlayer;
import com.melvenex.cameralib.player.cover.view.ErrorCover;
import com.melvenex.cameralib.player.cover.view.LoadingCover;
import com.melvenex.cameralib.player.cover.view.QualityCover;
import com.melvenex.cameralib.player.cover.view.SnapRecordCover;
import com.melvenex.cameralib.player.cover.view.TimePickCover;
import com.melvenex.cameralib.player.cover.view.VoiceCover;
import com.melvenex.cameralib.player.cover.event.ViewEventListener;
import com.melvenex.cameralib.player.listener.PlayerEventListener;
import com.melvenex.cameralib.player.listener.PlayerStateListener;
import com.melvenex.cameralib.player.videoview.BaseCameraVideoView;
import com.melvenex.cameralib.player.videoview.VideoViewFactory;
import com.melvenex.cameralib.propreties.CameraProperties;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.ui.LocalPicReviewActivity;
import com.melvenex.cameralib.ui.LocalVideoPlayActivity;
import com.melvenex.cameralib.ui.alarm.AlarmActivity;
import com.melvenex.cameralib.ui.helper.CameraToastHelper;
import com.melvenex.cameralib.ui.helper.ICameraToastHelper;
import com.melvenex.cameralib.ui.local.AlbumActivityCamera;
import com.melvenex.cameralib.ui.sdcard.SDCardActivityCamera;
import com.melvenex.cameralib.ui.setting.CameraSettingHomeActivity;
import com.melvenex.cameralib.view.TimeLineWithDatePickView;
import com.melvenex.cameralib.view.ToastView;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Keeps two parallel control sets, the portrait fields and their land-prefixed twins; the update
 * methods write both sets, so the state shown stays the same when the orientation flips.
 */
public class CameraPlayerActivity extends BaseCameraPluginActivity<ICameraPluginView> implements View.OnClickListener {
    private TextView titleText;
    private TextView subTitleText;
    private TextView timeSelectText;
    private View titleMoreButton;

    private ImageView callPhoneButton;
    private TextView rockerText;
    private TextView playbackText;

    private TextView houseKeepingText;
    private TextView videoHistoryText;
    private TextView videoAlbumText;

    private FrameLayout qualityContainer;
    private TextView qualityText;
    private ImageView screenShotButton;
    private CheckBox recordCheckBox;
    private FrameLayout videoFrame;
    private ImageView fullScreenButton;
    private BaseCameraVideoView videoView;
    /**
     * Subscription of the landscape auto-hide countdown; cancelCountdown disposes it, and
     * restartCountdown disposes it before countdownView stores a new one.
     */
    private Disposable countdownDisposable;

    private RockerView rockerView;

    /**
     * Height of the video frame, measured once in the global layout callback of initPlayer;
     * setLandscape(false) uses it to restore the portrait size, and it stays 0 until that first
     * layout pass.
     */
    private int videoFrameHeight;

    private CheckBox voiceCheckBox;
    private TimeLineWithDatePickView timeLinePortView;
    private TimeLineWithDatePickView timeLineLandView;

    /**
     * Tracks the orientation last requested through setLandscape rather than the actual
     * configuration; onClick, togglePlaybackView and onBackPressed all branch on it.
     */
    private boolean isLandscape = false;

    private XQProgressDialog progressDialog;

    /**
     * Fetched lazily in showMoreDialog; updateMoreDialogIcon reads it without a null check, so it
     * must only be called after that fetch.
     */
    private CameraProperties cameraProperties;

    private RelativeLayout landViewContainer;
    private ImageView landBackButton;
    private TextView landQualityText;
    private ImageView landScreenShotButton;
    private CheckBox landRecordCheckBox;
    private ImageView landPlaybackButton;
    private ImageView landCallPhoneButton;
    private CheckBox landVoiceCheckBox;
    private RockerView landRockerView;

    /**
     * Set by updateQualityLabel on view event 901 and copied into both quality labels when player
     * event 101 reports the switch; it is null before the first 901.
     */
    private String qualityLabel;
    /**
     * Built in initPlayer and handed to SnapRecordCover; onPause dismisses it, so initView must
     * have run before the first pause.
     */
    private ICameraToastHelper<ToastView> toastHelper;

    public static Intent createIntent(Context context) {
        return new Intent(context, CameraPlayerActivity.class);
    }

    /**
     * Dispatches by view id, and each portrait control shares a branch with its landscape twin, so
     * both act the same.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_bar_return) {
            onBackPressed();
        } else if (id == R.id.title_bar_more) {
            openSettings();
        } else if (id == R.id.fl_video_quality
                || id == R.id.tv_video_quality_land) {
            // The quality button doubles as a speed selector: in playback mode it cycles the
            // speed, otherwise it asks the quality cover to switch clarity.
            if (videoView.isPlaybackMode()) {
                toggleSpeed();
            } else {
                sendQualityCover();
            }
        } else if (id == R.id.iv_screen_shot
                || id == R.id.iv_screen_shot_land) {
            sendSnapShot();
        } else if (id == R.id.cb_voice
                || id == R.id.cb_voice_land) {
            // Passes 1 when the view is muted and 0 when it is not, so the voice cover receives
            // the current mute state of the view.
            sendVoiceCover(videoView.isMute() ? 1 : 0);
        } else if (id == R.id.cb_record_video
                || id == R.id.cb_record_video_land) {
            sendRecordCover();
        } else if (id == R.id.full_screen
                || id == R.id.iv_back_land) {
            // Both the full-screen button and the landscape back arrow flip the requested
            // orientation.
            setLandscape(!isLandscape);
        } else if (id == R.id.tv_video_playback
                || id == R.id.tv_show_rocker
                || id == R.id.iv_video_playback_land) {
            togglePlaybackView();
        } else if (id == R.id.tv_call_phone || id == R.id.iv_call_phone_land) {
            startCall();
        } else if (id == R.id.tv_house_keeping) {
            openAlarmPlayer();
        } else if (id == R.id.tv_video_history) {
            openSdCardPlayer();
        } else if (id == R.id.tv_video_album) {
            openAlbum();
        } else if (id == R.id.tv_more) {
            showMoreDialog();
        }
    }

    /**
     * Opens the bottom "more" dialog, whose only handled action is the Sleep entry that toggles
     * the camera power property.
     */
    private void showMoreDialog() {
        if (cameraProperties == null) {
            cameraProperties = CameraPropertiesManager.getProperties(mDeviceInfo);
        }
        final MoreDialog dialog = new MoreDialog(activity(), R.style.popupDialog);
        dialog.setOnMoreClickListener(new MoreDialog.onMoreClickListener() {
            @Override
            public void onClick(View v, MoreDialog.MoreType moreType) {
                if (moreType == MoreDialog.MoreType.Sleep) {
                    Log.d(TAG, "doClickMoreBottom onClick: ");
                    // Writes the power-off value when the camera is on and the power-on value when
                    // it is off; the icon is refreshed only on success, and a failure leaves the
                    // dialog unchanged.
                    cameraProperties.setProperty(CameraPropertiesMethod.ATTR_KEY_POWER, cameraProperties.isPowerOn() ? cameraProperties.getPowerOffValue() : cameraProperties.getPowerOnValue(), new DevicePropertyCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            updateMoreDialogIcon(dialog);
                        }

                        @Override
                        public void onFailure(int i, String s) {
                        }
                    });
                }
            }
        });
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the cancel button is handled here, and it just dismisses the dialog.
                switch (v.getId()) {
                    case R.id.tvCancel:
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
        dialog.setCancelable(true);
        // Runs after show so the Sleep icon matches the power state at the moment the dialog
        // opens.
        updateMoreDialogIcon(dialog);
    }

    private void updateMoreDialogIcon(MoreDialog dialog) {
        if (cameraProperties.isPowerOn()) {
            dialog.setMoreTypeBg(MoreDialog.MoreType.Sleep, R.drawable.icon_sleep);
        } else {
            dialog.setMoreTypeBg(MoreDialog.MoreType.Sleep, R.drawable.icon_sleep_s);
        }
    }

    /**
     * Applies the next speed to the player and writes it as, for example, "4X" into both labels;
     * cycleSpeed has already updated the voice controls for that speed.
     */
    private void toggleSpeed() {
        int speed = cycleSpeed();
        videoView.setSpeed(speed);
        qualityText.setText(speed + "X");
        landQualityText.setText(speed + "X");
    }

    /**
     * Cycles the playback speed 1→4→16→1, and because num starts at 1, a current speed of 16 or
     * any value other than 1 and 4 yields 1; for example, a speed of 4 returns 16.
     * updateSpeedControls runs with the new value before toggleSpeed applies it to the player.
     */
    private int cycleSpeed() {
        int speed = videoView.getSpeed();
        int num = 1;
        switch (speed) {
            case 1:
                num = 4;
                break;
            case 4:
                num = 16;
                break;
            case 16:
                break;
        }
        updateSpeedControls(num);
        return num;
    }

    private void openAlbum() {
        startActivity(AlbumActivityCamera.createIntent(activity()));
    }

    /**
     * Wraps the value under "arg1" and sends it to the cover registered as voice_cover;
     * updateSpeedControls uses it with 0 as well.
     */
    private void sendVoiceCover(int value) {
        Bundle bundle = BundleFactory.create();
        bundle.putInt("arg1", value);
        videoView.sendCoverEvent("voice_cover",
                2005,
                bundle
        );
    }

    /**
     * Snapshot and recording both go to snap_record_cover with different event codes and an empty
     * bundle; the recording state comes back through player event 104.
     */
    private void sendSnapShot() {
        videoView.sendCoverEvent("snap_record_cover",
                2002,
                BundleFactory.create()
        );
    }

    private void sendRecordCover() {
        videoView.sendCoverEvent("snap_record_cover",
                2003,
                BundleFactory.create()
        );
    }

    private void sendQualityCover() {
        videoView.sendCoverEvent("quality_cover",
                2004,
                BundleFactory.create()
        );
    }

    /**
     * Starting a call is refused while recording. It then requests RECORD_AUDIO; on grant it opens
     * CameraCallActivity, and on denial it finishes this activity.
     */
    private void startCall() {
        BaseCameraVideoView videoView = this.videoView;
        if (videoView != null && videoView.isRecording()) {
            showToast(R.string.is_recording_not_quit);
            return;
        }
        PermissionManager.getInstance()
                .request(activity(), new PermissionRequest.Builder()
                        .setPermissions("android.permission.RECORD_AUDIO")
                        .build(), new PermissionListener() {
                    @Override
                    public void onGranted() {
                        Intent intent = CameraCallActivity.createIntent(activity());
                        startActivity(intent);
                    }

                    @Override
                    public void onDenied(List<String> list) {
                        finish();
                    }
                });
    }

    /**
     * Refused while recording, with the same toast as leaving the screen, before opening the
     * settings home.
     */
    private void openSettings() {
        BaseCameraVideoView videoView = this.videoView;
        if (videoView != null && videoView.isRecording()) {
            showToast(R.string.is_recording_not_quit);
            return;
        }

        startActivity(CameraSettingHomeActivity.createIntent(activity()));
    }

    /**
     * Picks the SD-card player by device model: models that AliyunDeviceChecker accepts open the
     * AL variant, and all other models open SDCardActivityCamera.
     */
    private void openSdCardPlayer() {
        String deviceModel = mPluginDevice.getModel();
        Intent intent = AliyunDeviceChecker.isAliDevice(deviceModel) ?
                ALSDCardPlayerActivity.createIntent(activity()) :
                new Intent(activity(), SDCardActivityCamera.class);
        startActivity(intent);
    }

    /**
     * Chooses the alarm screen the same way, by model, between the AL alarm player and
     * AlarmActivity.
     */
    private void openAlarmPlayer() {
        String deviceModel = mPluginDevice.getModel();
        Intent intent = AliyunDeviceChecker.isAliDevice(deviceModel) ?
                ALAlarmPlayerActivity.createIntent(activity()) :
                AlarmActivity.createIntent(activity());
        startActivity(intent);
    }

    /**
     * Switches between the timeline and the rocker/call layout. isHided is true when the timeline
     * of the current orientation is shown, and in that case the timelines are collapsed and hidden
     * and the call buttons return; otherwise the timelines appear and the call buttons go.
     */
    private void togglePlaybackView() {
        boolean isHided = isLandscape
                ? timeLineLandView.isShown()
                : timeLinePortView.isShown();

        if (isHided) {
            timeLinePortView.collapse();
            timeLineLandView.collapse();
        }

        // The rockers come back only when the device reports controlPTZ and the timeline was
        // showing; every other case hides both rockers.
        if (DeviceCapabilityChecker.of(mDeviceInfo).isSupported("controlPTZ") && isHided) {
            rockerView.setVisibility(View.VISIBLE);
            landRockerView.setVisibility(View.VISIBLE);
        } else {
            rockerView.setVisibility(View.GONE);
            landRockerView.setVisibility(View.GONE);
        }

        if (isHided) {
            callPhoneButton.setVisibility(View.VISIBLE);
            rockerText.setVisibility(View.GONE);
            landCallPhoneButton.setVisibility(View.VISIBLE);
            // The landscape playback button swaps its background between the two selectors so that
            // it reflects which layout is active.
            landPlaybackButton.setBackgroundResource(R.drawable.selector_btn_playback_black);
            timeLinePortView.setVisibility(View.GONE);
            timeLineLandView.setVisibility(View.GONE);
        } else {
            callPhoneButton.setVisibility(View.GONE);
            rockerText.setVisibility(View.VISIBLE);
            landCallPhoneButton.setVisibility(View.GONE);
            landPlaybackButton.setBackgroundResource(R.drawable.selector_btn_playback_back_black);
            timeLinePortView.setVisibility(View.VISIBLE);
            timeLineLandView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isTitleDark() {
        return false;
    }

    @Override
    public void initData() {
        // Asks cloud storage for the gift-membership record of this device; when consumed is 0 the
        // gift dialog is posted through mHandler rather than built inside the callback, and a
        // failure is ignored.
        CloudStorageManager.getInstance().getGiveMemberInfo(mPluginDevice.getDeviceId(), new CloudStorageCallback<GiveMemberInfoResponse>() {
            @Override
            public void onSuccess(GiveMemberInfoResponse result) {
                if (result.getConsumed() == 0) {  //未领取
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showGiveCloudDialog();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    @Override
    public Activity activity() {
        return super.activity();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void onInitFinished() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    /**
     * The order of these calls matters: initTimeLines must run before initPlayer because
     * TimePickCover takes both timeline views, and updateControlState runs last because it enables
     * or disables views found by the earlier init calls.
     */
    @Override
    public void initView() {
        titleText = findView(R.id.title_bar_title);
        titleMoreButton = findView(R.id.title_bar_more);
        titleMoreButton.setVisibility(View.VISIBLE);
        playbackText = findView(R.id.tv_video_playback);
        rockerText = findView(R.id.tv_show_rocker);
        timeSelectText = findViewById(R.id.time_select);
        //副标题
        subTitleText = findViewById(R.id.sub_title_bar_title);
        callPhoneButton = findView(R.id.tv_call_phone);

        // Only the more button gets its listener here; setListener registers the remaining
        // controls and dereferences the fields set below, so it needs initView to have run first.
        findView(R.id.tv_more).setOnClickListener(this);

        initLandViews();

        initTimeLines();

        initPortControls();

        initHouseKeepingViews();

        initPlayer();

        initRocker();

        updateControlState();
    }

    /**
     * Registers this activity for every clickable control in both sets; the rockers report through
     * their own direction listeners instead.
     */
    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        titleMoreButton.setOnClickListener(this);
        qualityContainer.setOnClickListener(this);
        screenShotButton.setOnClickListener(this);
        recordCheckBox.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        playbackText.setOnClickListener(this);
        rockerText.setOnClickListener(this);
        callPhoneButton.setOnClickListener(this);
        houseKeepingText.setOnClickListener(this);
        videoHistoryText.setOnClickListener(this);
        videoAlbumText.setOnClickListener(this);

        landBackButton.setOnClickListener(this);
        landQualityText.setOnClickListener(this);
        landScreenShotButton.setOnClickListener(this);
        landRecordCheckBox.setOnClickListener(this);
        landPlaybackButton.setOnClickListener(this);
        landCallPhoneButton.setOnClickListener(this);
        voiceCheckBox.setOnClickListener(this);
        landVoiceCheckBox.setOnClickListener(this);
    }

    /**
     * Refreshes the title and restarts playback each time the screen comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Shows the nickname, falling back to the device name when the nickname is null or empty.
        String showName = TextUtils.isEmpty(mDeviceInfo.getNikeName())
                ? mDeviceInfo.getName()
                : mDeviceInfo.getNikeName();
        titleText.setText(showName);


        if (videoView != null) {
            // When the state is neither 5 nor 0 the view is resumed, otherwise it is started from
            // scratch.
            if (videoView.getState() != 5 &&
                    videoView.getState() != 0) {
                videoView.resume();
            } else {
                videoView.start();
            }
            // The listeners are attached again on every resume because onPause removes the state
            // and event listeners.
            videoView.setViewEventHandler(viewEventListener);
            videoView.addPlayerStateListener(playerStateListener);
            videoView.addPlayerEventListener(playerEventListener);
        }
    }

    /**
     * Saves a frame, stops the countdown and toasts, then detaches listeners and stops the view.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Runs before pause and stop, so the cached frame is taken while the view is still
        // playing.
        saveLastFrame();

        cancelCountdown();

        toastHelper.dismiss();

        if (videoView != null) {
            videoView.pause();
            videoView.removePlayerStateListener(playerStateListener);
            videoView.removePlayerEventListener(playerEventListener);
            videoView.stop();
        }
    }

    /**
     * Caches the current frame under the CacheKeyBuilder key with the device id appended once
     * more; drawFirstBitmap builds exactly the same key, so the two must change together.
     */
    private void saveLastFrame() {
        String key = CacheKeyBuilder.build(mCameraDevice.getModel(), mCameraDevice.getDeviceId());
        key += mCameraDevice.getDeviceId();
        BitmapCache.save(key, videoView);
    }

    /**
     * Tears down in order: destroys the video view, releases the shared camera session,
     * disconnects P2P for this device id and removes the property listener added in initPlayer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (videoView != null) {
            videoView.destroy();
        }
        CameraSessionManager.getInstance().release();
        P2PCameraManager.disconnect(mPluginDevice.getDeviceId());
        mPluginDevice.removePropertyListener(devicePropertyListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_player;
    }

    /**
     * Loads the frame stored by saveLastFrame under the matching key and paints it into the video
     * view; it is called from the prepared callback.
     */
    public void drawFirstBitmap() {
        String key = CacheKeyBuilder.build(mCameraDevice.getModel(), mCameraDevice.getDeviceId());
        Bitmap bitmap = BitmapCache.load(key + mCameraDevice.getDeviceId());
        videoView.showBitmap(bitmap);
    }

    /**
     * Routes toast types to two containers: snapshot-finished and record-finished toasts use
     * toast_container2, while record-time and default toasts use toast_container.
     */
    private ICameraToastHelper<ToastView> createToastHelper() {
        ICameraToastHelper<ToastView> toastHelper = new CameraToastHelper(activity());
        Map<ICameraToastHelper.ToastType, View> toastViewMapperMap = new LinkedHashMap<>();
        View cloudToastView = findView(R.id.toast_container2);
        View toastView = findView(R.id.toast_container);
        toastViewMapperMap.put(ICameraToastHelper.ToastType.SNAP_FINISH, cloudToastView);
        toastViewMapperMap.put(ICameraToastHelper.ToastType.RECORD_TIME, toastView);
        toastViewMapperMap.put(ICameraToastHelper.ToastType.RECORD_FINISH, cloudToastView);
        toastViewMapperMap.put(ICameraToastHelper.ToastType.DEFAULT, toastView);
        toastHelper.setToastViews(toastViewMapperMap);
        return toastHelper;
    }

    /**
     * Cancels any earlier dialog so at most one is held, then shows a new non-cancelable one; the
     * dismissal comes from dismissProgressDialog when the player is prepared.
     */
    public void showXqProgressDialog(String text) {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        progressDialog = new XQProgressDialog(activity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(text);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Shows the cloud gift dialog, which a touch outside does not close. OK consumes the gift and
     * toasts success only when the response reports consumed equal to 1; cancel does nothing.
     */
    private void showGiveCloudDialog() {
        ImiGiveCloudDialog commonDialog = ImiGiveCloudDialog.show(activity());
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setOnClickDecisionListener(new ImiGiveCloudDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View view) {
                CloudStorageManager.getInstance().consumeGiveMember(mPluginDevice.getDeviceId(), new CloudStorageCallback<GiveMemberInfoResponse>() {
                    @Override
                    public void onSuccess(GiveMemberInfoResponse result) {
                        if (result.getConsumed() == 1) {  //领取成功
                            ToastUtils.show(activity(), R.string.action_success);
                        } else {
                            ToastUtils.show(activity(), R.string.action_fail);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtils.show(activity(), R.string.action_fail);
                    }
                });
            }

            @Override
            public void onClickCancel(View view) {

            }
        });
    }


    /**
     * Sends a rocker direction as a PTZ command. The countdown is cancelled while the command is
     * in flight so the landscape toolbar stays visible, and it restarts after a success; a failure
     * does nothing, so the countdown stays cancelled.
     */
    public void controlPTZ(String method) {
        if (mDeviceInfo == null) {
            return;
        }
        cancelCountdown();
        DeviceCapabilityChecker.of(mDeviceInfo).sendPtzCommand(method, new CameraCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                // A result of -30 shows the direction-end message, and the countdown is still
                // restarted.
                if (integer == -30) {
                    ToastUtils.show(activity(), R.string.direction_end_009);
                }
                restartCountdown();
            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    /**
     * A tap on the video is ignored in portrait. In landscape it toggles the toolbar and restarts
     * the countdown, which hides the toolbar again a few seconds later even if this tap has just
     * shown it.
     */
    private VideoViewGl.IVideoViewListener videoViewListener = new VideoViewGl.IVideoViewListener() {
        @Override
        public void onVideoViewClick() {
            if (isPort) return;
            restartCountdown();
            landViewContainer.setVisibility(
                    landViewContainer.getVisibility() == View.VISIBLE
                            ? View.GONE
                            : View.VISIBLE);
        }
    };

    /**
     * Handles events raised by the covers, and every code, handled or not, is logged after the
     * switch.
     */
    private ViewEventListener viewEventListener = new ViewEventListener() {

        @Override
        public void onViewEvent(int eventCode, Bundle bundle) {
            switch (eventCode) {
                //显示粗略时间轴
                case 801:
                    long arg1 = bundle.getLong("arg1");
                    updateTimeSelect(arg1);
                    break;
                case 802:
                    // 802 clears the drag state and hides the time text through resetTimeSelect.
                    resetTimeSelect();
                    break;
                //选择时间轨 滑动结束回调  选择录播时间
                case 803:
                    long time = bundle.getLong("arg1");
                    onSelectTime(time);
                    break;
                //切换清晰度回调
                case 901:
                    int type = bundle.getInt("arg1");
                    updateQualityLabel(type);
                    break;
                //静音回调
                case 902:
                    // The boolean goes to setVoiceChecked, which checks both voice boxes when it
                    // is false.
                    boolean isVoice = bundle.getBoolean("arg1");
                    setVoiceChecked(isVoice);
                    break;
                case 904:
                    // 904 carries a saved file path in arg1 and a video flag in arg2: pictures
                    // open in the picture review screen, and videos open in the video player from
                    // position 0.
                    String path = bundle.getString("arg1");
                    boolean isVideo = bundle.getBoolean("arg2");
                    if (!isVideo) {
                        LocalPicReviewActivity.showLocalPicReviewActivity(activity(), path);
                    } else {
                        LocalVideoPlayActivity.showLocalVideoPlayActivity(activity(), path, 0L);
                    }
                    break;
            }

            Log.d(TAG, "doReceiverEvent: eventCode  " + eventCode);
        }
    };

    /**
     * Reacts to player events; only some handlers post to mHandler, while others touch views
     * directly from this callback.
     */
    private PlayerEventListener playerEventListener = new PlayerEventListener() {
        @Override
        public void onPlayerEvent(int eventCode, Bundle bundle) {
            Log.d(TAG, " onPlayerEvent: eventCode :" + eventCode);
            switch (eventCode) {
                case 10011:
                    Log.d(TAG, "onPlayerEvent: PLAYER_EVENT_ON_PREVIEW 预览出第一帧视频");
                    break;
                //码率回调
                case 10013:
                    // The bitrate is read from bundle_bps and shown in the subtitle, which is made
                    // visible on first use; for example, 256 becomes "256KB/S".
                    int bps = bundle.getInt("bundle_bps");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (subTitleText != null && subTitleText.getVisibility() != View.VISIBLE) {
                                subTitleText.setVisibility(View.VISIBLE);
                            }
                            if (subTitleText != null) {
                                subTitleText.setText(String.format(Locale.getDefault(), "%1$dKB/S", bps));
                            }
                        }
                    });

                    break;
                //是否录像
                case 104:
                    boolean mode = bundle.getBoolean("mode_value_key");
                    // Mode 104 mirrors the recording state into both record boxes and disables
                    // navigation while recording.
                    setRecordChecked(mode);
                    break;
                case 99010:
                    int progress = bundle.getInt("bundle_progress");
                    ImiLogger.log(Log.DEBUG, TAG, "onPrepare: " + progress);
                    break;
                //切换清晰度成功
                case 101:
                    // Applies the label that the earlier 901 view event stored, then resets the
                    // voice controls for the current speed.
                    landQualityText.setText(qualityLabel);
                    qualityText.setText(qualityLabel);
                    updateSpeedControls(videoView.getSpeed());
                    break;
                case 102:
                    // 102 refreshes both labels from the speed the player reports, the same way
                    // toggleSpeed does.
                    int speed = videoView.getSpeed();
                    qualityText.setText(speed + "X");
                    landQualityText.setText(speed + "X");
                    updateSpeedControls(videoView.getSpeed());
                    break;
            }
        }
    };

    private PlayerStateListener playerStateListener = new PlayerStateListener() {
        @Override
        public void onStateEvent(int stateCode, Bundle bundle) {

        }
    };

    /**
     * Looks up the property name of the power attribute for this device and ignores every other
     * changed property; a power change re-evaluates which controls are enabled.
     */
    private DevicePropertyListener devicePropertyListener = new DevicePropertyListener() {
        @Override
        public void onPropertyChanged(String s) {
            boolean powerChanged = TextUtils.equals(s,
                    CameraPropertiesManager.getProperties(mDeviceInfo).getPropertiesMethod().getPropertyName(CameraPropertiesMethod.ATTR_KEY_POWER));
            if (!powerChanged) {
                return;
            }
            updateControlState();
        }
    };

    /**
     * Builds and wires the player: the toast helper must exist before SnapRecordCover receives it,
     * the covers are added under the names that the send methods use, and the progress dialog
     * opens before the data source is set and closes when the player reports prepared.
     */
    private void initPlayer() {
        videoView = VideoViewFactory.create(activity());
        Bundle bundle = BundleFactory.create();
        bundle.putParcelable("bundle_key_device_info", mDeviceInfo);
        toastHelper = createToastHelper();
        videoView.addCover("loading_cover", new LoadingCover(mDeviceInfo));
        videoView.addCover("time_pick_cover", new TimePickCover(mDeviceInfo, timeLinePortView, timeLineLandView));
        videoView.addCover("voice_cover", new VoiceCover());
        videoView.addCover("snap_record_cover", new SnapRecordCover(mDeviceInfo, toastHelper));
        videoView.addCover("quality_cover", new QualityCover(mDeviceInfo));
        videoView.addCover("error_cover", new ErrorCover(mDeviceInfo));
        videoView.setVideoViewListener(videoViewListener);
        videoView.setViewEventHandler(viewEventListener);
        showXqProgressDialog(getResources().getString(R.string.loading));
        videoView.setDataSource(bundle);
        videoView.attachActivity(activity());
        // Playback starts with volume 0.
        videoView.setVolume(0.0F);
        videoView.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IPlayer iPlayer, int type) {
                // Only prepared type 300 dismisses the dialog, starts the view and draws the
                // cached frame; that work is sent to the main thread with runOnUiThread.
                if (type == 300) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            videoView.start();
                            drawFirstBitmap();
                        }
                    });
                }
            }
        });
        // Paired with removePropertyListener in onDestroy.
        mPluginDevice.addPropertyListener(devicePropertyListener);

        videoFrame = findViewById(R.id.video_frame);
        // The video view is added only after the first layout pass, once videoFrame has a real
        // height; the listener removes itself so this runs once, and index 0 places the view
        // beneath the frame's other children.
        videoFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                videoFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                videoFrameHeight = videoFrame.getHeight();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        videoFrameHeight);
                params.gravity = Gravity.CENTER;
                videoFrame.addView(videoView, 0, params);
            }
        });
    }

    /**
     * Enables the listed controls only while the device power property reads on; the properties
     * are fetched fresh on each call.
     */
    private void updateControlState() {
        ViewUtils.setEnabled(
                CameraPropertiesManager.getProperties(mDeviceInfo).isPowerOn(),
                new View[]{screenShotButton, voiceCheckBox, recordCheckBox, fullScreenButton, rockerText,
                        playbackText, callPhoneButton, landPlaybackButton, landCallPhoneButton, qualityContainer});
    }

    /**
     * The flag is inverted: the boxes are checked when mode is false.
     */
    private void setVoiceChecked(boolean mode) {
        voiceCheckBox.setChecked(!mode);
        landVoiceCheckBox.setChecked(!mode);
    }

    /**
     * While recording, navigation, call, playback and quality controls are disabled so the user
     * cannot leave or switch streams; the screenshot, voice and landscape record controls are not
     * in this list.
     */
    private void setRecordChecked(boolean isRecord) {
        landRecordCheckBox.setChecked(isRecord);
        recordCheckBox.setChecked(isRecord);
        ViewUtils.setEnabled(!isRecord, new View[]{rockerText, playbackText, callPhoneButton, houseKeepingText,
                videoHistoryText, videoAlbumText, landPlaybackButton, landCallPhoneButton,
                qualityContainer, landQualityText});
    }

    /**
     * Formats the label from the clarity type, the resources and the device model, shows it in
     * both labels and keeps it for player event 101.
     */
    private void updateQualityLabel(int type) {
        qualityLabel = QualityLabelFormatter.format(type, getResources(), mDeviceInfo.getModel());
        qualityText.setText(qualityLabel);
        landQualityText.setText(qualityLabel);
    }

    /**
     * lastSeekTime of 0 means no drag is in progress; seekState is 1 after a backward move and 2
     * after a forward move, and 0 after a reset.
     */
    private long lastSeekTime = 0L;
    private int seekState = 0;

    /**
     * Ends a drag: clears the drag state, hides the time text and sets both arrows back to their
     * _pre drawables.
     */
    private void resetTimeSelect() {
        lastSeekTime = 0L;
        seekState = 0;
        timeSelectText.setVisibility(View.GONE);
        timeSelectText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_select_left_pre), null, getResources().getDrawable(R.drawable.time_select_right_pre), null);
    }

    /**
     * Clears the drag display the same way as resetTimeSelect, then stops with a toast if
     * recording; a nonzero time removes pending handler messages with what 2.
     */
    private void onSelectTime(long time) {
        lastSeekTime = 0L;
        seekState = 0;
        timeSelectText.setVisibility(View.GONE);
        timeSelectText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_select_left_pre), null, getResources().getDrawable(R.drawable.time_select_right_pre), null);
        if (!checkRecording()) {
            return;
        }

        if (time != 0) {
            mHandler.removeMessages(2);
        }

        ImiLogger.debug("CameraPlay", "onSelectTime********* time = " + time);
    }

    /**
     * Updates the seek-time text while dragging. The first event only sets neutral arrows; later
     * events switch the highlighted arrow only when the whole-second difference exceeds 1, and the
     * seekState check avoids resetting the drawables on every event.
     */
    private void updateTimeSelect(long time) {
        if (lastSeekTime == 0L) {
            timeSelectText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_select_left_pre), null, getResources().getDrawable(R.drawable.time_select_right_pre), null);
        } else if (lastSeekTime > time && Math.abs(lastSeekTime / 1000L - time / 1000L) > 1) {
            if (seekState != 1) {
                seekState = 1;
                timeSelectText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_select_left), null, getResources().getDrawable(R.drawable.time_select_right_pre), null);
            }
        } else if (lastSeekTime < time && Math.abs(lastSeekTime / 1000L - time / 1000L) > 1) {
            if (seekState != 2) {
                seekState = 2;
                timeSelectText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_select_left_pre), null, getResources().getDrawable(R.drawable.time_select_right), null);
            }
        }
        if (timeSelectText.getVisibility() == View.GONE) {
            timeSelectText.setVisibility(View.VISIBLE);
        }

        lastSeekTime = time;
        // The time is formatted as HH:mm:ss in the default locale and time zone.
        timeSelectText.setText(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(time)));
    }

    /**
     * Finds the landscape controls with their container hidden; the rocker is shown only for
     * devices with controlPTZ, and each direction goes to controlPTZ.
     */
    private void initLandViews() {
        landViewContainer = findView(R.id.rl_land_view_container);
        landViewContainer.setVisibility(View.GONE);
        landBackButton = findView(R.id.iv_back_land);
        landQualityText = findView(R.id.tv_video_quality_land);
        landVoiceCheckBox = findView(R.id.cb_voice_land);
        landScreenShotButton = findView(R.id.iv_screen_shot_land);
        landRecordCheckBox = findView(R.id.cb_record_video_land);
        landPlaybackButton = findView(R.id.iv_video_playback_land);
        landCallPhoneButton = findView(R.id.iv_call_phone_land);
        landRockerView = findView(R.id.view_rocker_land);
        landRockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        Log.d(TAG, "initLandViews: mDeviceInfo : " + mDeviceInfo);
        if (DeviceCapabilityChecker.of(mDeviceInfo).isSupported("controlPTZ")) {
            landRockerView.setVisibility(View.VISIBLE);
        } else {
            landRockerView.setVisibility(View.GONE);
        }
        landRockerView.setOnRockerListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, new RockerView.OnDirectionListener() {
            @Override
            public void onDirection(String direction) {
                controlPTZ(direction);
            }
        });

    }

    /**
     * Finds the three entry points to alarms, SD-card history and the local album.
     */
    private void initHouseKeepingViews() {
        houseKeepingText = findView(R.id.tv_house_keeping);
        videoHistoryText = findView(R.id.tv_video_history);
        videoAlbumText = findView(R.id.tv_video_album);
    }

    /**
     * Finds the portrait toolbar controls.
     */
    private void initPortControls() {
        voiceCheckBox = findView(R.id.cb_voice);
        qualityContainer = findView(R.id.fl_video_quality);
        qualityText = findView(R.id.tv_video_quality);
        screenShotButton = findView(R.id.iv_screen_shot);
        recordCheckBox = findView(R.id.cb_record_video);
        fullScreenButton = findView(R.id.full_screen);
    }

    /**
     * Sets the timelines visible at start only when PTZ is unsupported, the opposite of
     * initRocker, so one of the two fills that area; the landscape timeline gets a
     * semi-transparent black background.
     */
    private void initTimeLines() {
        timeLinePortView = findViewById(R.id.time_line_date_pick);
        timeLineLandView = findView(R.id.time_line_date_pick_land);
        timeLineLandView.setBackgroundColor(Color.parseColor("#99000000"));
        if (!DeviceCapabilityChecker.of(mDeviceInfo).isSupported("controlPTZ")) {
            timeLinePortView.setVisibility(View.VISIBLE);
            timeLineLandView.setVisibility(View.VISIBLE);
        } else {
            timeLinePortView.setVisibility(View.GONE);
            timeLineLandView.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors the landscape rocker setup for the portrait rocker.
     */
    private void initRocker() {
        rockerView = findViewById(R.id.view_rocker);
        rockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        if (DeviceCapabilityChecker.of(mDeviceInfo).isSupported("controlPTZ")) {
            rockerView.setVisibility(View.VISIBLE);
        } else {
            rockerView.setVisibility(View.GONE);
        }
        rockerView.setOnRockerListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, new RockerView.OnDirectionListener() {
            @Override
            public void onDirection(String direction) {
                controlPTZ(direction);
            }
        });
    }

    /**
     * 取消计时任务
     */
    private void cancelCountdown() {
        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
            countdownDisposable.dispose();
        }
    }

    /**
     * Disposes any running countdown before starting a new one, so only one hide timer is active.
     */
    private void restartCountdown() {
        cancelCountdown();
        countdownView();
    }

    /**
     * intervalRange emits 0 to 3, the first at once and then one per second, and completes right
     * after the last, about three seconds in; the completion hides the landscape toolbar on the
     * main thread, and the emitted values are ignored.
     */
    public void countdownView() {
        // 关闭横屏竖屏切换播放器toolbar布局
        countdownDisposable = Flowable.intervalRange(0L, 4L, 0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run: 倒计时 doOnComplete ");
                        landViewContainer.setVisibility(View.GONE);
                    }
                })
                .subscribe();
    }

    /**
     * In playback mode at a speed above 1, both voice boxes are unchecked and disabled and the
     * voice cover is sent 0; otherwise they are only re-enabled, not unmuted.
     */
    private void updateSpeedControls(int speed) {
        if (speed > 1 && videoView.isPlaybackMode()) {
            landVoiceCheckBox.setChecked(false);
            voiceCheckBox.setChecked(false);
            ViewUtils.setEnabled(false, new View[]{landVoiceCheckBox, voiceCheckBox});
            sendVoiceCover(0);
        } else {
            ViewUtils.setEnabled(true, new View[]{landVoiceCheckBox, voiceCheckBox});
        }
    }

    /**
     * Landscape hides the title bar, tool rows and bottom area and lets the video fill the screen;
     * portrait restores them and the measured frame height.
     */
    void setLandscape(boolean landscape) {
        isLandscape = landscape;
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            findViewById(R.id.title_bar).setVisibility(View.GONE);
            findViewById(R.id.top_tools_container).setVisibility(View.GONE);
            findViewById(R.id.bottom_root_ll).setVisibility(View.GONE);
            videoView.setVideoFrameSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            landViewContainer.setVisibility(View.VISIBLE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.top_tools_container).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_root_ll).setVisibility(View.VISIBLE);
            videoView.setVideoFrameSize(FrameLayout.LayoutParams.MATCH_PARENT, videoFrameHeight);
            landViewContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Landscape sets the full-screen window flag and starts the hide countdown, portrait clears
     * the flag and cancels the countdown; either way the video view then receives event 2007.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            restartCountdown();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            cancelCountdown();
        }
        videoView.sendReceiverEvent(2007, BundleFactory.create());
    }

    /**
     * Back first leaves landscape, then is refused while recording, and only otherwise closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (isLandscape) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLandscape(false);
                }
            });
            return;
        } else if (videoView.isRecording()) {
            showToast(R.string.is_recording_not_quit);
            return;
        }

        super.onBackPressed();
    }

    /**
     * Returns false with a toast while recording; a null video view counts as not recording.
     */
    private boolean checkRecording() {
        if (videoView != null && videoView.isRecording()) {
            showToast(R.string.is_recording_not_quit);
            return false;
        }
        return true;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        int what = message.what;
    }

    private void showToast(int redId) {
        ToastUtils.show(activity(), redId);
    }
}
