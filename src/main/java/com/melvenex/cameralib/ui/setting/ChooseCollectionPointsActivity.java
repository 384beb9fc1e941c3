/*
 * Lets the user steer a camera's pan-tilt head with a rocker control while watching a live
 * preview, then saves the current motor position as a new collection point. Saving runs as a chain
 * of asynchronous steps. It reads the motor position property, takes a snapshot, asks the server
 * for an upload URL and path, and PUTs the PNG snapshot on a worker thread. It then writes the
 * extended point list to the device's cruise-point cloud property and registers the snapshot path
 * under an incremented serial number. The fields mPosiArray, mCollectionList, mSerialNum and
 * isUpload carry state between these steps, and onBackPressed turns them into the result for the
 * caller.
 */
package com.melvenex.cameralib.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.DensityUtil;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.common.utils.ILJsonUtils;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.utils.VideoRenderFactory;
import com.veldevan.decoder.videoview.VideoViewGl;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean.CollectionBean;
import com.veldevan.media.player.CameraPlayerProxy;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.listener.ISnapCallback;
import com.veldevan.media.player.videoview.BaseCameraVideoView;
import com.veldevan.media.player.videoview.CameraViewCompat;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.veldevan.vrlib.DisplayMode;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.RockerView;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.IClientMessageCallback;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.player.component.function.ErrorComponent;
import com.melvenex.cameralib.player.component.function.LoadingComponent;
import com.melvenex.cameralib.player.component.function.SnapRecordComponent;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.ui.helper.CameraToastHelperV2;
import com.melvenex.cameralib.ui.helper.ICameraToastHelper;
import com.melvenex.cameralib.utils.CameraPlayerUtils;
import com.melvenex.cameralib.utils.FilePathUtils;
import com.melvenex.cameralib.view.ToastView;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云台巡航
 * <p>
 * 通过上下左右四个方向控制旋转方向，保存按钮会截图并且巡航点上传阿里云。
 */
public class ChooseCollectionPointsActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {
    /**
     * Server error codes that showErrorCodeTips maps to dedicated messages; addPoint also folds -1
     * and 30011 into COLLECT_POINT_REPET.
     */
    public final static int COLLECT_POINT_MAX = 30010;
    public final static int COLLECT_POINT_REPET = 30012;

    /**
     * Intent extra keys written by createIntent and read back by handleIntent.
     */
    private static final String SERIAL_NUMBER = "serialNum";
    private static final String COLLECTION_LIST = "collectionList";
    private RockerView mRockerView;

    /**
     * Points already saved, each in the form "[a,b]". The list is used for duplicate checks and as
     * the base of the list written to the device. It is mutated in place as points are added or
     * rolled back.
     */
    private ArrayList<String> mCollectionList;
    /**
     * Serial number from the caller. postToAli increments it before the new point is registered,
     * so a caller passing 4 registers point 5. Defaults to -1 when the extra is missing.
     */
    private int mSerialNum;
    private TextView mSaveBtn;
    private FrameLayout mVideoViewFrame;
    protected BaseCameraVideoView cameraVideoView;
    private File tempPortraitFile;
    private String updatePortraitURL;
    private File filePortrait;
    /**
     * Starts true and is set false by any failed step; onBackPressed reads it to choose between
     * returning the saved position and returning "-1".
     */
    private boolean isUpload = true;
    private ArrayList<String> mlist;
    private String updatePortraitResult;
    private OkHttpClient mOkHttpClient;
    private String uploadResult;
    private long mExitTime;
    private ICameraToastHelper<ToastView> mCameraToastHelper;
    protected BaseDeviceProperties cameraProperties;
    private TextView mConfirmBtn;
    private XQProgressDialog mXQProgressDialog;
    /**
     * Motor position property split on commas. Indexes 1 and 2 form the point key, so the property
     * needs at least three values. Null until a save after a rocker move, and reset to null on
     * failures.
     */
    private String[] mPosiArray;
    private RecyclerView mGridView;
    private RelativeLayout mControlLandView;
    private int mVideoViewHeight;
    /**
     * Set by each rocker command and cleared once parseMotorPosition reads the position, so the
     * position is read once per movement. Saving again without moving keeps the previous
     * mPosiArray.
     */
    private boolean isCheckPtzEnd = false;
    private BaseDeviceProperties mDeviceProperties;

    /**
     * The list travels as a Serializable extra, which ArrayList is, because handleIntent reads it
     * back with getSerializableExtra.
     */
    public static Intent createIntent(Context context, int serialNum, ArrayList collectList) {
        Intent intent = new Intent(context, ChooseCollectionPointsActivity.class);
        intent.putExtra(SERIAL_NUMBER, serialNum);
        intent.putExtra(COLLECTION_LIST, collectList);
        return intent;
    }


    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void initActivityNeed() {
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Missing extras give -1 and null. Later save steps call methods on mCollectionList
        // directly, so the caller is expected to supply a list.
        mSerialNum = intent.getIntExtra(SERIAL_NUMBER, -1);
        mCollectionList = (ArrayList) intent.getSerializableExtra(COLLECTION_LIST);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_choose_collection;
    }

    @Override
    public void initView() {
        TextView titleTv = (TextView) findView(R.id.title_bar_title);
        titleTv.setText(R.string.collect_point);
        mSaveBtn = (TextView) findViewById(R.id.dialog_save_button);
        mConfirmBtn = (TextView) findViewById(R.id.title_bar_ok);
        // Must be loaded before initCameraVideoView, which reads cameraProperties for the render
        // type and, through updateWatermarkPosition, for the watermark.
        if (null == cameraProperties) {
            cameraProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
        }
        initCameraVideoView();
        initRockerView();
    }

    @Override
    public void initData() {
        // mOkHttpClient serves the snapshot PUT in uploadImage; mDeviceProperties is the target of
        // setConfig writes.
        mOkHttpClient = new OkHttpClient();
        mDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
    }

    private Disposable mDisposable;

    /**
     * Emits four ticks, 0 to 3, one second apart starting at once, so it completes about three
     * seconds later and only logs. The subscription is kept in mDisposable so a new rocker command
     * can cancel it.
     */
    public void countdownView() {
        mDisposable = Flowable.intervalRange(0, 4, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.d(TAG, "run: 倒计时 doOnComplete ");
                    }
                })
                .subscribe();
    }

    /**
     * Disposes only a live subscription, so repeated calls do nothing extra.
     */
    private void countdownCancel() {
        if (null != mDisposable && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    /**
     * Returns silently without device info. The command result only restarts the countdown on
     * success; a failure is ignored.
     */
    public void controlPTZ(String direction) {
        if (mDeviceInfo == null) {
            return;
        }
        // Set before the command is sent, so even a failed command makes the next save re-read the
        // motor position.
        isCheckPtzEnd = true;
        countdownCancel();
        CameraManagerSDK.getClientMessage(mDeviceInfo).controlPTZ(direction, new IClientMessageCallback<Integer>() {
            @Override
            public void onSuccess(Integer ret) {
                reStartCountdownView();
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    private void reStartCountdownView() {
        countdownCancel();
        countdownView();
    }

    private void initRockerView() {
        mRockerView = (RockerView) findViewById(R.id.view_rocker);
        // The rocker is shown only when the device reports support for the controlPTZ message.
        mRockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        if (CameraManagerSDK.getClientMessage(mDeviceInfo).isSupport("controlPTZ")) {
            mRockerView.setVisibility(View.VISIBLE);
        } else {
            mRockerView.setVisibility(View.GONE);
        }

        // Each direction, pressed or continued, is sent to the camera and logged as an event: top
        // gives "1", down "2", left "3" and right "4". Any other string only moves the camera.
        mRockerView.setOnRockerListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, new RockerView.OnRockerListener() {
            @Override
            public void onClickPTZDirection(String direction) {
                controlPTZ(direction);
                if (direction.equals("top") || direction.equals("continue_top")) {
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
     * Builds an HTTP client that keeps the platform's default certificate and host name checks.
     */
    private static OkHttpClient getUnsafeOkHttpClient() {
        return new OkHttpClient.Builder().build();
    }

    /**
     * Builds the preview with a player proxy for the device, then adds the loading,
     * snapshot/record and error components. Sound is muted and playback starts only after the
     * player reports readiness. The view is added to the frame only after the frame's first layout
     * pass.
     */
    protected void initCameraVideoView() {
        cameraVideoView = CameraViewCompat.create(activity());
        CameraPlayerProxy cameraPlayerProxy = new CameraPlayerProxy(mDeviceInfo);
        cameraVideoView.setCameraPlayProxy(cameraPlayerProxy);
        Bundle bundle = BundlePool.obtain();
        mCameraToastHelper = createCameraToastHelper();
        bundle.putParcelable("bundle_key_device_info", mDeviceInfo);
        cameraVideoView.addCameraViewComponent("loading_cover", new LoadingComponent(mDeviceInfo));
        cameraVideoView.addCameraViewComponent("snap_record_cover", new SnapRecordComponent(mDeviceInfo, mCameraToastHelper));
        cameraVideoView.addCameraViewComponent("error_cover", new ErrorComponent(mDeviceInfo));
        cameraVideoView.setVideoViewListener(new VideoViewGl.IVideoViewListener() {
            @Override
            public void onVideoViewClick() {
            }
        });
        cameraVideoView.setDataSource(bundle);
        cameraVideoView.setVolume(0);
        cameraVideoView.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepare(IPlayer iPlayer, int param) {
                // The prepare parameter is compared as text. A value of 300 starts playback and
                // draws the cached preview bitmap on the UI thread; any other value is ignored.
                if (TextUtils.equals(param + "", "300")) {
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
        cameraVideoView.prepare(activity());
        VideoRenderFactory videoRenderFactory = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV;
        RenderType renderType;
        RenderType renderTypePlane = videoRenderFactory.createPlane(DisplayMode.Plane);
        // Plane_OSD is chosen only when the device lacks the distortion-correction property and
        // the local lens-distortion setting is on. Every other case renders plain Plane.
        if (!cameraProperties.isSupport(CameraPropertiesMethod.ATTR_KEY_DISTORTION_CORRECTION)) {
            if (CameraManagerSDK.getCameraLocalSettings(mDeviceInfo).isCorrectLensDistort()) {
                renderType = videoRenderFactory.createPlane(DisplayMode.Plane_OSD);
            } else {
                renderType = videoRenderFactory.createPlane(DisplayMode.Plane);
            }
        } else {
            renderType = renderTypePlane;
        }
        cameraVideoView.initial(renderType);
        cameraVideoView.setFullHeight();
        // Needs both cameraVideoView and cameraProperties, so it runs after initial().
        updateWatermarkPosition();

        mVideoViewFrame = (FrameLayout) findViewById(R.id.video_frame);
        ViewTreeObserver viewTreeObserver = mVideoViewFrame.getViewTreeObserver();
        // The listener removes itself on its first call so the view is added only once. The
        // measured frame height sizes the view, and index 0 puts it beneath the frame's other
        // children.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mVideoViewFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mVideoViewHeight = mVideoViewFrame.getHeight();
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mVideoViewHeight);
                lp.gravity = Gravity.CENTER;
                mVideoViewFrame.addView(cameraVideoView, 0, lp);
            }
        });

    }

    public void drawFirstBitmap() {
        // The cached preview path is the device's internal directory followed by its device id.
        Bitmap previewBitmap = CameraPlayerUtils.getPreviewBitmap(FilePathUtils.getInternalDir(mCameraDevice.getModel(),
                mCameraDevice.getDeviceId()) + mCameraDevice.getDeviceId());
        cameraVideoView.drawFirstBitmap(previewBitmap);
    }

    private ICameraToastHelper<ToastView> createCameraToastHelper() {
        ICameraToastHelper<ToastView> cameraToastHelper = new CameraToastHelperV2(activity());
        Map<ICameraToastHelper.ToastType, View> toastViewMap = new LinkedHashMap<>();
        View toastContainer = findView(R.id.toast_container2);
        // Snapshot-finished and recording-finished toasts share one container, which is brought to
        // the front so it stays above the video view.
        toastViewMap.put(ICameraToastHelper.ToastType.SNAP_FINISH, toastContainer);
        toastViewMap.put(ICameraToastHelper.ToastType.RECORD_FINISH, toastContainer);
        toastContainer.bringToFront();
        cameraToastHelper.initView(toastViewMap);
        return cameraToastHelper;
    }

    protected void updateWatermarkPosition() {
        float x = 0;
        float y = 0;
        // The watermark property defaults to onValue, so a device without the value is treated as
        // watermark on.
        boolean isChecked = TextUtils.equals(cameraProperties.getStringProperty(CameraPropertiesMethod.ATTR_KEY_WATERMARK, cameraProperties.onValue()), cameraProperties.onValue());
        if (isChecked) {
            // With the watermark on, the OSD offset is x 0.34375 and y 4/90, about 0.0444;
            // otherwise both stay 0.
            y = 4 / 90f;
            x = 0.34375f;
        }
        cameraVideoView.updateOSDWaterXY(x, y);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            onBackPressed();
        } else if (id == R.id.dialog_save_button || id == R.id.title_bar_ok) {
            savePoint();
        }
    }

    private void savePoint() {
        showXqProgressDialog(getResources().getString(R.string.update_collection));
        // Both buttons are disabled so a second save cannot start while the chain runs; every exit
        // path of the chain enables them again.
        mSaveBtn.setClickable(false);
        mConfirmBtn.setClickable(false);
        parseMotorPosition();
        // An empty or null position means the camera was not moved since the last read, so the
        // flow ends here with the "unmoved" message.
        if (null != mPosiArray && mPosiArray.length > 0) {
            doClickSnapPhoto();
        } else {
            mSaveBtn.setClickable(true);
            mConfirmBtn.setClickable(true);
            cancelXqProgressDialog();
            ToastUtil.showMessage(activity(), getResources().getString(R.string.collection_unmove));
        }

    }

    /**
     * Returns 0 when the bitmap is saved and the file exists, after asking the media scanner to
     * index it. Returns -1 for a null bitmap, a failed save or a missing file.
     */
    private int saveLocal(Bitmap bitmap) {
        if (bitmap == null) {
            return -1;
        }
        String filePath = FilePathUtils.generateFilepath(false, mDeviceInfo.getDeviceId());
        Bitmap.createScaledBitmap(bitmap, DensityUtil.dip2px(activity(), 131.0f), DensityUtil.dip2px(activity(), 73.0f),
                false);
        if (CameraPlayerUtils.saveToLocal(bitmap, filePath) != 0) {
            return -1;
        }
        if (new File(filePath).exists()) {
            Uri uri = Uri.parse("file://" + filePath);
            activity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            return 0;
        }
        return -1;
    }

    private void parseMotorPosition() {
        Ilog.d(TAG, "parseMotorPosition   ");
        // Without a rocker command since the last read, the earlier mPosiArray is kept.
        if (!isCheckPtzEnd) {
            return;
        }
        isCheckPtzEnd = false;
        BaseDeviceProperties properties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
        String motorPosition = properties.getStringProperty(CameraPropertiesMethod.AL_MOTOR_POSITION);
        Ilog.d(TAG, "parseMotorPosition  motorPosition :" + motorPosition);
        // For example, a property of "0,120,45" gives three entries, and the point key built later
        // is "[120,45]".
        mPosiArray = motorPosition.split(",");
    }

    private void doClickSnapPhoto() {
        // A non-null snapshot goes straight to uploadPic, which starts the server part of the
        // chain.
        cameraVideoView.screenshot(new ISnapCallback() {
            @Override
            public void onSnap(Bitmap bitmap) {
                // A null snapshot ends the flow here. The dialog is closed and the buttons are
                // enabled again.
                if (bitmap != null) {
                    uploadPic(bitmap);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSaveBtn.setClickable(true);
                            mConfirmBtn.setClickable(true);
                            cancelXqProgressDialog();
                        }
                    });
                }

            }
        });
    }

    private File convertBitmapToFile(Bitmap bitmap) {
        try {
            // The file is always named "portrait" in the cache directory, so each save overwrites
            // the previous one.
            tempPortraitFile = new File(getCacheDir(), "portrait");
            tempPortraitFile.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(tempPortraitFile);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (Exception e) {

        }
        // The file is returned even when writing failed inside the try block.
        return tempPortraitFile;
    }

    /**
     * Asks the server for an upload URL and storage path for this device before any image is sent.
     */
    private void uploadPic(Bitmap bitmap) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("iotId", mCameraDevice.getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"), jo.toString());
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app_device/collect/get_upload_url_and_path")
                .params(String.valueOf(jo))
                .create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onSuccess(String result) {
                CollectionBean.ResultBean resultBean = ILJsonUtils.fromJson(result, CollectionBean.ResultBean.class);
                // The duplicate check runs before the upload, so saving a point already in the
                // list stops without sending the image.
                String pos = "[" + mPosiArray[1] + "," + mPosiArray[2] + "]";
                if (mCollectionList.contains(pos)) {
                    ToastUtil.showMessage(activity(), com.veldevan.iot.login.R.string.collect_point_repeat);
                    cancelXqProgressDialog();
                    mSaveBtn.setClickable(true);
                    mConfirmBtn.setClickable(true);
                    return;
                }
                // The returned path is later registered with the point, and the returned URI is
                // where the image is PUT.
                updatePortrait(resultBean.getUploadPath(), resultBean.getUploadUri(), bitmap, mDeviceInfo.getModel());

            }

            @Override
            public void onFailed(ILException e) {
                Log.d(TAG, "onResult: " + e);
                mSaveBtn.setClickable(true);
                mConfirmBtn.setClickable(true);
                isUpload = false;
                cancelXqProgressDialog();

            }
        });
    }

    private void updatePortrait(final String uploadPath, final String uploadUri, final Bitmap bitmap, final String model) {
        // A separate thread is needed because uploadImage uses the blocking execute() call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updatePortraitURL = uploadUri;
                filePortrait = convertBitmapToFile(bitmap);
                uploadImage(uploadPath, updatePortraitURL, filePortrait, model);
            }
        }).start();
    }

    /**
     * PUTs the file to the pre-issued URL. Status 200 continues to postToAli on this same worker
     * thread. Any other status, or an IOException, sets isUpload false, enables the buttons again
     * and shows the failure toast. Returns the response body text or the exception text.
     */
    public String uploadImage(final String uploadPath, String uri, File file, String model) {
        final String url = uri;
        try {
            RequestBody requestBody = RequestBody.create(MediaType.parse(""), file);
            Request request = new Request.Builder()
                    .url(url)
                    .put(requestBody)
                    .build();
            Response response = mOkHttpClient.newCall(request).execute();
            final String result = response.body().string();
            uploadResult = result;
            if (response.code() != 200) {
                isUpload = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSaveBtn.setClickable(true);
                        mConfirmBtn.setClickable(true);
                        ToastUtil.showLongToast(activity(), getResources().getString(R.string.setting_upload_log_fail));
                    }
                });
                cancelXqProgressDialog();
            } else {
                postToAli(uploadPath);
            }

        } catch (final IOException e) {
            uploadResult = e.toString();
            isUpload = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSaveBtn.setClickable(true);
                    mConfirmBtn.setClickable(true);
                    ToastUtil.showLongToast(activity(), getResources().getString(R.string.setting_upload_log_fail));
                }
            });
            cancelXqProgressDialog();
        }
        return uploadResult;
    }

    /**
     * Saves the current position in the cruise point list and, on success, registers the uploaded
     * snapshot path for it.
     */
    private void postToAli(final String uploadPath) {
        // Copies the existing points and appends the new key. For example, a list of "[10,20]" and
        // a position of "0,30,40" write the array ["[10,20]","[30,40]"].
        JSONArray ja = new JSONArray();
        if (mCollectionList != null && mCollectionList.size() > 0) {
            for (String point : mCollectionList) {
                ja.add(point);
            }
        }
        final String pos = "[" + mPosiArray[1] + "," + mPosiArray[2] + "]";
        // Repeats the duplicate check from uploadPic before the list is written.
        if (mCollectionList.contains(pos)) {
            ToastUtil.showMessage(activity(), com.veldevan.iot.login.R.string.collect_point_repeat);
            cancelXqProgressDialog();
            mSaveBtn.setClickable(true);
            mConfirmBtn.setClickable(true);
            return;
        }
        ja.add(pos);
        // The serial number is raised before the write and is not lowered if the write fails.
        mSerialNum++;
        setConfig(ja, CameraPropertiesMethod.CRUISE_POINT, new ImiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                Log.d(TAG, "onResult: " + data);
                // The point joins the local list only after the device property accepts it, so the
                // list matches what was stored.
                mCollectionList.add(pos);
                addPoint(uploadPath, mSerialNum);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                Log.d(TAG, "onResult: " + message);
                // Clearing the position and marking the upload failed makes the closing
                // onBackPressed return "-1".
                mPosiArray = null;
                ToastUtil.showLongToast(activity(), getResources().getString(R.string.setting_upload_log_fail) + message);
                mSaveBtn.setClickable(true);
                mConfirmBtn.setClickable(true);
                isUpload = false;
                cancelXqProgressDialog();
                onBackPressed();
            }
        });
    }

    /**
     * Registers the uploaded snapshot path as collection point {@code serialNum} on the server.
     */
    private void addPoint(String postPath, final int serialNum) {
        // On success, onBackPressed sees isUpload true and a position, so it returns the new key.
        // On failure, the point is removed from the local list and the cruise property is
        // rewritten without it. A mapped error message is then shown.
        JSONObject jo = new JSONObject();
        try {
            jo.put("iotId", mCameraDevice.getDeviceId());
            jo.put("path", postPath);
            jo.put("serialNum", serialNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app_device/collect/add_collect")
                .params(String.valueOf(jo))
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onSuccess(String result) {
                ToastUtil.showMessage(activity(), getResources().getString(R.string.setting_upload_log_success));
                cancelXqProgressDialog();
                onBackPressed();
            }

            @Override
            public void onFailed(ILException e) {
                Log.d(TAG, "onResult: " + e.toString());
                mSaveBtn.setClickable(true);
                mConfirmBtn.setClickable(true);
                isUpload = false;
                String pos = "[" + mPosiArray[1] + "," + mPosiArray[2] + "]";
                if (mCollectionList != null && mCollectionList.size() > 0) {
                    int i = mCollectionList.indexOf(pos);
                    if (i >= 0) {
                        mCollectionList.remove(i);
                    }
                }
                mPosiArray = null;
                // With mPosiArray now null, this overload writes only the remaining points, which
                // undoes the entry added by postToAli(String). Its callbacks end with
                // onBackPressed, which returns "-1" because isUpload is false.
                postToAli();
                cancelXqProgressDialog();
                int code = e.getCode();
                // Codes -1 and 30011 are shown as the repeat message, the same as 30012.
                if (code == -1 || code == 30011) {
                    code = COLLECT_POINT_REPET;
                }
                showErrorCodeTips(activity(), code,e.getMessage());
            }
        });
    }


    /**
     * Codes 30010 and 30012 get fixed messages. Any other code shows the server message with the
     * code appended, for example "busy(500)".
     */
    public static void showErrorCodeTips(Context context, int code,String msg) {
        if (code == COLLECT_POINT_MAX) {
            ToastUtil.showLongToast(context, R.string.collect_point_full);
        } else if (code == COLLECT_POINT_REPET) {
            ToastUtil.showLongToast(context, R.string.collect_point_repeat);
        } else {
            String errorTips = msg +"(" + code + ")";
            ToastUtil.showLongToast(context, errorTips);
        }
    }

    private void showXqProgressDialog(String msg) {
        // Any open dialog is closed first so only one is shown. The new dialog is not cancelable,
        // so the user cannot dismiss it mid-save.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(msg);
        mXQProgressDialog.show();
    }

    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }


    /**
     * Writes the array to the device's cloud property and parses the reply into a JSONObject. If
     * parsing fails, the callback receives null. A null callback is allowed and simply drops the
     * result.
     */
    public void setConfig(JSONArray ja, CameraPropertiesMethod method, final ImiCallback<JSONObject> imiCallback) {
        mDeviceProperties.setPropertyCloud(method, ja, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String data) {
                JSONObject object = null;
                try {
                    object = new JSONObject(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (imiCallback != null) {
                    imiCallback.onSuccess(object);
                }

            }

            @Override
            public void onFailed(int errorCode, String message) {
                if (imiCallback != null) {
                    imiCallback.onFailed(errorCode, message);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With isUpload true and a known position, the key is returned and the screen finishes.
        // That position can also be one left by a save that stopped at a duplicate check.
        if (isUpload) {
            if (null != mPosiArray && mPosiArray.length > 0) {
                String pos = "[" + mPosiArray[1] + "," + mPosiArray[2] + "]";
                Intent intent = new Intent();
                intent.putExtra("pos", pos);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Without a position, back must be pressed twice within 2000 ms. A press at time t
                // then again at t+1500 leaves, while t+2500 only restarts the timer.
                if (System.currentTimeMillis() - mExitTime > 2000) {
                    mExitTime = System.currentTimeMillis();
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            // Any failed step ends here, and the caller receives "-1" as the position.
            Intent intent = new Intent();
            intent.putExtra("pos", "-1");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Writes the current list, plus the current position when one is set. Both outcomes end in
     * onBackPressed, and a failure first clears the position so no key is returned.
     */
    private void postToAli() {
        JSONArray ja = new JSONArray();
        if (mCollectionList != null && mCollectionList.size() > 0) {
            for (String point : mCollectionList) {
                ja.add(point);
            }
        }

        if (null != mPosiArray) {
            String pos = "[" + mPosiArray[1] + "," + mPosiArray[2] + "]";
            ja.add(pos);
        }

        setConfig(ja, CameraPropertiesMethod.CRUISE_POINT, new ImiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                Log.d(TAG, "onResult: " + data);
                onBackPressed();
            }

            @Override
            public void onFailed(int errorCode, String message) {
                Log.d(TAG, "onResult: " + message);
                mPosiArray = null;
                onBackPressed();
            }
        });
    }


}
