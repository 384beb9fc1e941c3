/*
 * Saves a snapshot bitmap to the device's external folder on a pool thread, registers it with the
 * media store, then posts to the main thread to show a snap-finished toast carrying a small scaled
 * copy as its icon. The toast's click listener hands the saved file path to the
 * SnapOnClickListener given at construction. onDestroy nulls the toast helper, file manager and
 * handler, so a save that finishes afterwards stops before showing anything.
 */
package com.melvenex.cameralib.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.veldevan.comm.util.DensityUtil;
import com.veldevan.comm.util.MediaStoreUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.melvenex.cameralib.manager.LocalFileManager;
import com.melvenex.cameralib.utils.CameraPlayerUtils;
import com.melvenex.cameralib.utils.FilePathUtils;
import com.melvenex.cameralib.view.ToastView;

public class CameraSnapHelperV2 implements ICameraSnapPhotoHelper {

    private String TAG = CameraSnapHelperV2.class.getSimpleName();
    private Context mContext;
    private DeviceInfo mDeviceInfo;
    SnapOnClickListener snapClickListener;
    private ICameraToastHelper<ToastView> mCameraToastHelper;
    private LocalFileManager mLocalFileManager;
    /**
     * Bound to the main looper so the toast work posted from the pool thread runs on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public CameraSnapHelperV2(DeviceInfo deviceInfo, Context context, LocalFileManager localFileManager,
                              ICameraToastHelper<ToastView> cameraToastHelper, SnapOnClickListener clickListener) {
        mDeviceInfo = deviceInfo;
        mContext = context;
        mLocalFileManager = localFileManager;
        mCameraToastHelper = cameraToastHelper;
        snapClickListener = clickListener;
    }



    /**
     * Does nothing when the file lookup returned null or the toast helper was cleared by
     * onDestroy; the click listener captures localFile so a tap reports its path.
     */
    private void showToastView(final LocalFileManager.LocalFile localFile, final Bitmap bitmap) {
        if (localFile != null && mCameraToastHelper != null) {
            ToastView toastString = mCameraToastHelper.createToast(ICameraToastHelper.ToastType.SNAP_FINISH, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (snapClickListener != null) {
                        snapClickListener.onClick(v, localFile.path);
                    }
                }
            });
            toastString.setIconImage(bitmap);
        }
    }

    @Override
    public int doSnapPhoto(final Bitmap bitmap) {
        // A null bitmap returns -1 with nothing scheduled; 0 only means the save was queued, not
        // that it succeeded.
        if (bitmap == null) {
            return -1;
        }
        ILThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {

                String dir = FilePathUtils.getExternalDir(mDeviceInfo.getDeviceId());
                String name = FilePathUtils.generateFileName(false);
                // The directory and file name are joined with no separator added here.
                String path = dir + name;
                // The 131 x 73 dp size is converted to pixels for the toast thumbnail only; the
                // full bitmap is what gets saved.
                int width = DensityUtil.dip2px(mContext, 131f);
                int heigth = DensityUtil.dip2px(mContext, 73f);
                final Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, width, heigth, true);
                int res = CameraPlayerUtils.saveToLocal(bitmap, path);
                // A non-zero save result ends the task quietly, with no media store entry and no
                // toast.
                if (res != 0) {
                    return;
                }
                MediaStoreUtil.insertImage(BaseApp.getContext(), path, mDeviceInfo.getDeviceId(), name);
                // Fields are copied to locals so an onDestroy on the main thread cannot null them
                // between this check and their use.
                final LocalFileManager localFileManager = mLocalFileManager;
                final Handler mainHandler = handler;
                if (localFileManager == null || mainHandler == null) {
                    return;
                }
                final LocalFileManager.LocalFile localFile = localFileManager.getLocalFile(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToastView(localFile, scaleBitmap);
                    }
                });
            }
        });


        return 0;
    }

    @Override
    public void init(View rootView) {

    }

    @Override
    public void onDestroy() {
        mCameraToastHelper = null;
        mLocalFileManager = null;
        // Pending toast posts are dropped, and the null handler makes a still-running save return
        // before posting.
        handler.removeCallbacksAndMessages(null);
        handler = null;

    }

    public interface SnapOnClickListener {
        void onClick(View view, String filepath);
    }
}
