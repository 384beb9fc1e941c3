/*
 * Plays a device's cloud-stored alarm video on a timeline, lets the user filter clips by alarm
 * type and save the current clip to the gallery, and links to cloud purchase or alarm settings.
 * Intent extras carry the default type, an optional start timestamp and folder, and an optional
 * JSON event list that decides which type buttons appear. On the first portrait resume the cloud
 * storage state is fetched once. If storage is active and the alarm switch is on, the timeline
 * load starts through the "time_pick_cover" component; otherwise a purchase or turn-on prompt is
 * shown. Player components are driven by integer event codes sent through videoView, and save
 * progress flows from the download listener to handleMessage through mHandler.
 */
package com.melvenex.cameralib.alibaba.ui.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.independent.iot.api.req.IMIServerCloudApi;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfoResult;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaDownloadVideoFileManger;
import com.veldevan.media.alibaba.playerImpl.ALHlsPlayerImpl;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.videoview.BasePlayerVideoView;
import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.fentaria.view.ImiDialog;
import com.fentaria.view.recyclerview.CustomGLayoutManager;
import com.fentaria.view.recyclerview.GridItemDecoration;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.component.ALProgressComponent;
import com.melvenex.cameralib.alibaba.component.TimePickAlarmPlayerComponent;
import com.melvenex.cameralib.alibaba.ui.alarm.adapter.AlarmTypeAdapter;
import com.melvenex.cameralib.alibaba.ui.alarm.adapter.bean.AlarmEventConfig;
import com.melvenex.cameralib.alibaba.ui.alarm.adapter.bean.AlarmTypeItemBean;
import com.melvenex.cameralib.alibaba.ui.setting.ALAlarmCloudSettingActivity;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.utils.FilePathUtils;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ALAlarmPlayerActivity extends TimeLineVideoPlayerActivity {

    public static final String INTENT_KEY_DEFAULT_TYPE = "intent_key_default_type";
    public static final String INTENT_KEY_EVENT_JSON = "intent_key_event_json";
    private RecyclerView mRecyclerView;

    private AlarmTypeAdapter mAlarmTypeAdapter;
    /**
     * Three days in milliseconds: 3*24*60*60*1000 = 259,200,000, which fits in int arithmetic
     * before widening to long. showTimeOutAlarm uses it as the warning window before expiry.
     */
    private final long AlARM_TIME_BEFOR_TIME_OUT = 3 * 24 * 60 * 60 * 1000;
    /**
     * Filter items in display order. The adapter is given this same list, and updateUI may add or
     * remove the comm item at runtime before refreshing the grid.
     */
    private final List<AlarmTypeItemBean> mAlarmTypeList;

    private int mDefaultType;
    private String mLocalDateStr;
    private String mLocalDirName;
    private ImageView mCloudVip;

    /**
     * Set in initData and cleared by startGetCloudData, so the cloud timeline load is requested at
     * most once each time initData arms it.
     */
    private boolean mIsNeedUpdateData = false;
    /**
     * True only until the first onResume finishes, which limits updateUI's cloud state request to
     * that first resume.
     */
    private boolean isInit = true;

    private final AlarmTypeItemBean alarmTypeItemComm;
    private final AlarmTypeItemBean alarmTypeItemMove;
    private final AlarmTypeItemBean alarmTypeItemPeople;
    private final AlarmTypeItemBean alarmTypeItemCry;
    private final AlarmTypeItemBean alarmTypeItemSound;
    private final AlarmTypeItemBean alarmTypeItemNobody;

    private XQProgressDialog mPullingDlg;
    private String mSaveVideoPath;

    private AlarmEventConfig mAlarmEventConfig;

    /**
     * Each filter item is built once with its alarm type code (0, 1, 3, 11, 10, 12), so later list
     * add, remove and contains calls compare the same instances.
     */
    public ALAlarmPlayerActivity() {
        this.mAlarmTypeList = new ArrayList<>();
        alarmTypeItemComm = new AlarmTypeItemBean(0);
        alarmTypeItemMove = new AlarmTypeItemBean(1);
        alarmTypeItemPeople = new AlarmTypeItemBean(3);
        alarmTypeItemCry = new AlarmTypeItemBean(11);
        alarmTypeItemSound = new AlarmTypeItemBean(10);
        alarmTypeItemNobody = new AlarmTypeItemBean(12);
    }

    private void createAlarmTypeItemView() {
        // The first call builds a three-column grid with 8 dp spacing and wires check changes.
        // Later calls only pass the updated list to the adapter, so the layout manager and
        // decoration are never added twice.
        if (mAlarmTypeAdapter == null) {
            mAlarmTypeAdapter = new AlarmTypeAdapter(activity(), mAlarmTypeList);
            CustomGLayoutManager customGLayoutManager = new CustomGLayoutManager(activity(), 3);
            mRecyclerView.setLayoutManager(customGLayoutManager);
            mRecyclerView.setAdapter(mAlarmTypeAdapter);
            mRecyclerView.addItemDecoration(new GridItemDecoration(DisplayUtils.dip2px(activity(), 8.0F)));
            mAlarmTypeAdapter.setOnCheckedChangeListener(new AlarmTypeAdapter.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int position) {
                    // The item's alarm type goes in "arg1", and the timeline component receives
                    // the event under that key.
                    Bundle bundle = BundlePool.obtain();
                    bundle.putInt("arg1", mAlarmTypeList.get(position).getAlarmType());

                    // 4002: add alarm type filter, 4003: remove it
                    if (isChecked) {
                        videoView.sendEventToComponent("time_pick_cover", 4002, bundle);
                    } else {
                        videoView.sendEventToComponent("time_pick_cover", 4003, bundle);
                    }
                }
            });
        } else {
            mAlarmTypeAdapter.refurbishData(mAlarmTypeList);
        }
    }

    private void doGotoAlarmSetting() {
        // The React Native alarm settings page opens when the device reports RN use or the stored
        // "sp_key_device_use_rn_force" flag is set; otherwise the native cloud alarm settings
        // activity starts.
        boolean isSupportRn = mDeviceInfo.isUseRn();
        boolean isSupportRnForce = SharePreUtil.getBoolean(activity(), "sp_key_device_use_rn_force", false);

        if (isSupportRn || isSupportRnForce) {
            IndependentHelper.getImiHostApi().startDevicePage(activity(), mDeviceInfo.getDeviceId(), "alarmSetting");
        } else {
            startActivity(ALAlarmCloudSettingActivity.createIntent(activity()));
        }
    }

    @Override
    protected void setupPlayer(BasePlayerVideoView mBasePlayer) {
        // The timeline component gets the default type read in handleIntent. It is kept in
        // timePickComponent and registered as "time_pick_cover", the name every later timeline
        // event is sent to.
        mBasePlayer.addCameraViewComponent("time_pick_cover",
                timePickComponent = new TimePickAlarmPlayerComponent(mDeviceInfo, timeLineView, mDefaultType));
        mBasePlayer.addCameraViewComponent("progress_cover", new ALProgressComponent());
    }

    @Override
    protected void bindTitleBar(ImageView cloudVip, TextView titleView) {
        // Without device info nothing on this screen can work, so the activity closes before the
        // title bar is touched.
        if (mDeviceInfo == null) {
            finish();
            return;
        }

        titleView.setText(R.string.bottom_cloud_storage);
        mCloudVip = cloudVip;

        mCloudVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCloudBuyBrowser();
            }
        });

        Bitmap newBitmap = getNewBitMap(getResources().getString(R.string.fees_for_renewal));

        mCloudVip.setImageBitmap(newBitmap);

        // Shared devices hide the renewal badge, in line with updateUI, which changes nothing for
        // shared devices.
        if (mDeviceInfo.isShare) {
            mCloudVip.setVisibility(View.GONE);
        } else {
            mCloudVip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setupToggleViews(View[] hideOrShowViews, View[] hideViews, View[] showViews) {
        for (View v : hideViews) {
            v.setVisibility(View.GONE);
        }
        for (View v : showViews) {
            v.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected IPlayer createPlayer() {
        return new ALHlsPlayerImpl(activity(), mDeviceInfo);
    }

    /**
     * Copies the renewal drawable into a mutable ARGB_8888 bitmap, because Canvas needs a mutable
     * bitmap. It then draws payDate as 30 px bold white text, centred in a box 8 px narrower than
     * the image and shifted 30 px right and 6 px down.
     */
    public Bitmap getNewBitMap(String payDate) {
        Resources resources = getResources();
        Bitmap bm = BitmapFactory.decodeResource(resources, R.drawable.pic_xufei);
        Bitmap alteredBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
        //绘制图像
        Canvas canvas = new Canvas(alteredBitmap);
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(30);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setColor(Color.WHITE);
        StaticLayout layout = new StaticLayout(payDate, textPaint, alteredBitmap.getWidth() - 8, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        canvas.translate(30, 6);
        layout.draw(canvas);// 绘制上层

        return alteredBitmap;
    }

    /**
     * The overloads differ only in which extras they set. handleIntent reads any missing string
     * extra as null and a missing type as 101.
     */
    public static Intent createIntent(Context context, int type, String mainRootId, String dirName, String eventListStr) {
        Intent mIntent = new Intent(context, ALAlarmPlayerActivity.class);

        mIntent.putExtra(INTENT_KEY_DEFAULT_TYPE, type);
        mIntent.putExtra("intent_key_timestamp", mainRootId);
        mIntent.putExtra("intent_key_dirname", dirName);
        mIntent.putExtra(INTENT_KEY_EVENT_JSON, eventListStr);

        return mIntent;
    }

    public static Intent createIntent(Context context, int type, String mainRootId, String dirName) {
        Intent mIntent = new Intent(context, ALAlarmPlayerActivity.class);

        mIntent.putExtra(INTENT_KEY_DEFAULT_TYPE, type);
        mIntent.putExtra("intent_key_timestamp", mainRootId);
        mIntent.putExtra("intent_key_dirname", dirName);

        return mIntent;
    }

    public static Intent createIntent(Context context, int type, String mainRootId) {
        Intent mIntent = new Intent(context, ALAlarmPlayerActivity.class);

        mIntent.putExtra(INTENT_KEY_DEFAULT_TYPE, type);
        mIntent.putExtra("intent_key_timestamp", mainRootId);

        return mIntent;
    }

    public static Intent createIntentConfig(Context context, int type, String eventListStr) {
        Intent mIntent = new Intent(context, ALAlarmPlayerActivity.class);

        mIntent.putExtra(INTENT_KEY_DEFAULT_TYPE, type);
        mIntent.putExtra(INTENT_KEY_EVENT_JSON, eventListStr);

        return mIntent;
    }

    public static Intent createIntent(Context context, int type) {
        Intent mIntent = new Intent(context, ALAlarmPlayerActivity.class);
        mIntent.putExtra(INTENT_KEY_DEFAULT_TYPE, type);

        return mIntent;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // 101 is the fallback type when the caller gives none.
        mDefaultType = intent.getIntExtra(INTENT_KEY_DEFAULT_TYPE, 101);
        mLocalDateStr = intent.getStringExtra("intent_key_timestamp");
        mLocalDirName = intent.getStringExtra("intent_key_dirname");
        String alarmEventListStr = intent.getStringExtra(INTENT_KEY_EVENT_JSON);

        // An empty or missing event list leaves mAlarmEventConfig null. initView then picks filter
        // items from the device's supported properties instead.
        if (!TextUtils.isEmpty(alarmEventListStr)) {
            mAlarmEventConfig = JSON.parseObject(alarmEventListStr, AlarmEventConfig.class);
        }

        Log.d(TAG, "handleIntent: eventListStr " + alarmEventListStr);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Codes 14 to 17 come from saveMediaFile and the download listener through mHandler; other
        // codes are left to the superclass.
        switch (msg.what) {
            case 16: // save start
                // Both the portrait and landscape save buttons are disabled while a download runs,
                // so a second save cannot start until code 17 arrives.
                saveButton.setEnabled(false);
                saveButtonLand.setEnabled(false);
                if (mPullingDlg != null) {
                    mPullingDlg.show();
                }
                break;
            case 17: // save stop
                Log.d(TAG, "handleMessage: MSG_SAVE_STOP");
                saveButton.setEnabled(true);
                saveButtonLand.setEnabled(true);
                if (mPullingDlg != null && mPullingDlg.isShowing()) {
                    mPullingDlg.dismiss();
                }
                break;
            case 14: // save success
                ToastUtil.showMessage(activity(), getResources().getString(R.string.save_success),
                        Toast.LENGTH_LONG);
                break;
            case 15: { // save failed
                ToastUtil.showMessageComm(activity(), R.string.retry_download_media_file);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // Event codes are sent to components by name. This initial state keeps the bottom layout
        // hidden until updateUI confirms active storage and an enabled alarm switch.
        videoView.sendEventToComponent("loading_cover", 2008);
        videoView.sendEventToComponent("play_cover", 2008);
        videoView.sendEventToComponent("play_cover", 2010);
        bottomRootLayout.setVisibility(View.INVISIBLE);
        playerModeRoot.setVisibility(View.GONE);

        cloudBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCloudBuyBrowser();
            }
        });
        checkAlarmSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doGotoAlarmSetting();
            }
        });
        // Arms the one-shot load in startGetCloudData.
        mIsNeedUpdateData = true;
    }

    @Override
    public void initView() {

        super.initView();

        saveButton.setOnClickListener(this);
        saveButtonLand.setOnClickListener(this);
        mPullingDlg = new XQProgressDialog(this);
        mPullingDlg.setCancelable(true);
        mPullingDlg.setMessage(getResources().getString(R.string.alarm_download_downloading));

        mRecyclerView = (RecyclerView) findView(R.id.video_type_grid_view);

        BaseDeviceProperties<CameraPropertiesMethod> cameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);

        // The comm item is always added first here; updateUI may later remove it when the storage
        // type is not 1.
        mAlarmTypeList.add(alarmTypeItemComm);

        if (mAlarmEventConfig != null) {
            // Items follow the configured event codes in a fixed order: cry, move, people, sound,
            // nobody. Event code 2 selects the sound item, whose type is 10.
            List<Integer> eventList = mAlarmEventConfig.getEventList();

            if (eventList.contains(11)) {
                mAlarmTypeList.add(alarmTypeItemCry);
            }
            if (eventList.contains(1)) {
                mAlarmTypeList.add(alarmTypeItemMove);
            }

            if (eventList.contains(3)) {
                mAlarmTypeList.add(alarmTypeItemPeople);
            }

            if (eventList.contains(2)) {
                mAlarmTypeList.add(alarmTypeItemSound);
            }

            if (eventList.contains(12)) {
                mAlarmTypeList.add(alarmTypeItemNobody);
            }
        } else {
            // Without a config, move is always shown, and each other item is added only if the
            // device properties report support for it.
            mAlarmTypeList.add(alarmTypeItemMove);

            if (cameraDeviceProperties.isSupport(CameraPropertiesMethod.PEOPLES_SWITCH)) {
                mAlarmTypeList.add(alarmTypeItemPeople);
            }

            if (cameraDeviceProperties.isSupport(CameraPropertiesMethod.CRY_SWITCH)) {
                mAlarmTypeList.add(alarmTypeItemCry);
            }

            if (cameraDeviceProperties.isSupport(CameraPropertiesMethod.LOUD_SWITCH)) {
                mAlarmTypeList.add(alarmTypeItemSound);
            }

            if (cameraDeviceProperties.isSupport(CameraPropertiesMethod.NOBODY_DETECT)) {
                mAlarmTypeList.add(alarmTypeItemNobody);
            }
        }

        createAlarmTypeItemView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        //下载
        if (v.getId() == R.id.ivSave || v.getId() == R.id.iv_save_land) {
            saveMediaFile();
        }
    }

    /**
     * These callbacks only post messages to mHandler, so all UI changes happen in handleMessage.
     */
    OnDownloadListener downloadListener = new OnDownloadListener() {

        @Override
        public void start() {

        }

        @Override
        public void downloading(int max, int progress) {

        }

        @Override
        public void done(File file) {
            // Success posts 17 before 14, so the dialog closes and the buttons are re-enabled
            // before the success toast. The media scan broadcast makes the new file visible in the
            // gallery.
            mSaveVideoPath = file.getAbsolutePath();
            mHandler.sendEmptyMessage(17);
            mHandler.sendEmptyMessage(14);
            Uri uri = Uri.parse("file://" + file.getAbsolutePath());
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            Log.d(TAG, "OnDownloadListener done getAbsolutePath : " + file.getAbsolutePath());

        }

        // Errors send 17 before 15, so the progress dialog closes and the save buttons are enabled
        // again before the failure toast shows.
        @Override
        public void error(Exception e) {
            mHandler.sendEmptyMessage(17);
            mHandler.sendEmptyMessage(15);
        }

        @Override
        public void cancel() {
            // Cancel only restores the buttons and closes the dialog; no toast is shown.
            mHandler.sendEmptyMessage(17);
        }
    };

    /**
     * 保存下载视频
     */
    private void saveMediaFile() {
        // With no current cloud file name the download does not start and only the failure toast
        // (15) is posted, so the buttons are never disabled.
        if (!TextUtils.isEmpty(cloudFileName)) {
            mHandler.sendEmptyMessage(16);
            String dir = FilePathUtils.getSystemGalleryPath();
            // The file is written to the system gallery directory under a generated name.
            String fileName = FilePathUtils.generateFileName(true);
            TelveLiaDownloadVideoFileManger.getInstance().start(mDeviceInfo.getDeviceId(), cloudFileName, dir, fileName, downloadListener);
        } else {
            mHandler.sendEmptyMessage(15);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        downloadListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // updateUI does work only on the first resume in portrait. isInit is cleared afterwards,
        // so later resumes, or a first resume in landscape, never query cloud state.
        updateUI();
        isInit = false;
    }

    private void updateUI() {
        if (isPort && isInit) {
            //如果获取服务端信息失败的情况下，再使用本地存储中的开关：CameraManagerSDK.getALAlarmManager(mDeviceInfo).getAlarmConfig().alarmSwitch
            IMIServerCloudApi.getInstance().getCloudStateInfo(mDeviceInfo.getDeviceId(), new ImiCallback<CloudStateInfoResult>() {
                @Override
                public void onSuccess(CloudStateInfoResult result) {
                    // For shared devices the result is ignored, and the screen keeps the state set
                    // in initData.
                    int state = result.getState();
                    if (!mDeviceInfo.isShare) {
                        // 1: opened, 2: expired, 0: not bought
                        if (state == 1) {
                            //云存：1、判断是否开启了报警开关；
                            boolean alarmSwitch = CameraManagerSDK.getALAlarmManager(mDeviceInfo).getAlarmConfig().alarmSwitch;
                            if (alarmSwitch) {
                                cloudNeedBuyContainer.setVisibility(View.GONE);
                                bottomRootLayout.setVisibility(View.VISIBLE);

                                // Storage type 1 keeps the comm item in the grid, adding it back
                                // if it is missing; any other type removes it. The grid is
                                // refreshed before the timeline load starts.
                                if (result.getStorageType() == 1) {
                                    if (!mAlarmTypeList.contains(alarmTypeItemComm))
                                        mAlarmTypeList.add(alarmTypeItemComm);
                                } else {
                                    mAlarmTypeList.remove(alarmTypeItemComm);
                                }
                                createAlarmTypeItemView();
                                startGetCloudData();
                            } else {
                                cloudNeedBuyContainer.setVisibility(View.VISIBLE);
                                checkAlarmSwitch.setVisibility(View.VISIBLE);
                                cloudBuyButton.setVisibility(View.GONE);
                                cloudStateText.setText(R.string.alarm_turn_on_str);
                            }
                            // The expiry reminder runs for active storage whether or not the alarm
                            // switch is on.
                            showTimeOutAlarm(result.getOrderId(), result.getExpireTime());
                        } else if (state == 2) {
                            cloudNeedBuyContainer.setVisibility(View.VISIBLE);
                            checkAlarmSwitch.setVisibility(View.GONE);
                            cloudBuyButton.setVisibility(View.VISIBLE);
                            cloudBuyButton.setText(R.string.buy_again);
                            cloudStateText.setText(R.string.cloud_time_out_str);
                        } else if (state == 0) {
                            cloudNeedBuyContainer.setVisibility(View.VISIBLE);
                            checkAlarmSwitch.setVisibility(View.GONE);
                            cloudBuyButton.setVisibility(View.VISIBLE);
                            cloudBuyButton.setText(R.string.open_up);
                            cloudStateText.setText(R.string.cloud_no_open_str);
                        }
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    // When the cloud state request fails, the locally stored alarm switch decides
                    // the screen. Unlike onSuccess, this path neither checks isShare nor shows the
                    // bottom layout.
                    boolean alarmSwitch = CameraManagerSDK.getALAlarmManager(mDeviceInfo).getAlarmConfig().alarmSwitch;

                    if (alarmSwitch) {
                        cloudNeedBuyContainer.setVisibility(View.GONE);
                        startGetCloudData();
                    } else {
                        cloudNeedBuyContainer.setVisibility(View.VISIBLE);
                        checkAlarmSwitch.setVisibility(View.VISIBLE);
                        cloudBuyButton.setVisibility(View.GONE);
                        cloudStateText.setText(R.string.cloud_turn_on_str);
                    }
                }
            });
        }
    }

    private void startGetCloudData() {
        // Guarded so a repeat call does nothing unless initData has re-armed it.
        if( mIsNeedUpdateData ) {
            mIsNeedUpdateData = false;
            videoView.sendEventToComponent("play_cover", 2011);

            // With neither a timestamp nor a folder, 2001 is sent without a bundle; otherwise the
            // bundle carries whichever of the two is present.
            if (mLocalDateStr == null && mLocalDirName == null) {
                videoView.sendEventToComponent("time_pick_cover", 2001);
            } else {
                Bundle Bundle = BundlePool.obtain();
                if (mLocalDateStr != null) {
                    Bundle.putString("intent_key_timestamp", mLocalDateStr);
                }

                if (mLocalDirName != null) {
                    Bundle.putString("intent_key_dirname", mLocalDirName);
                }
                videoView.sendEventToComponent("time_pick_cover", 2001, Bundle);
            }
            startshowload();
        }
    }

    private void startshowload() {
        // The loading component receives 2001 both as the event code and as "arg1".
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("arg1", 2001);
        videoView.sendEventToComponent("loading_cover", 2001, bundle);
    }

    @Override
    protected void setFullScreen(boolean isFullsScreen) {
        super.setFullScreen(isFullsScreen);
        // The type grid is hidden in full screen and shown again on leaving it.
        if (isFullsScreen) {
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void showTimeOutAlarm(Integer orderId, long endTime) {
        // Shows once per order when expiry is within three days or already past. For example, now
        // plus 259,200,000 ms exceeds an expireTime two days away, so the dialog appears unless
        // that order was already recorded.
        boolean shouldShowDialog = System.currentTimeMillis() + AlARM_TIME_BEFOR_TIME_OUT > endTime
                && !getTimeOutAlarmState(orderId);

        if (shouldShowDialog) {
            ImiDialog mTurnOnRemindDialog = ImiDialog.show(activity());
            mTurnOnRemindDialog.setTitleText(R.string.cloud_will_time_out_str);
            mTurnOnRemindDialog.setSubTitleText(R.string.cloud_time_out_effect_str);
            mTurnOnRemindDialog.setCancelButton(R.string.know_button);
            mTurnOnRemindDialog.setPositiveButton(R.string.buy_again);
            mTurnOnRemindDialog.setPositiveButtonColor(Color.argb(255, 73, 110, 224));

            mTurnOnRemindDialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
                @Override
                public void onClickOk(View view) {
                    openCloudBuyBrowser();
                }

                @Override
                public void onClickCancel(View view) {
                }
            });
            // The order is recorded as soon as the dialog is shown, whichever button is pressed,
            // so the dialog never appears again for that order.
            saveTimeOutAlarmState(orderId);
        }
    }


    private boolean getTimeOutAlarmState(Integer orderId) {
        // Defaults to true, so without device info the reminder counts as already shown and is
        // suppressed.
        boolean hasShown = true;
        if (mDeviceInfo != null) {
            // Flags live in a preferences file named after the device id, keyed by the order id as
            // a string, so each device and order is tracked separately.
            SharedPreferences configFile = getSharedPreferences(mDeviceInfo.mDeviceId, Context.MODE_PRIVATE);
            hasShown = configFile.getBoolean(Integer.toString(orderId), false);
        }
        return hasShown;
    }

    private boolean saveTimeOutAlarmState(Integer orderId) {
        boolean isSave = false;
        if (mDeviceInfo != null) {
            SharedPreferences configFile = getSharedPreferences(mDeviceInfo.mDeviceId, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = configFile.edit();
            editor.putBoolean(Integer.toString(orderId), true);
            // commit writes synchronously and returns whether the write succeeded. The method also
            // returns false when there is no device info.
            isSave = editor.commit();
        }
        return isSave;
    }
}
