/*
 * Shows a camera device's event pictures for one chosen day and event type in a three-column grid,
 * and lets the user delete or save several at once or open a single one. initData picks the event
 * types the device supports and builds the shared date/type dialog, then getCloudStatus reads the
 * cloud plan and starts the first loadData. loadData copies the dialog's choices into
 * EventPictureInfoManager, syncs the pictures and hands the filtered list to setData on the UI
 * thread. Delete and download results come back as mHandler messages handled in handleMessage, and
 * one progress dialog is shared by every loading step.
 */
package com.melvenex.cameralib.alibaba.ui.housekeeping;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.MediaStoreUtil;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.independent.iot.api.req.IMIServerCloudApi;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfoResult;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.iotplan.telvelia.iot.impl.TelveLiaDownloadVideoFileManger;
import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.fentaria.loglib.Ilog;
import com.fentaria.utils.UIUtils;
import com.fentaria.view.ImiDialog;
import com.fentaria.view.recyclerview.CustomGLayoutManager;
import com.fentaria.view.recyclerview.RecyclerClickListener;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.alibaba.apiimpl.ALCameraServerMessage;
import com.melvenex.cameralib.alibaba.ui.alarm.ALAlarmPlayerActivity;
import com.melvenex.cameralib.alibaba.ui.setting.ALAlarmCloudSettingActivity;
import com.melvenex.cameralib.alibaba.ui.setting.NewALAlarmSettingActivity;
import com.melvenex.cameralib.device.ICameraServerMessage;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.manager.EventPictureInfoManager;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.ui.base.BaseCameraSelectActivity;
import com.melvenex.cameralib.utils.FilePathUtils;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * Implements RecyclerClickListener so the adapter's taps and long presses come back here, and
 * OnGlobalLayoutListener so the progress dialog can be closed only after the grid has laid out
 * freshly set data.
 */
public class AlHouseKeepingActivityIPC026 extends BaseCameraSelectActivity implements RecyclerClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = AlHouseKeepingActivityIPC026.class.getSimpleName();

    private TextView mTimeSelect;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mEventSelect;
    private View mDelBtnRoot;
    private View mDownLoadRoot;
    private View mSettingView;

    private ICameraServerMessage mServerApi;

    private LinearLayout mEmptyLayout;
    private RecyclerView mListView;
    private EventPictureInfoAdapter mAdapter;

    private OnLoadMoreListener mOnLoadMoreListener;

    private EventPictureInfoManager mEventPicManager;
    private HouseKeepingDataSelectDialog mSelectDialog;
    /**
     * Holds the last type code passed to updateEventSelectText.
     */
    private int mCurEventType = 0; //当前事件选中的类型
    /**
     * Seeded from the intent timestamp in handleIntent and handed to the select dialog in
     * initData; after that loadData overwrites it from the dialog's choice, falling back to today.
     */
    private LocalDate mLocalDate;//当前年月日选中的时间
    private XQProgressDialog mXQProgressDialog;

    private BaseDeviceProperties<CameraPropertiesMethod> mProperties;

    /**
     * Stays 0 until a cloud state query reports state 1, then holds lifecycle + 1, e.g. a
     * lifecycle of 7 gives 8; any value above 0 lets loadData turn on the video icon.
     */
    private int mCurLifecycle = 0; //套餐包含天数
    /**
     * Set when a picture or video screen is opened, so onResume queries the cloud state again and
     * reloads on return.
     */
    private Boolean mIsNeedUpdate = false; //是否需要从网络云端获取套餐信息
    /**
     * Raised by setData and consumed by onGlobalLayout, so the progress dialog closes on the first
     * layout after new data.
     */
    private Boolean startLoad = false;
    /**
     * The footer position spans all three columns and every other cell takes one, giving three
     * pictures per row.
     */
    private final int SPAN_COUNT = 3;//一行三个
    /**
     * Number of files that still have to be downloaded in the current batch; saveMediaFile sets it
     * and subtracts files that already exist on disk.
     */
    private int curNeedDownLoadNum = 0;
    /**
     * Count of finished downloads in the current batch; when it reaches curNeedDownLoadNum the
     * batch is reported as done.
     */
    private int downLoadNum = 0;
    /**
     * One listener is shared by every file of a download batch; its callbacks only post handler
     * messages, so the dialog and toast work happens in handleMessage.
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
            Ilog.d(TAG, "OnDownloadListener done downLoadNum =" + downLoadNum + ",getAbsolutePath : " + file.getAbsolutePath() + "+ file.getAbsolutePath() " + file.getName());
            // Registers the saved file in the media store under the device id before counting it.
            MediaStoreUtil.insertImage(activity(), file.getAbsolutePath(), mDeviceInfo.getDeviceId(), file.getName());
            downLoadNum++;
            // Example: 3 pictures selected and 1 already on disk gives curNeedDownLoadNum 2, so
            // the second done call makes downLoadNum 2 and sends message 14, the success toast.
            if (downLoadNum == curNeedDownLoadNum) {
                mHandler.sendEmptyMessage(14);
            }

            Log.d(TAG, "saveMediaFile: downLoadNum start " + downLoadNum + " curNeedDownLoadNum " + curNeedDownLoadNum);

        }

        @Override
        public void error(Exception e) {
            // 请重试下载 Retry download
            curNeedDownLoadNum = 0;
            // Message 15 shows the retry toast and closes the progress dialog.
            mHandler.sendEmptyMessage(15);
        }

        @Override
        public void cancel() {// 取消下载 Cancel the download
            // Message 17 closes the progress dialog and leaves multi-select mode without a toast.
            mHandler.sendEmptyMessage(17);
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, AlHouseKeepingActivityIPC026.class);
    }

    /**
     * The timestamp is read back by handleIntent as epoch seconds.
     */
    public static Intent createIntent(Context context, long timestamp) {
        Intent intent = new Intent(context, AlHouseKeepingActivityIPC026.class);
        intent.putExtra("intent_key_timestamp", timestamp);
        return intent;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // -1 means no timestamp; only positive values are used, so without one the date is left
        // for the dialog or today.
        long timestamp = intent.getLongExtra("intent_key_timestamp", -1);
        if (timestamp > 0) {
            // Converts epoch seconds to a date in the device's own time zone, so the same
            // timestamp can fall on different days in different zones.
            Instant instantFromUnixTime = Instant.ofEpochSecond(timestamp);
            mLocalDate = LocalDateTime.ofInstant(instantFromUnixTime, ZoneId.systemDefault()).toLocalDate();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_housekeeping;
    }

    @Override
    protected void initActivityNeed() {
    }

    @Override
    public void initData() {
        // The manager, the server API and the device properties must exist before the type list is
        // built and before getCloudStatus triggers loadData.
        mEventPicManager = new EventPictureInfoManager(mDeviceInfo);
        mServerApi = new ALCameraServerMessage();

        mProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);

        // The numeric codes passed here are the same ones updateEventSelectText maps back to
        // labels, so a new type needs an entry in both places.
        HouseKeepingDataSelectDialog.AlarmSelectBean all = new HouseKeepingDataSelectDialog.AlarmSelectBean(100,
                getResources().getString(R.string.all_events_str));
        HouseKeepingDataSelectDialog.AlarmSelectBean person = new HouseKeepingDataSelectDialog.AlarmSelectBean(3,
                getResources().getString(R.string.people_event));
        HouseKeepingDataSelectDialog.AlarmSelectBean move = new HouseKeepingDataSelectDialog.AlarmSelectBean(1,
                getResources().getString(R.string.move_event));
        HouseKeepingDataSelectDialog.AlarmSelectBean cry = new HouseKeepingDataSelectDialog.AlarmSelectBean(11,
                getResources().getString(R.string.cry_event));

        HouseKeepingDataSelectDialog.AlarmSelectBean loud = new HouseKeepingDataSelectDialog.AlarmSelectBean(10,
                getResources().getString(R.string.alarm_loud_switch));
        HouseKeepingDataSelectDialog.AlarmSelectBean nobodyDetect = new HouseKeepingDataSelectDialog.AlarmSelectBean(12,
                getResources().getString(R.string.alarm_loud_nobodyDetect));

        List<HouseKeepingDataSelectDialog.AlarmSelectBean> list = new ArrayList<>();
        // All events and motion are always offered; the other types appear only when the device
        // properties report support for them.
        list.add(all);
        list.add(move);
        if (mProperties.isSupport(CameraPropertiesMethod.PEOPLES_SWITCH)) {// 人形检测
            list.add(person);
        }

        if (mProperties.isSupport(CameraPropertiesMethod.CRY_SWITCH)) {// 哭声检测
            list.add(cry);
        }
        if (mProperties.isSupport(CameraPropertiesMethod.LOUD_SWITCH)) {// 响声检测
            list.add(loud);
        }
        if (mProperties.isSupport(CameraPropertiesMethod.NOBODY_DETECT)) {// 长时间无人
            list.add(nobodyDetect);
        }


        // The dialog holds the selected date and event type; loadData and the load callbacks read
        // them back from it.
        mSelectDialog = new HouseKeepingDataSelectDialog(activity(), list);
        mSelectDialog.setLocalDate(mLocalDate);

        // Fetches the alarm switch from the cloud; on success updateState may show the one-time
        // tip, and a failure is ignored.
        mProperties.getPropertyCloud(CameraPropertiesMethod.ATTR_ALARM_SWITCH, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String result) {
                updateState();
            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });

        // Shows the progress dialog and, whether the query succeeds or fails, ends in the first
        // loadData.
        getCloudStatus();

        // Cleared here so onResume only queries again after a detail screen has set it.
        mIsNeedUpdate = false;

    }

    @Override
    public void initView() {
        super.initView();
        setTitleBarPadding(findViewById(R.id.select_all_title_bar_edit));
        initSelectView();
        mEmptyLayout = findViewById(R.id.empty_layout);
        mListView = findViewById(R.id.list_view);
        mTimeSelect = findViewById(R.id.housekeeping_time);
        mEventSelect = findViewById(R.id.housekeeping_type);

        // The adapter reports clicks to this activity and, through setQuantityChangeListener,
        // selection counts to onQuantityChange.
        mAdapter = new EventPictureInfoAdapter(activity(), this);
        mListView.setAdapter(mAdapter);
        mAdapter.setQuantityChangeListener(this);
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        CustomGLayoutManager layoutManager = new CustomGLayoutManager(activity(), SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer row takes the full span so it sits below the grid instead of in a
                // cell.
                if (mAdapter.isFoot(position)) {
                    return SPAN_COUNT;
                } else {
                    return 1;
                }
            }
        });
        mListView.setLayoutManager(layoutManager);
        // Adds 7dp on every side of each cell.
        mListView.addItemDecoration(new PicDecoration());

        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.bottom_house_keeping);

        TextView empty = findViewById(R.id.empty_text);
        empty.setText(R.string.housekeeping_no_event);
        Drawable image = ContextCompat.getDrawable(activity(), R.drawable.police_pic_empty_p);
        empty.setCompoundDrawablesRelativeWithIntrinsicBounds(null, image, null, null);

        mSelectBottom = findViewById(R.id.layout_select_bottom);
        mSelectBottom.setOnClickListener(this);

        mSettingView = findViewById(R.id.title_bar_more);
        // Shared devices hide the settings entry, so its click branch in onClick is only reachable
        // for owned devices.
        if (mDeviceInfo.isShare) {
            mSettingView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onGlobalLayout() {
        if (startLoad) {
            cancelXqProgressDialog();
            startLoad = false;
        }
    }

    @Override
    public void setListener() {
        mTimeSelect.setOnClickListener(this);
        mEventSelect.setOnClickListener(this);
        mDelBtnRoot = findView(R.id.root_view_del);
        mDelBtnRoot.setOnClickListener(this);
        mDownLoadRoot = findView(R.id.btn_download);
        mDownLoadRoot.setOnClickListener(this);
        mSettingView.setOnClickListener(this);
        mSwipeRefreshLayout = findViewById(R.id.house_refresh_layout);
        // Pull to refresh reloads with the date and type currently held by the dialog.
        mSwipeRefreshLayout.setOnRefreshListener(() -> loadData());

        mOnLoadMoreListener = new OnLoadMoreListener() {
            @Override
            protected void onLoadMore(int firstVisibleIndex, int lastVisibleIndex) {
                // Asks the manager whether another page exists; if not, a toast says there is no
                // more data and nothing is loaded.
                if (mEventPicManager.IsNextValid()) {
                    loadData();
                } else {
                    Toast.makeText(activity(), R.string.alarm_none_data, Toast.LENGTH_SHORT).show();
                }
            }
        };
        mListView.addOnScrollListener(mOnLoadMoreListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh spinner so it is not left running when the screen comes back.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // True only after a picture or video was opened, so returning from it refreshes the cloud
        // state and the list.
        if (mIsNeedUpdate) {
            getCloudStatus();

        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void setMultiSelectMode(boolean multiSelectMode) {
        super.setMultiSelectMode(multiSelectMode);
        // Keeps the adapter's check boxes in step with the base class mode.
        mAdapter.setSelectMode(multiSelectMode);
    }

    @Override
    protected int getTotalCount() {
        return mAdapter.getContentSize();
    }

    @Override
    protected int getSelectedCount() {
        return mAdapter.getSelectCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelXqProgressDialog();
        mLocalDate = null;
        // Releases the adapter's image display options, so the adapter is not used after this.
        mAdapter.destroyDisplayImageOptions();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves multi-select mode and only closes the screen when no selection is
        // active.
        if (mIsMultiSelectMode) {
            setMultiSelectMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.title_bar_return) {
            onBackPressed();
        } else if (viewId == R.id.title_bar_more) {
            // This one model string opens NewALAlarmSettingActivity and every other model opens
            // ALAlarmCloudSettingActivity; showOpenHouseKeepingTip uses the same rule.
            if (TextUtils.equals(mDeviceInfo.getModel(), "a1Ikkj5vsiK")) {
                startActivity(NewALAlarmSettingActivity.createIntent(activity()));
            } else {
                startActivity(ALAlarmCloudSettingActivity.createIntent(activity()));
            }
        } else if (viewId == R.id.select_all_select) {
            // mSelectAllShowed true means the button offers select all; pressing it selects every
            // item and switches the label to unselect all, and the reverse clears the selection.
            if (mSelectAllShowed) {
                mSelectAllShowed = false;
                mSelectAllBtn.setText(R.string.unselect_all);
                mAdapter.selectAll();
            } else {
                mSelectAllShowed = true;
                mSelectAllBtn.setText(R.string.select_all);
                mAdapter.unSelectAll();
            }
        } else if (viewId == R.id.select_all_cancel) {
            setMultiSelectMode(false);
        } else if (viewId == R.id.root_view_del) {
            delete();
        } else if (viewId == R.id.title_bar_share) {
            // Enters multi-select mode without preselecting any item.
            setMultiSelectMode(true, false);
            mAdapter.setSelectMode(true);
        } else if (viewId == R.id.btn_download) {
            download();
        } else if (viewId == R.id.housekeeping_time) {//选时间
            // Date and type can only be changed outside multi-select mode; both buttons show the
            // same dialog, with the time list shown for the date button and hidden for the type
            // button.
            if (!mIsMultiSelectMode) {
                mSelectDialog.setmIsHideTimeList(false);
                Dialog dialog = mSelectDialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissal always reloads, even when the user closed the dialog without
                        // changing anything.
                        loadData();
                    }
                });
            }
        } else if (viewId == R.id.housekeeping_type) {//选事件类型
            if (!mIsMultiSelectMode) {
                mSelectDialog.setmIsHideTimeList(true);
                Dialog dialog = mSelectDialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        loadData();
                    }
                });
            }
        }
    }

    @Override
    public void onQuantityChange(int quantity) {
        super.onQuantityChange(quantity);
        // Delete and download are always enabled or disabled together, so the delete button's
        // state is checked for both and only changed when it differs.
        if (quantity > 0) {
            if (!mDelBtnRoot.isEnabled()) {
                UIUtils.setEnableView(true, mDelBtnRoot, mDownLoadRoot);
            }
        } else {
            if (mDelBtnRoot.isEnabled()) {
                UIUtils.setEnableView(false, mDelBtnRoot, mDownLoadRoot);
            }
        }
    }

    @Override
    public void onRecyclerClick(View v) {
        // Position is the adapter position of the tapped cell, used both for toggling and for
        // looking up the item.
        int position = mListView.getChildLayoutPosition(v);
        if (mIsMultiSelectMode) {
            mAdapter.selectToggleChange(position);
            mAdapter.notifyItemChanged(position);
        } else {
            EventPictureInfo item = mAdapter.getItem(position);
            if (item == null) {
                return;
            }
            // Marks that the cloud state and list must be refreshed when this screen resumes.
            mIsNeedUpdate = true;
            Intent intent = new Intent();
            // An item without a file name opens the picture review screen with its url, time, ids
            // and type; one with a file name opens the alarm player at its time with default type
            // 102.
            if (item.fileName.isEmpty()) {
                intent.putExtra("picture_url", item.pictureUrl);
                intent.putExtra("picture_time", item.pictureTime);
                intent.putExtra("picture_iotid", item.iotId);
                intent.putExtra("picture_id", item.pictureId);
                intent.putExtra("picture_type", item.eventType);
                intent.putExtra("event_id", item.eventId);
                startActivity(intent, AlHouseKeepingPicReviewActivityIPC026.class.getName());
            } else {
                intent.putExtra("intent_key_timestamp", item.pictureTime);
                intent.putExtra("intent_key_default_type", 102);
                startActivity(intent, ALAlarmPlayerActivity.class.getName());
            }
        }
    }

    @Override
    public void onRecyclerLongClick(View v) {
        int position = mListView.getChildLayoutPosition(v);
        // Ignores positions outside the adapter; a long press outside multi-select mode enters it,
        // and in both cases the pressed item's selection is flipped.
        if (position >= 0 && position < mAdapter.getItemCount()) {
            if (!mIsMultiSelectMode) {
                setMultiSelectMode(true, false);//多选模式
                mAdapter.setSelectMode(true);
            } else {
                // Refreshes the cell before its selection is flipped on the next line.
                mAdapter.notifyItemChanged(position);//取消选择状态
            }
            mAdapter.selectToggleChange(position);//选择状态取反
        }
    }

    private void cancelXqProgressDialog() {
        // Marks the manager's current load as over before closing the dialog; every load and
        // result path calls this, so the two stay in step.
        if (mEventPicManager != null && !mEventPicManager.getmIsOver()) {
            mEventPicManager.setmIsOver(true);
        }
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    private void showXqProgressDialog(String msg) {
        // Does nothing while the activity is finishing, so no dialog is shown on a closing window.
        if (isFinishing()) {
            return;
        }
        // A visible dialog is reused and only its message changes; a hidden one is dropped and a
        // new one shown.
        if (mXQProgressDialog != null) {
            if (mXQProgressDialog.isShowing()) {
                mXQProgressDialog.setCancelable(false);
                mXQProgressDialog.setMessage(msg);
                return;
            }
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(msg);
        mXQProgressDialog.show();
    }

    private void delete() {
        // The selection is captured before the confirm dialog, so it is still available after
        // setMultiSelectMode(false) clears the adapter's selection.
        final ArrayList<EventPictureInfo> selectItems = mAdapter.getSelectItems();
        // With nothing selected a hint toast is shown and no confirmation appears.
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
                // Leaves multi-select mode and shows the waiting dialog before the request, so the
                // grid cannot be changed while the delete runs.
                setMultiSelectMode(false);
                showXqProgressDialog(getResources().getString(R.string.smb_waiting));
                // 开始删除
                final List<String> pictureIds = new ArrayList<>();
                for (int i = 0; i < selectItems.size(); i++) {
                    EventPictureInfo pictureInfo = selectItems.get(i);
                    // The server deletes by picture id, one id per selected item in selection
                    // order.
                    pictureIds.add(pictureInfo.pictureId);
                }

                mServerApi.deleteDevPictureFileByPicID(mDeviceInfo.getDeviceId(), pictureIds, new ImiCallback<Integer>() {
                    @Override
                    public void onFailed(int code, String msg) {
                        // Results arriving after the activity started finishing are dropped;
                        // otherwise they go to handleMessage as 19 for failure or 18 for success,
                        // and both reload the list.
                        if (isFinishing()) {
                            return;
                        }
                        mHandler.sendEmptyMessage(19);
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                        if (isFinishing()) {
                            return;
                        }
                        mHandler.sendEmptyMessage(18);
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * 下载
     */
    private void download() {
        // Saves the currently selected pictures; progress and results come back through mHandler.
        saveMediaFile(mAdapter.getSelectItems());

    }

    private void getCloudStatus() {
        showXqProgressDialog(getResources().getString(R.string.smb_waiting));
        IMIServerCloudApi.getInstance().getCloudStateInfo(mDeviceInfo.getDeviceId(), new ImiCallback<CloudStateInfoResult>() {
            @Override
            public void onFailed(int code, String msg) {
                // On failure the video icon is hidden and the list still loads with the previous
                // lifecycle value.
                mEventPicManager.setmShowVideoIcon(false);
                loadData();
                cancelXqProgressDialog();
            }

            @Override
            public void onSuccess(CloudStateInfoResult cloudStateInfoResult) {
                // Only state 1 updates the lifecycle; any other state keeps the previous value,
                // which starts at 0.
                if (cloudStateInfoResult.getState() == 1) {
                    mCurLifecycle = cloudStateInfoResult.getLifecycle() + 1;
                }
                // The dialog receives the lifecycle in days before the list loads.
                mSelectDialog.setLifeCycle(mCurLifecycle);
                loadData();
                cancelXqProgressDialog();
            }
        });
    }

    private void loadData() {
        // Leaves multi-select mode so no selection refers to items about to be replaced.
        setMultiSelectMode(false);

        mLocalDate = mSelectDialog.getLocalDate();
        if (mLocalDate == null) {
            mLocalDate = LocalDate.now();
        }
        mEventPicManager.setLocalDate(mLocalDate);
        // The video icon is shown only with a cloud lifecycle above 0, and the shared-device check
        // comes after so it always wins.
        if (mCurLifecycle > 0) {
            mEventPicManager.setmShowVideoIcon(true);
        } else {
            mEventPicManager.setmShowVideoIcon(false);
        }
        if (mDeviceInfo.isShare) {// 分享设备不显示视频
            mEventPicManager.setmShowVideoIcon(false);
        }
        // The date pattern comes from a string resource, so the label's format follows the app's
        // language.
        DateTimeFormatter timesFormatter = DateTimeFormatter.ofPattern(getResources().getString(R.string.simple_date_format_mm_dd));
        mTimeSelect.setText(mLocalDate.format(timesFormatter));
        updateEventSelectText(mSelectDialog.getCurSelectType());
        // The manager filters by the same type code the label shows.
        mEventPicManager.setCurSelectType(mSelectDialog.getCurSelectType());

        Ilog.d(TAG, "mTimeSelect=" + mTimeSelect.getText() + ",mEventSelect=" + mEventSelect.getText());

        showXqProgressDialog(getResources().getString(R.string.wait_text));
        mEventPicManager.syncLocalPicData(new ImiCallback<Void>() {
            @Override
            public void onFailed(int code, String msg) {// code=-3 接口超时
                // Callbacks arriving while the activity is finishing are ignored, so no view is
                // touched after close.
                if (isFinishing()) {
                    return;
                }
                // 主线程执行UI操作
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                        cancelXqProgressDialog();
                        if (code == -3) {
                            Toast.makeText(activity(), R.string.alarm_picture_load_time_out, Toast.LENGTH_LONG).show();
                        }
                        // The empty view is shown only when the manager holds no items at all;
                        // otherwise the previous grid stays on screen.
                        if (mEventPicManager.getmEventInfoItemList().size() == 0) {
                            mEmptyLayout.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Void aVoid) {
                if (isFinishing()) {
                    return;
                }
                // 主线程执行UI操作
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The type is read again from the dialog at delivery time, and the manager
                        // returns only the items of that type.
                        int curSelectType = mSelectDialog.getCurSelectType();
                        List<EventPictureInfo> content = mEventPicManager.getEventInfoItemList(curSelectType);
                        setData(content);
                        mSwipeRefreshLayout.setRefreshing(false);
                        cancelXqProgressDialog();
                    }
                });
            }
        });
    }

    void setData(List<EventPictureInfo> content) {
        // Works on a copy so the adapter does not hold the manager's own list.
        List<EventPictureInfo> items = new ArrayList<>(content);
        // An empty result hides the grid and disables the edit button without passing the empty
        // list to the adapter.
        if (items.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            UIUtils.setEnableView(false, mEditBtn);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            UIUtils.setEnableView(true, mEditBtn);
            mAdapter.setData(items);
        }
        // The adapter is notified in both cases, and startLoad lets the next layout pass close the
        // progress dialog.
        mAdapter.notifyDataSetChanged();
        startLoad = true;
    }


    /**
     * 根据选中的事件类型更新事件类型文字
     */
    private void updateEventSelectText(int curSelectType) {
        // Each known type code gets its label; an unknown code leaves the current text unchanged.
        mCurEventType = curSelectType;
        switch (curSelectType) {
            case 100:
                mEventSelect.setText(R.string.all_events_str);
                break;
            case 3:
                mEventSelect.setText(R.string.people_event);
                break;
            case 1:
                mEventSelect.setText(R.string.move_event);
                break;
            case 11:
                mEventSelect.setText(R.string.cry_event);
                break;
            case 10:
                mEventSelect.setText(R.string.alarm_loud_switch);
                break;
            case 12:
                mEventSelect.setText(R.string.alarm_loud_nobodyDetect);
                break;
            default:
                break;
        }
    }


    /**
     * Builds a tip dialog with three bullet lines, each starting with "o "; the two listed model
     * strings get the fifth tip line and all others the fourth.
     */
    private void showOpenHouseKeepingTip() {
        if (isFinishing()) {
            return;
        }
        ImiDialog dialog = ImiDialog.show(activity());
        dialog.setImageResourceIcon(R.drawable.police_pic_empty);
        dialog.setTitleText(R.string.str_housekeeping_tip_title);
        dialog.getSubTitle().setGravity(Gravity.START);
        dialog.getSubTitle().setPadding(getResources().getDimensionPixelSize(R.dimen.dimen_33dp), 0, 0, 0);

        StringBuilder sb = new StringBuilder();
        if (TextUtils.equals(mDeviceInfo.getModel(), "a1Ikkj5vsiK") || TextUtils.equals(mDeviceInfo.getModel(), "a1znn6t1et8")) {
            sb.append("o ");
            sb.append(getResources().getString(R.string.look_home_first_tip_2));
            sb.append("\no ");
            sb.append(getResources().getString(R.string.look_home_first_tip_3));
            sb.append("\no ");
            sb.append(getResources().getString(R.string.look_home_first_tip_5));
        } else {
            sb.append("o ");
            sb.append(getResources().getString(R.string.look_home_first_tip_2));
            sb.append("\no ");
            sb.append(getResources().getString(R.string.look_home_first_tip_3));
            sb.append("\no ");
            sb.append(getResources().getString(R.string.look_home_first_tip_4));
        }
        dialog.setSubTitleText(sb.toString());
        dialog.setThirdTitleText(R.string.str_housekeeping_upload_photo_tip);
        dialog.setPositiveButton(R.string.go_to_open);
        dialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {
                // Cancel, confirm and back all clear the local show flag, so the tip appears at
                // most once per device.
                CameraManagerSDK.getCameraLocalSettings(mDeviceInfo).setShowHouseKeeping(false);
            }

            @Override
            public void onClickOk(View view) {
                CameraManagerSDK.getCameraLocalSettings(mDeviceInfo).setShowHouseKeeping(false);
                Intent intent;
                if (TextUtils.equals(mDeviceInfo.getModel(), "a1Ikkj5vsiK")) {
                    intent = NewALAlarmSettingActivity.createIntent(activity());
                    startActivity(intent);
                } else {
                    intent = ALAlarmCloudSettingActivity.createIntent(activity());
                    startActivity(intent);
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CameraManagerSDK.getCameraLocalSettings(mDeviceInfo).setShowHouseKeeping(false);
            }
        });
    }

    private void updateState() {
        // Runs only while the local setting still allows the tip; the property default is the on
        // value, so a missing switch value counts as on and no tip is shown.
        if (CameraManagerSDK.getCameraLocalSettings(mDeviceInfo).isShowHouseKeeping()) {
            String alarmSwitch = mProperties.getStringProperty(CameraPropertiesMethod.ATTR_ALARM_SWITCH, mProperties.onValue());
            if (!TextUtils.equals(alarmSwitch, mProperties.onValue())) {
                showOpenHouseKeepingTip();
            }
        }
    }

    private void saveMediaFile(List<EventPictureInfo> selectItems) {
        if (selectItems.isEmpty()) {
            Toast.makeText(activity(), R.string.bottom_action_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        // Message 16 shows the waiting dialog before any download starts.
        mHandler.sendEmptyMessage(16);
        String rootDir = FilePathUtils.getExternalDir(mDeviceInfo.getDeviceId());
        // Resets both counters for a new batch; curNeedDownLoadNum starts at the selection size
        // and drops by one for each file already saved.
        downLoadNum = 0;
        curNeedDownLoadNum = selectItems.size();

        Ilog.d(TAG, "saveMediaFile curNeedDownLoadNum=" + curNeedDownLoadNum);
        boolean oldPic = true;
        for (int i = 0; i < selectItems.size(); i++) {

            // The file name is derived from the picture time, so a picture saved before maps to
            // the same path and is skipped.
            String fileName = FilePathUtils.generateFileName(TimeUtils.string2Millis(selectItems.get(i).pictureTime), false);
            if (FilePathUtils.fileExists(rootDir + fileName)) {
                Log.d(TAG, "saveMediaFile: curNeedDownLoadNum start " + curNeedDownLoadNum);

                curNeedDownLoadNum--;
                Log.d(TAG, "saveMediaFile: curNeedDownLoadNum end " + curNeedDownLoadNum);
            } else {
                // oldPic stays true only when every selected file already exists; then nothing is
                // downloaded and success is reported at once. Example: 2 selected, both on disk,
                // so curNeedDownLoadNum goes 2 to 0 and message 14 is sent.
                oldPic = false;
                String sourceUrl = selectItems.get(i).pictureUrl;
                TelveLiaDownloadVideoFileManger.getInstance().download(rootDir, fileName, sourceUrl, downloadListener);
            }
        }

        if (oldPic) {
            mHandler.sendEmptyMessage(14);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        Ilog.d(TAG, "handleMessage: msg=" + msg.what);
        // 14 reports saved files, 15 a failed download, 16 shows the waiting dialog, 17 a
        // cancelled download, 18 a deleted selection and 19 a failed delete; 18 and 19 both reload
        // the list.
        switch (msg.what) {
            case 14:
                cancelXqProgressDialog();
                setMultiSelectMode(false);
                ToastUtil.showMessage(activity(), getResources().getString(R.string.save_success), 1);
                break;
            case 15:
                ToastUtil.showMessageComm(activity(), R.string.retry_download_media_file);
                cancelXqProgressDialog();
                break;
            case 16:
                showXqProgressDialog(getResources().getString(R.string.smb_waiting));
                break;
            case 17:
                cancelXqProgressDialog();
                setMultiSelectMode(false);
                break;
            case 18:
                setMultiSelectMode(false);
                cancelXqProgressDialog();
                Toast.makeText(activity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                loadData();
                break;
            case 19:
                setMultiSelectMode(false);
                cancelXqProgressDialog();
                Toast.makeText(activity(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                loadData();
                break;
            default:
                break;
        }
    }

    /**
     * Adds the same inset on all four sides, so neighbouring cells are 14dp apart and outer cells
     * sit 7dp from the edge.
     */
    class PicDecoration extends RecyclerView.ItemDecoration {
        /**
         * Converted from 7dp once, when the decoration is created.
         */
        private int space = DisplayUtils.dip2px(activity(), 7.0F);

        /**
         * 通过Rect 来设置itemview的偏移量
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(space, space, space, space);
        }
    }

}
