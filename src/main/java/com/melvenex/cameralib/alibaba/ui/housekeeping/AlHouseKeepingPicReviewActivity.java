/*
 * Shows one captured picture passed in by intent, titled from its time and marked with an icon
 * chosen by its type code. The user can delete the picture on the server or download it to local
 * storage. Asynchronous results come back as empty handler messages, and handleMessage turns each
 * code into a toast, a progress dialog change or finishing the screen. A download posts 16 to show
 * a progress dialog, and its done, cancel and error callbacks each post 17 to hide it. On every
 * resume the buy button is shown or hidden from the device's share flag and its cloud state.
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

public class AlHouseKeepingPicReviewActivity extends BaseCameraPluginActivity<MZCameraDevice> {

    private View mTitleBar;
    private TextView mTitleText;
    private ImageView mImageView;
    private ImageView mDeleteIcon;
    private ImageView mDownloadIcon;
    private Drawable mTitleIcon;
    private FrameLayout mVideoViewFrame;
    private VideoViewGl mVideoView;
    /**
     * Starts hidden in initView; only updateGoBuyICon makes it visible.
     */
    private TextView mGoToBuy;
    private boolean mFullScreen;


    private String mPictureUrl;
    private String mPictureTime;
    private String mPictureIotId;
    /**
     * Created in initView and used only by delete.
     */
    private ICameraServerMessage mServerApi;
    private String mPictureId;
    /**
     * The id sent to the server when deleting; mPictureId is read but not used for that.
     */
    private String mEventId;
    /**
     * Picture type code; 0 when the intent has no picture_type, which updateTitleIcon shows with
     * the move icon.
     */
    private int mPicType = 0;
    private XQProgressDialog mXQProgressDialog;
    /**
     * Absolute path of the last finished download, set in done and handed to the media store.
     */
    private String mSaveVideoPath;

    @Override
    public void setListener() {
        mDeleteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                delete();
            }
        });
        mDownloadIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Ilog.d(TAG, "saveMediaFile");
                saveMediaFile();
            }
        });

        findViewById(R.id.title_bar_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mGoToBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCloudBuyBrowser();
            }
        });
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void initActivityNeed() {

    }

    /**
     * Clears the field so the next showXqProgressDialog call builds a fresh dialog.
     */
    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    /**
     * Nothing is deleted until the user confirms; the negative button has no handler and only
     * closes the dialog.
     */
    private void delete() {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setMessage(R.string.delete_alert);

        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Ilog.d(TAG, "delete");
                dialog.dismiss();
                // A one-element list holding the event id, deleted together with the picture's iot
                // id.
                List<String> picIDListSelectToDel = new ArrayList<>();
                picIDListSelectToDel.add(mEventId);
                // Both callbacks only post codes (19 on failure, 18 on success), so the toast and
                // finish run in handleMessage; either way the screen closes.
                mServerApi.deleteDevPictureFileByID(mPictureIotId, picIDListSelectToDel, new ImiCallback<Integer>() {
                    @Override
                    public void onFailed(int errCode, String msg) {
                        mHandler.sendEmptyMessage(19);
                    }

                    @Override
                    public void onSuccess(Integer data) {
                        mHandler.sendEmptyMessage(18);
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_housekeeping_pic_review;
    }

    /**
     * Reads the picture's extras by fixed keys; missing strings stay null and a missing
     * picture_type gives 0.
     */
    @Override
    protected void handleIntent(Intent intent) {
        mPictureUrl = intent.getStringExtra("picture_url");
        mPictureTime = intent.getStringExtra("picture_time");
        mPictureIotId = intent.getStringExtra("picture_iotid");
        mPictureId = intent.getStringExtra("picture_id");
        mEventId = intent.getStringExtra("event_id");
        mPicType = intent.getIntExtra("picture_type", 0);
        Ilog.d("", "mPictureTime=" + mPictureTime + ",mPicType=" + mPicType + ",mPictureUrl=" + mPictureUrl);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.d(TAG, "handleMessage: msg=" + msg.toString());
        // 18 and 19 toast the delete result and close the screen, 16 and 17 show and hide the
        // progress dialog, 15 asks the user to retry the download and 14 reports a saved file.
        // Other codes get only the super handling.
        switch (msg.what) {
            case 18:
                Toast.makeText(activity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 19:
                Toast.makeText(activity(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 16:
                showXqProgressDialog(getResources().getString(R.string.smb_waiting));
                break;
            case 17:
                cancelXqProgressDialog();
                break;
            case 15:
                ToastUtil.showMessageComm(activity(), R.string.retry_download_media_file);
                break;
            case 14:
                ToastUtil.showMessage(activity(), getResources().getString(R.string.save_success), Toast.LENGTH_LONG);
                break;
        }
    }

    @Override
    public void initData() {
        // Drops the first ten characters of the time string, so picture_time must hold at least
        // ten characters.
        mTitleText.setText(mPictureTime.substring(10));
        // The icon must be built and bounded before it is attached, because setCompoundDrawables
        // draws it at its own bounds.
        updateTitleIcon();
        mTitleText.setCompoundDrawables(null, null, mTitleIcon, null);

        // The same default image serves as both placeholder and failure image.
        ImageUtils.getInstance().display(mImageView, mPictureUrl, R.drawable.comm_default_image, R.drawable.comm_default_image);
    }

    @Override
    public void initView() {
        mTitleText = findViewById(R.id.title_bar_title);
        mDeleteIcon = findViewById(R.id.title_bar_more);
        // The title bar's right-hand slot is reused as the delete button.
        mDeleteIcon.setImageResource(R.drawable.imi_comm_title_btn_delete);

        mDownloadIcon = findViewById(R.id.title_bar_share);
        mDownloadIcon.setVisibility(View.VISIBLE);
        mDownloadIcon.setImageResource(R.drawable.icon_download_white);

        mVideoViewFrame = findViewById(R.id.video_frame_view);
        mImageView = findViewById(R.id.pic_view);
        mGoToBuy = findViewById(R.id.goto_buy);
        mGoToBuy.setVisibility(View.GONE);
        mServerApi = new ALCameraServerMessage();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait from creation on.
        setFullScreen(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the video view only if one was created, then drops the reference.
        if (mVideoView != null) {
            mVideoView.release();
            mVideoView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateGoBuyICon();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Receives the outcome of the download started in saveMediaFile; start and progress are
     * ignored.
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
            mSaveVideoPath = file.getAbsolutePath();
            // 17 is queued before 14, so the dialog closes before the success toast appears.
            mHandler.sendEmptyMessage(17);
            mHandler.sendEmptyMessage(14);
            // Registers the saved file with the media store under the device id and the file's
            // name.
            MediaStoreUtil.insertImage(activity(), mSaveVideoPath, mDeviceInfo.getDeviceId(), file.getName());
            Ilog.d(TAG, "OnDownloadListener done getAbsolutePath : " + file.getAbsolutePath());
        }

        @Override
        public void cancel() {
            // A cancelled download only hides the dialog, with no toast.
            mHandler.sendEmptyMessage(17);
        }

        @Override
        public void error(Exception e) {
            // On error the progress dialog is dismissed and the retry message is posted.
            mHandler.sendEmptyMessage(17);
            mHandler.sendEmptyMessage(15);
        }
    };

    private void saveMediaFile() {
        // Android10以下的，需要判断有没有WRITE_EXTERNAL_STORAGE写权限
        if ((Build.VERSION.SDK_INT < 29) && (!FanPermissionUtils.checkPermission(activity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            Toast.makeText(activity(), R.string.no_write_permission, Toast.LENGTH_LONG).show();
            return;
        }
        // Files go to a per-device external directory.
        String saveVideoDir = FilePathUtils.getExternalDir(mDeviceInfo.getDeviceId());
        // The name comes from the picture time in milliseconds, so the same picture always maps to
        // the same name, and that lets the next check catch a repeated download.
        final String fileName = FilePathUtils.generateFileName(TimeUtils.string2Millis(mPictureTime), false);
        // If that file is already present, only a toast is shown and nothing is downloaded.
        if (FilePathUtils.fileExists(saveVideoDir + fileName)) {
            ToastUtil.showMessage(activity(), R.string.download_success_pic_file_exists);
            return;
        }

        // Progress is shown before the download starts and hidden by done, cancel or error.
        mHandler.sendEmptyMessage(16);
        TelveLiaDownloadVideoFileManger.getInstance().download(saveVideoDir, fileName, mPictureUrl, downloadListener);
    }

    /**
     * Any open dialog is cancelled first, so at most one exists; it cannot be cancelled by the
     * user and stays until code 17 arrives.
     */
    private void showXqProgressDialog(String text) {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(text);
        mXQProgressDialog.show();
    }

    /**
     * True requests sensor landscape, false requests portrait.
     */
    void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
        if (mFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void updateTitleIcon() {
        // Type 3 gets the person icon, 11 the crying icon, and 1 or any other code the move icon;
        // for example, the default type 0 shows pic_move.
        if (mPicType == 3) {
            mTitleIcon = getResources().getDrawable(R.drawable.pic_person);
        } else if (mPicType == 1) {
            mTitleIcon = getResources().getDrawable(R.drawable.pic_move);
        } else if (mPicType == 11) {
            mTitleIcon = getResources().getDrawable(R.drawable.pic_crying);
        } else {
            mTitleIcon = getResources().getDrawable(R.drawable.pic_move);
        }

        mTitleText.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.camera_bottom_item_margin));
        // Bounds come from the drawable's minimum size; without them setCompoundDrawables would
        // have no size to draw at.
        mTitleIcon.setBounds(0, 0, mTitleIcon.getMinimumWidth(), mTitleIcon.getMinimumHeight());
    }

    private void updateGoBuyICon() {
        // Shared devices never show the buy button and make no cloud query.
        if (mDeviceInfo.isShare) {
            mGoToBuy.setVisibility(View.GONE);
        } else {
            IMIServerCloudApi.getInstance().getCloudStateInfo(mDeviceInfo.getDeviceId(), new ImiCallback<CloudStateInfoResult>() {
                @Override
                public void onFailed(int errCode, String msg) {
                    mGoToBuy.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(CloudStateInfoResult data) {
                    // State 1 hides the button, 0 and 2 show it, and any other value leaves it as
                    // it was; a failed query also shows it.
                    int state = data.getState();
                    if (state == 1) {
                        mGoToBuy.setVisibility(View.GONE);
                    } else if (state == 2) {
                        mGoToBuy.setVisibility(View.VISIBLE);
                    } else if (state == 0) {
                        mGoToBuy.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
