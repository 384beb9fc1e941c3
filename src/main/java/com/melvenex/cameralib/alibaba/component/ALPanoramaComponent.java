/*
 * Overlay for a camera view that asks the device to capture a panorama, shows the finished
 * picture, saves it to local storage and turns the camera when the user drags a seek bar. A
 * capture starts in sendPanorama, which switches the layout to its in-progress state and sends the
 * command; the id returned on success is kept in mPictureFile. The device later reports the end
 * motor position as a property change, and mStateChangedListener copies it to the seek bar, looks
 * up the picture URL by that id and posts the result. Every view change runs in mHandler on the
 * main looper, and after onDestroy the handler is null so late callbacks are dropped.
 * initComponent must run before any handler message or event arrives, because the handler and the
 * click paths touch the inflated views.
 */
package com.melvenex.cameralib.alibaba.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.DeviceSharePreUtil;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.protocol.properties.PropertiesChangedListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.iot.manager.properties.base.BasePropertiesHelper;
import com.veldevan.iotplan.telvelia.iot.api.IPCManager;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaDownloadVideoFileManger;
import com.veldevan.media.player.component.CameraViewComponent;
import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;
import com.fentaria.view.PhotoCropView;
import com.fentaria.view.guideview.GuideBuilder;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.cameraext.CameraExtFunctionImpl;
import com.melvenex.cameralib.core.ICameraExtFunction;
import com.melvenex.cameralib.device.IClientMessageCallback;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.utils.FilePathUtils;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ALPanoramaComponent extends CameraViewComponent {

    final String TAG = "ALPanoramaComponent";
    private View mView;
    private XQProgressDialog mXQProgressDialog;
    private View mRootImageRl;
    private View mRootImageIngRl;
    private TextView mIconDownload;
    private ImageView mPhotoShowView;
    private PhotoCropView mPhotoCropView;
    private BaseDeviceProperties<CameraPropertiesMethod> mCameraDeviceProperties;
    private ICameraExtFunction mCameraExtFunctionImpl;
    private String mPictureFile;
    private String mPictureFileUrl;
    private ImiDialog show;
    private AppCompatSeekBar mSeekBarPosition;
    private TextView mResetGeneratePanorama;

    /**
     * Runs for every device property change but acts only on the panorama end motor position key,
     * compared as the raw key name from the properties helper. Nothing happens until a capture has
     * returned a picture id. That id is not cleared afterwards, so a later change of the same key
     * fetches the same picture again.
     */
    private PropertiesChangedListener mStateChangedListener = new PropertiesChangedListener() {
        @Override
        public void onStateChanged(String key) {
            if (TextUtils.isEmpty(mPictureFile)) return;
            BasePropertiesHelper<CameraPropertiesMethod> propertiesHelper = mCameraDeviceProperties.getPropertiesHelper();
            String keyRaw = propertiesHelper.transform(CameraPropertiesMethod.PANORAMA_END_MOTOR_POSITION);
            if (!TextUtils.equals(key, keyRaw)) {
                Ilog.i(TAG, "onStateChanged keyRaw != key  key " + key + " keyRaw " + keyRaw);
                return;
            }
            String positionArray = mCameraDeviceProperties.getStringProperty(CameraPropertiesMethod.PANORAMA_END_MOTOR_POSITION);
            if (TextUtils.isEmpty(positionArray)) {
                Ilog.e(TAG, "onStateChanged positionArray == null");
                return;
            }

            try {
                // The value is a JSON array whose first element is the position; for "[120]" the
                // seek bar moves to 120. A parse error is only printed, and the URL lookup below
                // still runs.
                JSONArray jsonArray = new JSONArray(positionArray);
                int position = jsonArray.getInt(0);
                Ilog.i(TAG, "onStateChanged  x position - >: " + position);
                mHandler.obtainMessage(MSG_SEND_CMD_UPDATE_PROGRESS, position).sendToTarget();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getDevPictureFileById(mPictureFile, new ImiCallback<String>() {
                @Override
                public void onFailed(int code, String reason) {
                    sendEmptyMessageSafely(MSG_SEND_CMD_FAILURE);
                }

                @Override
                public void onSuccess(String thumbUrl) {
                    mPictureFileUrl = thumbUrl;
                    // An empty or missing URL ends the capture as a failed lookup does.
                    if (TextUtils.isEmpty(thumbUrl)) {
                        sendEmptyMessageSafely(MSG_SEND_CMD_FAILURE);
                    } else {
                        Handler handler = mHandler;
                        if (handler != null) {
                            // Drops any success message still queued so that, when several
                            // position changes arrive close together, only the newest URL is
                            // shown.
                            handler.removeMessages(MSG_SEND_CMD_SUCCESS);
                            handler.obtainMessage(MSG_SEND_CMD_SUCCESS, thumbUrl).sendToTarget();
                        }
                    }
                }
            });
        }
    };
    /**
     * Per-device preferences that store whether the panorama tip has been shown; set up in
     * initComponent.
     */
    private DeviceSharePreUtil mDeviceSharePreUtil;
    /**
     * 第一次是否显示
     */
    private String SP_FILE_NAME = "sp_file_name_panorama_tips";
    private String SP_FIRST_SHOW_TIPS = "sp_first_show_tips";
    /**
     * Read from preferences in initComponent and set to true in showPopWindowTips.
     */
    private boolean isShowed;
    private View mPopupRootView;


    @Override
    public void onErrorEvent(int i, Bundle bundle) {

    }

    public @Override
    int getCoverType() {
        return 102;
    }

    public @Override
    String getName() {
        return "panorama_cover";
    }


    /**
     * Registers the property listener when the component is built, before initComponent. The
     * listener stays idle because mPictureFile is empty until a capture command succeeds. It is
     * removed again in onDestroy.
     */
    public ALPanoramaComponent(DeviceInfo devInfo) {
        this.mDeviceInfo = devInfo;
        mCameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(devInfo);
        mCameraDeviceProperties.addStateChangedListener(mStateChangedListener);
        this.mCameraExtFunctionImpl = new CameraExtFunctionImpl();
    }


    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        // Inflated with no parent, so the size comes from getLayoutParams, which fills the parent
        // in both directions.
        mView = LayoutInflater.from(context).inflate(R.layout.camera_panoramma_layout, null);
        TextView tv = mView.findViewById(R.id.generate_panorama_btn);
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv.getPaint().setAntiAlias(true);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPanorama();
            }
        });
        mResetGeneratePanorama = mView.findViewById(R.id.tv_icon_reset);
        mResetGeneratePanorama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClickReCreate();
            }
        });
        // This button hides the whole overlay, not just the panorama image.
        mView.findViewById(R.id.tv_change_holder_ptz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setComponentVisibility(View.GONE);
            }
        });
        mIconDownload = mView.findViewById(R.id.tv_icon_download);
        mIconDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMediaPic(mPictureFileUrl);
            }
        });

        // mPhotoCropView and mPhotoShowView look up the same view id, so both fields refer to a
        // single widget.
        mPhotoCropView = mView.findViewById(R.id.photo_show_view);
        mPhotoCropView.setMotionEventListener(new PhotoCropView.IMotionEventListener() {
            @Override
            public void onMotionEventPosition(float v, float v1, int i, int i1) {

            }
        });
        mSeekBarPosition = mView.findViewById(R.id.photo_show_seek_position);
        mSeekBarPosition.setVisibility(View.GONE);
        // Only the end of a drag sends a command, so one drag moves the camera once to the final
        // progress value rather than once per step.
        mSeekBarPosition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                doDeviceCalibration(seekBar.getProgress());
            }
        });
        mPhotoCropView.setVisibility(View.GONE);

        // The preference store is keyed by both the file name and the device id, so the tip flag
        // is kept per device.
        mDeviceSharePreUtil = new DeviceSharePreUtil(context, SP_FILE_NAME, mDeviceInfo.getDeviceId());
        isShowed = mDeviceSharePreUtil.getBlnValue(SP_FIRST_SHOW_TIPS);
        mPhotoShowView = mView.findViewById(R.id.photo_show_view);
        mRootImageRl = mView.findViewById(R.id.image_show_rl);
        mRootImageIngRl = mView.findViewById(R.id.image_show_ing_rl);
        mPopupRootView = mView.findViewById(R.id.popup_win_at);
    }

    /**
     * Asks for confirmation before starting a new capture. The dialog is kept in show so onPause
     * can dismiss it; Cancel does nothing.
     */
    private void doClickReCreate() {
        show = com.fentaria.view.ImiDialog.show(mContext);
        show.setTitleText(R.string.sdcard_hint);
        show.setSubTitleText(R.string.generate_panorama_confirm_text);
        show.setCancelButtonColor(Color.rgb(73, 110, 224));
        show.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View view) {
                sendPanorama();
            }

            @Override
            public void onClickCancel(View view) {

            }
        });
    }

    /**
     * The three event ids hide the overlay, show it, or start a capture; any other id passes only
     * to the superclass.
     */
    @Override
    public void onReceiverData(int eventId, Bundle bundle) {
        super.onReceiverData(eventId, bundle);
        switch (eventId) {
            case 2008:
                setComponentVisibility(View.GONE);
                break;
            case 2009:
                setComponentVisibility(View.VISIBLE);
                break;
            case 20011:
                sendPanorama();
                break;

        }
    }

    /**
     * Works only after initComponent, because getView returns the inflated mView.
     */
    public void setComponentVisibility(int visibility) {
        getView().setVisibility(visibility);
    }

    private static final int MSG_SAVE_START = 2;
    private static final int MSG_SAVE_STOP = 3;
    private static final int MSG_SAVE_FAILURE = 4;
    private static final int MSG_SAVE_SUCCESS = 5;
    private static final int MSG_SEND_CMD_START = 6;
    private static final int MSG_SEND_CMD_FAILURE = 7;
    private static final int MSG_SEND_CMD_SUCCESS = 8;
    private static final int MSG_SEND_CMD_UPDATE_PROGRESS = 9;
    /**
     * Bound to the main looper so callbacks from network or device threads can post here and every
     * view change runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SAVE_START:
                    showXqProgressDialog(mContext.getResources().getString(R.string.smb_waiting));
                    break;
                case MSG_SAVE_STOP:
                    cancelXqProgressDialog();
                    break;
                case MSG_SAVE_FAILURE:
                    ToastUtil.showMessageComm(mContext, R.string.retry_download_media_file);
                    cancelXqProgressDialog();
                    break;
                case MSG_SAVE_SUCCESS:
                    ToastUtil.showMessage(mContext, mContext.getResources().getString(R.string.save_success), Toast.LENGTH_LONG);
                    cancelXqProgressDialog();
                    break;
                case MSG_SEND_CMD_UPDATE_PROGRESS:
                    // Unboxes the Integer that the property listener placed in obj when it passed
                    // the int position.
                    int position = (int) msg.obj;
                    mSeekBarPosition.setProgress(position);
                    break;
                // Hides the download, reset, seek bar and picture views and shows the in-progress
                // layout until a success or failure message arrives.
                case MSG_SEND_CMD_START:
                    mIconDownload.setVisibility(View.INVISIBLE);
                    mResetGeneratePanorama.setVisibility(View.INVISIBLE);
                    mSeekBarPosition.setVisibility(View.GONE);
                    mPhotoCropView.setVisibility(View.GONE);
                    mRootImageIngRl.setVisibility(View.VISIBLE);
                    break;
                // Only the in-progress layout is hidden, so the download and reset buttons stay
                // invisible until a later capture succeeds.
                case MSG_SEND_CMD_FAILURE:
                    mRootImageIngRl.setVisibility(View.GONE);
                    ToastUtil.showMessageComm(mContext, R.string.retry_download_media_file);
                    break;
                case MSG_SEND_CMD_SUCCESS:
                    cancelXqProgressDialog();
                    mSeekBarPosition.setVisibility(View.VISIBLE);
                    mPhotoCropView.setVisibility(View.VISIBLE);
                    mRootImageIngRl.setVisibility(View.GONE);
                    mIconDownload.setVisibility(View.VISIBLE);
                    mResetGeneratePanorama.setVisibility(View.VISIBLE);
                    String fileUrl = (String) msg.obj;


                    // The corner radius is 12 dp, converted to pixels for the current screen
                    // density.
                    ImageUtils.getInstance().displayCircleImg(mPhotoShowView, fileUrl, DisplayUtils.dip2px(mContext, 12));
                    // The guide tip is shown after each successful capture.
                    showPopWindowTips();
                    break;
            }
        }
    };

    /**
     * Bridges download progress to the handler so the wait dialog and toasts are handled on the
     * main thread. The downloading progress callback is ignored.
     */
    private OnDownloadListener mOnDownloadListener = new OnDownloadListener() {
        @Override
        public void start() {
            sendEmptyMessageSafely(MSG_SAVE_START);
        }

        @Override
        public void downloading(int totalSize, int downSize) {

        }

        @Override
        public void done(File localPath) {
            // Sends a media scan broadcast for the saved file's URI so other apps can list the new
            // picture.
            Uri localPathUri = Uri.parse("file://" + localPath.getAbsolutePath());
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localPathUri));
            sendEmptyMessageSafely(MSG_SAVE_SUCCESS);
        }

        @Override
        public void cancel() {
            sendEmptyMessageSafely(MSG_SAVE_STOP);
        }

        @Override
        public void error(Exception e) {
            sendEmptyMessageSafely(MSG_SAVE_FAILURE);
        }
    };

    /**
     * Sends the seek bar progress unchanged as the pan angle. Both outcomes show a toast, on
     * failure or on success.
     */
    private void doDeviceCalibration(int progres) {
        Log.d(TAG, "doDeviceCalibration: angle " + progres);
        CameraManagerSDK
                .getClientMessage(mDeviceInfo)
                .controlPTZAngle(progres, new IClientMessageCallback<String>() {
                    @Override
                    public void onFailure(int code, String reason) {
                        ToastUtil.showMessage(mContext, "移动失败");
                    }

                    @Override
                    public void onSuccess(String data) {
                        ToastUtil.showMessage(mContext, "移动成功");

                    }
                });
    }

    /**
     * Wraps one picture id in a list for the batch lookup and reads the URL back from the result
     * map under the same id. A missing entry gives null, which the caller in the property listener
     * treats as a failure.
     */
    private void getDevPictureFileById(final String recvMsg, final ImiCallback<String> imiCallback) {
        List<String> list = new ArrayList<>();
        list.add(recvMsg);
        IPCManager.getInstance().getDevice(mDeviceInfo.getDeviceId()).getDevPictureFileById(list, new ImiCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                String thumbUrl = data.get(recvMsg);
                Ilog.d(TAG, " getDevPictureFileById onSuccess " + "thumbUrl : " + thumbUrl);
                imiCallback.onSuccess(thumbUrl);
            }

            @Override
            public void onFailed(int error, String errorInfo) {
                Ilog.e(TAG, " getDevPictureFileById onFailed errorInfo : " + errorInfo + " error : " + error);
                imiCallback.onFailed(error, errorInfo);
            }
        });
    }

    /**
     * An empty URL, either because no capture has finished or because the lookup returned nothing,
     * shows a toast asking the user to create a panorama first. Otherwise the file goes into a
     * per-device directory, named from the current time in milliseconds.
     */
    private void saveMediaPic(String devUrl) {
        if (TextUtils.isEmpty(devUrl)) {
            ToastUtil.showMessage(mContext, "请生成全景图后在下载图片");
            return;
        }
        String exPicPathFile = FilePathUtils.getExternalDir(mDeviceInfo.getDeviceId());
        String exPicName = FilePathUtils.generateFileName(System.currentTimeMillis(), false);
        TelveLiaDownloadVideoFileManger.getInstance().download(exPicPathFile, exPicName, devUrl, mOnDownloadListener);
    }


    /**
     * The in-progress layout appears before the command is sent. A successful reply only stores
     * the picture id and shows a toast, and the layout stays in progress until the property
     * listener reports the end position.
     */
    private void sendPanorama() {
        mHandler.sendEmptyMessage(MSG_SEND_CMD_START);
        mCameraExtFunctionImpl.picPanoramaCapture(mDeviceInfo.getDeviceId(), new ICameraExtFunction.CameraExtFunctionCallback() {
            @Override
            public void onFailed(int code, String reason) {
                sendEmptyMessageSafely(MSG_SEND_CMD_FAILURE);
                ToastUtil.showMessage(mContext, "发送绘制全景图命令失败");
            }

            @Override
            public void onSuccess(String data) {
                mPictureFile = data;
                ToastUtil.showMessage(mContext, "固件正在绘制全景图");
            }
        });
    }

    /**
     * Clearing the field after cancel lets later calls tell that no dialog is open.
     */
    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    /**
     * After onDestroy sets mHandler to null, messages sent from late callbacks are dropped instead
     * of reaching views that belong to a destroyed component.
     */
    private void sendEmptyMessageSafely(int what) {
        Handler handler = mHandler;
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /**
     * Cancels any dialog still open so at most one exists. The dialog cannot be dismissed by the
     * user and closes on the save stop, failure or success messages.
     */
    private void showXqProgressDialog(String tips) {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(mContext);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(tips);
        mXQProgressDialog.show();
    }

    /**
     * Writes the shown flag to preferences, then builds a guide around mPopupRootView with a
     * transparent background and a padded, rounded highlight. The cast requires mContext to be an
     * Activity.
     */
    private void showPopWindowTips() {
        isShowed = true;
        mDeviceSharePreUtil.putBln(SP_FIRST_SHOW_TIPS, true);
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(mPopupRootView)
                .setAlpha(0)
                .setHighTargetCorner(20)
                .setHighTargetPadding(10)
                .setHighTargetGraphStyle(1);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {

            }
        });
        builder.addComponent(new PanoramaComponent());
        builder.createGuide().show((Activity) mContext);
    }

    /**
     * Removes the property listener first so no new callbacks arrive. It then clears queued
     * messages and nulls the handler, which turns the guarded send paths into no-ops.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mCameraDeviceProperties.removeStateChangedListener(mStateChangedListener);
        mOnDownloadListener = null;
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    /**
     * Dismisses the re-capture confirmation dialog if it is open and clears the field so onPause
     * can safely run again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != show) {
            show.dismiss();
            show = null;

        }
    }

    @Override
    public void onPlayerEvent(int event, Bundle param) {

    }
}
