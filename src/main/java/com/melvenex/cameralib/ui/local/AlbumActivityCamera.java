/*
 * Shows the files held by a camera's local file manager as a three-column grid grouped by day,
 * with full-width date title rows between groups. The launching intent picks the device and an
 * optional custom directory, and initData then builds the manager and the date formats. Each
 * onResume syncs the manager and hands its list to setData, which flattens it into title and file
 * rows for AlbumAdapter. A tap opens a file in a video or picture viewer, while a long tap or the
 * share button enters multi-select mode. In that mode the bulk delete asks for confirmation,
 * deletes through the manager and then rebuilds the grid.
 */
package com.melvenex.cameralib.ui.local;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.common.model.DeviceInfo;
import com.fentaria.loglib.Ilog;
import com.fentaria.utils.UIUtils;
import com.fentaria.view.recyclerview.CustomGLayoutManager;
import com.fentaria.view.recyclerview.RecyclerClickListener;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.manager.LocalFileManager;
import com.melvenex.cameralib.ui.ExoLocalVideoPlayActivity;
import com.melvenex.cameralib.ui.LocalPicReviewActivity;
import com.melvenex.cameralib.ui.base.BaseCameraSelectActivity;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlbumActivityCamera extends BaseCameraSelectActivity implements RecyclerClickListener {

    private LinearLayout mEmptyLayout;
    private RecyclerView mListView;
    private AlbumAdapter mAdapter;
    /**
     * Formats a full date; setData also compares these strings to decide where a new day group
     * starts.
     */
    private SimpleDateFormat mTimeFormater;
    /**
     * Formats the title of a date group when its start time falls in the current year.
     */
    private SimpleDateFormat mTimeMMDDFormat;
    /**
     * Formats the per-file time label stored as each file row's title.
     */
    private SimpleDateFormat mSimpleDateFormat1;
    private XQProgressDialog mXQProgressDialog;
    private LocalFileManager mLocalFileManager;
    /**
     * Column count of the grid; title rows take all of it so each date title fills a whole row.
     */
    private final int SPAN_COUNT = 3;
    /**
     * Directory passed in the intent; null selects the manager overload without a directory
     * argument.
     */
    private String mCustomDirName=null;
    /**
     * Device read from the intent; when present it is used instead of the inherited mDeviceInfo.
     */
    private DeviceInfo mCurrentDevice;
    private View mSelectDel;
    private View mRootDel;

    public static Intent createIntent(Context context){
        return new Intent(context,AlbumActivityCamera.class);
    }
    /**
     * Stores the directory under the same extra key that handleIntent reads back into
     * mCustomDirName.
     */
    public static Intent createIntent(Context context,String customFilePath){
        Intent intent = new Intent(context,AlbumActivityCamera.class);
        intent.putExtra("custom_file_path",customFilePath);
        return intent;
    }

    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    /**
     * Uses the shorter month-day format for this year's times and the full date otherwise, so
     * groups from earlier years still show the year.
     */
    private String createTitleTime(long startTime) {
        if (TimeUtils.isThisYear(startTime)) {
            return mTimeMMDDFormat.format(startTime);
        } else {
            return mTimeFormater.format(startTime);
        }
    }

    @Override
    protected void initActivityNeed() {

    }

    /**
     * Does nothing but show a hint when no item is selected; otherwise the deletion only runs
     * after the user confirms the dialog.
     */
    private void delete() {
        final ArrayList<LocalFileData> selectItems = mAdapter.getSelectItems();
        if (selectItems.isEmpty()) {
            Toast.makeText(activity(), R.string.bottom_action_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setMessage(R.string.delete_alert);
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Unwraps the adapter's row objects into the manager's file objects, which
                // deleteList expects.
                List<LocalFileManager.LocalFile> list = new ArrayList<>();
                for (LocalFileData selectItem : selectItems) {
                    list.add(selectItem.item);
                }
                // Leaves multi-select mode before the delete call so the adapter stops showing
                // selection state while the grid is rebuilt.
                setMultiSelectMode(false);
                // Both failure and success rebuild the grid from the manager's current list, so
                // files that were removed before a failure still disappear from view.
                mLocalFileManager.deleteList(list, new ImiCallback<Void>() {
                    @Override
                    public void onFailed(int code, String error) {
                        // A finishing activity is skipped so its views are not updated after it
                        // closes.
                        if (isFinishing()) {
                            return;
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setData(mLocalFileManager.getLocalFileList());
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Void result) {
                        if (isFinishing()) {
                            return;
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setData(mLocalFileManager.getLocalFileList());
                            }
                        });
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_album;
    }

    @Override
    protected void handleIntent(Intent intent) {
        if(intent == null){
            return;
        }
        // Either extra may be absent, leaving the field null; initData then falls back to the
        // default directory or the inherited device.
        mCustomDirName = intent.getStringExtra("custom_file_path");
        mCurrentDevice = (DeviceInfo) intent.getParcelableExtra("current_device");
    }

    @Override
    public void initData() {
        if(mDeviceInfo == null){
            Ilog.d(TAG, "initView: currentTime" + System.currentTimeMillis());
            finish();
        }
        if(mCurrentDevice != null){
            // Four cases: the intent's device or the inherited one, each with or without the
            // custom directory.
            mLocalFileManager = mCustomDirName == null ?
                    CameraManagerSDK.getLocalFileManager(mCurrentDevice):CameraManagerSDK.getLocalFileManager(mCurrentDevice,mCustomDirName);
        }else{
            mLocalFileManager = mCustomDirName == null? CameraManagerSDK.getLocalFileManager(mDeviceInfo)
                    :CameraManagerSDK.getLocalFileManager(mDeviceInfo,mCustomDirName);
        }
        mSimpleDateFormat1 = new SimpleDateFormat(getString(R.string.simple_date_format_hh_mm), Locale
                .getDefault());
        mTimeFormater = new SimpleDateFormat(getResources().getString(R.string.date_format_yyyy_mm_dd),
                Locale.getDefault());
        mTimeMMDDFormat = new SimpleDateFormat(getResources().getString(R.string.simple_date_format_mm_dd),
                Locale.getDefault());

    }

    @Override
    public void initView() {
        // Sets up the selection views before any click listeners are attached to the buttons
        // inside them.
        setTitleBarPadding(findViewById(R.id.select_all_title_bar_edit));
        initSelectView();
        // The title-bar more button and the download button are hidden, so multi-select is entered
        // through a long tap or the share button.
        findView(R.id.title_bar_more).setVisibility(View.GONE);
        findView(R.id.btn_download).setVisibility(View.GONE);
        mEmptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        mListView = (RecyclerView) findViewById(R.id.list_view);
        mSelectDel = findViewById(R.id.btn_delete_all_selected);
        mSelectDel.setOnClickListener(this);
        mRootDel = findViewById(R.id.root_view_del);
        mAdapter = new AlbumAdapter(activity(), this);
        mAdapter.setQuantityChangeListener(this);
        mListView.setAdapter(mAdapter);
        GridLayoutManager manager = new CustomGLayoutManager(activity(),SPAN_COUNT);

        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // file items take one cell, date titles take the whole row
                if (mAdapter.getItemViewType(position) == 0) {
                    return 1;
                }
                return SPAN_COUNT;
            }
        });
        mListView.setLayoutManager(manager);
        mListView.addItemDecoration(new AlbumDecoration());
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.bottom_video_album);
        TextView emptyText = (TextView) findViewById(R.id.empty_text);
        emptyText.setText(R.string.housekeeping_no_event);
        emptyText.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.photo_pic_empty), null, null);
        mSelectBottom = findViewById(R.id.layout_select_bottom);
        mSelectBottom.setOnClickListener(this);
    }

    /**
     * Asks the adapter for its count of view type 0, the file-row type set in setData, so title
     * rows are not counted.
     */
    @Override
    protected int getTotalCount() {
        return mAdapter.getItemCount(0);
    }

    @Override
    protected int getSelectedCount() {
        return mAdapter.getSelectCount();
    }


    @Override
    public void onBackPressed() {
        // In multi-select mode, back only leaves the mode and keeps the activity open.
        if (mIsMultiSelectMode) {
            setMultiSelectMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setListener() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            onBackPressed();
        } else if (id == R.id.title_bar_more) {
            setMultiSelectMode(true);
        } else if (id == R.id.select_all_select) {
            // mSelectAllShowed true means the button currently reads select all; pressing it
            // selects everything and flips the label to unselect all.
            if (mSelectAllShowed) { // select all
                mSelectAllShowed = false;
                mSelectAllBtn.setText(R.string.unselect_all);
                mAdapter.selectAll();
            } else {
                mSelectAllShowed = true;
                mSelectAllBtn.setText(R.string.select_all);
                mAdapter.unSelectAll();
            }
        } else if (id == R.id.select_all_cancel) {
            setMultiSelectMode(false);
        } else if (id == R.id.btn_delete_all_selected) {
            delete();
        } else if (id == R.id.title_bar_share) {
            // The share button opens multi-select mode with the same two-argument call a long tap
            // uses, and puts the adapter into select mode.
            setMultiSelectMode(true, true);
            mAdapter.setSelectMode(true);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy so the adapter's image display options are released last.
        mAdapter.destroyDisplayImageOptions();
    }

    @Override
    public void onQuantityChange(int count) {
        super.onQuantityChange(count);
        // Enables the delete area once at least one item is selected and disables it at zero,
        // checking the current state first so it is only toggled on a change.
        if (count > 0) {
            if (!mRootDel.isEnabled()) {
                UIUtils.setEnableView(true,mRootDel);
            }
        } else {
            if (mRootDel.isEnabled()) {
                UIUtils.setEnableView(false,mRootDel);
            }
        }
    }

    @Override
    public void onRecyclerClick(View view) {
        // The adapter position comes from the clicked child view, so it indexes the flattened list
        // built in setData.
        int position = mListView.getChildLayoutPosition(view);
        if (mIsMultiSelectMode) {
            mAdapter.selectToggleChange(position);
            // Updates the item's date title after the toggle so the group's title can track the
            // selection of its files.
            mAdapter.updateTitleItemToggle(position);
            mAdapter.notifyItemChanged(position);
        } else {
            LocalFileData itemData = mAdapter.getItem(position);
            // A null row from getItem opens nothing.
            if(itemData==null) return;
            Intent intent = new Intent();
            // The same file_path extra is passed to both viewers; isVideo chooses which activity
            // opens it.
            intent.putExtra("file_path", itemData.item.path);
            if (itemData.item.isVideo) {
                startActivity(intent, ExoLocalVideoPlayActivity.class.getName());
            } else {
                startActivity(intent, LocalPicReviewActivity.class.getName());
            }
        }
    }

    @Override
    public void onRecyclerLongClick(View v) {
        int position = mListView.getChildLayoutPosition(v);
        // getChildLayoutPosition gives RecyclerView.NO_POSITION (-1) for a view without a
        // position, so the range check drops such long taps.
        if(position >= 0 && position < mAdapter.getItemCount()){
            mAdapter.selectToggleChange(position);
            // The first long tap both toggles the item and enters multi-select; later long taps
            // only toggle and redraw that item.
            if (!mIsMultiSelectMode) {
                setMultiSelectMode(true, true);
                mAdapter.updateTitleItemToggle(position);
                mAdapter.notifyItemChanged(position);
                mAdapter.setSelectMode(true);
            } else {
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mEditBtn.setEnabled(true);
        if(mLocalFileManager != null){
            // Reloads on every resume so files added or removed while the activity was away show
            // up; without a manager nothing is loaded.
            loadData();
        }

    }

    private void loadData() {
        // The waiting dialog appears only when the manager has no cached files; otherwise the old
        // list stays visible while the sync runs.
        if(mLocalFileManager.getLocalFileList().size() == 0) {
            showXqProgressDialog(getResources().getString(R.string.smb_waiting));
        }
        mLocalFileManager.syncLocalData(new ImiCallback<Void>() {
            @Override
            public void onFailed(int code, String error) {
                if(isFinishing()){
                    return;
                }
                cancelXqProgressDialog();
                mEmptyLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Void result) {
                // Success cancels the dialog before the finishing check, while failure returns
                // first when finishing.
                cancelXqProgressDialog();
                if(isFinishing()){
                    return;
                }
                setData(mLocalFileManager.getLocalFileList());
            }
        });
    }

    /**
     * Walks the list from its last element to its first and adds a title row before any file whose
     * full date differs from the file added just before it. Example: files 0, 1 and 2 where 1 and
     * 2 share a day: i=2 adds a title at index 0 and the file at 1; i=1 adds only its file at 2
     * with titlePosition 0; i=0 adds a new title at 3 and its file at 4 with titlePosition 3.
     */
    void setData(List<LocalFileManager.LocalFile> data) {
        ArrayList<LocalFileData> list = new ArrayList<LocalFileData>();
        int k = 0, titlePosition = 0;
        for (int i = data.size() - 1; i >= 0; i--) {
            LocalFileManager.LocalFile item = data.get(i);
            LocalFileData itemLocalData = new LocalFileData();
            // The i == data.size() - 1 check comes first, so data.get(i + 1) is only read when a
            // later element exists.
            if (i == data.size() - 1 || !mTimeFormater.format(data.get(i + 1).startTime).equals(mTimeFormater
                    .format(item.startTime))) {
                itemLocalData.dateTitle = createTitleTime(item.startTime);
                // date title row
                itemLocalData.itemType = 1;
                list.add(itemLocalData);
                // k counts rows added so far, so it holds this title's own index in the flattened
                // list.
                titlePosition = k;
                k++;
            }
            LocalFileData titleData = new LocalFileData();
            titleData.item = item;
            titleData.dateTitle = createTitleTime(item.startTime);
            titleData.title = mSimpleDateFormat1.format(item.startTime);
            // file item row
            titleData.itemType = 0;
            // Each file row records the list index of its group's title row.
            titleData.titlePosition = titlePosition;
            list.add(titleData);
            k++;
        }
        // The list is empty only when data is empty, since every element adds a file row; the edit
        // button is then disabled.
        if (list.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            UIUtils.setEnableView(false,mEditBtn);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mAdapter.setData(list);
            UIUtils.setEnableView(true,mEditBtn);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setMultiSelectMode(boolean isMultiSelectMode) {
        // Keeps the adapter's select mode in step with the mode tracked by the base activity.
        super.setMultiSelectMode(isMultiSelectMode);
        mAdapter.setSelectMode(isMultiSelectMode);

    }

    private void showXqProgressDialog(String message) {
        // Any existing dialog is cancelled first, so only one waiting dialog is open and
        // referenced at a time.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        // Non-cancelable, so it stays until cancelXqProgressDialog runs from the sync callbacks.
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(message);
        mXQProgressDialog.show();
    }

    /**
     * Adds 7dp on every side of each row, so neighbouring cells end up 14dp apart and the grid
     * edges get 7dp.
     */
    class AlbumDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public AlbumDecoration() {
            this.space = DisplayUtils.dip2px(activity(), 7.0F);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(space, space, space, space);
        }
    }


}
