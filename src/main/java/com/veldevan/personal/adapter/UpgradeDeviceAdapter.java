/*
 * Lists devices with a firmware update, one row each with icon, name, current and new version and
 * notes. The row button either starts a firmware update or, once the device shows as finished,
 * opens the device's page and sends a finish broadcast. Binding a row starts at most one polling
 * timer per device id; every 2.5 s it asks for the upgrade state and redraws through refreshUI.
 * holderMap maps each device to the holder now showing it, so ticks reach the right row after
 * recycling. onPause disposes all timers; the retry counter is shared by every row.
 */
package com.veldevan.personal.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.personal.R;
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

    /**
     * Observable.interval with one period also waits that long before the first tick, so the first
     * check comes 2.5 s after binding.
     */
    private final int UPGRADE_TIME = 2500;
    /**
     * Shared by every row and reset after each successful check.
     */
    private int mRetryCount = 0;
    /**
     * The counter rises before each check, so the tests run 1, 2, 3, 4 and then stop: four
     * attempts in all, counted across all devices together.
     */
    private final int MAX_RETRY_COUNT = 3;
    /**
     * Device id to polling subscription; an entry may stay in the map after it is disposed.
     */
    private final Map<String, Disposable> disposableSet;
    /**
     * Device id to the holder last bound for that device; each holder appears under at most one
     * id.
     */
    private final Map<String, BaseRecyclerHolder> holderMap = new HashMap<>();

    public UpgradeDeviceAdapter(Context context, List<UpdateInfo> list) {
        super(context, list);
        disposableSet = new HashMap<>();
    }
    /**
     * Clears the map as well, so the next bind of each row starts a fresh timer through
     * updateProgress; holderMap is kept.
     */
    public void onPause() {
        for (String key : disposableSet.keySet()) {
            Disposable disposable = disposableSet.get(key);
            timeDisposed(disposable);
        }
        disposableSet.clear();
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_upgrade_view;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, UpdateInfo updateInfo, int position, boolean isScrolling) {

        ImageView upgradeDeviceIcon = holder.getView(R.id.upgrade_device_icon);
        String url = IMIServerConfigApi.getInstance().getIMIModels().getModel(updateInfo.getDeviceInfo().getModel()).getModelIcon();
        ImageUtils.getInstance().display(upgradeDeviceIcon, url, R.drawable.device_bg_default, R.drawable.device_bg_default);
        holder.setText(R.id.msg_system_item_title, updateInfo.getNickName());
        String curText = String.format(context.getResources().getString(R.string.upgrade_cur_version), updateInfo.getCurrentVersion());
        holder.setText(R.id.msg_system_item_date, curText);
        String newText = String.format(context.getResources().getString(R.string.upgrade_new_version), updateInfo.getNewVersion());
        holder.setText(R.id.msg_system_item_content, newText);

        holder.setText(R.id.upgrade_info, updateInfo.getUpdateContent());

        View upProgressRoot = holder.getView(R.id.rl_progress_root);

        TextView upgrade_btn = holder.getView(R.id.upgrade_btn);

        PieProgressBar pb_progress = holder.getView(R.id.pb_progress);
        // Resets the pie background, because an earlier check that ran out of retries may have set
        // the failed image on this recycled holder.
        pb_progress.setBackgroundResource(R.drawable.link_progress_filled_not);
        pb_progress.setPercentView(holder.getView(R.id.txt_progress));

        refreshUI(updateInfo, holder);
        upgrade_btn.setOnClickListener(view -> {
            // The button's text picks the action: showFinish sets upgrade_open, so that text opens
            // the device page; any other text (update_now, retry) starts the firmware update.
            String tagStr = context.getResources().getString(R.string.upgrade_open);
            if (!TextUtils.equals(((TextView) view).getText().toString(), tagStr)) {
                upProgressRoot.setVisibility(View.VISIBLE);
                upgrade_btn.setVisibility(View.INVISIBLE);
                IndependentHelper.getCommDeviceManager().updateFirmware(updateInfo.getDeviceInfo(), new ILCallback<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        // Starts polling if no live timer exists for this device; otherwise it
                        // does nothing.
                        updateProgress(updateInfo.getDeviceInfo(), holder);
                    }

                    @Override
                    public void onFailed(ILException e) {
                        // Code -2 shows the offline toast; every failure then restores the button
                        // on the main thread handler.
                        if (e.getCode() == -2) {
                            ToastUtil.showMessage(context, R.string.device_offline_tip);
                        }
                        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                            upProgressRoot.setVisibility(View.GONE);
                            upgrade_btn.setVisibility(View.VISIBLE);
                        });
                    }
                });
            } else {
                Bundle bd = BundlePool.obtain();
                bd.putBoolean("key_start_core_rn", updateInfo.getDeviceInfo().isUseRn());
                IndependentHelper.getImiHostApi().startDevicePage(context, updateInfo.getDeviceInfo().getDeviceId(), "LAUNCHER", bd);
                context.sendBroadcast(new Intent("key_finish_ACTION"));
            }
        });
    }


    private void refreshUI(UpdateInfo updateInfo, BaseRecyclerHolder holder) {
        UpdateInfo.UPGRADE_STATE upgradeState = updateInfo.getUpgradeState();
        // Called before the state branches so that every refresh, polled ones included, registers
        // the holder and keeps a timer running. showFinish and showFailure then dispose it, so
        // polling stops in those states until the row is bound again.
        updateProgress(updateInfo.getDeviceInfo(), holder);
        if (upgradeState == UpdateInfo.UPGRADE_STATE.OTA_STATE_FAILED) {
            showFailure(updateInfo, holder);
        } else if (upgradeState == UpdateInfo.UPGRADE_STATE.OTA_STATE_DOWNLOADING || upgradeState == UpdateInfo.UPGRADE_STATE.OTA_STATE_DOWNLOADED) {
            showProgress(updateInfo, holder);
        } else if (upgradeState == UpdateInfo.UPGRADE_STATE.OTA_STATE_WAIT_INSTALL) {
            showWaitInstall(holder);
        } else if (upgradeState == UpdateInfo.UPGRADE_STATE.OTA_STATE_INSTALLING || upgradeState == UpdateInfo.UPGRADE_STATE.OTA_STATE_INSTALLED) {
            showInstalling(updateInfo, holder);
        } else {
            // Any state not named above falls here: a device that needs no update shows as
            // finished, otherwise the update button shows.
            if (!updateInfo.isNeedUpdate()) {
                showFinish(updateInfo, holder);
            } else {
                showUpdateInfo(holder);
            }
        }
    }

    private void showUpdateInfo(BaseRecyclerHolder holder) {
        View upProgressRoot = holder.getView(R.id.rl_progress_root);

        TextView upgrade_btn = holder.getView(R.id.upgrade_btn);

        upProgressRoot.setVisibility(View.GONE);
        upgrade_btn.setVisibility(View.VISIBLE);
        upgrade_btn.setText(R.string.update_now);
        upgrade_btn.setTextColor(context.getResources().getColor(R.color.white));
        upgrade_btn.setBackgroundResource(R.drawable.imi_comm_btn_select);
    }


    private void showInstalling(UpdateInfo updateInfo, BaseRecyclerHolder holder) {

        View upProgressRoot = holder.getView(R.id.rl_progress_root);

        TextView upgrade_btn = holder.getView(R.id.upgrade_btn);
        PieProgressBar pb_progress = holder.getView(R.id.pb_progress);

        upProgressRoot.setVisibility(View.VISIBLE);
        upgrade_btn.setVisibility(View.INVISIBLE);
        // The text and progress are passed together, so the pie redraws with the installing label.
        pb_progress.setShowText(context.getResources().getString(R.string.upgrade_installing), updateInfo.getUpgradeProgress());//刷新渲染

    }

    private void showWaitInstall(BaseRecyclerHolder holder) {

    }


    private void showFinish(UpdateInfo updateInfo, BaseRecyclerHolder holder) {
        // Stops polling for this device; the disposed entry stays in the map until updateProgress
        // replaces it.
        timeDisposed(disposableSet.get(updateInfo.getDeviceInfo().getDeviceId()));

        View upProgressRoot = holder.getView(R.id.rl_progress_root);

        TextView upgrade_btn = holder.getView(R.id.upgrade_btn);

        upProgressRoot.setVisibility(View.GONE);
        upgrade_btn.setVisibility(View.VISIBLE);
        upgrade_btn.setText(R.string.upgrade_open);
        upgrade_btn.setTextColor(context.getResources().getColor(R.color.main_color));
        upgrade_btn.setBackgroundResource(R.drawable.imi_comm_btn_white_select);
    }

    private void showFailure(UpdateInfo updateInfo, BaseRecyclerHolder holder) {
        // Polling stops on failure, so the retry button is the only way to move on until the row
        // is bound again.
        timeDisposed(disposableSet.get(updateInfo.getDeviceInfo().getDeviceId()));

        View upProgressRoot = holder.getView(R.id.rl_progress_root);

        TextView upgrade_btn = holder.getView(R.id.upgrade_btn);

        upProgressRoot.setVisibility(View.GONE);
        upgrade_btn.setVisibility(View.VISIBLE);
        upgrade_btn.setText(R.string.error_code_common_retry);
        upgrade_btn.setTextColor(context.getResources().getColor(R.color.white));
        upgrade_btn.setBackgroundResource(R.drawable.imi_comm_btn_select);

    }

    private void showProgress(UpdateInfo updateInfo, BaseRecyclerHolder holder) {
        int upgradeProgress = updateInfo.getUpgradeProgress();

        View upProgressRoot = holder.getView(R.id.rl_progress_root);

        TextView upgrade_btn = holder.getView(R.id.upgrade_btn);
        PieProgressBar pb_progress = holder.getView(R.id.pb_progress);

        upProgressRoot.setVisibility(View.VISIBLE);
        upgrade_btn.setVisibility(View.INVISIBLE);
        pb_progress.setPercent(upgradeProgress);//刷新渲染

    }

    private void timeDisposed(Disposable d) {
        // Accepts null because map lookups for devices with no timer return null.
        if (d != null && !d.isDisposed()) {
            d.dispose();
        }
    }

    private void updateProgress(DeviceInfo deviceInfo, BaseRecyclerHolder holder) {
        // A recycled holder may still be listed under the device it showed before, so it is
        // removed there first; otherwise that device's ticks would redraw this row.
        holderMap.values().remove(holder);
        holderMap.put(deviceInfo.getDeviceId(), holder);
        Disposable disposable = disposableSet.get(deviceInfo.getDeviceId());
        // A live timer is reused, so binding the same row again never stacks intervals.
        if (disposable != null && !disposable.isDisposed()) {
            return;
        }
        disposable = Observable.interval(UPGRADE_TIME, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Looks up the holder on each tick instead of keeping the first one, so a
                        // rebound row still gets updates; with no holder the tick is skipped.
                        BaseRecyclerHolder current = holderMap.get(deviceInfo.getDeviceId());
                        if (current != null) {
                            checkDeviceUpgradeState(deviceInfo, current);
                        }
                    }
                });
        disposableSet.put(deviceInfo.getDeviceId(), disposable);
    }


    /**
     * Each call counts toward mRetryCount; a successful check resets it.
     */
    public void checkDeviceUpgradeState(DeviceInfo deviceInfo, BaseRecyclerHolder holder) {
        mRetryCount++;
        IndependentHelper.getCommDeviceManager().checkFirmwareUpgradeInfo(deviceInfo, new ILCallback<UpdateInfo>() {
            @Override
            public void onSuccess(UpdateInfo updateInfo) {
                mRetryCount = 0;
                Log.d("checkDeviceUpgradeState", "onSuccess: UpdateInfo " + updateInfo.toString());
                // The redraw is posted to the main thread, which is where the views are changed.
                ILThreadPool.MainThreadHandler.getInstance().post(() -> refreshUI(updateInfo, holder));
            }

            @Override
            public void onFailed(ILException e) {
                // Retries at once, with no delay, while the shared count is at most
                // MAX_RETRY_COUNT.
                if (mRetryCount <= MAX_RETRY_COUNT) {
                    checkDeviceUpgradeState(deviceInfo, holder);
                } else {
                    PieProgressBar pb_progress = holder.getView(R.id.pb_progress);
                    // After the retries run out, the failed image stays until convert resets the
                    // background on the next bind.
                    pb_progress.setBackgroundResource(R.drawable.update_img_failed);
                }
            }
        });
    }


}
