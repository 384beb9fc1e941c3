/*
 * Shows the camera's SD-card recordings as a list grouped by day, and lets the user pick entries
 * in multi-select mode to save or delete them through CameraOperationUtils. The list data comes
 * from the sdcard file manager fetched in initData. onResume registers a local broadcast receiver
 * for that manager's change action and reloads; onPause unregisters it. setData switches between
 * the list and the empty layout, and does nothing while multi-select is on, so the adapter's items
 * are not replaced mid-selection. Save and delete callbacks move to the UI thread and dismiss the
 * shared progress dialog; on success they also leave multi-select and reload. Tapping an hour
 * opens the hour player, and a long press enters multi-select.
 */
package com.melvenex.cameralib.ui.sdcard;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.request.ImiCallback;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.manager.CameraSdcardFileManager;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.model.TimeItemDay;
import com.melvenex.cameralib.ui.base.BaseCameraSelectActivity;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.List;

public class SDCardActivityCamera extends BaseCameraSelectActivity implements HourOfDayView.HourOfDayViewListener{
    private ListView mListView;
    private SDCardAdapter mAdapter;
    private LocalBroadcastManager mLocalBroadcastManager;
    private CameraSdcardFileManager mCameraSdcardFileManager;

    private View mEmptyLayout;

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }
    /**
     * Reloads from the manager when its change action arrives. The action is compared against the
     * same string that onResume uses in the filter, so the two must stay in step.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mCameraSdcardFileManager.changedBroadcastAction().equals(intent.getAction())) {
                setData(mCameraSdcardFileManager.getTimeItemDays());
            }
        }
    };
    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void initData() {
        initSelectView();
        // initData reads mListView, so it depends on initView having run first.
        mCameraSdcardFileManager = CameraManagerSDK.getSdcardFileManager(mDeviceInfo);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity());
        // The adapter starts with whatever days the manager holds right now. All later refreshes
        // go through setData.
        mAdapter = new SDCardAdapter(activity(), mCameraSdcardFileManager.getTimeItemDays());
        mAdapter.setHourOfDayViewListener(this);
        mListView.setAdapter(mAdapter);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sdcard_file;
    }

    @Override
    public void initView() {
        setTitleBarPadding(findViewById(R.id.select_all_title_bar_edit));
        TextView title = (TextView) findViewById(R.id.title_bar_title);
        title.setText(R.string.record_files_sdcard);
        mEmptyLayout = findViewById(R.id.empty_layout);
        // The empty layout stays visible until setData finds at least one day.
        mEmptyLayout.setVisibility(View.VISIBLE);
        mListView = (ListView) findViewById(R.id.list_view);
    }

    @Override
    public void setListener() {
        findViewById(R.id.select_save).setOnClickListener(this);
        findViewById(R.id.select_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.title_bar_return){
            onBackPressed();
        }else if(id == R.id.title_bar_share){
            setMultiSelectMode(true);
        }else if(id == R.id.select_all_select){
            // When mSelectAllShowed is true, the button offers "select all". Pressing it selects
            // every item and relabels the button to unselect_all, and the next press reverses
            // both.
            if(mSelectAllShowed){
                mSelectAllShowed = false;
                mSelectAllBtn.setText(R.string.unselect_all);
                mAdapter.selectAll();
            }else{
                mSelectAllShowed = true;
                mSelectAllBtn.setText(R.string.select_all);
                mAdapter.unSelectAll();
            }
            refreshSelectTitle();
        }else if(id == R.id.select_all_cancel){
            setMultiSelectMode(false);
        }else if(id == R.id.select_save){
           final List<TimeItem> timeItems = mAdapter.getSelectItems();
            // The progress dialog is created once and reused by both save and delete. It is handed
            // to the utility call as is.
            initProgressDlg();
            CameraOperationUtils.saveSDCardFile(activity(), mDeviceInfo, timeItems, mProgressDialog, new ImiCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // The callback can arrive after the activity has started finishing. Returning
                    // early avoids touching its views and dialog then.
                    if (isFinishing()) {
                        return;
                    }
                    // Toasts, the dialog and the list views are touched inside runOnUiThread, so
                    // this code does not depend on which thread delivers the callback.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(activity(),
                                    R.string.save_success, Toast.LENGTH_SHORT).show();
                            disProgressDlg();
                            setMultiSelectMode(false);
                            // setData returns early while mIsMultiSelectMode is set, so the reload
                            // comes after leaving multi-select.
                            setData(mCameraSdcardFileManager.getTimeItemDays());

                        }
                    });

                }

                @Override
                public void onFailed(int code, String msg) {
                    if (isFinishing()) {
                        return;
                    }

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // On failure the activity stays in multi-select with the same
                            // selection, so the user can retry right away.
                            disProgressDlg();
                            Toast.makeText(activity(), R.string.save_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }else if(id == R.id.select_delete){
            // This gets the same selection that save uses. The delete success path follows the
            // same order as save: turn multi-select off first, then reload.
            List<TimeItem> timeItems = mAdapter.getSelectItems();
            initProgressDlg();
            CameraOperationUtils.deleteSDCardFile(activity(), mDeviceInfo, timeItems, mProgressDialog, new ImiCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    if (isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(activity(),
                                    R.string.delete_success, Toast.LENGTH_SHORT).show();
                            disProgressDlg();
                            setMultiSelectMode(false);
                            setData(mCameraSdcardFileManager.getTimeItemDays());

                        }
                    });

                }

                @Override
                public void onFailed(int code, String msg) {
                    if (isFinishing()) {
                        return;
                    }

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            disProgressDlg();
                            Toast.makeText(activity(), R.string.delete_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }




    @Override
    protected int getTotalCount() {
        return mAdapter.getTotalCount();
    }

    @Override
    protected int getSelectedCount() {
        return mAdapter.getSelectCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(mCameraSdcardFileManager.changedBroadcastAction());
        // Registration here and unregistration in onPause must stay paired, or the receiver would
        // be registered twice or removed when it is not registered. Broadcasts sent while paused
        // are missed, which is why the setData call below reloads on resume.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
        setData(mCameraSdcardFileManager.getTimeItemDays());
    }

    @Override
    public void onPause() {
        super.onPause();
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }




    @Override
    public void setMultiSelectMode(boolean mode) {
        super.setMultiSelectMode(mode);
        // The adapter's mode is kept in step with the activity's, so rows show or hide their
        // selection state together with the select bar.
        mAdapter.setMultiSelectMode(mode);

    }

    @Override
    public void onSelectChanged() {
        refreshSelectTitle();
    }

    @Override
    public void onBackPressed() {
        // In multi-select, back only leaves that mode and keeps the activity open. A second press
        // closes it.
        if (mIsMultiSelectMode) {
            mAdapter.setMultiSelectMode(false);
            setMultiSelectMode(false);
        } else {
            super.onBackPressed();
        }
    }


    private void setData(List<TimeItemDay> data) {
        // Refreshes that arrive while selecting are dropped, not queued. The next reload comes
        // from leaving multi-select after save or delete, or from onResume.
        if (mIsMultiSelectMode) {
            return;
        }
        // With an empty list the adapter is not refreshed, so it keeps its old items while hidden.
        // A null list would throw here.
        if (data.isEmpty()) {
            mListView.setVisibility(View.GONE);
            // The edit button is hidden when there is nothing to select.
            mEditBtn.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            mAdapter.refurbishData(data);
            mEditBtn.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    private XQProgressDialog mProgressDialog;

    public void disProgressDlg() {
        // mProgressDialog is null until initProgressDlg first runs, so this check lets the method
        // be called safely before that.
        Dialog dialog = mProgressDialog;
        if (dialog != null && dialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void initProgressDlg() {
        // The dialog is built once per activity instance and reused afterwards.
        if (mProgressDialog == null) {
            mProgressDialog = new XQProgressDialog(activity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(int timeItemsDays, int timeItemsHour) {
        Intent intent = new Intent();
        // The two ints from the hour view are passed on unchanged as int extras under these keys.
        intent.putExtra("TimeItemsDays",timeItemsDays);
        intent.putExtra("TimeItemsHour",timeItemsHour);
        startActivity(intent, SDCardHourPlayerActivityCamera.class.getName());
    }

    @Override
    public void onLongClick() {
        // A long press only enters multi-select. While already selecting it does nothing, so the
        // current selection is kept.
        if (!mIsMultiSelectMode) {
            mAdapter.setMultiSelectMode(true);
            setMultiSelectMode(true, true);
        }
    }
}
