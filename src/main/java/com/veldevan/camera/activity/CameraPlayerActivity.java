/*
 * Runs a live camera screen: it builds a camera video view with named overlay components, wires
 * the portrait and landscape controls to it, and keeps those controls in step with player,
 * device-property and online-state events. initView loads deviceProperties and the views, then
 * creates the player. The player is added to the frame after the first layout pass and prepared
 * silently, and it starts once it is prepared with status 300. Clicks reach small helpers that
 * send numbered events to components or open other screens. onResume starts playback and registers
 * the listeners that onStop removes.
 */
package com.veldevan.camera.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.veldevan.camera.R;
import com.veldevan.camera.guide.GuideCameraComponent;
import com.veldevan.camera.view.MoreDialog;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.common.iot.protocol.properties.PropertiesChangedListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.protocol.IFutureTest;
import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.utils.VideoRenderFactory;
import com.veldevan.decoder.videoview.VideoViewGl;
import com.veldevan.vrlib.TextureSourceType;
import com.veldevan.independent.iot.api.req.IMIServerCloudApi;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfoResult;
import com.veldevan.independent.permission.CheckAudioPermission;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.veldevan.iot.manager.properties.DeviceInfoChangeManager;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.media.player.CameraPlayerProxy;
import com.veldevan.media.player.IPlayer;
import com.melvenex.cameralib.player.component.handle.IReceiverEventListener;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.veldevan.media.player.videoview.BaseCameraVideoView;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.veldevan.media.player.videoview.CameraViewCompat;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.vrlib.DisplayMode;
import com.fentaria.loglib.Ilog;
import com.fentaria.utils.CustomToast;
import com.fentaria.utils.UIUtils;
import com.fentaria.view.RockerView;
import com.fentaria.view.guideview.Guide;
import com.fentaria.view.guideview.GuideBuilder;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.melvenex.cameralib.alibaba.ui.alarm.ALAlarmPlayerActivity;
import com.melvenex.cameralib.alibaba.ui.housekeeping.AlarmPageCompat;
import com.melvenex.cameralib.alibaba.ui.sdcard.ALSDCardPlayerActivity;
import com.melvenex.cameralib.device.IClientMessageCallback;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.factory.CameraClientMessageFactory;
import com.melvenex.cameralib.factory.CameraViewFactory;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.player.component.function.ErrorComponent;
import com.melvenex.cameralib.player.component.function.LoadingComponent;
import com.melvenex.cameralib.player.component.function.MuteComponent;
import com.melvenex.cameralib.player.component.function.QualityComponent;
import com.melvenex.cameralib.player.component.function.SleepComponent;
import com.melvenex.cameralib.player.component.function.SnapRecordComponent;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.ui.ExoLocalVideoPlayActivity;
import com.melvenex.cameralib.ui.LocalPicReviewActivity;
import com.melvenex.cameralib.ui.helper.CameraToastHelperV2;
import com.melvenex.cameralib.ui.helper.ICameraToastHelper;
import com.melvenex.cameralib.ui.local.AlbumActivityCamera;
import com.melvenex.cameralib.ui.sdcard.SDCardActivityCamera;
import com.melvenex.cameralib.ui.setting.CameraSettingHomeActivity;
import com.melvenex.cameralib.utils.CameraPlayerUtils;
import com.melvenex.cameralib.utils.FilePathUtils;
import com.melvenex.cameralib.view.TimeLineWithDatePickView;
import com.melvenex.cameralib.view.ToastView;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.util.TitleBarUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses must supply onVideoViewCreated and onVideoDataSourceSet, and may override
 * getExtraEnableViews. The activity is itself the click listener for every control that
 * setListener registers, so onClick dispatches on the view id.
 */
public abstract class CameraPlayerActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {

    public static final String CAMERA_PALY_CONFIG = "camera_play_config";
    /**
     * Key inside a SharedPreferences file named after the device id. It becomes true once the
     * first-use guide is dismissed, so the guide is shown once per device.
     */
    public static final String CAMERA_GUIDE_IS_SHOWED = "camera_guide_is_showed";
    /**
     * Only onSelectTime uses this: it removes any pending message with this what from mHandler
     * when a nonzero time is picked.
     */
    private static final int MSG_UPDATE_PLAY_TIME = 0x02;
    /**
     * The doDeviceCalibration callbacks send this and MSG_CALIBRATION_FAIL to mHandler, and
     * handleMessage turns each one into a toast.
     */
    public static final int MSG_CALIBRATION_SUCCESS = 0x1;
    public static final int MSG_MOTOR_DIRECTION_END = 0x3E9;
    public static final int MSG_CALIBRATION_FAIL = -0x1;  // 校准失败

    private FrameLayout mVideoViewFrame;
    /**
     * Height of the video frame, measured once on its first global layout. switchFullScreen(false)
     * uses it to restore the portrait size, and it stays zero until that layout pass has run.
     */
    private int mVideoViewHeight;
    protected BaseCameraVideoView cameraVideoView;

    private View mTitleMore;
    private CheckBox mIvSleepSwitch;
    /**
     * Loaded in initView before initCameraVideoView, because SleepComponent, the render-mode check
     * and the watermark position all read it.
     */
    protected BaseDeviceProperties<CameraPropertiesMethod> deviceProperties;
    private TextView mTitleText;

    /**
     * Holds at most one progress dialog, because showXqProgressDialog cancels the previous one
     * before it creates a new one.
     */
    private XQProgressDialog mXQProgressDialog;

    private CheckBox mCbVoiceSwitchLand;
    private ImageView mTvCallPhone;
    private ImageView mTvCallPhoneSingle;

    private TextView mTvHouseKeeping;
    private TextView mTvVideoHistory;
    private TextView mTvVideoAlbum;
    private TextView mTvCloudStorage;


    protected ImageView backLandView;
    private TextView mTvVideoQualityLand;
    protected ImageView screenShotLandView;
    private CheckBox mCbRecordVideoLand;
    protected ImageView playbackLandView;
    protected ImageView callPhoneLandView;
    private RockerView mRockerViewLand;
    private TimeLineWithDatePickView mTimeLineControlView;
    private TimeLineWithDatePickView mTimeLineControlViewLand;
    private RockerView mRockerView;
    /**
     * Last quality label built by changeQualityDrawable. Player event 101 writes it back onto both
     * quality views after they have shown a speed.
     */
    private String changeQualityText;

    /**
     * True while in landscape full screen. switchFullScreen, onBackPressed and doClickTimeLine
     * read it.
     */
    private boolean mFullScreen = false;
    private ICameraToastHelper<ToastView> mCameraToastHelper;
    /**
     * Mute state saved when a call starts, so that doCallUI(false) can put the sound back as it
     * was when the call ends.
     */
    private boolean mTempMute;


    /**
     * Null when no one is logged in or when any step of the account lookup throws.
     */
    public String mUserID;
    private RelativeLayout mControlLandView;
    private TextView mTimeSelect;
    private TextView mFrameRate;
    private CheckBox mIvVoiceSwitch;
    private CheckBox mCbRecordVideo;
    private FrameLayout mFlVideoQuality;
    private TextView mTvVideoQuality;
    private ImageView mIvVideoQuality;
    private ImageView mIvScreenShot;
    private ImageView mIvFullScreen;
    private TextView mTvShowRocker;
    private TextView mTvVideoPlayback;
    private RelativeLayout mIvSleepLayout;
    /**
     * Set in initData to the same DeviceInfo as mDeviceInfo, and passed to the album screen as
     * "current_device".
     */
    private DeviceInfo mCurrentDevice;

    /**
     * Kept so that onStop can clear the overlay and drop the reference.
     */
    private Guide guide;

    /**
     * Shows a one-time overlay that targets the video frame. It returns at once when the guide is
     * recorded as shown, or when there is no device id. Dismissing the overlay calls
     * saveGuideShownState, so the overlay does not appear again for this device.
     */
    private void FirstCameraGuide() {
        if (getCameraGuideShowStateState()) {
            return;
        }
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(mVideoViewFrame)
                .setAlpha(150)
                .setOverlayTarget(true)
                .setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                    @Override
                    public void onShown() {

                    }

                    @Override
                    public void onDismiss() {
                        saveGuideShownState();
                    }
                });
        builder.addComponent(new GuideCameraComponent());
        guide = builder.createGuide();
        guide.show(activity());
    }

    /**
     * Called when the guide is dismissed. A subclass may override it to change what is recorded.
     */
    protected void saveGuideShownState() {
        saveCameraGuideShowState();
    }

    /**
     * Returns true (treated as already shown) when the device info or its id is missing. This
     * skips the guide instead of opening a preferences file with an empty name.
     */
    private boolean getCameraGuideShowStateState() {
        if (mDeviceInfo == null || TextUtils.isEmpty(mDeviceInfo.mDeviceId)) {
            return true;
        }
        SharedPreferences sp = getSharedPreferences(mDeviceInfo.mDeviceId, Context.MODE_PRIVATE);
        return sp.getBoolean(CAMERA_GUIDE_IS_SHOWED, false);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded. It returns false
     * without writing when there is no device id.
     */
    private boolean saveCameraGuideShowState() {
        if (mDeviceInfo == null || TextUtils.isEmpty(mDeviceInfo.mDeviceId)) {
            return false;
        }
        SharedPreferences.Editor editor = getSharedPreferences(mDeviceInfo.mDeviceId, Context.MODE_PRIVATE).edit();
        editor.putBoolean(CAMERA_GUIDE_IS_SHOWED, true);
        return editor.commit();
    }

    /**
     * 创建跳到当前Activity的Intent
     *
     * @param context 上下文
     * @return Intent
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, CameraPlayerActivity.class);
    }


    /**
     * Landscape controls start hidden, because switchFullScreen and taps on the video show them.
     * The rocker is visible only when the client message reports "controlPTZ"; a null client
     * message counts as unsupported.
     */
    private void initLandViews() {
        mControlLandView = findView(R.id.rl_land_view_container);
        mControlLandView.setVisibility(View.GONE);
        backLandView = findView(R.id.iv_back_land);
        mTvVideoQualityLand = findView(R.id.tv_video_quality_land);
        mCbVoiceSwitchLand = findView(R.id.cb_voice_land);
        screenShotLandView = findView(R.id.iv_screen_shot_land);
        mCbRecordVideoLand = findView(R.id.cb_record_video_land);
        playbackLandView = findView(R.id.iv_video_playback_land);
        callPhoneLandView = findView(R.id.iv_call_phone_land);
        mRockerViewLand = findView(R.id.view_rocker_land);
        // In this mode the rocker calls back on changes of state.
        mRockerViewLand.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        Log.d(TAG, "initLandViews: mDeviceInfo : " + mDeviceInfo);
        IFutureTest clientMessage = CameraManagerSDK.getClientMessage(mDeviceInfo);
        boolean isSuppoertedPTZ = false;
        if (clientMessage != null){
            isSuppoertedPTZ=clientMessage.isSupport("controlPTZ");
        }
        if (isSuppoertedPTZ) {
            mRockerViewLand.setVisibility(View.VISIBLE);
        } else {
            mRockerViewLand.setVisibility(View.GONE);
        }
        // Each press is forwarded to controlPTZ and then logged with codes 1 to 4 for top, down,
        // left and right. The "continue_" forms count as the same direction. Any other string is
        // sent to the device but not logged.
        mRockerViewLand.setOnRockerListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, new RockerView.OnRockerListener() {
            @Override
            public void onClickPTZDirection(String direction) {
                controlPTZ(direction);

                if ((direction.equals("top") || direction.equals("continue_top"))) {
                    EventLogHelper.click("yuntai_Control_ClickNum", "1", getDevOption());
                } else if (direction.equals("down") || direction.equals("continue_down")) {
                    EventLogHelper.click("yuntai_Control_ClickNum", "2", getDevOption());
                } else if (direction.equals("left") || direction.equals("continue_left")) {
                    EventLogHelper.click("yuntai_Control_ClickNum", "3", getDevOption());
                } else if (direction.equals("right") || direction.equals("continue_right")) {
                    EventLogHelper.click("yuntai_Control_ClickNum", "4", getDevOption());
                }
            }
        });
    }

    /**
     * 横屏 切换清晰度
     */
    private void changeQualityDrawable(int cmd) {
        // The label comes from the factory for this cmd and model. For model "a1Ikkj5vsiK" the
        // text is replaced by image icons chosen by cmd and by whether the default language is
        // "zh"; other devices show the text label and hide the image.
        changeQualityText = CameraViewFactory.changeQualityText(cmd, getResources(), mDeviceInfo.getModel());
        mTvVideoQualityLand.setText(changeQualityText);
        if (TextUtils.equals(mDeviceInfo.getModel(), "a1Ikkj5vsiK")) {
            boolean isZh = "zh".equals(Locale.getDefault().getLanguage());
            // Clearing the landscape text leaves only the background drawable set below visible.
            mTvVideoQualityLand.setText("");
            mTvVideoQuality.setVisibility(View.GONE);
            // For example, cmd 2 with an English locale sets icon_fhd_en in portrait and
            // icon_fhd_land_en in landscape. A cmd other than 1, 2 or 3 leaves the previous icons
            // in place.
            switch (cmd) {
                case 1:
                    if (isZh) {
                        mIvVideoQuality.setImageResource(R.drawable.icon_sd);
                        mTvVideoQualityLand.setBackgroundResource(R.drawable.icon_sd_land);
                    } else {
                        mIvVideoQuality.setImageResource(R.drawable.icon_sd_en);
                        mTvVideoQualityLand.setBackgroundResource(R.drawable.icon_sd_land_en);
                    }
                    break;
                case 2:
                    if (isZh) {
                        mIvVideoQuality.setImageResource(R.drawable.icon_fhd);
                        mTvVideoQualityLand.setBackgroundResource(R.drawable.icon_fhd_land);
                    } else {
                        mIvVideoQuality.setImageResource(R.drawable.icon_fhd_en);
                        mTvVideoQualityLand.setBackgroundResource(R.drawable.icon_fhd_land_en);
                    }
                    break;
                case 3:
                    if (isZh) {
                        mIvVideoQuality.setImageResource(R.drawable.icon_sfhd);
                        mTvVideoQualityLand.setBackgroundResource(R.drawable.icon_sfhd_land);
                    } else {
                        mIvVideoQuality.setImageResource(R.drawable.icon_sfhd_en);
                        mTvVideoQualityLand.setBackgroundResource(R.drawable.icon_sfhd_land_en);
                    }
                    break;
            }
        } else {
            mIvVideoQuality.setVisibility(View.GONE);
            mTvVideoQuality.setVisibility(View.VISIBLE);
            mTvVideoQuality.setText(changeQualityText);
        }
    }

    /**
     * The time lines start visible only on devices without "controlPTZ", so each orientation shows
     * either the time line or the rocker from initRockerView at start.
     */
    private void initTimeLine() {

        mTimeLineControlView = findViewById(R.id.time_line_date_pick);
        mTimeLineControlViewLand = findView(R.id.time_line_date_pick_land);
        // Semi-transparent black backdrop, so that the landscape time line stays readable over the
        // video.
        mTimeLineControlViewLand.setBackgroundColor(Color.parseColor("#99000000"));

        boolean isSupport = CameraManagerSDK.getClientMessage(mDeviceInfo).isSupport("controlPTZ");
        if (!isSupport) {
            mTimeLineControlView.setVisibility(View.VISIBLE);
            mTimeLineControlViewLand.setVisibility(View.VISIBLE);
        } else {
            mTimeLineControlView.setVisibility(View.GONE);
            mTimeLineControlViewLand.setVisibility(View.GONE);
        }
    }

    /**
     * Collects the portrait top tools. The sleep switch layout is shown only for model
     * "a1Ikkj5vsiK".
     */
    private void initMainTopTools() {
        mIvSleepLayout = findView(R.id.sleep_layout);
        mIvSleepSwitch = findView(R.id.cb_sleep);
        mIvVoiceSwitch = findView(R.id.cb_voice);
        mFlVideoQuality = findView(R.id.fl_video_quality);
        mTvVideoQuality = findView(R.id.tv_video_quality);
        mIvVideoQuality = findView(R.id.iv_video_quality);
        mIvScreenShot = findView(R.id.iv_screen_shot);
        mCbRecordVideo = findView(R.id.cb_record_video);
        mIvFullScreen = findView(R.id.full_screen);
        if (TextUtils.equals(mDeviceInfo.getModel(), "a1Ikkj5vsiK")) {
            mIvSleepLayout.setVisibility(View.VISIBLE);
        } else {
            mIvSleepLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Click listeners for these shortcuts are attached in setListener.
     */
    private void initMainBottomTools() {
        mTvHouseKeeping = findView(R.id.tv_house_keeping);
        mTvVideoHistory = findView(R.id.tv_video_history);
        mTvVideoAlbum = findView(R.id.tv_video_album);
        mTvCloudStorage = findView(R.id.tv_cloud_storage);

    }

    /**
     * Portrait counterpart of the landscape rocker in initLandViews, with the same visibility rule
     * and the same click logging.
     */
    private void initRockerView() {
        mRockerView = findViewById(R.id.view_rocker);
        mRockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        boolean isSupport = CameraManagerSDK.getClientMessage(mDeviceInfo).isSupport("controlPTZ");
        if (isSupport) {
            mRockerView.setVisibility(View.VISIBLE);
        } else {
            mRockerView.setVisibility(View.GONE);
        }
        mRockerView.setOnRockerListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, new RockerView.OnRockerListener() {
            @Override
            public void onClickPTZDirection(String direction) {
                controlPTZ(direction);

                if ((direction.equals("top") || direction.equals("continue_top"))) {
                    EventLogHelper.click("yuntai_Control_ClickNum", "1", getDevOption());
                } else if (direction.equals("down") || direction.equals("continue_down")) {
                    EventLogHelper.click("yuntai_Control_ClickNum", "2", getDevOption());
                } else if (direction.equals("left") || direction.equals("continue_left")) {
                    EventLogHelper.click("yuntai_Control_ClickNum", "3", getDevOption());
                } else if (direction.equals("right") || direction.equals("continue_right")) {
                    EventLogHelper.click("yuntai_Control_ClickNum", "4", getDevOption());
                }
            }
        });
    }

    /**
     * Default hook builds the player for this activity's device. Subclasses may override it to
     * pass a different DeviceInfo.
     */
    protected void initCameraVideoView() {
        initCameraPlayer(mDeviceInfo);
    }

    /**
     * Inside this method mDeviceInfo is the parameter, not the field. The proxy, components,
     * render mode and DeviceInfoChangeManager listener therefore follow the passed device, while
     * onDestroy removes that listener using the field's id.
     */
    protected void initCameraPlayer(DeviceInfo mDeviceInfo) {
        cameraVideoView = CameraViewCompat.create(activity());
        //设置Proxy
        cameraVideoView.setCameraPlayProxy(new CameraPlayerProxy(mDeviceInfo));
        // Device info goes into the data-source bundle under "bundle_key_device_info" for
        // setDataSource below.
        Bundle bundle = BundlePool.obtain();
        bundle.putParcelable("bundle_key_device_info", mDeviceInfo);
        // The toast helper must exist before SnapRecordComponent is built, because that component
        // receives it.
        mCameraToastHelper = createCameraToastHelper();
        // These keys are the names that later sendEventToComponent calls use ("quality_cover",
        // "voice_cover" and so on). Renaming a key here breaks the matching call.
        cameraVideoView.addCameraViewComponent("loading_cover", new LoadingComponent(mDeviceInfo));
        cameraVideoView.addCameraViewComponent("voice_cover", new MuteComponent());
        cameraVideoView.addCameraViewComponent("snap_record_cover", new SnapRecordComponent(mDeviceInfo, mCameraToastHelper));
        cameraVideoView.addCameraViewComponent("quality_cover", new QualityComponent(mDeviceInfo));
        cameraVideoView.addCameraViewComponent("error_cover", new ErrorComponent(mDeviceInfo));
        cameraVideoView.addCameraViewComponent("wakeup_cover", new SleepComponent(deviceProperties));
        // The subclass hook runs after all components are attached but before the event handler
        // and data source are set.
        onVideoViewCreated(cameraVideoView);
        cameraVideoView.setVideoViewListener(new VideoViewGl.IVideoViewListener() {
            @Override
            public void onVideoViewClick() {

                // In landscape, a tap toggles the control bar and restarts the auto-hide
                // countdown. In portrait, taps are ignored.
                if(!isPort){
                    reStartCountdownView();
                    mControlLandView.setVisibility(mControlLandView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });
        //注册事件监听
        cameraVideoView.setViewEventHandler(mIReceiverEventListener);
        // onVideoDataSourceSet runs right after, so subclasses see the bundle already applied.
        cameraVideoView.setDataSource(bundle);
        onVideoDataSourceSet(cameraVideoView);
        // Volume is zero before prepare, so the silent pull starts without sound; the mute
        // component controls sound afterwards.
        cameraVideoView.setVolume(0);
        cameraVideoView.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepare(IPlayer iMediaPlayer, int status) {
                // Only status 300 starts playback; other statuses do nothing here. start and
                // drawFirstBitmap are run on the UI thread through runOnUiThread.
                if (status == 300) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cameraVideoView.start();
                            drawFirstBitmap();
                        }
                    });
                }
            }
        });
        //静默拉流
        cameraVideoView.prepare(activity());
        // Plain plane rendering is the default. It changes only when the device lacks the
        // distortion property.
        VideoRenderFactory factory = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV;
        RenderType renderType = factory.createPlane(DisplayMode.Plane);
        //不支持畸变属性时，按本地设置选择渲染模式
        if (!deviceProperties.isSupport(CameraPropertiesMethod.ATTR_KEY_DISTORTION_CORRECTION)) {
            boolean correctLensDistort = CameraManagerSDK.getCameraLocalSettings(mDeviceInfo).isCorrectLensDistort();

            // With local lens correction on, Plane_OSD is chosen; otherwise it stays Plane.
            renderType = factory.createPlane(
                    correctLensDistort
                            ? DisplayMode.Plane_OSD   //畸变校正，开启基础OSD
                            : DisplayMode.Plane
            );
        }

        // A LAN camera's player (LocalCameraPlayerImpl) draws into the video view, so it gets the
        // hard decoder on a SurfaceTexture, as the other views of local devices do.
        if (mDeviceInfo.getIsLocalConnect()) {
            renderType.setTextureSourceType(TextureSourceType.SurfaceTexture);
            cameraVideoView.initial(renderType, new DecoderType(DecoderType.Type.DECODER_HARD));
        } else {
            // Devices that are not on the LAN use the view's default decoder and texture source.
            cameraVideoView.initial(renderType);
        }
        // Called here and again after the view joins the frame, so the size is set both before and
        // after layout.
        cameraVideoView.setFullHeight();
        // Applies the watermark offset as soon as the render is set up. setWaterMark repeats this
        // when the watermark property changes.
        updateWaterMarkPosition();
        // Device property changes (power, watermark, motor position) reach
        // mPropertiesChangedListener. DeviceInfoChangeManager events reach
        // mPropertyChangeListener. onDestroy removes both.
        mCameraDevice.addPropertyChangeListener(mPropertiesChangedListener);
        DeviceInfoChangeManager.getInstance(mDeviceInfo.getDeviceId())
                .addPropertyChangeListener(mPropertyChangeListener);
        mVideoViewFrame = findViewById(R.id.video_frame);
        mVideoViewFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the frame is measured and the view is
                // inserted only once. Later layouts do not resize it.
                mVideoViewFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mVideoViewHeight = mVideoViewFrame.getHeight();
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mVideoViewHeight);
                lp.gravity = Gravity.CENTER;
                // Index 0 puts the video beneath the frame's other children. It gets the measured
                // fixed height, centered, which switchFullScreen later changes.
                mVideoViewFrame.addView(cameraVideoView, 0, lp);
                cameraVideoView.setFullHeight();
            }
        });

        // Transition name used when this frame takes part in a shared-element transition.
        ViewCompat.setTransitionName(mVideoViewFrame, "share_element_picture");

    }

    /**
     * Two views serve four toast types: the snapshot container shows snapshot and record-finished
     * toasts, and the timekeeping view shows the recording timer and the default toast.
     */
    private ICameraToastHelper<ToastView> createCameraToastHelper() {
        ICameraToastHelper<ToastView> cameraToastHelper = new CameraToastHelperV2(activity());
        Map<ICameraToastHelper.ToastType, View> toastViewMap = new LinkedHashMap<>();
        View toastPortrait = findView(R.id.toast_snapshoot_container2);

        // bringToFront raises each toast view above its siblings so the video does not cover it.
        toastPortrait.bringToFront();

        View toastView = findView(R.id.toast_record_timekeeping);
        toastView.bringToFront();


        toastViewMap.put(ICameraToastHelper.ToastType.SNAP_FINISH, toastPortrait);
        toastViewMap.put(ICameraToastHelper.ToastType.RECORD_TIME, toastView);
        toastViewMap.put(ICameraToastHelper.ToastType.RECORD_FINISH, toastPortrait);
        toastViewMap.put(ICameraToastHelper.ToastType.DEFAULT, toastView);
        cameraToastHelper.initView(toastViewMap);
        return cameraToastHelper;
    }

    /**
     * VideoView对象创建成功
     *
     * @param videoView 新建的视频组件
     */
    protected abstract void onVideoViewCreated(BaseVideoView videoView);

    /**
     * 播放数据源设置完成后回调
     *
     * @param videoView video 视频组件
     */
    protected abstract void onVideoDataSourceSet(BaseVideoView videoView);

    /**
     * The watermark counts as on when the property equals onValue(), and an unset property
     * defaults to onValue(). When it is on, the fixed offsets are applied; when it is off, the
     * offset is 0,0.
     */
    protected void updateWaterMarkPosition() {
        boolean isOpenWaterMark = TextUtils.equals(deviceProperties.getStringProperty(CameraPropertiesMethod.ATTR_KEY_WATERMARK, deviceProperties.onValue()), deviceProperties.onValue());

        float toX = isOpenWaterMark ? 0.04411765f : 0f;
        float toY = isOpenWaterMark ? 0.24375f : 0f;
        // updateOSDWaterXY takes Y first and then X.
        cameraVideoView.updateOSDWaterXY(toY, toX);
    }

    /**
     * Empty by default. updateFunBtnUI enables and disables each view returned here together with
     * the built-in function buttons.
     */
    protected View[] getExtraEnableViews() {
        return new View[]{};
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {
    }

    @Override
    protected void initActivityNeed() {
    }

    @Override
    public boolean isTitleDark() {
        return false;
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_player;
    }

    /**
     * The account id is read inside try so that a missing login leaves mUserID null instead of
     * failing. After that come the share restriction, the first-use guide and the device reference
     * for the album.
     */
    @Override
    public void initData() {
        try {
            //需要登陆后才能拿到用户账号
            mUserID = LoginPlatform.getInstance().getLoginComponent().getIMIPeople().getImiAccount().getUserID();
        } catch (Exception e) {
            mUserID = null;
        }
        updateShareUser();//判断用户是否有分享权限
        FirstCameraGuide();
        mCurrentDevice = mDeviceInfo;
    }

    /**
     * Every view used here is found in initView, so initView must run first; a view that was not
     * found fails with a null reference here. The tv_more listener is attached in initView.
     */
    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        mTitleMore.setOnClickListener(this);
        mFlVideoQuality.setOnClickListener(this);
        mIvScreenShot.setOnClickListener(this);
        mCbRecordVideo.setOnClickListener(this);
        mIvFullScreen.setOnClickListener(this);
        mTvVideoPlayback.setOnClickListener(this);
        mTvShowRocker.setOnClickListener(this);
        mTvCallPhone.setOnClickListener(this);
        mTvCallPhoneSingle.setOnClickListener(this);
        mTvHouseKeeping.setOnClickListener(this);
        mTvVideoHistory.setOnClickListener(this);
        mTvVideoAlbum.setOnClickListener(this);
        mTvCloudStorage.setOnClickListener(this);


        backLandView.setOnClickListener(this);
        mTvVideoQualityLand.setOnClickListener(this);
        screenShotLandView.setOnClickListener(this);
        mCbRecordVideoLand.setOnClickListener(this);
        playbackLandView.setOnClickListener(this);
        callPhoneLandView.setOnClickListener(this);

        mIvSleepSwitch.setOnClickListener(this);
        mIvVoiceSwitch.setOnClickListener(this);
        mCbVoiceSwitchLand.setOnClickListener(this);


    }

    /**
     * Order matters: deviceProperties must be loaded before initCameraVideoView, and the rockers
     * must exist before setPowerUI, because updateFunBtnUI touches them. updateFunBtnUI(false)
     * then keeps the function buttons disabled until player event 10011 enables them.
     */
    @Override
    public void initView() {
        super.initView();
        mTitleText = findView(R.id.title_bar_title);
        mTitleMore = findView(R.id.title_bar_more);
        mTitleMore.setVisibility(View.VISIBLE);
        mTvVideoPlayback = findView(R.id.tv_video_playback);
        mTvShowRocker = findView(R.id.tv_show_rocker);

        mTimeSelect = (TextView) findViewById(R.id.time_select);
        mFrameRate = (TextView) findViewById(R.id.sub_title_bar_title);

        mTvCallPhone = findView(R.id.tv_call_phone);
        mTvCallPhoneSingle = findView(R.id.tv_call_phone_single);
        deviceProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
        findView(R.id.tv_more).setOnClickListener(this);

        initLandViews();

        initTimeLine();

        initMainTopTools();

        initMainBottomTools();

        initCameraVideoView();

        initRockerView();

        setPowerUI();
        updateFunBtnUI(false);

        // The title keeps its layout text when the nickname is empty.
        String deviceName = mDeviceInfo.getNickName();
        if (!TextUtils.isEmpty(deviceName)) {
            mTitleText.setText(deviceName);
        }


    }

    //视频翻滚时间
    private long mOldTime = 0;
    // 1:向左滚动； 2：向右滚动
    private int moves = 0;

    /**
     * Going back to live resets scroll tracking, hides the time label and shows both arrows in
     * their "_pre" drawables.
     */
    private void onPlayLive() {
        mOldTime = 0;
        moves = 0;
        mTimeSelect.setVisibility(View.GONE);
        mTimeSelect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_select_left_pre), null,
                getResources().getDrawable(R.drawable.time_select_right_pre), null);
    }

    /**
     * Resets the same state as onPlayLive. While recording, canStepOut shows a toast and nothing
     * more happens. A time of 0 leaves any pending MSG_UPDATE_PLAY_TIME in the queue.
     */
    private void onSelectTime(long time) {
        mOldTime = 0;
        moves = 0;
        mTimeSelect.setVisibility(View.GONE);
        mTimeSelect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_select_left_pre), null,
                getResources().getDrawable(R.drawable.time_select_right_pre), null);
        if (!canStepOut()) {
            return;
        }
        if(time != 0){
            mHandler.removeMessages(MSG_UPDATE_PLAY_TIME);
        }
        Ilog.d("CameraPlay", "onSelectTime********* time = " + time);

    }

    /**
     * 回看滚动，时间回调
     *
     * @param time
     */
    private void onUpdateTime(long time) {
        // Direction is judged in whole seconds and must change by more than one second. Example:
        // mOldTime 10000 ms and time 7000 ms give 10 − 7 = 3, so the left arrow is shown and moves
        // becomes 1. A time of 9500 ms gives 10 − 9 = 1, so the arrows stay. After a reset
        // (mOldTime 0), the first call only resets the arrows.
        if (mOldTime == 0) {
            mTimeSelect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_select_left_pre), null,
                    getResources().getDrawable(R.drawable.time_select_right_pre), null);
        } else if (mOldTime > time && Math.abs((mOldTime / 1000 - time / 1000)) > 1) {
            // 向左滚动
            if (moves != 1) {
                moves = 1;
                mTimeSelect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_select_left), null,
                        getResources().getDrawable(R.drawable.time_select_right_pre), null);
            }
        } else if (mOldTime < time && Math.abs((mOldTime / 1000 - time / 1000)) > 1) {
            // 向右滚动
            if (moves != 2) {
                moves = 2;
                mTimeSelect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_select_left_pre), null,
                        getResources().getDrawable(R.drawable.time_select_right), null);
            }
        }

        if (mTimeSelect.getVisibility() == View.GONE) {
            mTimeSelect.setVisibility(View.VISIBLE);
        }
        // Stored after the comparison, so the next callback compares against this time.
        mOldTime = time;
        // The label uses the device's default time zone and 24-hour HH:mm:ss.
        mTimeSelect.setText(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(time)));

    }


    /**
     * controlPTZ sets it and parseMotorPosition clears it. The end-of-travel toast therefore shows
     * at most once after each PTZ command sent from this screen.
     */
    private boolean isCheckPtzEnd = false;


    /**
     * 控制云台
     *
     * @param ptzcmd
     */
    public void controlPTZ(String ptzcmd) {
        // The hide countdown is cancelled while the command is in flight and restarted only on
        // success. After a failure the landscape bar stays up until the next tap or a change of
        // orientation.
        if (mDeviceInfo == null) {
            return;
        }
        isCheckPtzEnd = true;
        countdownCancel();
        CameraManagerSDK.getClientMessage(mDeviceInfo).controlPTZ(ptzcmd, new IClientMessageCallback<Integer>() {
            @Override
            public void onFailure(int error, String errorInfo) {
            }

            @Override
            public void onSuccess(Integer result) {
                reStartCountdownView();
            }
        });
    }


    private void showInfo(int resId) {
        ToastUtil.showMessage(activity(), resId);
    }


    /**
     * Both calibration results close the progress dialog and show a short toast from the matching
     * string resource.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_CALIBRATION_SUCCESS:
                cancelXqProgressDialog();
                CustomToast.showToast(activity(),  // 上下文
                        getResources().getString(com.melvenex.cameralib.R.string.the_camera_calibration_ing),  // toast文本
                        Toast.LENGTH_SHORT);   // toast的时间长短
                break;
            case MSG_CALIBRATION_FAIL:
                cancelXqProgressDialog();
                CustomToast.showToast(activity(),  // 上下文
                        getResources().getString(com.melvenex.cameralib.R.string.the_camera_calibration_failure),  // toast文本
                        Toast.LENGTH_SHORT);   // toast的时间长短
                break;
        }
    }

    /**
     * Runs once playback starts after prepare reports status 300. The directory is keyed by device
     * id and model.
     */
    public void drawFirstBitmap() {
        CameraPlayerUtils.getPreviewBitmap(FilePathUtils.getInternalDir(mCameraDevice.getDeviceId(), mCameraDevice.getModel()));
    }

    /**
     * Called from onPause to store the current frame at the preview path for this model and device
     * id.
     */
    private void saveLastBitmap() {
        CameraPlayerUtils.savePreviewBitmap(CameraPlayerUtils.getPreviewPath(mCameraDevice.getModel(), mCameraDevice.getDeviceId())
                , cameraVideoView);
    }

    /**
     * Does nothing when no countdown exists or it is already disposed.
     */
    private void countdownCancel() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    /**
     * Cancelling first keeps only one countdown subscription alive at a time.
     */
    private void reStartCountdownView() {
        countdownCancel();
        countdownView();
    }

    /**
     * 过一段时间隐藏，重置消息
     */
    private Disposable mDisposable;

    /**
     * 启动计时，计时结束后隐藏横屏控制台
     */
    public void countdownView() {
        // intervalRange(0, 4, 0, 1 s) emits 0, 1, 2 and 3 at 0, 1, 2 and 3 seconds and then
        // completes. The landscape bar is therefore hidden about three seconds after the countdown
        // starts.
        mDisposable = Flowable.intervalRange(0, 4, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run: 倒计时 doOnComplete ");
                        mControlLandView.setVisibility(View.GONE);
                    }
                }).subscribe();
    }

    /**
     * In full screen, Back returns to portrait instead of leaving. While recording, a toast is
     * shown and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        if (mFullScreen) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switchFullScreen(false);
                }
            });

        } else {
            if (cameraVideoView != null) {
                if (cameraVideoView.isRecording()) {
                    ToastUtil.showMessage(activity(), R.string.is_recording_not_quit);
                    return;
                }
            }
            super.onBackPressed();
        }
    }

    /**
     * Landscape starts the auto-hide countdown and portrait cancels it. Event 2007 goes to every
     * component, since no key is given.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            reStartCountdownView();
        } else {
            countdownCancel();
        }
        toggleNavigation(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE);
        cameraVideoView.sendEventToComponent(2007, BundlePool.obtain());
    }

    /**
     * Passing true restores the immersive title bar. Passing false hides the status and navigation
     * bars with sticky immersive flags, so they reappear briefly on a swipe and then hide again.
     */
    private void toggleNavigation(boolean show) {
        if (show) {
            TitleBarUtil.immersive(this, findView(R.id.title_bar), false);
        } else {
            // Hide the status bar.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 全屏切换
     *
     * @param fullscreen true，全屏；
     */
    void switchFullScreen(boolean fullscreen) {
        mFullScreen = fullscreen;
        if (fullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            findViewById(R.id.title_bar).setVisibility(View.GONE);
            findViewById(R.id.top_tools_container).setVisibility(View.GONE);
            findViewById(R.id.bottom_root_ll).setVisibility(View.GONE);
            cameraVideoView.setVideoFrameSize(-1, -1);
            mControlLandView.setVisibility(View.VISIBLE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.top_tools_container).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_root_ll).setVisibility(View.VISIBLE);

            cameraVideoView.setVideoFrameSize(-1, mVideoViewHeight);
            mControlLandView.setVisibility(View.GONE);
        }
    }


    /**
     * Toggles between the time line and the rocker or call controls. isShow reads the time line of
     * the current mode. When it is shown, both time lines go back to live and are hidden, the call
     * buttons return, and the rockers return on PTZ devices. Otherwise the time lines appear and
     * the rockers hide.
     */
    private void doClickTimeLine() {

        boolean isShow = false;
        if (mFullScreen) {
            isShow = mTimeLineControlViewLand.isShown();
        } else {
            isShow = mTimeLineControlView.isShown();
        }

        if (isShow) {
            mTimeLineControlView.chaneToLive();
            mTimeLineControlViewLand.chaneToLive();
        }

        boolean isVoid = CameraManagerSDK.getClientMessage(mDeviceInfo).isSupport("controlPTZ");
        if (isVoid && isShow) {
            mRockerView.setVisibility(View.VISIBLE);
            mRockerViewLand.setVisibility(View.VISIBLE);
        } else {
            mRockerView.setVisibility(View.GONE);
            mRockerViewLand.setVisibility(View.GONE);
        }

        if (isShow) {
            mTvCallPhone.setVisibility(View.VISIBLE);
            mTvShowRocker.setVisibility(View.GONE);
            callPhoneLandView.setVisibility(View.VISIBLE);
            playbackLandView.setBackgroundResource(R.drawable.selector_btn_playback_back_black);
            mTimeLineControlView.setVisibility(View.GONE);
            mTimeLineControlViewLand.setVisibility(View.GONE);

        } else {
            mTvCallPhone.setVisibility(View.GONE);
            mTvShowRocker.setVisibility(View.VISIBLE);
            callPhoneLandView.setVisibility(View.GONE);
            playbackLandView.setBackgroundResource(R.drawable.selector_btn_playback_back_black);
            mTimeLineControlView.setVisibility(View.VISIBLE);
            mTimeLineControlViewLand.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Talks directly when RECORD_AUDIO is granted. Otherwise it asks for the permission and talks
     * only after it is granted, with a toast on refusal.
     */
    private void doClickCallPhone() {
        if (FanPermissionUtils.checkPermission(activity(), Manifest.permission.RECORD_AUDIO)) {
            doCall();
        } else {
            FanPermissionUtils.with(activity())
                    .addPermissions(Manifest.permission.RECORD_AUDIO)
                    .setPermissionsCheckListener(new FanPermissionListener() {
                        @Override
                        public void permissionRequestSuccess() {
                            doCall();
                        }

                        @Override
                        public void permissionRequestFail(String[] successPermissions, String[] failurePermissions, String[] deniedPermissions) {
                            Log.d(TAG, "permissionRequestFail: ");
                            ToastUtil.showMessage(activity(), R.string.audio_permission_denied);
                        }
                    })

                    .createConfig().setCancelButtonShow(true).setForceAllPermissionsGranted(true)
                    .buildConfig().startCheckPermission();
        }
    }

    /**
     * Toggles two-way audio: it stops if speaking and starts if not. On devices that
     * CheckAudioPermission marks as special, its own permission check must also pass.
     */
    private void doCall() {

        if (CheckAudioPermission.isSpecialDevice() && !CheckAudioPermission.isHasPermission(activity())) {
            ToastUtil.showMessage(activity(), R.string.audio_permission_denied);
            return;
        }

        Log.d(TAG, "doCall---------: " + cameraVideoView.isSpeaking());
        if (cameraVideoView == null) {
            return;
        }
        if (cameraVideoView.isSpeaking()) {
            cameraVideoView.stopSpeak();
        } else {
            cameraVideoView.startSpeak();
        }
    }

    /**
     * The CheckBox has already toggled when onClick runs, so the caller passes the opposite of the
     * new state. Unchecking sends on = true to "wakeup_cover" as event 20012. While recording, the
     * switch is set checked again and nothing is sent.
     */
    private void doClickSleep(boolean on) {
        if (!canStepOut()) {
            mIvSleepSwitch.setChecked(true);
            return;
        }
        Bundle bundle = BundlePool.obtain();
        bundle.putBoolean("arg1", on);
        cameraVideoView.sendEventToComponent("wakeup_cover", 20012, bundle);

    }

    /**
     * 通话状态 UI处理
     *
     * @param ing
     */
    private void doCallUI(boolean ing) {
        // When a call starts, the current mute state is saved and sound is switched on with arg 1.
        // When it ends, arg 1 is sent if sound was on before and 0 if it was muted.
        if (!ing) {
            mTvCallPhone.setBackgroundResource(R.drawable.icon_call_bottom);
            callPhoneLandView.setBackgroundResource(R.drawable.selector_btn_call_big);
            doClickVoiceMute(!mTempMute ? 1 : 0);
        } else {
            mTempMute = cameraVideoView.isMute();
            mTvCallPhone.setBackgroundResource(R.drawable.selector_btn_hangup);
            callPhoneLandView.setBackgroundResource(R.drawable.selector_btn_hangup_big);
            doClickVoiceMute(1);
        }
        // While recording, or when not playing, the shortcuts keep their current state;
        // updateRecordICon and the playback events manage them then.
        if (cameraVideoView.isRecording()) {
            return;
        }
        if (!cameraVideoView.isPlaying()) {
            return;
        }
        // Shortcuts are disabled during a call and enabled after it. The share restriction is
        // applied again afterwards.
        UIUtils.setEnableView(!ing, mTitleMore, mTvHouseKeeping, mTvVideoHistory, mTvVideoAlbum, mTvCloudStorage);

        updateShareUser();//判断用户是否有分享权限
    }

    /**
     * REORDER_TO_FRONT brings an existing instance of the target activity forward instead of
     * stacking a new one.
     */
    private void doClickHouseKeeping() {
        Intent intent = AlarmPageCompat.createIntent(mCameraDevice.getModel(), activity());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Only the component registered as "quality_cover" receives event 2004.
     */
    private void doClickQuality() {
        cameraVideoView.sendEventToComponent("quality_cover", 2004, BundlePool.obtain());
    }

    private void doClickSnapPhoto() {
        //执行抓图
        cameraVideoView.sendEventToComponent("snap_record_cover", 2002, BundlePool.obtain());
    }

    /**
     * The same "snap_record_cover" component handles both snapshot (2002) and recording (2003).
     */
    private void doClickRecordVideo() {
        cameraVideoView.sendEventToComponent("snap_record_cover", 2003, BundlePool.obtain());
    }

    /**
     * Applies the next speed in the cycle and writes it as, for example, "4X" on both quality
     * views.
     */
    private void doChangeSpeed() {
        int speed = changSpeedVideo();
        cameraVideoView.setSpeed(speed);
        mTvVideoQuality.setText(MessageFormat.format("{0}X", speed));
        mTvVideoQualityLand.setText(MessageFormat.format("{0}X", speed));
    }

    /**
     * Arg 1 is what onClick sends from a muted state and 0 what it sends from an unmuted one;
     * "voice_cover" receives it as event 2005.
     */
    private void doClickVoiceMute(int arg) {
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("arg1", arg);
        cameraVideoView.sendEventToComponent("voice_cover", 2005, bundle);
    }

    /**
     * When IotPlatformUtils.isAL reports true for the model, ALSDCardPlayerActivity is opened; any
     * other model opens SDCardActivityCamera.
     */
    private void doClickPlayback() {
        Intent intent;
        if (IotPlatformUtils.isAL(mCameraDevice.getModel())) {
            intent = ALSDCardPlayerActivity.createIntent(activity());
        } else {
            intent = new Intent(activity(), SDCardActivityCamera.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * A state of 0, or a failed request, opens the purchase page. Any other state opens the alarm
     * player with type 101 when storageType is 2, and 102 otherwise.
     */
    private void doClickCloud() {

        IMIServerCloudApi.getInstance().getCloudStateInfo(mDeviceInfo.getDeviceId(),new ImiCallback<CloudStateInfoResult>(){
            @Override
            public void onSuccess(CloudStateInfoResult result) {
                if (result.getState()==0){
                    openCloudBuyBrowser();
                }else {
                    doClickAlarm(result.getStorageType()==2?101:102);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                openCloudBuyBrowser();

            }
        });
    }

    /**
     * The album receives the device captured in initData under "current_device".
     */
    private void doClickAlbum() {
        Intent intent = AlbumActivityCamera.createIntent(activity());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("current_device", mCurrentDevice);
        startActivity(intent);
    }

    private void doClickAlarm(int type) {

        Intent intent = ALAlarmPlayerActivity.createIntent(activity(), type);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Returns false, with a toast, only while recording. It returns true when the video view is
     * not yet created.
     */
    private boolean canStepOut() {
        if (cameraVideoView != null && cameraVideoView.isRecording()) {
            showInfo(R.string.is_recording_not_quit);
            return false;
        }
        return true;
    }


    /**
     * The settings screen is not opened while recording.
     */
    private void doClickMore() {

        if (!canStepOut()) {
            return;
        }
        Intent intent = CameraSettingHomeActivity.createIntent(activity());
        startActivity(intent);
    }

    /**
     * deviceProperties is fetched again if it is null. In the dialog, Sleep toggles power and
     * every other type runs calibration. The sleep icon is set after show(), from the current
     * power state.
     */
    private void doClickMoreBottom() {
        if (deviceProperties == null) {
            deviceProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
        }
        MoreDialog dialog = new MoreDialog(activity(), R.style.Theme_Transparent);
        dialog.setOnMoreClickListener(new MoreDialog.onMoreClickListener() {
            @Override
            public void onClick(View view, MoreDialog.MoreType moreType) {
                if (moreType == MoreDialog.MoreType.Sleep) {
                    doDeviceSleep(dialog);
                } else {
                    doDeviceCalibration();
                }
            }
        });

        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tvCancel) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        updatePowerSleepUI(dialog);
    }

    /**
     * 设备校准
     */
    private void doDeviceCalibration() {
        CameraManagerSDK.getClientMessage(mDeviceInfo).controlPTZ(CameraClientMessageFactory.PTZ_CHECK, new IClientMessageCallback<Integer>() {
            @Override
            public void onFailure(int error, String errorInfo) {
                mHandler.removeMessages(MSG_CALIBRATION_FAIL);
                mHandler.sendEmptyMessage(MSG_CALIBRATION_FAIL);
            }

            @Override
            public void onSuccess(Integer result) {
                mHandler.removeMessages(MSG_CALIBRATION_SUCCESS);
                mHandler.sendEmptyMessage(MSG_CALIBRATION_SUCCESS);
            }
        });
    }

    /**
     * 设备休眠
     */
    private void doDeviceSleep(MoreDialog dialog) {
        deviceProperties.setPropertyCloud(CameraPropertiesMethod.ATTR_KEY_POWER,
                isPowerOn() ? deviceProperties.offValue() : deviceProperties.onValue(),
                new IPropertiesCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        updatePowerSleepUI(dialog);
                    }

                    @Override
                    public void onFailed(int error, String errorInfo) {
                    }
                });
        EventLogHelper.click("main_sleepNumber", getDevOption());

    }

    //获取电机位置
    private void checkMotorPosition() {
        CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getPropertyCloud(CameraPropertiesMethod.AL_MOTOR_POSITION, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String o) {
                parseMotorPosition();
            }

            @Override
            public void onFailed(int error, String errorInfo) {
                Ilog.d("motor", "error=" + error + ",errorInfo=" + errorInfo);
            }
        });
    }

    /**
     * Runs only once after controlPTZ set isCheckPtzEnd. After spaces are removed, a position
     * starting with "-1," shows the end-of-travel toast: "-1, 30" matches, while "-10,5" does not,
     * because the prefix needs the comma.
     */
    private void parseMotorPosition() {
        Ilog.d(TAG,"parseMotorPosition   ");
        if (!isCheckPtzEnd) return;
        isCheckPtzEnd = false;
        String motorPosition = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getStringProperty(CameraPropertiesMethod.AL_MOTOR_POSITION);
        Ilog.d(TAG,"parseMotorPosition  motorPosition :"+  motorPosition);
        //电机到底
        if (motorPosition.replace(" ", "").startsWith("-1,")) {
            CustomToast.showToast(activity(),  // 上下文
                    getResources().getString(R.string.direction_end_009),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * A missing power property counts as on.
     */
    public boolean isPowerOn() {
        return deviceProperties.getBooleanProperty(CameraPropertiesMethod.ATTR_KEY_POWER, true);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.title_bar_return) {
            onBackPressed();

        } else if (i == R.id.title_bar_more) {
            doClickMore();

        } else if (i == R.id.fl_video_quality || i == R.id.tv_video_quality_land) {
            if (cameraVideoView.isPlayback()) {
                doChangeSpeed();
            } else {
                doClickQuality();
            }
            EventLogHelper.click("LiveVideo_QualityNumber", getDevOption());

        } else if (i == R.id.iv_screen_shot || i == R.id.iv_screen_shot_land) {
            //执行抓图
            doClickSnapPhoto();
            EventLogHelper.click("LiveVideo_ScreenshotNumber", getDevOption());

        } else if (i == R.id.cb_voice || i == R.id.cb_voice_land) {
            //切换静音
            doClickVoiceMute(cameraVideoView.isMute() ? 1 : 0);
            EventLogHelper.click("LiveVideo_AudioNumber", getDevOption());

        } else if (i == R.id.cb_sleep) {
            //休眠
            doClickSleep(!mIvSleepSwitch.isChecked());
            EventLogHelper.click("sleepOnOff_ClickNum", getDevOption());

        } else if (i == R.id.cb_record_video || i == R.id.cb_record_video_land) {
            doClickRecordVideo();
            EventLogHelper.click("LiveVideo_VideoNumber", getDevOption());

        } else if (i == R.id.full_screen || i == R.id.iv_back_land) {
            switchFullScreen(!mFullScreen);
            EventLogHelper.click("LiveVideo_fullScreenNumber", getDevOption());
        } else if (i == R.id.tv_video_playback || i == R.id.tv_show_rocker
                || i == R.id.iv_video_playback_land) {
            doClickTimeLine();
        } else if (i == R.id.tv_call_phone
                || i == R.id.tv_call_phone_single
                || i == R.id.iv_call_phone_land
        ) {

            doClickCallPhone();
            EventLogHelper.click("home_call", getDevOption());
        } else if (i == R.id.tv_house_keeping) {
            doClickHouseKeeping();
            EventLogHelper.click("home_house",  getDevOption());

        } else if (i == R.id.tv_video_history) {
            doClickPlayback();
            EventLogHelper.click("home_review",  getDevOption());


        } else if (i == R.id.tv_video_album) {
            doClickAlbum();

        } else if (i == R.id.tv_more) {
            doClickMoreBottom();
            EventLogHelper.click("main_shortcutNumber", getDevOption());
        } else if (i == R.id.tv_cloud_storage) {
            doClickCloud();
            EventLogHelper.click("cloud_storage",  getDevOption());
        }
    }

    /**
     * The render mode is applied again each time, so that a changed local lens-correction setting
     * takes effect. If the device is online and not playing, state 5 or 0 starts the player and
     * any other state resumes it. If offline, the error component is told. The listeners removed
     * in onStop are registered again here.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateShareUser();//判断用户是否有分享权限
        if (cameraVideoView != null) {
            updateCorrectLensDistort();

            if (mDeviceInfo.getOnline()) {
                if (!cameraVideoView.isPlaying()) {
                    Log.d(TAG, "onResume: ");
                    if (cameraVideoView.getState() == 5||cameraVideoView.getState() ==0)
                        cameraVideoView.start();
                    else
                        cameraVideoView.resume();
                }
            } else {
                updateDeviceOffLine();
            }
            cameraVideoView.setViewEventHandler(mIReceiverEventListener);
            cameraVideoView.registerOnErrorEventListener(onErrorEventListener);
            cameraVideoView.registerOnPlayerEventListener(onPlayerEventListener);

        }
        // The history button follows the online state, and setEnableView runs only when they
        // differ.
        if (mTvVideoHistory.isEnabled() != mDeviceInfo.getOnline()) {
            UIUtils.setEnableView(mDeviceInfo.getOnline(), mTvVideoHistory);
        }
        // When offline, setPowerUI also disables the function buttons and unchecks the sleep
        // switch.
        if (mDeviceInfo.getOnline()) {
            UIUtils.setEnableView(true, mTitleMore);
        } else {
            UIUtils.setEnableView(false, mTitleMore);
            setPowerUI();
        }
        Log.d(TAG, "onResume: mDeviceInfo.getOnline()=" + mDeviceInfo.getOnline());

    }

    /**
     * Saves the last frame for the next preview, stops the auto-hide countdown and dismisses all
     * toasts.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
        //保存最后一帧画面
        saveLastBitmap();
        countdownCancel();
        mCameraToastHelper.dismissToastAll();


    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        // When leaving the screen, the record icons and timer toast are reset and an active call
        // is ended: doCall toggles talking off, and doCallUI restores mute. Then playback pauses
        // and the listeners are removed.
        if (cameraVideoView != null) {
            if (cameraVideoView.isRecording()) {
                updateRecordICon(false);
                mCameraToastHelper.dismissToast(ICameraToastHelper.ToastType.RECORD_TIME);
            }
            if (cameraVideoView.isSpeaking()) {
                doCall();
                doCallUI(false);
            }
            cameraVideoView.pause();
            cameraVideoView.unRegisterOnErrorEventListener(onErrorEventListener);
            cameraVideoView.unRegisterOnPlayerEventListener(onPlayerEventListener);
            cameraVideoView.unViewEventHandler();
        }

        // 关闭对话框
        cancelXqProgressDialog();

        // Clearing the guide here stops it from outliving the visible screen; FirstCameraGuide
        // decides again later whether to show it.
        if (guide != null) {
            guide.clear();
            guide = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (cameraVideoView != null) {
            cameraVideoView.destroy();
        }

        // Removes the listeners added in initCameraPlayer. The property listener reference is then
        // dropped.
        mCameraDevice.removePropertyChangeListener(mPropertiesChangedListener);
        DeviceInfoChangeManager.getInstance(mDeviceInfo.getDeviceId()).removePropertyChangeListener(mPropertyChangeListener);
        mPropertyChangeListener = null;
    }

    /**
     * propertyName is compared with each key after it passes through the properties helper's
     * transform(). Power changes refresh the function buttons, watermark changes move the overlay,
     * and motor position changes may show the end-of-travel toast.
     */
    private final PropertiesChangedListener mPropertiesChangedListener = new PropertiesChangedListener() {
        @Override
        public void onStateChanged(String propertyName) {
            Ilog.d(TAG, "onStateChanged propertyName " + propertyName);
            if (TextUtils.equals(propertyName, CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getPropertiesHelper().transform(CameraPropertiesMethod.ATTR_KEY_POWER))) {
                setPowerUI();
            }
            if (TextUtils.equals(propertyName, CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getPropertiesHelper().transform(CameraPropertiesMethod.ATTR_KEY_WATERMARK))) {
                setWaterMark();
            }

            if (TextUtils.equals(propertyName, CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getPropertiesHelper().transform(CameraPropertiesMethod.AL_MOTOR_POSITION))) {
                parseMotorPosition();
            }

        }
    };

    private PropertyChangeListener mPropertyChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            // The event first updates mDeviceInfo through the manager, so the getOnline() checks
            // below read the new state. Going offline disables history and more; coming online
            // enables only more.
            DeviceInfoChangeManager.getInstance(mDeviceInfo.getDeviceId())
                    .parseDevicePropertyChangeEvent(event, mDeviceInfo);
            if (mDeviceInfo.getOnline()) {
                UIUtils.setEnableView(true, mTitleMore);
            } else {
                UIUtils.setEnableView(false, mTvVideoHistory);
                UIUtils.setEnableView(false, mTitleMore);
            }
            Log.d("onlinetest", "propertyChange: mDeviceInfo.getOnline()=" + mDeviceInfo.getOnline() + ",mTvVideoHistory.isEnabled()=" + mTvVideoHistory.isEnabled());
        }
    };

    /**
     * An offline device counts as powered off, which disables the function buttons and unchecks
     * the sleep switch.
     */
    private void setPowerUI() {
        if (mDeviceInfo.getOnline()) {
            powerOnState = isPowerOn();
        } else {
            powerOnState = false;
        }
        updateFunBtnUI(powerOnState);
        mIvSleepSwitch.setChecked(powerOnState);
    }

    /**
     * Shared by setPowerUI, updatePlayingUI and the bitrate event, so the bitrate label shows only
     * while the device counts as powered.
     */
    boolean powerOnState = true;

    private void setWaterMark() {
        updateWaterMarkPosition();
    }

    /**
     * The dialog's sleep icon follows isPowerOn: icon_sleep when on and icon_sleep_s when off.
     */
    private void updatePowerSleepUI(MoreDialog dialog) {
        if (isPowerOn()) {
            dialog.setMoreTypeBg(MoreDialog.MoreType.Sleep, R.drawable.icon_sleep);
        } else {
            dialog.setMoreTypeBg(MoreDialog.MoreType.Sleep, R.drawable.icon_sleep_s);
        }
    }

    /**
     * Event 2012 goes only to the component registered as "error_cover".
     */
    private void updateDeviceOffLine() {
        cameraVideoView.sendEventToComponent("error_cover", 2012);
    }

    /**
     * One switch for every function button in both orientations, plus any views that a subclass
     * adds through getExtraEnableViews.
     */
    private void updateFunBtnUI(boolean isOpen) {
        UIUtils.setEnableView(isOpen, mIvScreenShot, screenShotLandView, mCbRecordVideo, mCbRecordVideoLand, mIvVoiceSwitch, mCbVoiceSwitchLand
                , mIvFullScreen, mTvShowRocker, mTvCallPhone, callPhoneLandView, mTvVideoPlayback, playbackLandView
                , mFlVideoQuality, mTvVideoQualityLand, mRockerViewLand, mRockerView);

        for (View v : getExtraEnableViews()) {
            UIUtils.setEnableView(isOpen, v);
        }
    }

    /**
     * Does nothing when the device is offline or powered off, so the state set by setPowerUI
     * stays. Otherwise the sleep switch is checked and, like the function buttons, enabled only
     * while playing.
     */
    private void updatePlayingUI(boolean startToPlay) {
        if (mDeviceInfo.getOnline()) {
            powerOnState = isPowerOn();
        } else {
            powerOnState = false;
        }
        if (!powerOnState) {
            return;
        }
        mIvSleepSwitch.setChecked(true);
        UIUtils.setEnableView(startToPlay, mIvSleepSwitch);
        updateFunBtnUI(startToPlay);
    }

    /**
     * Custom dialog.
     */
    public void showXqProgressDialog(String msg) {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(activity());
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(msg);
        mXQProgressDialog.show();
    }

    /**
     * Cancel dialog.
     */
    public void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 更新点击镜像矫正后的OSD状态
     */
    private void updateCorrectLensDistort() {
        VideoRenderFactory factory = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV;
        RenderType renderType = factory.createPlane(DisplayMode.Plane);
        //不支持畸变属性时，按本地设置选择渲染模式
        if (!deviceProperties.isSupport(CameraPropertiesMethod.ATTR_KEY_DISTORTION_CORRECTION)) {
            boolean correctLensDistort = CameraManagerSDK.getCameraLocalSettings(mDeviceInfo).isCorrectLensDistort();

            renderType = factory.createPlane(
                    correctLensDistort
                            ? DisplayMode.Plane_OSD   //畸变校正，开启基础OSD
                            : DisplayMode.Plane
            );
        }
        if (mDeviceInfo.getIsLocalConnect()) {
            renderType.setTextureSourceType(TextureSourceType.SurfaceTexture);
        }
        cameraVideoView.changeVideoRender(renderType);
        updateWaterMarkPosition();
    }

    /**
     * Handles events raised by the view's components. Each case reads its value from "arg1", or
     * from "arg2" for the media type.
     */
    private IReceiverEventListener mIReceiverEventListener = new IReceiverEventListener() {
        @Override
        public void onReceiverEvent(int code, Bundle bundle) {
            switch (code) {

                //回看播放实时播放时间
                case 801:
                    final long time = bundle.getLong("arg1");
                    onUpdateTime(time);
                    break;

                //回放选择时间
                case 803:
                    final long dstTime = bundle.getLong("arg1");
                    onSelectTime(dstTime);
                    break;

                //在播放器组件中发送打开直播事件
                case 802:
                    onPlayLive();
                    break;

                //睡眠模式
                case 906:
                    boolean sleep = bundle.getBoolean("arg1");
                    updateSleepIcon(sleep);
                    break;

                //静音模式
                case 902:
                    boolean mute = bundle.getBoolean("arg1");
                    updateMuteICon(mute);
                    break;

                //切换清晰度
                case 901:
                    int cmd = bundle.getInt("arg1");
                    changeQualityDrawable(cmd);
                    break;
                //查看图片或者视频
                case 904:
                    // While talking, opening media is refused with a toast. The return also skips
                    // the debug log below.
                    if (cameraVideoView.isSpeaking()) {
                        ToastUtil.showMessage(activity(), R.string.call_busy_unable_view);
                        return;
                    }
                    String path = bundle.getString("arg1");
                    boolean isVideo = bundle.getBoolean("arg2");

                    // "arg2" false opens the picture viewer and true opens the video player from
                    // position 0.
                    if (!isVideo) {
                        LocalPicReviewActivity.showLocalPicReviewActivity(activity(), path);
                    } else {
                        ExoLocalVideoPlayActivity.showLocalVideoPlayActivity(activity(), path, 0L);
                    }
                    break;
            }
            Log.d(TAG, "doReceiverEvent: eventCode  " + code);

        }
    };

    /**
     * Keeps the controls in step with playback. Start enables the function buttons and history.
     * Stop codes disable the function buttons. Speed events relabel the quality views, and mode
     * events update the record and call state.
     */
    private OnPlayerEventListener onPlayerEventListener = new OnPlayerEventListener() {
        @Override
        public void onPlayerEvent(int errorCode, Bundle bundle) {
            Log.d(TAG, " onPlayerEvent: errorCode :" + errorCode);
            switch (errorCode) {
                case 101: {
                    mTvVideoQualityLand.setText(changeQualityText);
                    mTvVideoQuality.setText(changeQualityText);
                    setSpeedVoiceUI(cameraVideoView.getSpeed());

                    break;
                }
                //视频开始播放
                case 10011:
                    updatePlayingUI(true);
                    //更新回放和直播
                    if (!mTvVideoHistory.isEnabled()) {
                        UIUtils.setEnableView(true, mTvVideoHistory);
                    }

                    break;
                //视频播放倍速回看
                case 102: {
                    int speed = cameraVideoView.getSpeed();
                    mTvVideoQuality.setText(speed + "X");
                    mTvVideoQualityLand.setText(speed + "X");
                    setSpeedVoiceUI(cameraVideoView.getSpeed());
                    break;
                }

                //视频停止播放
                case 10012:
                case 99005:
                case 99007: {
                    updatePlayingUI(false);
                    break;
                }

                case 99010: {
                    int currentTime = bundle.getInt("currentTime");
                    Ilog.d(TAG, "onPrepare: " + currentTime);
                    break;
                }
                case 10013: {
                    // The bitrate label shows only when the device is online and counted as
                    // powered; otherwise it is hidden. The update is posted through mHandler. For
                    // example, bps 256 shows "256KB/S".
                    if (mDeviceInfo.getOnline() && powerOnState) {
                        int bps = bundle.getInt("bps");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mFrameRate != null) {
                                    if (mFrameRate.getVisibility() != View.VISIBLE) {
                                        mFrameRate.setVisibility(View.VISIBLE);
                                    }
                                }
                                if (mFrameRate != null) {
                                    mFrameRate.setText(String.format(Locale.getDefault(), "%1$dKB/S", bps));
                                }
                            }
                        });
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mFrameRate != null) {
                                    if (mFrameRate.getVisibility() == View.VISIBLE) {
                                        mFrameRate.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    }
                    break;
                }
                //开启录制回调的消息
                case 104: {
                    boolean isRecording = bundle.getBoolean("mode_value_key");
                    Log.d(TAG, "onPlayerEvent: MODE_RECORDING isRecording " + isRecording);
                    updateRecordICon(isRecording);
                    break;
                }
                //可通话通知
                case 105: {
                    boolean speaking = bundle.getBoolean("mode_value_key");
                    Log.d(TAG, "onPlayerEvent: MODE_SPEAK speaking " + speaking);
                    doCallUI(speaking);
                    break;
                }

            }
        }
    };

    /**
     * Above 1x in playback, the voice switches are unchecked, disabled and muted with arg 0. For
     * example, speed 4 in playback mutes, while speed 4 in live view only enables them.
     */
    private void setSpeedVoiceUI(int speed) {
        if (speed > 1 && cameraVideoView.isPlayback()) {
            mCbVoiceSwitchLand.setChecked(false);
            mIvVoiceSwitch.setChecked(false);
            UIUtils.setEnableView(false, mCbVoiceSwitchLand, mIvVoiceSwitch);
            doClickVoiceMute(0);
        } else {
            UIUtils.setEnableView(true, mCbVoiceSwitchLand, mIvVoiceSwitch);
        }
    }

    /**
     * Error -88002 with status 105 during a call ends the call through doCall, with a busy toast
     * for "voice intercom existed". Any other error dismisses the timer toast and enables the
     * shortcuts, then disables history and more when offline, and applies the share restriction
     * again.
     */
    private OnErrorEventListener onErrorEventListener = new OnErrorEventListener() {
        @Override
        public void onErrorEvent(int errorCode, Bundle bundle) {
            if (errorCode == -88002) {
                int status = bundle.getInt("arg1");
                if (status == 105 && cameraVideoView != null && cameraVideoView.isSpeaking()) {
                    doCall();
                    if (TextUtils.equals(bundle.getString("arg2"), "voice intercom existed")) {
                        ToastUtil.showMessage(activity(), R.string.call_busy_tips);
                    }
                }

            } else {
                mCameraToastHelper.dismissToast(ICameraToastHelper.ToastType.RECORD_TIME);
                UIUtils.setEnableView(true, mTitleMore, mTvHouseKeeping, mTvVideoHistory, mTvVideoAlbum, mTvCloudStorage);
                if (!mCameraDevice.getDeviceInfo().getOnline()) {
                    UIUtils.setEnableView(false, mTvVideoHistory, mTitleMore);
                }
                updateShareUser();//判断用户是否有分享权限
            }
        }
    };

    /**
     * Both record checkboxes follow the recording state. During a call only the quality buttons
     * are locked. When playing, the navigation shortcuts are disabled while recording so the
     * screen cannot be left.
     */
    private void updateRecordICon(boolean isRecording) {
        mCbRecordVideoLand.setChecked(isRecording);
        mCbRecordVideo.setChecked(isRecording);
        if (cameraVideoView.isSpeaking()) {
            UIUtils.setEnableView(!isRecording, mFlVideoQuality, mTvVideoQualityLand);
            return;
        }
        if (!cameraVideoView.isPlaying()) {
            return;
        }
        UIUtils.setEnableView(!isRecording, mTvShowRocker, mTvVideoPlayback, mTvHouseKeeping, mTvCloudStorage
                , mTvVideoHistory, mTvVideoAlbum, playbackLandView, mFlVideoQuality, mTvVideoQualityLand);
        updateShareUser();//判断用户是否有分享权限
    }

    private void updateMuteICon(boolean isMute) {
        // Checked means sound on, so a muted state unchecks both switches.
        mIvVoiceSwitch.setChecked(!isMute);
        mCbVoiceSwitchLand.setChecked(!isMute);
    }


    private void updateSleepIcon(boolean sleep) {
        // Checked means awake, which matches setPowerUI checking the switch when power is on.
        mIvSleepSwitch.setChecked(!sleep);
    }

    /**
     * Only disables and never enables, so it must run after any bulk enable, as the callers here
     * do, for shared devices to keep these shortcuts off.
     */
    private void updateShareUser() {
        if (mDeviceInfo.isShare) {
            UIUtils.setEnableView(false, mTvHouseKeeping, mTvCloudStorage);//分享下咱不开通 对接服务

        }
    }


    /**
     * Cycles 1 → 4 → 16 → 1. Any speed not in the cycle, such as 2, goes back to 1. The voice UI
     * is adjusted for the new speed before the caller applies it.
     */
    private int changSpeedVideo() {
        int speed = cameraVideoView.getSpeed();
        switch (speed) {
            case 1:
                speed = 4;
                break;
            case 4:
                speed = 16;
                break;
            default:
                speed = 1;
                break;
        }
        setSpeedVoiceUI(speed);
        return speed;
    }

}
