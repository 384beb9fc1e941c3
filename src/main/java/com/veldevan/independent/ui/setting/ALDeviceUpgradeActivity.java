/*
 * Drives a device firmware upgrade screen by polling the device manager for upgrade status and
 * redrawing one of several panels from the result. onResume starts a one-off status check. Each
 * answer goes through processUpdateInfo, which sets displayState, upgradeState and the progress
 * fields and then posts MSG_REFRESH_UI_MSG. refreshUI picks a panel, and most panels post the next
 * delayed check, so the handler messages form a loop that runs until a finished, idle or failed
 * panel stops posting; onPause breaks the loop by removing both message types. The requesting flag
 * lets only one check or upgrade call be in flight at a time.
 */
package com.veldevan.independent.ui.setting;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.view.PieProgressBar;

/**
 * Upgrade screen for the DeviceInfo passed through createIntent; all state is kept in fields and
 * changed only from handler messages and network callbacks.
 */
public class ALDeviceUpgradeActivity extends BaseImiActivity {
    public static final int MSG_UPDATE_INFO_MSG = 10001;
    public static final int MSG_REFRESH_UI_MSG = 10002;
    /**
     * Prefix that isSameVersion strips from both version strings before comparing them.
     */
    public static final String With = "_";
    public static int TIMEOUT_INVALID_TIME = 5;
    public static int MAX_ELAPSE_PERCENT = 90;
    /**
     * Delay in milliseconds before each follow-up status check, so polling runs about every two
     * seconds.
     */
    public static int UPGRADE_TIME = 2000;
    DeviceInfo deviceInfo;
    UpdateInfo updateInfo;
    DISPLAY_STATE displayState;
    UpdateInfo.UPGRADE_STATE upgradeState;
    ViewSwitcher viewSwitcher;
    View loadingView ;
    PieProgressBar pieProgressBar;
    TextView descText;
    TextView titleText;
    TextView tipText;
    Button bottomButton;
    TextView progressText;
    ProgressBar installProgressBar;

    /**
     * When set, refreshUI shows the failure panel whatever displayState holds.
     */
    boolean failed = false;
    /**
     * Shared by the status check and the firmware update call; while true, both
     * updateModelUpdateInfo and startUpgrade return without doing anything.
     */
    boolean requesting = false;
    boolean timedOut = false;
    boolean upgradeSucceeded = false;
    int waitCount = 0;
    /**
     * Number of polls left before the progress panel gives up with a timeout; -1 means no limit.
     */
    int retryCount = -1;
    private View mBottomRoot;
    /**
     * Percent now drawn on the pie; with targetProgress it sets the start and end of the progress
     * animation.
     */
    int displayedProgress = 0;
    int installingCount = 0;
    int targetProgress =0;
    ValueAnimator progressAnimator;
    /**
     * Version the device is moving to, recorded when an upgrade starts or while one is reported,
     * so a later poll can tell the upgrade finished once the current version matches it.
     */
    String newVersion;

    /**
     * The extra key must match the one read in handleIntent.
     */
    public static Intent createIntent(Context context, DeviceInfo device) {
        Intent intent = new Intent(context, ALDeviceUpgradeActivity.class);
        intent.putExtra("key_device_deviceinfo", device);
        return intent;
    }
    /**
     * Animates the pie from displayedProgress to targetProgress over one second, creating the
     * animator on first use and reusing it afterwards.
     */
    private void displayProgressAnimation() {
        if (progressAnimator == null) {
            progressAnimator = new ValueAnimator();
            progressAnimator.setFloatValues(0.0F, 1.0F);
            progressAnimator.setDuration(1000);
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // 取值范围将从0变到1
                    int intermediate = (int)(displayedProgress
                            + (targetProgress - displayedProgress) * animator.getAnimatedFraction());
                    // With displayedProgress 20 and targetProgress 60, a fraction of 0.5 draws 20
                    // + 40 × 0.5 = 40; displayedProgress keeps its start value until the animation
                    // ends, so every frame works from the same base.
                    pieProgressBar.setPercent(intermediate);
                }
            });


            progressAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only at the end does the drawn value become the new base for the next
                    // animation.
                    displayedProgress = targetProgress;
                    pieProgressBar.setPercent(displayedProgress);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // make sure to show last animation value.
                    pieProgressBar.setPercent(targetProgress);
                    displayedProgress = targetProgress;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        }
        // Each call animates from whatever displayedProgress now holds.
        progressAnimator.start();
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Without a device there is nothing to query, so the screen closes.
        deviceInfo = (DeviceInfo)intent.getParcelableExtra("key_device_deviceinfo");
        if (deviceInfo == null) {
            finish();
        }

    }



    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_device_upgrade;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        // Runs before the views are used; the loading child of the switcher is shown until the
        // first status answer arrives.
        initTitleBar();
        viewSwitcher = findViewById(R.id.vs_root);
        loadingView = findViewById(R.id.ll_loading);
        pieProgressBar = findViewById(R.id.pb_progress);
        progressText = findViewById(R.id.txt_progress);
        titleText = findViewById(R.id.txt_update_title);
        descText = findViewById(R.id.txt_update_desc);
        tipText = findViewById(R.id.txt_updating_tip);
        bottomButton = findViewById(R.id.btn_bottom);
        pieProgressBar.setPercentView(progressText);
        installProgressBar = findViewById(R.id.installing_progress_bar);
        mBottomRoot = findView(R.id.btn_bottom_root);
        showLoading();
    }

    @Override
    public void initView() {

    }

    @Override
    public void setListener() {

    }
    private void initTitleBar() {
        findViewById(R.id.title_bar_return).setOnClickListener(v -> {
            finish();

        });

        if (deviceInfo != null) {
            TextView textView = findViewById(R.id.title_bar_title);
            textView.setText(deviceInfo.getNickName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // arg1 = 0 marks a first check rather than a retry, so a failed request shows the failure
        // panel instead of polling again.
        Message message = mHandler.obtainMessage();
        message.what = MSG_UPDATE_INFO_MSG;
        message.arg1 = 0;
        mHandler.sendMessage(message);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling snaps the pie to targetProgress through onAnimationCancel, and removing both
        // message types stops the polling loop until the next onResume.
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        mHandler.removeMessages(MSG_UPDATE_INFO_MSG);
        mHandler.removeMessages(MSG_REFRESH_UI_MSG);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_UPDATE_INFO_MSG) {
            // arg2 = 0 means no retry limit was set and maps to -1; a positive arg2 is the number
            // of polls left.
            updateModelUpdateInfo(msg.arg1 != 0, msg.arg2 == 0?-1:msg.arg2);
        } else if(msg.what == MSG_REFRESH_UI_MSG) {
            refreshUI();
        }


        super.handleMessage(msg);
    }

    private void updateModelUpdateInfo(boolean isRetry, int retryCount) {
        // If a request is already running this message is dropped, and polling goes on from that
        // request's own callbacks.
        if (!requesting) {
            requesting = true;
            IndependentHelper.getCommDeviceManager().checkFirmwareUpgradeInfo(deviceInfo, new ILCallback<UpdateInfo>() {
                @Override
                public void onSuccess(UpdateInfo updateInfo) {

                    // Callbacks are ignored when isValid is false; requesting is cleared only
                    // inside this branch.
                    if (isValid()) {
                        requesting = false;

                        try {
                            processUpdateInfo(updateInfo, retryCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(ILException e) {
                    if (isValid()) {
                        Log.d(TAG, "update info error " + e.getInfo());
                        requesting = false;
                        // A failed first check is final: the failure panel is shown and nothing is
                        // rescheduled.
                        if (!isRetry) {
                            failed = true;
                            if (displayState == null) {
                                displayState = DISPLAY_STATE.DISPLAY_FAILED;
                            }
                            mHandler.sendEmptyMessage(MSG_REFRESH_UI_MSG);
                        } else {
                            // With no limit, a failed retry simply schedules another check after
                            // UPGRADE_TIME.
                            if (retryCount == -1) {
                                Message message = mHandler.obtainMessage();
                                message.what = MSG_UPDATE_INFO_MSG;
                                message.arg1 = 1;
                                mHandler.sendMessageDelayed(message, UPGRADE_TIME);
                            } else {
                                // A limit of 3 schedules checks with 2 and then 1 left; when the
                                // count reaches 0 the loop stops and timedOut is set.
                                int remaining = retryCount - 1;
                                if (remaining > 0) {
                                    Log.d(TAG,"retry "+remaining);
                                    Message message = mHandler.obtainMessage();
                                    message.what = MSG_UPDATE_INFO_MSG;
                                    message.arg1 = 1;
                                    message.arg2 = remaining;
                                    mHandler.sendMessageDelayed(message, UPGRADE_TIME);
                                } else {
                                    // Only timedOut is set here, so the panel drawn next still
                                    // follows displayState and failed.
                                    timedOut = true;
                                    mHandler.sendEmptyMessage(MSG_REFRESH_UI_MSG);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    void startUpgrade() {
        // Shares the requesting guard with the status check, so a tap while a check is in flight
        // does nothing.
        if (requesting) {
            return;
        }
        requesting = true;
        // Recorded before the call so processUpdateInfo can later spot the finished upgrade by
        // comparing this with the current version.
        newVersion = updateInfo.getNewVersion();
        IndependentHelper.getCommDeviceManager().updateFirmware(deviceInfo, new ILCallback<Void>() {
            @Override
            public void onFailed(ILException e) {
                Log.d(TAG,  "on fail 642 " +e.getInfo());
                requesting = false;
                // Error code -3 does not fail the upgrade; it starts a run of at most five status
                // checks two seconds apart.
                if (e.getCode() == -3) {
                    Message message = mHandler.obtainMessage();
                    message.what = MSG_UPDATE_INFO_MSG;
                    message.arg1 = 1;
                    message.arg2 = 5;
                    mHandler.sendMessageDelayed(message, UPGRADE_TIME);
                } else {
                    // other error
                    failed = true;
                }
                // Runs in both branches so the panel reflects failed or the pending retry at once.
                mHandler.sendEmptyMessage(MSG_REFRESH_UI_MSG);
            }
            @Override
            public void onSuccess(Void objectT) {

                // After a successful request polling runs without a retry limit, because the
                // message carries no arg2.
                requesting = false;
                Message message = mHandler.obtainMessage();
                message.what = MSG_UPDATE_INFO_MSG;
                message.arg1 = 1;
                mHandler.sendMessageDelayed(message, UPGRADE_TIME);
            }
        });
    }

    private void refreshUI() {
        // Nothing is drawn until a status answer has set displayState, so the loading view stays
        // up.
        if (displayState == null) {
            return;
        }
        // Shared resets; the chosen panel then turns on only what it needs.
        showInfo();
        installProgressBar.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        bottomButton.setEnabled(true);
        Log.d(TAG,"refreshUI: "+displayState.ordinal());
        // failed takes priority over every display state.
        if (failed || displayState.ordinal() == DISPLAY_STATE.DISPLAY_FAILED.ordinal()) {
            showFailure();
        } else if (displayState.ordinal() == DISPLAY_STATE.DISPLAY_DOWNLOADING.ordinal()
                || displayState.ordinal() == DISPLAY_STATE.DISPLAY_DOWNLOADED.ordinal()) {
            showProgress();
        } else if (displayState.ordinal() == DISPLAY_STATE.DISPLAY_WAIT_INSTALL.ordinal()) {
            showWaitInstall();
        } else if (displayState.ordinal() == DISPLAY_STATE.DISPLAY_INSTALLING.ordinal()
            || displayState.ordinal() == DISPLAY_STATE.DISPLAY_INSTALLED.ordinal()) {

            showInstalling();
        } else if (!updateInfo.isNeedUpdate()){
            showFinish();
        } else {
            showUpdateInfo();
        }
    }

    private void showWaitInstall() {
        progressText.setVisibility(View.GONE);
        pieProgressBar.setBackgroundResource(R.drawable.update_img_icon);
        pieProgressBar.setPercent(0.0F);
        pieProgressBar.setOnClickListener(null);

        // Same layout as showUpdateInfo, but the button below starts the upgrade without calling
        // resetState.
        titleText.setText(getResources().getString(R.string.list_item_curr_version) + " " + updateInfo.getCurrentVersion()
                + "\n\n" + getResources().getString(R.string.list_item_latest_version)  + " " + updateInfo.getNewVersion());
        descText.setVisibility(View.VISIBLE);

        descText.setText(updateInfo.getUpdateContent());
        tipText.setVisibility(View.GONE);
        mBottomRoot.setVisibility(View.VISIBLE);
        bottomButton.setText(R.string.update_now);
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                displayState = DISPLAY_STATE.DISPLAY_DOWNLOADING;
                mHandler.sendEmptyMessage(MSG_REFRESH_UI_MSG);
                startUpgrade();
            }
        });
        // Keeps polling while the device waits to install; each answer redraws this panel, which
        // posts the next check.
        Message message = mHandler.obtainMessage();
        message.what = MSG_UPDATE_INFO_MSG;
        message.arg1 = 1;
        mHandler.sendMessageDelayed(message, UPGRADE_TIME);
    }

    private void showInfo() {
        // The switcher holds two children, so showNext flips between the loading view and the info
        // view; the checks stop a repeated call from flipping back.
        if (viewSwitcher.getCurrentView() == loadingView) {
            viewSwitcher.showNext();
        }
    }

    private void showLoading() {
        if (viewSwitcher.getCurrentView() != loadingView) {
            viewSwitcher.showNext();
        }
    }

    private void showFailure() {
        descText.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        mBottomRoot.setVisibility(View.VISIBLE);
        bottomButton.setText(R.string.common_retry_onece_more);
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetState();
                displayState = DISPLAY_STATE.DISPLAY_DOWNLOADING;
                mHandler.sendEmptyMessage(MSG_REFRESH_UI_MSG);
                startUpgrade();
            }
        });
        pieProgressBar.setBackgroundResource(R.drawable.update_img_failed);
        pieProgressBar.setPercent(0.0F);
        progressText.setVisibility(View.GONE);
        installProgressBar.setVisibility(View.GONE);
        pieProgressBar.setVisibility(View.VISIBLE);

        // Offline takes priority over timeout, which takes priority over the error reported by the
        // device.
        if (!deviceInfo.isOnline) {
            titleText.setText(R.string.update_failed_offline);
        } else if (timedOut) {
            titleText.setText(R.string.update_failed_timeout);
        } else {
            judgeErrorState();
        }
    }

    private void judgeErrorState() {
        // With no status yet the title keeps whatever text it already had.
        if (updateInfo == null) {
            return;
        }
        UpdateInfo.UPGRADE_STATE upgradeStatus = updateInfo.getUpgradeState();
        // Each failure state reported by the device maps to its own message.
        switch (upgradeStatus) {
            case OTA_STATE_UPGRADE_FAILED:
                titleText.setText(R.string.upgrade_failed);
                break;
            case OTA_STATE_DFU_FILE_CHECK_FAIL:
                titleText.setText(R.string.dfu_file_check_fail);
                break;
            case OTA_STATE_DFU_FILE_DOWNLOAD_FAIL:
                titleText.setText(R.string.dfu_file_download_fail);
                break;
            case OTA_STATE_DFU_FILE_WRITE_FAIL:
                titleText.setText(R.string.dfu_file_write_fail);
                break;
            case OTA_STATE_UPGRADE_ERROR:
                titleText.setText(R.string.upgrade_error);
                break;
            case OTA_STATE_UPGRADE_OPERATION_FAIL:
                titleText.setText(R.string.upgrada_operation_fail);
                break;

            // Other states leave the title unchanged.
            default:
                break;
        }
    }


    private void showInstalling() {
        titleText.setText(R.string.update_installing);
        descText.setVisibility(View.GONE);
        tipText.setVisibility(View.VISIBLE);
        mBottomRoot.setVisibility(View.INVISIBLE);
        installProgressBar.setVisibility(View.VISIBLE);
        pieProgressBar.setVisibility(View.GONE);
        pieProgressBar.setOnClickListener(null);
        pieProgressBar.setBackgroundResource(R.drawable.link_progress_filled_not);
        progressText.setVisibility(View.GONE);
        tipText.setText(R.string.update_installing_info);
        // poll until the installation ends, or give up after 90 checks
        if (displayState.ordinal() == DISPLAY_STATE.DISPLAY_INSTALLING.ordinal()) {
            // Counts redraws while installing; the 91st redraw in this state ends polling, about
            // three minutes at one poll every two seconds.
            installingCount ++;
            if (installingCount > 90) {
                timedOut = true;
                failed = true;
                // Posting the refresh with failed set draws the failure panel with the timeout
                // text.
                mHandler.sendEmptyMessage(MSG_REFRESH_UI_MSG);
            } else {
                Message message = mHandler.obtainMessage();
                message.what = MSG_UPDATE_INFO_MSG;
                message.arg1 = 1;
                mHandler.sendMessageDelayed(message, UPGRADE_TIME);
            }

        } else {
            // INSTALLED uses its own counter, waitCount, with the same limit of 90.
            waitCount ++;
            if (waitCount > 90) {
                timedOut = true;
                failed = true;
                mHandler.sendEmptyMessage(MSG_REFRESH_UI_MSG);
            } else {
                Message message = mHandler.obtainMessage();
                message.what = MSG_UPDATE_INFO_MSG;
                message.arg1 = 1;
                mHandler.sendMessageDelayed(message, UPGRADE_TIME);
            }
        }
    }

    private void showFinish() {
        // upgradeSucceeded tells a finished upgrade apart from a device that was already current;
        // both show the current version.
        if (upgradeSucceeded) {
            pieProgressBar.setBackgroundResource(R.drawable.update_img_success);
            titleText.setText(getResources().getString(R.string.model_update_success) + "\n\n"
                    + getResources().getString(R.string.app_curr_version) + " " + updateInfo.getCurrentVersion());
        } else {
            pieProgressBar.setBackgroundResource(R.drawable.update_img_icon);
            titleText.setText(getResources().getString(R.string.app_curr_version) + " " + updateInfo.getCurrentVersion()
                    + "\n\n" + getResources().getString(R.string.model_latest));
        }
        progressText.setVisibility(View.GONE);
        pieProgressBar.setPercent(0.0F);
        pieProgressBar.setOnClickListener(null);
        pieProgressBar.setVisibility(View.VISIBLE);

        descText.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        // The root is invisible, so the OK button set below cannot be seen or tapped.
        mBottomRoot.setVisibility(View.INVISIBLE);
        bottomButton.setText(R.string.ok_button);
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showUpdateInfo() {
        progressText.setVisibility(View.GONE);
        pieProgressBar.setBackgroundResource(R.drawable.update_img_icon);
        pieProgressBar.setPercent(0.0F);
        pieProgressBar.setOnClickListener(null);

        titleText.setText(getResources().getString(R.string.list_item_curr_version) + " " + updateInfo.getCurrentVersion()
                + "\n\n" + getResources().getString(R.string.list_item_latest_version)  + " " + updateInfo.getNewVersion());
        descText.setVisibility(View.VISIBLE);

        descText.setText(updateInfo.getUpdateContent());
        tipText.setVisibility(View.GONE);
        mBottomRoot.setVisibility(View.VISIBLE);
        bottomButton.setText(R.string.update_now);
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resetState();
                displayState = DISPLAY_STATE.DISPLAY_DOWNLOADING;
                mHandler.sendEmptyMessage(MSG_REFRESH_UI_MSG);
                startUpgrade();
            }
        });
        // refreshUI re-enabled the button before this call, so the offline check has to run on
        // every redraw.
        if (! deviceInfo.isOnline) {
            bottomButton.setEnabled(false);
        }
    }

    private void showProgress() {
        titleText.setText(R.string.model_updating);
        descText.setVisibility(View.GONE);
        tipText.setVisibility(View.VISIBLE);
        // A failure reason from the device replaces the usual tip only when the state is
        // OTA_STATE_FAILED and the text is not empty.
        if (upgradeState == UpdateInfo.UPGRADE_STATE.OTA_STATE_FAILED && !TextUtils.isEmpty(updateInfo.ota_failed_reason)) {
            tipText.setText(updateInfo.ota_failed_reason);
        } else {
            tipText.setText(R.string.miio_update_tips);
        }
        mBottomRoot.setVisibility(View.INVISIBLE);
        pieProgressBar.setVisibility(View.VISIBLE);
        pieProgressBar.setOnClickListener(null);
        pieProgressBar.setBackgroundResource(R.drawable.link_progress_filled_not);
        progressText.setVisibility(View.VISIBLE);
        // smoothly display progress

        if (displayedProgress == 0 || targetProgress - displayedProgress < 10) {
            // Jumps without animating on the first value or a small gap: going from 20 to 25
            // jumps, going from 20 to 45 animates, and a drop such as 50 to 30 also jumps because
            // the gap is negative.
            pieProgressBar.setPercent(targetProgress);
            displayedProgress = targetProgress;
        } else {
            displayProgressAnimation();
        }
        // With no limit the progress panel keeps polling every two seconds.
        if (retryCount == -1) {
            Message message = mHandler.obtainMessage();
            message.what = MSG_UPDATE_INFO_MSG;
            message.arg1 = 1;
            mHandler.sendMessageDelayed(message, UPGRADE_TIME);
        } else {
            // After a -3 error the first poll sets retryCount to 5; this panel lowers it to 4 and
            // sends 4, and the next idle answer copies 4 back, so the fifth such redraw reaches 0
            // and times out.
            retryCount = retryCount - 1;
            if (retryCount == 0) {
                timedOut = true;
                failed = true;
                mHandler.sendEmptyMessage(MSG_REFRESH_UI_MSG);
            } else {
                Message message = mHandler.obtainMessage();
                message.what = MSG_UPDATE_INFO_MSG;
                message.arg1 = 1;
                message.arg2 = retryCount;
                mHandler.sendMessageDelayed(message, UPGRADE_TIME);
            }
        }
    }

    private void processUpdateInfo(UpdateInfo updateInfo, int interval) {
        // A missing answer fails the screen only if nothing has been shown yet or no earlier
        // status exists; during an upgrade the current panel is kept.
        if (updateInfo == null) {
            Log.d(TAG, "failed null ");
            if (displayState == null) {
                failed = true;
                displayState = DISPLAY_STATE.DISPLAY_FAILED;
            } else {
                if (this.updateInfo != null) {
                    if (!this.updateInfo.isUpgrading()){
                        displayState = DISPLAY_STATE.DISPLAY_IDLE;
                    }
                }
                else {
                    failed = true;
                    displayState = DISPLAY_STATE.DISPLAY_FAILED;
                }
            }
        } else {
            this.updateInfo = updateInfo;
            upgradeState = updateInfo.getUpgradeState();
            // An idle device whose current version equals newVersion has just finished upgrading.
            if (upgradeState.ordinal() == UpdateInfo.UPGRADE_STATE.OTA_STATE_IDLE.ordinal()) {
                if (isSameVersion(newVersion)) {
                    upgradeSucceeded = true;
                    displayState = DISPLAY_STATE.DISPLAY_FINISHED;
                } else {
                    // The retry limit is copied only in this branch; a limited retry leaves
                    // displayState as it was, so the progress panel can count it down.
                    retryCount = interval;
                    if (interval == -1) {
                        displayState = DISPLAY_STATE.DISPLAY_IDLE;
                    }
                }
            } else if(upgradeState.ordinal() == UpdateInfo.UPGRADE_STATE.OTA_STATE_UPGRADE_OPERATION_FAIL.ordinal()
                    || upgradeState.ordinal() == UpdateInfo.UPGRADE_STATE.OTA_STATE_DFU_FILE_DOWNLOAD_FAIL.ordinal()
                    || upgradeState.ordinal() == UpdateInfo.UPGRADE_STATE.OTA_STATE_DFU_FILE_CHECK_FAIL.ordinal()
                    || upgradeState.ordinal() == UpdateInfo.UPGRADE_STATE.OTA_STATE_DFU_FILE_WRITE_FAIL.ordinal()
                    || upgradeState.ordinal() == UpdateInfo.UPGRADE_STATE.OTA_STATE_UPGRADE_ERROR.ordinal()
                    || upgradeState.ordinal() == UpdateInfo.UPGRADE_STATE.OTA_STATE_UPGRADE_FAILED.ordinal()){
                // All six failure states land on the failure panel, where judgeErrorState picks
                // the message.
                displayState = DISPLAY_STATE.DISPLAY_FAILED;
            } else {
                // While an upgrade runs, the reported target version replaces newVersion so
                // completion can be detected even after the screen was reopened.
                if (this.updateInfo.isUpgrading()) {
                    newVersion = updateInfo.getNewVersion();
                }
                if (isSameVersion(newVersion)) {
                    upgradeSucceeded = true;
                    displayState = DISPLAY_STATE.DISPLAY_FINISHED;
                } else if (this.updateInfo.isUpgrading() && this.updateInfo.isNeedUpdate()) {
                    // the display state follows the upgrade state by ordinal
                    displayState = DISPLAY_STATE.values()[upgradeState.ordinal()];
                    // The reported progress is clamped to 0..100: 130 becomes 100 and -5 becomes
                    // 0.
                    if (this.updateInfo.getUpgradeProgress() > 0) {
                        targetProgress = this.updateInfo.getUpgradeProgress();
                        if (targetProgress > 100) {
                            targetProgress = 100;
                        }
                    } else {
                        targetProgress = 0;
                    }
                } else {
                    displayState = DISPLAY_STATE.DISPLAY_IDLE;
                }
            }
        }
        // Every answer, including null, ends with a redraw.
        mHandler.sendEmptyMessage(MSG_REFRESH_UI_MSG);
    }

    /**
     * Prepares a fresh upgrade attempt; upgradeSucceeded and newVersion are not cleared here.
     */
    private void resetState() {
        failed = false;
        timedOut = false;
        waitCount = 0;
        targetProgress = 0;
        displayedProgress = 0;
        upgradeState = UpdateInfo.UPGRADE_STATE.OTA_STATE_IDLE;
        installingCount = 0;
        displayState = DISPLAY_STATE.DISPLAY_IDLE;
        // Back to no retry limit.
        retryCount = -1;
    }

    boolean isSameVersion(String version) {
        // Returns false until a status has arrived, and also when either version is empty, for
        // example before any upgrade has set newVersion.
        if (updateInfo == null) {
            return false;
        }
        // compares with the current version, ignoring a leading "_"

        String comparedVersion = updateInfo.getCurrentVersion();

        if (TextUtils.isEmpty(comparedVersion) || TextUtils.isEmpty(version)) {
            return false;
        }

        // Only one leading underscore is dropped from each side: "_1.2.3" matches "1.2.3", but
        // "__1.2.3" does not.
        return (comparedVersion.startsWith(With)?
                comparedVersion.substring(With.length()): comparedVersion)
                .equals(version.startsWith(With)?
                        version.substring(With.length()) : version);
        }

    /**
     * The order must follow UpdateInfo.UPGRADE_STATE, because processUpdateInfo picks a value here
     * by the ordinal of the reported upgrade state.
     */
    enum DISPLAY_STATE {
        DISPLAY_IDLE,
        DISPLAY_DOWNLOADING,
        DISPLAY_DOWNLOADED,
        DISPLAY_WAIT_INSTALL,
        DISPLAY_INSTALLING,
        DISPLAY_INSTALLED,
        DISPLAY_FAILED,
        DISPLAY_BUSY,
        DISPLAY_FINISHED
    }
}
