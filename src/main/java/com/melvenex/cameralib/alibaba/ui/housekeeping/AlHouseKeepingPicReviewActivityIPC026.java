/*
 * Shows one event picture named by intent extras, lets the user delete it on the server or
 * download it into device storage, and shows or hides a cloud purchase link based on the cloud
 * service state. handleIntent fills the fields that the later lifecycle callbacks read. initView
 * creates the server API that delete() uses, and initData draws the title and the picture. The
 * delete callbacks and the download listener do not change the UI themselves; they post numbered
 * messages to mHandler, which handleMessage turns into a progress dialog, toasts or finish().
 * Codes 16/17 open and close the progress dialog, 14/15 report the download result, and 18/19
 * report the delete result.
 */
package com.melvenex.cameralib.alibaba.ui.housekeeping;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.MediaStoreUtil;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.decoder.videoview.VideoViewGl;
import com.veldevan.independent.iot.api.req.IMIServerCloudApi;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfoResult;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaDownloadVideoFileManger;
import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.apiimpl.ALCameraServerMessage;
import com.melvenex.cameralib.device.ICameraServerMessage;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.utils.FilePathUtils;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlHouseKeepingPicReviewActivityIPC026 extends BaseCameraPluginActivity<MZCameraDevice> {
    private TextView mTitleText;
    private ImageView mDownloadIcon;
    private VideoViewGl mVideoView;
    private ImageView mDeleteIcon;
    private ImageView mImageView;

    private FrameLayout mVideoViewFrame;
    private String mPictureUrl;
    private String mPictureTime;
    private int mPicType = 0;
    private String mPictureIotId;
    private ICameraServerMessage mServerApi;
    private String mPictureId;
    private TextView mGoToBuy;
    private String mEventId;
    private Drawable mTitleIcon;
    private boolean mFullScreen;
    private XQProgressDialog mXQProgressDialog;
    private String mSaveVideoPath;

    @Override
    protected void handleIntent(Intent intent) {
        mPictureUrl = intent.getStringExtra("picture_url");
        mPictureTime = intent.getStringExtra("picture_time");
        mPictureIotId = intent.getStringExtra("picture_iotid");
        mPictureId = intent.getStringExtra("picture_id");
        mEventId = intent.getStringExtra("event_id");
        // A missing type extra becomes 0, which updateTitleIcon treats like any unknown type and
        // gives the move icon. Missing string extras become null, and picture_time must hold at
        // least ten characters because initData cuts it at index 10.
        mPicType = intent.getIntExtra("picture_type", 0);


        Ilog.d("", "mPictureTime=" + mPictureTime + ",mPicType=" + mPicType + ",mPictureUrl=" + mPictureUrl);

    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used; all work is done in the activity itself.
        return null;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_housekeeping_pic_review;
    }

    @Override
    public void initView() {
        mTitleText = findViewById(R.id.title_bar_title);
        mDeleteIcon = findViewById(R.id.title_bar_more);
        // The title bar's "more" slot is reused as the delete button and the "share" slot as the
        // download button.
        mDeleteIcon.setImageResource(R.drawable.imi_comm_title_btn_delete);
        mDownloadIcon = findViewById(R.id.title_bar_share);
        mDownloadIcon.setVisibility(View.VISIBLE);
        mDownloadIcon.setImageResource(R.drawable.icon_download_white);

        mVideoViewFrame = findViewById(R.id.video_frame_view);
        mImageView = findViewById(R.id.pic_view);
        mGoToBuy = (TextView) findViewById(R.id.goto_buy);
        // Hidden at first; updateGoBuyICon decides its visibility on each resume.
        mGoToBuy.setVisibility(View.GONE);
        this.mServerApi = new ALCameraServerMessage();
    }

    @Override
    public void initData() {
        // Keeps everything from index 10 on, so a 19-character time shows its last 9 characters; a
        // shorter value throws.
        mTitleText.setText(mPictureTime.substring(10));
        // updateTitleIcon must run first because setCompoundDrawables draws a drawable only after
        // its bounds are set, and this call does not set them.
        updateTitleIcon();
        mTitleText.setCompoundDrawables(null, null, mTitleIcon, null);
        // The same default image serves both while loading and on failure.
        ImageUtils.getInstance().display(mImageView, mPictureUrl, R.drawable.comm_default_image, R.drawable
                .comm_default_image);
    }

    @Override
    public void setListener() {
        mDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete();
            }
        });
        mDownloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Ilog.d(TAG, "saveMediaFile");
                saveMediaFile();
            }
        });
        findViewById(R.id.title_bar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mGoToBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCloudBuyBrowser();
            }
        });
    }

    @Override
    public boolean isTitleDark() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each creation forces portrait orientation.
        setFullScreen(false);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the link state is fetched again when the user returns from
        // another screen.
        updateGoBuyICon();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.release();
            mVideoView = null;
        }
    }

    private void delete() {
        // The delete request is sent only after the user confirms; cancel just closes the dialog.
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setMessage(R.string.delete_alert);
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Ilog.d(TAG, "delete");
                dialogInterface.dismiss();
                List<String> list = new ArrayList<>();
                // The server call takes a list of ids, so the single picture id is wrapped in a
                // one-element list.
                list.add(mPictureId);
                mServerApi.deleteDevPictureFileByPicID(mPictureIotId, list, new ImiCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer integer) {
                        // Both outcomes are posted to the handler, and each one ends with the
                        // activity finishing.
                        mHandler.sendEmptyMessage(18);
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        mHandler.sendEmptyMessage(19);
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void showXqProgressDialog(String msg) {
        // Any dialog still open is cancelled first, so at most one progress dialog exists at a
        // time.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(AlHouseKeepingPicReviewActivityIPC026.this);
        // Not cancellable, so only message 17 (from done, error or cancel) removes it.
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


    private void saveMediaFile() {
        // Check writing media file permission on demand
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && !FanPermissionUtils.checkPermission(activity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(activity(), R.string.no_write_permission, Toast.LENGTH_LONG).show();
            return;
        }

        // The target directory is keyed by device id, and the file name comes from the picture
        // time converted to millis.
        String savePath = FilePathUtils.getExternalDir(mDeviceInfo.getDeviceId());
        String fileName = FilePathUtils.generateFileName(TimeUtils.string2Millis(mPictureTime), false);
        // If a file with that name already exists, the user is told and nothing is downloaded, so
        // repeated taps do not fetch the same file twice.
        if (FilePathUtils.fileExists(savePath + fileName)) {
            ToastUtil.showMessage(activity(), R.string.download_success_pic_file_exists);
            return;
        }
        // The progress dialog opens before the download starts; each end state of codeSelectPanel2
        // posts 17 to close it.
        this.mHandler.sendEmptyMessage(16);
        TelveLiaDownloadVideoFileManger.getInstance().download(savePath, fileName, mPictureUrl, codeSelectPanel2);


    }

    void setFullScreen(boolean fullScreen) {
        // The flag is only stored here; orientation is the visible effect.
        this.mFullScreen = fullScreen;
        if (fullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void updateGoBuyICon() {
        // Shared devices never show the purchase link, and no cloud request is made for them.
        if (mDeviceInfo.isShare) {
            mGoToBuy.setVisibility(View.GONE);
        } else {
            IMIServerCloudApi.getInstance().getCloudStateInfo(mDeviceInfo.getDeviceId(), new ImiCallback<CloudStateInfoResult>() {
                @Override
                public void onSuccess(CloudStateInfoResult cloudStateInfoResult) {
                    int state = cloudStateInfoResult.getState();
                    // State 1 hides the link, states 0 and 2 show it, any other value leaves it
                    // unchanged, and a failed request shows it.
                    if (state == 1) {
                        mGoToBuy.setVisibility(View.GONE);
                    } else if (state == 2) {
                        mGoToBuy.setVisibility(View.VISIBLE);
                    } else if (state == 0) {
                        mGoToBuy.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailed(int errorCode, String localizedMsg) {
                    mGoToBuy.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    private void updateTitleIcon() {
        // Type 3 gets the person icon, 11 the crying icon, and 1 or any other value the move icon.
        if (mPicType == 3) {
            mTitleIcon = ContextCompat.getDrawable(activity(), R.drawable.pic_person);
        } else if (mPicType == 1) {
            mTitleIcon = ContextCompat.getDrawable(activity(), R.drawable.pic_move);
        } else if (mPicType == 11) {
            mTitleIcon = ContextCompat.getDrawable(activity(), R.drawable.pic_crying);
        } else {
            mTitleIcon = ContextCompat.getDrawable(activity(), R.drawable.pic_move);
        }
        mTitleText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.camera_bottom_item_margin));
        // Bounds are set to the drawable's minimum size so that setCompoundDrawables in initData
        // can draw it.
        mTitleIcon.setBounds(0, 0, mTitleIcon.getMinimumWidth(), mTitleIcon.getMinimumHeight());
    }

    /**
     * Download listener passed to the download manager; start and progress are ignored, so the
     * dialog shows no percentage.
     */
    OnDownloadListener codeSelectPanel2 = new OnDownloadListener() {
        @Override
        public void start() {

        }

        @Override
        public void downloading(int max, int progress) {
        }

        @Override
        public void done(File file) {
            // 下载完成
            mSaveVideoPath = file.getAbsolutePath();

            // The dialog is closed before the success toast is posted, and the saved file is then
            // handed to MediaStoreUtil with the device id and file name.
            mHandler.sendEmptyMessage(17);
            mHandler.sendEmptyMessage(14);
            MediaStoreUtil.insertImage(activity(),mSaveVideoPath,mDeviceInfo.getDeviceId(),file.getName());


            Ilog.d(TAG,"OnDownloadListener done getAbsolutePath : " +file.getAbsolutePath());
        }

        @Override
        public void error(Exception e) {
            // On error the progress dialog opened by 16 is dismissed (17) before the retry toast
            // (15) is posted.
            mHandler.sendEmptyMessage(17);
            mHandler.sendEmptyMessage(15);
        }

        @Override
        public void cancel() {
            // A cancelled download only closes the dialog and shows no toast.
            mHandler.sendEmptyMessage(17);
        }
    };

    @Override
    public void handleMessage(Message msg) {
        // The base class handles the message first; only the codes below get extra handling here,
        // and others are ignored.
        super.handleMessage(msg);
        Log.d(TAG, "handleMessage: msg=" + msg.toString());
        switch (msg.what) {
            // Success and failure of a delete both close the screen after their toast.
            case 18:
                Toast.makeText(activity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 19:
                Toast.makeText(activity(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 14:
                ToastUtil.showMessage(activity(), getResources().getString(R.string.save_success), Toast.LENGTH_LONG);
                break;
            case 15:
                // Posted by the download listener's error path right after the dialog is closed.
                ToastUtil.showMessageComm(activity(), R.string.retry_download_media_file);
                break;
            case 16:
                // The message is read from resources each time the dialog is opened.
                showXqProgressDialog(getResources().getString(R.string.smb_waiting));
                break;
            case 17:
                cancelXqProgressDialog();
                break;
        }
    }
}
