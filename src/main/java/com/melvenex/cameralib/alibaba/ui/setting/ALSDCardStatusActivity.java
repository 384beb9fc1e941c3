/*
 * Shows a camera's SD card state and space usage, and lets the user format or eject the card.
 * initView reads the locally cached status property to set the first status text and to decide
 * whether formatting is allowed. Each onResume calls loadData to query the card through the SD
 * card file manager, and parseInfo then draws the size bars and writes any new status back into
 * the cached property. Format and eject both pass through a confirmation dialog, then a device
 * method call, then delayed mHandler messages that handleMessage routes to checkFormat or
 * checkSdCardOut until the operation settles. mStatus, isFormating, the one alert builder and the
 * one progress dialog carry state between these steps.
 */
package com.melvenex.cameralib.alibaba.ui.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.manager.ALCameraSdcardFileManager;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.model.SDCardInfo;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.ui.sdcard.wapper.ISDCardCode;
import com.melvenex.cameralib.ui.sdcard.wapper.SDCardCodeFactory;
import com.melvenex.cameralib.utils.FileSizeUtil;
import com.melvenex.cameralib.utils.Util;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import org.json.JSONArray;

/**
 * The generic parameter ties the base activity to MZCameraDevice, whose model picks the status
 * code set. The activity also handles its own row and title-bar clicks through onClick.
 */
public class ALSDCardStatusActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {

    TextView statusText;
    View infoView;
    View loadingView;
    TextView videoSizeText;
    TextView freeSizeText;
    TextView otherSizeText;
    TextView totalSizeText;
    View videoBarView;
    View otherBarView;
    View freeBarView;
    View statusLayout;
    /**
     * Property store used for the eject call and for writing a changed status back locally in
     * parseInfo. initData sets it from the same device info that the rest of the class passes to
     * CameraManagerSDK.
     */
    private BaseDeviceProperties<CameraPropertiesMethod> mDeviceProperties;
    /**
     * The what value of format polling messages. handleMessage tells the two polls apart by
     * comparing against this and SD_OUT_CHECK, so the two values must differ.
     */
    private int SD_FORMAT_CHECK = 2001;
    /**
     * Delay in milliseconds before a format poll, used after a format starts or after a -2000
     * reply. While the card reports the formatting state, checkFormat uses a shorter fixed 2000 ms
     * instead.
     */
    private int CHECK_DURATION = 9000;
    /**
     * The what value for the single eject check, which is scheduled 5000 ms after a successful
     * eject call.
     */
    private int SD_OUT_CHECK = 2002;
    /**
     * The format row. It is always enabled together with the red title color and disabled together
     * with gray, so the color shows whether a tap will do anything.
     */
    private SettingsItemView mSDCardFormat;
    /**
     * Model-specific set of status codes (out, none, formatting, needs format) created in
     * initView. Every status comparison in this class goes through it rather than fixed numbers.
     */
    private ISDCardCode mSdCardCode;

    /**
     * Set true when a format or eject call succeeds, and set false by checkFormat when polling
     * ends. The progress dialog's cancel listener reads it to decide whether to report an error
     * and drop queued format polls.
     */
    private boolean isFormating = false;
    /**
     * Created on first use by initProgressDlg and then reused, so the cancel listener is attached
     * only once.
     */
    XQProgressDialog progressDialog;
    /**
     * Created on first use and shared by every dialog here. Each use sets its own title and
     * message before show().
     */
    MLAlertDialog.Builder alertDialogBuilder;
    private boolean isResume = false;
    /**
     * Last known status code. It is 0 until initView reads the cached property. parseInfo, the
     * eject check and some loadData error branches update it, and doSdCardOut and parseInfo
     * compare against it.
     */
    private int mStatus = 0;
    private ALCameraSdcardFileManager mSdcardFileManager;

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used; this activity calls the SDK managers directly.
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sdcard_status;
    }

    @Override
    public void initData() {
        // Both managers are looked up from mDeviceInfo. loadData and the polls go through
        // mSdcardFileManager, so it has to be set before onResume triggers loadData.
        mSdcardFileManager = CameraManagerSDK.getALSdcardFileManager(mDeviceInfo);
        mDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
    }

    @Override
    public void initView() {
        // Must come before the status checks further down, which compare against this model's
        // codes.
        mSdCardCode = SDCardCodeFactory.create(mCameraDevice.getModel());

        // The video row is hidden for this device family.
        findView(R.id.root_video_ll).setVisibility(View.GONE);

        videoBarView = findViewById(R.id.sdcard_video);
        // The video segment of the usage bar stays hidden, so only the other and free segments
        // show, even though parseInfo still sets the video weight.
        videoBarView.setVisibility(View.GONE);
        otherBarView = findViewById(R.id.sdcard_other);
        freeBarView = findViewById(R.id.sdcard_free);
        otherSizeText = findViewById(R.id.sdcard_other_size);
        freeSizeText = findViewById(R.id.sdcard_free_size);
        videoSizeText = findViewById(R.id.sdcard_video_size);
        totalSizeText = findViewById(R.id.sdcard_total);
        statusText = findViewById(R.id.sdcard_status);
        infoView = findViewById(R.id.sdcard_info);
        loadingView = findViewById(R.id.loading_view);
        statusLayout = findViewById(R.id.sdcard_status_layout);
        ImageView loadingImg = findViewById(R.id.loading_img);// 获得这个控件对应的drawable
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImg.getDrawable();
        animationDrawable.start();// 开始执行动画
        mSDCardFormat = findViewById(R.id.sdcard_format);
        mSDCardFormat.setOnClickListener(this);

        // The eject row is hidden at start; doSdCardOut only runs through its click.
        View outView = findViewById(R.id.sdcard_out);
        outView.setOnClickListener(this);
        outView.setVisibility(View.GONE);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.title_bar_more).setVisibility(View.GONE);
        TextView title = findViewById(R.id.title_bar_title);
        title.setText(R.string.settings_sdcard_title);
        // Uses the cached status rather than querying the card, so the page has a status line
        // before loadData's reply arrives.
        mStatus = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getIntProperty(
                CameraPropertiesMethod.ATTR_KEY_SDCARD_STATUS);

        statusText.setText(activity().getString(
                R.string.sdcard_status, getSdCardStatus(mStatus)));
        // Formatting is blocked when the card is out, absent or already formatting. Any other
        // code, including an unrecognized one, enables the row.
        if (mStatus == mSdCardCode.stateOut() ||
                mStatus == mSdCardCode.stateNo() || mStatus == mSdCardCode.stateForming()) {
            mSDCardFormat.setEnabled(false);
            mSDCardFormat.setTitleColor(Color.GRAY);
        } else {
            mSDCardFormat.setEnabled(true);
            mSDCardFormat.setTitleColor(Color.parseColor("#e94f4f"));
        }
        // The size info stays hidden until loadData gets a reply.
        infoView.setVisibility(View.GONE);

    }

    public String getSdCardStatus(int status) {
        // Converts a code to display text using this device's model, so the same number can read
        // differently on different models.
        return Util.getSdCardStatus(getResources(), status, mCameraDevice.getModel());

    }

    /**
     * 查询格式化状态
     */
    private void checkFormat() {
        // Drops any queued format poll first, so that at most one is pending after this run
        // reschedules.
        mHandler.removeMessages(SD_FORMAT_CHECK);
        // The final true is the same flag that loadData passes as isLocal.
        mSdcardFileManager.getSdCardStatus(new ImiCallback<SDCardInfo>() {
            @Override
            public void onFailed(int i, String s) {
                if (isFinishing()) {
                    return;
                }
                // In a failure, -2000 is treated as still busy and is polled again after
                // CHECK_DURATION. Any other code ends the format flow, re-enables the row and
                // reports failure.
                if (i == -2000) {
                    mHandler.sendEmptyMessageDelayed(SD_FORMAT_CHECK, CHECK_DURATION);

                } else {
                    isFormating = false;
                    disProgressDlg();
                    mSDCardFormat.setEnabled(true);
                    mSDCardFormat.setTitleColor(Color.parseColor("#e94f4f"));
                    ToastUtil.showMessage(activity(), R.string.sdcard_format_fail);
                }
            }

            @Override
            public void onSuccess(SDCardInfo sdCardInfo) {
                if (isFinishing()) {
                    return;
                }
                // While the card still reports the formatting state, it is polled every 2000 ms.
                // Any other state ends the format, redraws from the fresh info and shows success.
                if (sdCardInfo.mStatus == mSdCardCode.stateForming()) {
                    mHandler.sendEmptyMessageDelayed(SD_FORMAT_CHECK, 2000);
                } else {
                    disProgressDlg();
                    isFormating = false;
                    parseInfo(sdCardInfo);
                    statusLayout.setVisibility(View.VISIBLE);
                    ToastUtil.showMessage(activity(), R.string.sdcard_format_success);
                }
            }
        }, true);
    }

    /**
     * Runs once, 5 seconds after an eject succeeds. Both a reply and a failure are taken as the
     * card being out, so the page switches to the out state either way.
     */
    private void checkSdCardOut() {
        mHandler.removeMessages(SD_OUT_CHECK);
        mSdcardFileManager.getSdCardStatus(new ImiCallback<SDCardInfo>() {
            @Override
            public void onFailed(int i, String s) {
                if (isFinishing()) {
                    return;
                }
                Log.d("syg", "i =" + i + ",s=" + s);
                disProgressDlg();
                ToastUtil.showMessage(activity(), R.string.sdcard_out_success);
                Log.d(TAG, "checkSdCardOut onSuccess mStatus" + mStatus + ",mSdCardCode.stateOut()=" + mSdCardCode.stateOut());
                statusText.setText(activity().getString(
                        R.string.sdcard_status, getSdCardStatus(mSdCardCode.stateOut())));
                statusLayout.setVisibility(View.GONE);
                videoSizeText.setText("");
                freeSizeText.setText("");
                otherSizeText.setText("");
                totalSizeText.setText("");

                // Only the failure path stores the out status in mStatus and the cached property.
                // The reply path leaves mStatus as it was.
                mStatus = mSdCardCode.stateOut();
                CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).updatePropertyLocal(CameraPropertiesMethod.ATTR_KEY_SDCARD_STATUS, mStatus);
                mSDCardFormat.setEnabled(false);
                mSDCardFormat.setTitleColor(Color.GRAY);
            }

            @Override
            public void onSuccess(SDCardInfo sdCardInfo) {
                if (isFinishing()) {
                    return;
                }
                disProgressDlg();
                ToastUtil.showMessage(activity(), R.string.sdcard_out_success);
                Log.d(TAG, "checkSdCardOut onSuccess sdCardInfo.mStatus" + sdCardInfo.mStatus + ",mSdCardCode.stateOut()=" + mSdCardCode.stateOut());
                statusText.setText(activity().getString(
                        R.string.sdcard_status, getSdCardStatus(mSdCardCode.stateOut())));
                statusLayout.setVisibility(View.GONE);
                videoSizeText.setText("");
                freeSizeText.setText("");
                otherSizeText.setText("");
                totalSizeText.setText("");

                mSDCardFormat.setEnabled(false);
                mSDCardFormat.setTitleColor(Color.GRAY);
            }
        }, true);
    }

    @Override
    public void handleMessage(Message msg) {
        // Routes the delayed poll messages queued by the format and eject flows. Any other what
        // value is ignored.
        if (msg.what == SD_FORMAT_CHECK) {
            checkFormat();
        } else if (msg.what == SD_OUT_CHECK) {
            checkSdCardOut();
        }
    }

    private void disProgressDlg() {
        // Safe to call before the dialog exists or after it closes; it only dismisses a showing
        // dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void doFormat() {
        // The builder is shared, so this overwrites whatever title, message and buttons a previous
        // dialog set.
        initAlertDlg();
        alertDialogBuilder.setTitle(R.string.sdcard_format);
        alertDialogBuilder.setMessage(R.string.sdcard_format_hint);
        alertDialogBuilder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                initProgressDlg();
                progressDialog.show();
                // The format method takes no arguments, so an empty JSONArray is passed.
                CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).callMethod(CameraPropertiesMethod.sdCardformat, new JSONArray(),
                        new IPropertiesCallback<String>() {
                    @Override
                    public void onFailed(int i, String s) {
                        if (isFinishing()) {
                            return;
                        }
                        // -2000 starts format polling and returns early, skipping disProgressDlg,
                        // so the progress dialog stays up until checkFormat ends.
                        if (i == -2000) {
                            mHandler.removeMessages(SD_FORMAT_CHECK);
                            mHandler.sendEmptyMessageDelayed(SD_FORMAT_CHECK, CHECK_DURATION);
                            ToastUtil.showMessage(activity(), R.string.sdcard_formating);
                            return;
                        } else if (i == -2003) {
                            ToastUtil.showMessage(activity(), R.string.sdcard_no);
                        } else {
                            mSDCardFormat.setEnabled(true);
                            mSDCardFormat.setTitleColor(Color.parseColor("#e94f4f"));
                            ToastUtil.showMessage(activity(), R.string.sdcard_format_fail);
                        }
                        disProgressDlg();
                    }

                    @Override
                    public void onSuccess(String jsonArray) {
                        if (isFinishing()) {
                            return;
                        }
                        // A successful call only starts polling. The progress dialog stays open
                        // until checkFormat sees a state other than formatting, or a failure other
                        // than -2000.
                        isFormating = true;
                        mHandler.removeMessages(SD_FORMAT_CHECK);
                        mHandler.sendEmptyMessageDelayed(SD_FORMAT_CHECK, CHECK_DURATION);
                    }
                });

            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
        alertDialogBuilder.show();

    }

    private void doSdCardOut() {
        // When firmware info is found, compareVersion checks the current version against a fixed
        // version string. A true result blocks the eject with an update prompt. Without firmware
        // info this check is skipped.
        UpdateInfo updateInfo = IndependentHelper.getCommDeviceManager().queryFirmwareInfo(mDeviceInfo);
        if (updateInfo != null) {
            boolean smallCurrent = IndependentHelper.getCommDeviceManager().compareVersion(updateInfo.getCurrentVersion(), "026101_1.1.12_0013");
            if (smallCurrent) {
                ToastUtil.showMessage(activity(), R.string.firmware_low_need_update);
                return;
            }
        }

        // A card already known to be out is not ejected again.
        if (mStatus == mSdCardCode.stateOut()) {
            ToastUtil.showMessage(activity(), R.string.sdcard_out_already);
            return;
        }
        initAlertDlg();
        alertDialogBuilder.setTitle(R.string.sdcard_out);
        alertDialogBuilder.setMessage(R.string.sdcard_out_hint);
        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
        alertDialogBuilder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                initProgressDlg();
                progressDialog.show();
                // Uses the stored mDeviceProperties, which comes from the same CameraManagerSDK
                // lookup that doFormat repeats inline.
                mDeviceProperties.callMethod(CameraPropertiesMethod.sdCardOut, new JSONArray(),
                        new IPropertiesCallback<String>() {
                    @Override
                    public void onFailed(int i, String s) {
                        if (isFinishing()) {
                            return;
                        }
                        // A failed eject cancels any queued eject check and closes the progress
                        // dialog.
                        mHandler.removeMessages(SD_OUT_CHECK);
                        ToastUtil.showMessage(activity(), R.string.sdcard_out_fail);
                        disProgressDlg();
                    }

                    @Override
                    public void onSuccess(String jsonArray) {
                        if (isFinishing()) {
                            return;
                        }
                        // With isFormating set, cancelling the progress dialog during the eject
                        // wait shows no error toast.
                        isFormating = true;
                        mHandler.removeMessages(SD_OUT_CHECK);
                        // 1000 * 5 gives a 5000 ms wait before checkSdCardOut reads the card.
                        mHandler.sendEmptyMessageDelayed(SD_OUT_CHECK, 1000 * 5);
                    }
                });
            }
        });
        alertDialogBuilder.show();
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is returned on every back press, including the title-bar return button routed
        // here from onClick.
        activity().setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void setListener() {
    }


    private void initAlertDlg() {
        if (alertDialogBuilder == null) {
            alertDialogBuilder = new MLAlertDialog.Builder(activity());
        }
    }

    private void initProgressDlg() {
        if (progressDialog == null) {
            progressDialog = new XQProgressDialog(activity());
            // Cancelling while no format or eject has started shows an error and removes queued
            // format polls. Eject checks are never removed here.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                    if (!isFormating) {
                        ToastUtil.showMessage(activity(), R.string.sdcard_error);
                        mHandler.removeMessages(SD_FORMAT_CHECK);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks arrive from the format row, the title-bar return button and the eject row
        // registered in initView.
        int id = view.getId();
        if (id == R.id.sdcard_format) {
            doFormat();
            // Logged on every tap, before the user confirms or cancels the dialog.
            EventLogHelper.click("FormatSDCardNumber", getDevOption());
        } else if (id == R.id.title_bar_return) {
            onBackPressed();
        } else if (id == R.id.sdcard_out) {
            doSdCardOut();
        }
    }


    /**
     * isLocal shows the loading view and is also passed on to getSdCardStatus. onResume and the
     * retry button both pass true.
     */
    private void loadData(final boolean isLocal) {
        if (isLocal) {
            loadingView.setVisibility(View.VISIBLE);
        }
        mSdcardFileManager.getSdCardStatus(new ImiCallback<SDCardInfo>() {

            @Override
            public void onFailed(int i, String s) {
                if (isFinishing()) {
                    return;
                }
                // The builder is prepared up front because several of the branches below show a
                // dialog.
                initAlertDlg();

                statusLayout.setVisibility(View.GONE);
                infoView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                String errorString = getString(R.string.sdcard_error);
                // -2003 only writes the no-card status and returns without any dialog.
                if (i == -2003) {
                    errorString = getString(R.string.sdcard_no);
                    statusText.setText(activity().getString(R.string.sdcard_status, errorString));
                    return;
                } else if (i == -2000) {
                    mHandler.removeMessages(SD_FORMAT_CHECK);
                    mHandler.sendEmptyMessageDelayed(SD_FORMAT_CHECK, CHECK_DURATION);
                    errorString = getString(R.string.sdcard_formating);
                    statusText.setText(activity().getString(R.string.sdcard_status, errorString));
                    ToastUtil.showMessage(activity(), errorString);
                    return;
                } else if (i == -2002) {
                    alertDialogBuilder.setTitle(R.string.sdcard_hint);
                    alertDialogBuilder.setMessage(R.string.sdcard_error_unkonw);
                    alertDialogBuilder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            doFormat();
                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                    alertDialogBuilder.show();
                    mStatus = mSdCardCode.stateNeedFormat();
                    statusText.setText(activity().getString(
                            R.string.sdcard_status, getSdCardStatus(mSdCardCode.stateNeedFormat())));
                    return;
                } else if (i == -2005) {
                    alertDialogBuilder.setTitle(R.string.sdcard_hint);
                    alertDialogBuilder.setMessage(R.string.sdcard_error_out);
                    alertDialogBuilder.setNegativeButton(R.string.know_button, null);
                    alertDialogBuilder.show();
                    mStatus = mSdCardCode.stateOut();
                    statusText.setText(activity().getString(
                            R.string.sdcard_status,
                            getSdCardStatus(mSdCardCode.stateOut())));
                    return;
                } else if (i == -1) {
                    statusText.setText(activity().getString(R.string.sdcard_status, errorString));
                }
                alertDialogBuilder.setTitle(R.string.sdcard_hint);
                alertDialogBuilder.setMessage(R.string.sdcard_error_tip);
                alertDialogBuilder.setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadData(true);
                    }
                });
                alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                alertDialogBuilder.show();

            }

            @Override
            public void onSuccess(SDCardInfo sdCardInfo) {
                // The status layout is shown before the isFinishing check, so it is shown even
                // when the rest of the reply is ignored.
                statusLayout.setVisibility(View.VISIBLE);
                if (isFinishing()) {
                    return;
                }
                parseInfo(sdCardInfo);
                // A dialog appears for the needs-format state or very low free space. For example,
                // mFreeSize 0 gives 0 < 100000 and triggers it, while mFreeSize 1 gives 1048576
                // and does not.
                if (sdCardInfo.mStatus == mSdCardCode.stateNeedFormat() || sdCardInfo.mFreeSize * 1024L * 1024L < 100000L) {
                    initAlertDlg();
                    alertDialogBuilder.setTitle(R.string.sdcard_title);

                    // The full message needs a nonzero total size. Otherwise the message is the
                    // status text for mStatus, which parseInfo has just updated from this reply
                    // unless the reply's status was -1.
                    if (sdCardInfo.mFreeSize * 1024L * 1024L < 100000L && sdCardInfo.mTotalSize != 0) {
                        alertDialogBuilder.setMessage(R.string.sdcard_error_full);
                    } else {
                        alertDialogBuilder.setMessage(getSdCardStatus(mStatus));
                    }
                    alertDialogBuilder.setNegativeButton(R.string.sdcard_tip_cancel, null);
                    alertDialogBuilder.setPositiveButton(R.string.imi_app_to_set_up, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The dialog's positive button leads straight into doFormat's own
                            // confirmation dialog.
                            doFormat();
                        }
                    });
                    alertDialogBuilder.show();
                }

                infoView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }

        }, isLocal);
    }

    private void parseInfo(SDCardInfo sdCardInfo) {
        // LinearLayout weights split the bar in proportion to the sizes. For example, other 2 and
        // free 6 give the free segment three times the width of the other segment.
        LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) videoBarView.getLayoutParams();
        LinearLayout.LayoutParams otherParams = (LinearLayout.LayoutParams) otherBarView.getLayoutParams();
        LinearLayout.LayoutParams freeParams = (LinearLayout.LayoutParams) freeBarView.getLayoutParams();
        videoParams.weight = sdCardInfo.mVideoSize;
        freeParams.weight = sdCardInfo.mFreeSize;
        otherParams.weight = sdCardInfo.mOtherSize;
        // -1 is treated as no status in the reply. Any other new value replaces mStatus, the
        // status text and the cached property.
        if (sdCardInfo.mStatus != -1 && sdCardInfo.mStatus != mStatus) {
            mStatus = sdCardInfo.mStatus;
            statusText.setText(activity().getString(R.string.sdcard_status, getSdCardStatus(mStatus)));
            mDeviceProperties.updatePropertyLocal(CameraPropertiesMethod.ATTR_KEY_SDCARD_STATUS, mStatus);
        }
        // For a card that is out, the sizes are cleared and the usage block is hidden instead of
        // drawn.
        if (mStatus == mSdCardCode.stateOut()) {
            statusLayout.setVisibility(View.GONE);
            videoSizeText.setText("");
            freeSizeText.setText("");
            otherSizeText.setText("");
            totalSizeText.setText("");
        } else {
            videoSizeText.setText(FileSizeUtil.formatFileSizeGB(sdCardInfo.mVideoSize));
            otherSizeText.setText(FileSizeUtil.formatFileSizeGB(sdCardInfo.mOtherSize));
            freeSizeText.setText(FileSizeUtil.formatFileSizeGB(sdCardInfo.mFreeSize));
            totalSizeText.setText(activity().getString(
                    R.string.sdcard_size,
                    FileSizeUtil.formatFileSizeGB(sdCardInfo.mTotalSize)));

            // The weights were already written into these params objects; setLayoutParams makes
            // the bars lay out again with them. The out branch skips this step.
            videoBarView.setLayoutParams(videoParams);
            otherBarView.setLayoutParams(otherParams);
            freeBarView.setLayoutParams(freeParams);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The card is queried on every resume, so the page refreshes after returning from other
        // screens.
        loadData(true);
        isResume = true;
    }
}
