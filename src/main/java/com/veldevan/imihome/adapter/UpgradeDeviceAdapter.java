/*
 * Lists devices with firmware updates in a RecyclerView and keeps each row in step with its
 * device's upgrade state by polling. convert binds a row, records which device the holder shows,
 * and calls refreshUI. refreshUI starts a per-device interval timer through updateProgress and
 * then picks a button or progress view for the state. Each tick calls checkDeviceUpgradeState,
 * whose result returns to the main thread and feeds refreshUI again, until a failed or finished
 * state disposes the timer. Two maps shared by all rows tie this together: timers keyed by device
 * id, and holder-to-device bindings that stop stale callbacks from drawing on recycled rows.
 */
package com.veldevan.imihome.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.view.PieProgressBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UpgradeDeviceAdapter extends ComRecyclerAdapter<UpdateInfo> {

    private final int UPGRADE_TIME = 5 * 500;

    /**
     * Counts checkDeviceUpgradeState calls for every device in the adapter together; the UNKNOWN
     * branch compares it with MAX_RETRY_COUNT.
     */
    int mRetryCount = 0;
    int MAX_RETRY_COUNT = 3;

    /**
     * At most one live polling timer per device id. Disposed entries may stay here; updateProgress
     * treats them as absent and replaces them.
     */
    private Map<String, Disposable> disposableSet = new HashMap<>();

    /**
     * The device id each holder was last bound to in convert, which lets async callbacks notice
     * that a holder now shows another device.
     */
    private Map<BaseRecyclerHolder, String> boundIds = new HashMap<>();

    public UpgradeDeviceAdapter(Context context, List<UpdateInfo> mDates) {
        super(context, mDates);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_upgrade_view;
    }

    /**
     * updateProgress runs before the state switch in every case. For a failed or finished state,
     * showFailure or showFinish then disposes the timer just started, so only in-progress or
     * pending states keep polling.
     */
    final void refreshUI(UpdateInfo info, BaseRecyclerHolder holder) {
        UpdateInfo.UPGRADE_STATE state = info.getUpgradeState();
        updateProgress(info.getDeviceInfo(), holder);
        if (state == UpdateInfo.UPGRADE_STATE.OTA_STATE_FAILED) {
            showFailure(info, holder);
        } else if (state == UpdateInfo.UPGRADE_STATE.OTA_STATE_DOWNLOADING || state == UpdateInfo.UPGRADE_STATE.OTA_STATE_DOWNLOADED) {
            showProgress(info, holder);
        } else if (state == UpdateInfo.UPGRADE_STATE.OTA_STATE_WAIT_INSTALL) {
            showWaitInstall(holder);
        } else if (state == UpdateInfo.UPGRADE_STATE.OTA_STATE_INSTALLING || state == UpdateInfo.UPGRADE_STATE.OTA_STATE_INSTALLED) {
            showInstalling(info, holder);
        } else {
            boolean isNeedUpdate = info.isNeedUpdate();
            if (!isNeedUpdate) {
                showFinish(info, holder);
            } else {
                showUpdateInfo(holder);
            }
        }
    }

    private void showWaitInstall(BaseRecyclerHolder holder) {
    }

    /**
     * A failed state stops polling and turns the button into a white-text Retry button, which the
     * click handler treats as a new upgrade request.
     */
    private void showFailure(UpdateInfo info, BaseRecyclerHolder holder) {
        Disposable disposable = disposableSet.get(info.getDeviceInfo().getDeviceId());
        timeDisposed(disposable);
        View progressRoot = holder.getView(R.id.rl_progress_root);
        TextView upgradeBtn = (TextView) holder.getView(R.id.upgrade_btn);
        progressRoot.setVisibility(View.GONE);
        upgradeBtn.setVisibility(View.VISIBLE);
        upgradeBtn.setText(R.string.error_code_common_retry);
        upgradeBtn.setTextColor(context.getResources().getColor(R.color.white));
        upgradeBtn.setBackgroundResource(R.drawable.imi_comm_btn_select);
    }

    /**
     * A finished state stops polling and labels the button with upgrade_open. The click handler
     * compares against that exact text to open the device page instead of upgrading.
     */
    private void showFinish(UpdateInfo info, BaseRecyclerHolder holder) {
        Disposable disposable = disposableSet.get(info.getDeviceInfo().getDeviceId());
        timeDisposed(disposable);
        View progressRoot = holder.getView(R.id.rl_progress_root);
        TextView upgradeBtn = (TextView) holder.getView(R.id.upgrade_btn);
        progressRoot.setVisibility(View.GONE);
        upgradeBtn.setVisibility(View.VISIBLE);
        upgradeBtn.setText(R.string.upgrade_open);
        upgradeBtn.setTextColor(context.getResources().getColor(R.color.main_color));
        upgradeBtn.setBackgroundResource(R.drawable.imi_comm_btn_white_select);
    }

    /**
     * Installing shows the pie progress with the installing label and the reported progress, and
     * hides the button while keeping its space.
     */
    private void showInstalling(UpdateInfo info, BaseRecyclerHolder holder) {
        View progressRoot = holder.getView(R.id.rl_progress_root);
        View upgradeBtn = (TextView) holder.getView(R.id.upgrade_btn);
        PieProgressBar pbProgress = (PieProgressBar) holder.getView(R.id.pb_progress);
        progressRoot.setVisibility(View.VISIBLE);
        upgradeBtn.setVisibility(View.INVISIBLE);
        String install = context.getResources().getString(R.string.upgrade_installing);
        int progress = info.getUpgradeProgress();
        pbProgress.setShowText(install, progress);
    }

    /**
     * Downloading shows the pie progress as a percentage and hides the button while keeping its
     * space.
     */
    private void showProgress(UpdateInfo info, BaseRecyclerHolder holder) {
        View progressRoot = holder.getView(R.id.rl_progress_root);
        View upgradeBtn = (TextView) holder.getView(R.id.upgrade_btn);
        PieProgressBar pbProgress = (PieProgressBar) holder.getView(R.id.pb_progress);
        pbProgress.setPercent(info.getUpgradeProgress());
        progressRoot.setVisibility(View.VISIBLE);
        upgradeBtn.setVisibility(View.INVISIBLE);
    }

    private void showUpdateInfo(BaseRecyclerHolder holder) {
        View progressRoot = holder.getView(R.id.rl_progress_root);
        TextView upgradeBtn = (TextView) holder.getView(R.id.upgrade_btn);
        progressRoot.setVisibility(View.GONE);
        upgradeBtn.setVisibility(View.VISIBLE);
        upgradeBtn.setText(R.string.update_now);
        upgradeBtn.setTextColor(context.getResources().getColor(R.color.white));
        upgradeBtn.setBackgroundResource(R.drawable.imi_comm_btn_select);
    }

    /**
     * A holder never bound counts as bound to any device. If the holder maps to "A", the check is
     * true for device "A" and false for "B".
     */
    private boolean isBoundTo(BaseRecyclerHolder holder, DeviceInfo deviceInfo) {
        String boundId = boundIds.get(holder);
        return boundId == null || boundId.equals(deviceInfo.getDeviceId());
    }

    private void timeDisposed(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Returns early while a live timer exists for this device, so repeated refreshUI calls from
     * each tick do not stack timers. The holder is captured and checked on every tick.
     */
    private void updateProgress(DeviceInfo deviceInfo, BaseRecyclerHolder holder) {
        Disposable disposable = disposableSet.get(deviceInfo.getDeviceId());
        if (disposable != null && !disposable.isDisposed()) {
            return;
        }
        // Polls every UPGRADE_TIME ms (5 * 500 = 2500 ms). Ticks are delivered on the main thread,
        // and the timer stops once the captured holder is rebound to another item.
        Disposable pollDisposable = Observable.interval(UPGRADE_TIME, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        if (!isBoundTo(holder, deviceInfo)) {
                            // Removing the entry as well as disposing it lets a later convert for
                            // this device start a fresh timer.
                            timeDisposed(disposableSet.remove(deviceInfo.getDeviceId()));
                            return;
                        }
                        checkDeviceUpgradeState(deviceInfo, holder);
                    }
                });
        disposableSet.put(deviceInfo.getDeviceId(), pollDisposable);
    }

    /**
     * Each call sends one firmware query. On success the state is handled on the global handler's
     * thread, and only if the holder still shows this device.
     */
    public void checkDeviceUpgradeState(DeviceInfo deviceInfo, BaseRecyclerHolder holder) {
        mRetryCount++;
        IndependentHelper.getCommDeviceManager().checkFirmwareUpgradeInfo(deviceInfo, new ILCallback<UpdateInfo>() {
            @Override
            public void onSuccess(UpdateInfo updateInfo) {
                final UpdateInfo.UPGRADE_STATE state = updateInfo.getUpgradeState();
                BaseApplication.getGlobalHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isBoundTo(holder, deviceInfo)) {
                            return;
                        }
                        if (state == UpdateInfo.UPGRADE_STATE.OTA_STATE_FAILED) {
                            refreshUI(updateInfo, holder);
                        } else if (state == UpdateInfo.UPGRADE_STATE.OTA_STATE_NORMAL) {
                            refreshUI(updateInfo, holder);
                        } else if (state == UpdateInfo.UPGRADE_STATE.OTA_STATE_DOWNLOADING
                                || state == UpdateInfo.UPGRADE_STATE.OTA_STATE_DOWNLOADED
                                || state == UpdateInfo.UPGRADE_STATE.OTA_STATE_INSTALLING
                                || state == UpdateInfo.UPGRADE_STATE.OTA_STATE_INSTALLED
                                || state == UpdateInfo.UPGRADE_STATE.OTA_STATE_WAIT_INSTALL) {
                            refreshUI(updateInfo, holder);
                        } else if (state == UpdateInfo.UPGRADE_STATE.OTA_STATE_UNKNOWN) {
                            // With MAX_RETRY_COUNT 3 and a fresh counter, the first UNKNOWN answer
                            // (count 1) and the second (count 2) query again. The third (count 3)
                            // stops retrying and refreshes only if an update is still needed;
                            // otherwise the row stays as it was.
                            if (MAX_RETRY_COUNT > mRetryCount) {
                                checkDeviceUpgradeState(deviceInfo, holder);
                            } else if (updateInfo.isNeedUpdate()) {
                                refreshUI(updateInfo, holder);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(ILException e) {

            }
        });
    }

    /**
     * Disposes every device's timer and empties the map. Polling resumes only when refreshUI runs
     * again, for example from a later convert.
     */
    public void onPause() {
        for (String key : disposableSet.keySet()) {
            Disposable mDisposable = disposableSet.get(key);
            timeDisposed(mDisposable);
        }
        disposableSet.clear();
    }

    /**
     * Fills the header, version texts and update notes. It then records the holder's device and
     * redraws the upgrade area, which also starts polling for this device.
     */
    @Override
    public void convert(BaseRecyclerHolder holder, final UpdateInfo info, int position, boolean isScrolling) {
        //header
        ImageView iconV = (ImageView) holder.getView(R.id.upgrade_device_icon);
        String icon = IMIServerConfigApi.getInstance().getIMIModels()
                .getModel(info.getDeviceInfo()
                        .getModel()).getModelIcon();
        ImageUtils.getInstance().display(iconV, icon, R.drawable.device_bg_default, R.drawable.device_bg_default);
        holder.setText(R.id.msg_system_item_title, info.getNickName());
        holder.setText(R.id.msg_system_item_date, String.format(context.getResources()
                .getString(R.string.upgrade_cur_version), info.getCurrentVersion()));

        holder.setText(R.id.msg_system_item_content, String.format(context.getResources()
                .getString(R.string.upgrade_new_version), info.getNewVersion()));

        //upgrade_info
        holder.setText(R.id.upgrade_info, info.getUpdateContent());
        //init progress
        View progressRoot = holder.getView(R.id.rl_progress_root);
        TextView upgradeBtn = (TextView) holder.getView(R.id.upgrade_btn);
        PieProgressBar pbProgress = (PieProgressBar) holder.getView((R.id.pb_progress));
        pbProgress.setBackgroundResource(R.drawable.link_progress_filled_not);
        final TextView txtProgress = (TextView) holder.getView(R.id.txt_progress);
        pbProgress.setPercentView(txtProgress);

        // The binding is recorded before refreshUI so the new timer's checks pass. Removing and
        // disposing any earlier timer for this device makes refreshUI start a fresh one tied to
        // this holder. A timer left from the holder's previous device stops at its next tick
        // through isBoundTo.
        String boundId = info.getDeviceInfo().getDeviceId();
        boundIds.put(holder, boundId);
        timeDisposed(disposableSet.remove(boundId));
        refreshUI(info, holder);

        // The current button text picks the action: the upgrade_open label opens the device page,
        // and any other label starts a firmware update and shows progress at once.
        upgradeBtn.setOnClickListener(v -> {
            String string = context.getResources().getString(R.string.upgrade_open);
            String msg = ((TextView) v).getText().toString();
            if (!TextUtils.equals(msg, string)) {
                progressRoot.setVisibility(View.VISIBLE);
                upgradeBtn.setVisibility(View.INVISIBLE);
                IndependentHelper.getCommDeviceManager().updateFirmware(info.getDeviceInfo(), new ILCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Once the update request is accepted, polling starts; if a timer is
                        // already live for this device, updateProgress keeps it.
                        updateProgress(info.getDeviceInfo(), holder);
                    }

                    @Override
                    public void onFailed(ILException e) {
                        // Error code -2 also shows the offline toast. For any failure, the button
                        // comes back and the progress view hides on the main thread.
                        if (e.getCode()==-2) {
                            ToastUtil.showMessage(context, R.string.device_offline_tip);
                        }
                        BaseApplication.getGlobalHandler().post(() -> {
                            progressRoot.setVisibility(View.GONE);
                            upgradeBtn.setVisibility(View.VISIBLE);
                        });

                    }
                });
            } else {
                // Opens the device page with the key_start_core_rn flag from the device info, then
                // broadcasts key_finish_ACTION.
                Bundle openParams = BundlePool.obtain();
                openParams.putBoolean("key_start_core_rn", info.getDeviceInfo().isUseRn());
                IndependentHelper.getImiHostApi().
                        startDevicePage(context,
                                info.getDeviceInfo().getDeviceId(),
                                "LAUNCHER",
                                openParams);
                context.sendBroadcast(new Intent("key_finish_ACTION"));
            }
        });
    }

}
