/*
 * Takes snapshots and starts or stops recordings when receiver events 2002 and 2003 arrive, and
 * reports the results as receiver events. The component has no view of its own. onStart builds the
 * snapshot and record helpers, and both events rely on them. The record helper's status callbacks
 * send event 903 with the recording flag. The toast for a finished recording and a tapped snapshot
 * result both send event 904 with the file path.
 */
package com.melvenex.cameralib.alibaba.component;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.media.player.component.VideoViewComponent;
import com.melvenex.cameralib.player.listener.IRecordStatusListener;
import com.veldevan.media.player.listener.ISnapCallback;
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

/**
 * 截图 录像 Component
 */
public class ALSnapRecordComponent extends VideoViewComponent implements View.OnClickListener {

    private DeviceInfo mDeviceInfo;

    /**
     * Passed in by the constructor and shared with both helpers and with showToastView.
     */
    private ICameraToastHelper<ToastView> mCameraToastHelper;
    /**
     * Created in onStart; doClickRecordVideo skips its calls while this is still null.
     */
    private ICameraRecordPhotoHelper mCameraRecordHelper;
    /**
     * Created in onStart and called without a null check, so event 2002 needs onStart to have run
     * first.
     */
    private ICameraSnapPhotoHelper mSnapPhotoHelper;
    LocalFileManager mLocalFileManager;

    public ALSnapRecordComponent(DeviceInfo deviceInfo, ICameraToastHelper<ToastView> cameraToastHelper) {
        this.mDeviceInfo = deviceInfo;
        this.mCameraToastHelper = cameraToastHelper;
        this.mLocalFileManager = CameraManagerSDK.getLocalFileManager(mDeviceInfo);
    }

    @Override
    public int getCoverType() {
        return 102;
    }

    @Override
    public String getName() {
        return "snap_record_cover";
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Decides on the player's current state. When not recording, a new path built from the current
     * time and the device id goes to the record helper. When recording, a frame is captured first,
     * and the stop request runs inside the screenshot callback with that frame.
     */
    private void doClickRecordVideo() {
        if (!mPlayer.isRecording()) {
            //开始录像
            String filepath = FilePathUtils.generateFilepath(System.currentTimeMillis(), true, mDeviceInfo.getDeviceId());
            if (mCameraRecordHelper != null) {
                mCameraRecordHelper.doStartVideoRecord(filepath);
            }
        } else {
            mPlayer.screenshot(new ISnapCallback() {
                @Override
                public void onSnap(Bitmap bitmap) {
                    //结束录像
                    if (mCameraRecordHelper != null) {
                        mCameraRecordHelper.doStopVideoRecord(bitmap);
                    }
                }
            });

        }
    }

    /**
     * Captures the current frame and hands it to the snap helper, which was built with the device,
     * file manager, toast helper and snapClickListener.
     */
    private void doClickSnapPhoto() {
        mPlayer.screenshot(new ISnapCallback() {
            @Override
            public void onSnap(Bitmap bitmap) {
                mSnapPhotoHelper.doSnapPhoto(bitmap);
            }
        });
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        switch (eventCode) {
            // 2002 takes a snapshot and 2003 toggles recording. On API 33 and up the action runs
            // directly. On API 29 to 32, or when the write permission is missing, the permission
            // flow always runs, and the action happens only if the request succeeds.
            case 2002:
                // The context is cast to Activity for the permission request, so this branch needs
                // an Activity context.
                if (Build.VERSION.SDK_INT < 33 && (Build.VERSION.SDK_INT >= 29 || !FanPermissionUtils.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                    FanPermissionUtils.with((Activity) mContext)
                            .addPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .setPermissionsCheckListener(new FanPermissionListener() {
                                @Override
                                public void permissionRequestSuccess() {
                                    doClickSnapPhoto();
                                }

                                @Override
                                public void permissionRequestFail(String[] anaylasisPermissions, String[] permissionsGranted, String[] permissionsDenied) {
                                    //无权限返回
                                    ToastUtil.showMessage(mContext, R.string.no_write_permission);
                                }
                            })
                            .createConfig()
                            .setCancelButtonShow(true)
                            .setForceAllPermissionsGranted(true)
                            .buildConfig()
                            .startCheckPermission();
                } else {
                    doClickSnapPhoto();
                }

                break;
            case 2003:
                // Same permission check as event 2002, but toggling recording instead of taking a
                // snapshot.
                if (Build.VERSION.SDK_INT < 33 && (Build.VERSION.SDK_INT >= 29 || !FanPermissionUtils.checkPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                    FanPermissionUtils.with((Activity) mContext)
                            .addPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .setPermissionsCheckListener(new FanPermissionListener() {
                                @Override
                                public void permissionRequestSuccess() {
                                    doClickRecordVideo();
                                }

                                @Override
                                public void permissionRequestFail(String[] anaylasisPermissions, String[] permissionsGranted, String[] permissionsDenied) {
                                    //无权限返回
                                    ToastUtil.showMessage(mContext, R.string.no_write_permission);
                                }
                            })
                            .createConfig()
                            .setCancelButtonShow(true)
                            .setForceAllPermissionsGranted(true)
                            .buildConfig()
                            .startCheckPermission();
                } else {
                    doClickRecordVideo();
                }


                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onPlayerEvent(eventCode, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Helpers are rebuilt on every onStart, replacing any from an earlier start, and capture
        // mContext and mPlayer as they are at that moment.
        initHelper();
    }


    private void initHelper() {
        mSnapPhotoHelper = new CameraSnapHelperV2(mDeviceInfo, mContext, mLocalFileManager, mCameraToastHelper, snapClickListener);

        mCameraRecordHelper = new CameraRecordHelperV2(mContext, mCameraToastHelper, mPlayer);
        // Only a successful start reports recording as true through event 903; either failure or a
        // successful stop reports false.
        mCameraRecordHelper.setIRecordStatusListener(new IRecordStatusListener() {
            @Override
            public void onStartFailed(int code) {
                updateIcon(false);
            }

            @Override
            public void onStartSuccess(String filepath) {
                updateIcon(true);
            }

            @Override
            public void onStopFailed(int code) {
                updateIcon(false);
            }

            @Override
            public void onStopSuccess(String filepath) {
                updateIcon(false);
                // The file entry is looked up before the screenshot; showToastView shows no toast
                // when it is null.
                LocalFileManager.LocalFile localfile = mLocalFileManager.getLocalFile(filepath);
                mPlayer.screenshot(new ISnapCallback() {
                    @Override
                    public void onSnap(Bitmap bitmap) {
                        showToastView(localfile, bitmap);
                    }
                });
            }
        });
    }

    /**
     * Shows the record-finish toast with the captured frame as its icon; tapping the toast passes
     * the recording's path to snapFinish with isRecord true.
     */
    final void showToastView(final LocalFileManager.LocalFile localfile, Bitmap bitmap) {
        if (localfile != null) {
            mCameraToastHelper.createToast(ICameraToastHelper.ToastType.RECORD_FINISH, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snapFinish(true, localfile.path);
                }
            }).setIconImage(bitmap);
        }
    }

    /**
     * Given to the snap helper, so tapping a snapshot result passes its path to snapFinish with
     * isRecord false.
     */
    CameraSnapHelperV2.SnapOnClickListener snapClickListener = new CameraSnapHelperV2.SnapOnClickListener() {
        @Override
        public void onClick(View v, String path) {
            snapFinish(false, path);
        }
    };

    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * While the player is recording, shows a message and returns; otherwise sends event 904 with
     * the path in "arg1" and whether it is a recording in "arg2".
     */
    private void snapFinish(boolean isRecord, String path) {
        if (mPlayer.isRecording()) {
            ToastUtil.showMessage(mContext, R.string.is_recording_not_quit);
            return;
        }
        Bundle bundle = BundlePool.obtain();
        bundle.putString("arg1", path);
        bundle.putBoolean("arg2", isRecord);
        doReceiverEvent(904, bundle);
    }

    /**
     * Sends event 903 with the recording flag in "arg1", using a bundle from BundlePool.
     */
    final void updateIcon(boolean isRecording) {
        Bundle bundle = BundlePool.obtain();
        bundle.putBoolean("arg1", isRecording);
        doReceiverEvent(903, bundle);
    }
}
