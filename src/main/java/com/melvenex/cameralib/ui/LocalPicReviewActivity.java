/*
 * Full-screen viewer for one snapshot file of the local album, driven by mPath, which handleIntent
 * takes from the start intent. initData checks that the file exists, decodes it on the shared
 * thread pool and posts the bitmap back to the UI thread. It closes the page when the file is
 * missing or can't be decoded. Deleting goes through the device's LocalFileManager when device
 * info is present; otherwise only the file on disk is removed.
 */
package com.melvenex.cameralib.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.BasePresenter;
import com.veldevan.common.utils.ILThreadPool;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.manager.LocalFileManager;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;

import java.io.File;

/**
 * Shows one picture of the camera's local album (a snapshot) full screen: the file given as
 * "file_path", titled with its file name. The more button deletes it from the album after a
 * confirmation and closes the page. Opened from the album grid, the snapshot toast of the live
 * page and the timeline player.
 */
public class LocalPicReviewActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {

    /**
     * The launcher and handleIntent share this key; if they differ, mPath stays null and initData
     * closes the page at once.
     */
    public static final String KEY_FILE_PATH = "file_path";

    private String mPath;
    private ImageView mPicView;

    public static void showLocalPicReviewActivity(Activity activity, String path) {
        Intent intent = new Intent(activity, LocalPicReviewActivity.class);
        intent.putExtra(KEY_FILE_PATH, path);
        activity.startActivity(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {
        mPath = intent.getStringExtra(KEY_FILE_PATH);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_housekeeping_pic_review;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initView() {
        super.initView();
        // The base setup may already have closed the page, and then the views are not looked up.
        if (isFinishing()) {
            return;
        }
        mPicView = findViewById(R.id.pic_view);
        TextView title = findViewById(R.id.title_bar_title);
        if (title != null && !TextUtils.isEmpty(mPath)) {
            title.setText(new File(mPath).getName());
        }
        // The shared layout also carries share, buy and video controls that a still picture
        // doesn't use, so any that are present are hidden.
        View share = findViewById(R.id.title_bar_share);
        if (share != null) {
            share.setVisibility(View.GONE);
        }
        View buy = findViewById(R.id.goto_buy);
        if (buy != null) {
            buy.setVisibility(View.GONE);
        }
        View video = findViewById(R.id.video_frame_view);
        if (video != null) {
            video.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        View back = findViewById(R.id.title_bar_return);
        if (back != null) {
            back.setOnClickListener(this);
        }
        View more = findViewById(R.id.title_bar_more);
        if (more != null) {
            more.setOnClickListener(this);
        }
    }

    @Override
    public void initData() {
        // Without an existing file there is nothing to show, so the page closes before any decode
        // starts.
        if (TextUtils.isEmpty(mPath) || !new File(mPath).exists()) {
            finish();
            return;
        }
        final String path = mPath;
        ILThreadPool.DefaultThreadPool.getInstance().submit(() -> {
            final Bitmap bitmap = decode(path);
            // The page may have closed while the bitmap was decoding, and then the view is left
            // untouched.
            runOnUiThread(() -> {
                if (isFinishing() || mPicView == null) {
                    return;
                }
                if (bitmap == null) {
                    // A null bitmap means the file couldn't be decoded, so the page closes instead
                    // of staying blank.
                    finish();
                } else {
                    mPicView.setImageBitmap(bitmap);
                }
            });
        });
    }

    /** Decodes the picture at most about the screen's size. */
    private Bitmap decode(String path) {
        // The first pass with inJustDecodeBounds reads only the width and height, without pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int max = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        int sample = 1;
        // The sample doubles while the halved image would still reach the screen's longer side.
        // The decoded long side therefore lands between that side and twice it, or stays full size
        // for small pictures. Example: an 8000 px picture on a 2340 px screen: 8000/2=4000 ≥ 2340
        // gives sample 2, then 8000/4=2000 < 2340 stops, so it decodes at 4000 px.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= max) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.title_bar_more) {
            confirmDelete();
        }
    }

    private void confirmDelete() {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setMessage(R.string.delete_alert);
        builder.setPositiveButton(R.string.ok_button, (dialog, which) -> {
            dialog.dismiss();
            // With device info the album's LocalFileManager deletes the entry it holds for this
            // path; a path it doesn't know is not deleted.
            if (mDeviceInfo != null) {
                LocalFileManager manager = CameraManagerSDK.getLocalFileManager(mDeviceInfo);
                LocalFileManager.LocalFile file = manager.getLocalFile(mPath);
                if (file != null) {
                    manager.delete(file);
                }
            } else {
                // Without device info only the file on disk is removed.
                new File(mPath).delete();
            }
            // The page closes in either branch.
            finish();
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
