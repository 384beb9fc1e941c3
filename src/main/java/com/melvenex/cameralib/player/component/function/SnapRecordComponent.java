/*
 * Handles snapshot (event 2002) and video recording (event 2003) commands for the camera player,
 * first checking write-storage permission where the platform requires it. Recording alternates
 * between start and stop based on the player's isRecording. Stopping and taking snapshots both
 * grab a screenshot from the player and pass the bitmap to helpers created in onStart. Helper
 * callbacks report recording state as event 903, and tapping a finished-media toast sends the path
 * and a video flag as event 904. The context must be an Activity, since the permission flow casts
 * it.
 */
package com.melvenex.cameralib.player.component.function;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.MediaStoreUtil;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.media.player.component.CameraViewComponent;
import com.melvenex.cameralib.player.listener.IRecordStatusListener;
import com.veldevan.media.player.listener.ISnapCallback;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.manager.LocalFileManager;
import com.melvenex.cameralib.ui.helper.CameraRecordHelperV2;
import com.melvenex.cameralib.ui.helper.CameraSnapHelperV2;
import com.melvenex.cameralib.ui.helper.ICameraRecordPhotoHelper;
import com.melvenex.cameralib.ui.helper.ICameraSnapPhotoHelper;
import com.melvenex.cameralib.ui.helper.ICameraToastHelper;
import com.melvenex.cameralib.utils.FilePathUtils;
import com.melvenex.cameralib.view.ToastView;

public class SnapRecordComponent extends CameraViewComponent implements View.OnClickListener {

    private String TAG = "SnapRecordComponent";
    /**
     * These three fields are set when recording starts so that onStopSuccess can register the same
     * file in the media store.
     */
    private String externalDir;
    String filename;
    String srcImgPath;


    private ICameraSnapPhotoHelper mSnapPhotoHelper;
    private ICameraRecordPhotoHelper mCameraRecordHelper;
    private ICameraToastHelper<ToastView> mCameraToastHelper;//屏幕中间toast

    LocalFileManager mLocalFileManager;

    public SnapRecordComponent(DeviceInfo info, ICameraToastHelper<ToastView> toastHelper) {
        mDeviceInfo = info;
        mCameraToastHelper = toastHelper;
        mLocalFileManager = CameraManagerSDK.getLocalFileManager(mDeviceInfo);

    }

    /**
     * Starts a recording when the player is idle; otherwise it stops the current one.
     */
    private void doClickRecordVideo() {
        if (!mICameraPlayer.isRecording()) {// start record
            externalDir = FilePathUtils.getExternalDir(mDeviceInfo.getDeviceId());
            filename = FilePathUtils.generateFileName(true);
            // The path is plain concatenation, so externalDir is used as is as the directory
            // prefix.
            srcImgPath = externalDir + filename;
            if (mCameraRecordHelper != null) {
                mCameraRecordHelper.doStartVideoRecord(srcImgPath);
            }
        } else {//stop record
            // A screenshot is taken first, and the resulting bitmap is passed to
            // doStopVideoRecord.
            mICameraPlayer.screenshot(new ISnapCallback() {
                @Override
                public void onSnap(Bitmap result) {
                    if (mCameraRecordHelper != null) {
                        mCameraRecordHelper.doStopVideoRecord(result);
                    }
                }
            });
        }
    }

    private void doClickSnapPhoto() {
        mICameraPlayer.screenshot(new ISnapCallback() {
            @Override
            public void onSnap(Bitmap result) {
                // Runs in the asynchronous screenshot callback and uses the helper built in
                // onStart.
                mSnapPhotoHelper.doSnapPhoto(result);// 截图bitmap
            }
        });
    }

    /**
     * Needs mContext and mICameraPlayer to be set, which is why onStart calls it rather than the
     * constructor.
     */
    private void initHelper() {
        //拍照相关
        mSnapPhotoHelper = new CameraSnapHelperV2(mDeviceInfo, mContext, mLocalFileManager, mCameraToastHelper, snapClickListener);
        //录像相关
        mCameraRecordHelper = new CameraRecordHelperV2(mContext, mCameraToastHelper, mICameraPlayer);
        mCameraRecordHelper.setIRecordStatusListener(new IRecordStatusListener() {
            @Override
            public void onStartSuccess(String o) {
                updateIcon(true);
            }

            @Override
            public void onStartFailed(int i) {
                updateIcon(false);
            }

            @Override
            public void onStopSuccess(String o) {
                updateIcon(false);
                // Uses the path and name stored when this recording started.
                MediaStoreUtil.insertVideo(BaseApp.getContext(), srcImgPath, mDeviceInfo.getDeviceId(), filename);
                // A null result here makes showToastView show nothing.
                LocalFileManager.LocalFile localFile = mLocalFileManager.getLocalFile(o);
                mICameraPlayer.screenshot(new ISnapCallback() {
                    @Override
                    public void onSnap(Bitmap result) {
                        showToastView(localFile, result);
                    }
                });
            }

            @Override
            public void onStopFailed(int e) {
                updateIcon(false);
            }
        });
    }

    /**
     * Given to the snap helper; tapping its toast forwards the image path with the video flag
     * false.
     */
    CameraSnapHelperV2.SnapOnClickListener snapClickListener = new CameraSnapHelperV2.SnapOnClickListener() {
        @Override
        public void onClick(View v, String mediaUrl) {
            snapFinish(false, mediaUrl);
        }
    };

    /**
     * Shows a record-finished toast with the screenshot as its icon; tapping it forwards the file
     * path with the video flag true.
     */
    final void showToastView(final LocalFileManager.LocalFile localFile, final Bitmap result) {
        if (localFile != null) {
            mCameraToastHelper.createToast(ICameraToastHelper.ToastType.RECORD_FINISH, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snapFinish(true, localFile.path);
                }
            }).setIconImage(result);
        }
    }

    /**
     * Opening media is refused while recording, with the same message used to block quality
     * changes.
     */
    private void snapFinish(boolean isVideo, String path) {
        if (mICameraPlayer.isRecording()) {
            ToastUtil.showMessage(mContext, R.string.is_recording_not_quit);
            return;
        }
        Bundle bundle = BundlePool.obtain();
        bundle.putString("arg1", path);
        bundle.putBoolean("arg2", isVideo);
        doReceiverEvent(904, bundle);
    }

    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 切换录像按钮状态
     *
     * @param isRecording
     */
    final void updateIcon(final boolean isRecording) {
        Bundle bundle = BundlePool.obtain();
        bundle.putBoolean("arg1", isRecording);
        // Event 903 carries the recording flag in arg1 for whoever draws the record button.
        doReceiverEvent(903, bundle);
    }

    @Override
    public String getName() {
        return "snap_record_cover";
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onPlayerEvent(eventCode, bundle);
        // Player events 99005 and 99007 clear every toast this component may have shown.
        if (eventCode == 99005 || eventCode == 99007) {
            mCameraToastHelper.dismissToastAll();
        }
    }

    @Override
    public int getCoverType() {
        return 102;
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        // Every receiver event is ignored unless the context is an Activity, because the
        // permission request casts it.
        if (!(mContext instanceof Activity)) {
            Ilog.e(TAG, " CONTROLLER_RECORD  mContext must Activity");
            return;
        }
        switch (eventCode) {

            case 2003://录像
                // Below API 29, an already-granted write permission skips the request. On API 29
                // to 32 the request flow always runs; from API 33 it is never granted, so it is skipped.
                if (Build.VERSION.SDK_INT >= 33 || Build.VERSION.SDK_INT < 29 && FanPermissionUtils.checkPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    doClickRecordVideo();
                } else {
                    FanPermissionUtils.with((Activity) this.mContext)
                            .addPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
                            .setPermissionsCheckListener(new FanPermissionListener() {
                                @Override
                                public void permissionRequestSuccess() {
                                    doClickRecordVideo();
                                }

                                @Override
                                public void permissionRequestFail(String[] allPermissions, String[] grantedPermissions, String[] deniedPermissions) {
                                    ToastUtil.showMessage(mContext, R.string.no_write_permission);
                                }
                            })
                            .createConfig()
                            .setCancelButtonShow(true)
                            .setForceAllPermissionsGranted(true)
                            .buildConfig()
                            .startCheckPermission();
                }
                break;
            case 2002://拍照
                // Same permission condition as for recording; success, whether immediate or after
                // the request, leads to a snapshot.
                if (Build.VERSION.SDK_INT >= 33 || Build.VERSION.SDK_INT < 29 && FanPermissionUtils.checkPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    doClickSnapPhoto();
                } else {
                    FanPermissionUtils.with((Activity) this.mContext)
                            .addPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
                            .setPermissionsCheckListener(new FanPermissionListener() {
                                @Override
                                public void permissionRequestSuccess() {
                                    doClickSnapPhoto();
                                }

                                @Override
                                public void permissionRequestFail(String[] allPermissions, String[] grantedPermissions, String[] deniedPermissions) {
                                    ToastUtil.showMessage(mContext, R.string.no_write_permission);
                                }
                            })
                            .createConfig()
                            .setCancelButtonShow(true)
                            .setForceAllPermissionsGranted(true)
                            .buildConfig()
                            .startCheckPermission();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Helpers are rebuilt on each start, which replaces the record-status listener as well.
        initHelper();
    }
}
