/*
 * Shows one camera's event pictures for a single day as a three-column grid, with date and
 * event-type filters, pull-to-refresh, paged loading, and multi-select delete and download.
 * Startup reads the cloud-storage state, whose lifecycle decides whether video icons are shown;
 * each loadData call then takes the date and type from the shared select dialog, asks the picture
 * manager to sync, and passes the result to the adapter. On success the progress dialog is closed
 * by the next global layout after setData. Delete and download results come back through mHandler
 * as message codes 14 to 19, which close the dialog, leave multi-select mode and, for deletes,
 * reload the list.
 */
package com.melvenex.cameralib.alibaba.ui.housekeeping;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.MediaStoreUtil;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.independent.iot.api.req.IMIServerCloudApi;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfoResult;
import com.veldevan.independent.permission.FanPermissionUtils;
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
import com.melvenex.cameralib.alibaba.ui.housekeeping.HouseKeepingDataSelectDialog.AlarmSelectBean;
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
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;

public class AlHouseKeepingActivity extends BaseCameraSelectActivity implements RecyclerClickListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = AlHouseKeepingActivity.class.getSimpleName();
    private TextView mTimeSelect;
    private TextView mEventSelect;
    /**
     * Event type shown in the filter label; it stays 0 until the first loadData copies the
     * dialog's selection into it through updateEventSelectText.
     */
    private int mCurEventType = 0;
    /**
     * Stays 0 unless the cloud state reports state 1, in which case it holds the lifecycle plus
     * one, so any value above 0 means video icons should be shown.
     */
    private int mCurLifecycle = 0;
    private RecyclerView mListView;
    private EventPictureInfoAdapter mAdapter;
    private View mSettingView;
    private EventPictureInfoManager mEventPicManager;
    private HouseKeepingDataSelectDialog mSelectDialog;
    private BaseDeviceProperties<CameraPropertiesMethod> mProperties;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private OnLoadMoreListener mOnLoadMoreListener;
    private ICameraServerMessage mServerApi;
    private LinearLayout mEmptyLayout;
    /**
     * startLoad is set by setData and cleared by onGlobalLayout, which closes the progress dialog
     * once the new grid has been laid out; mIsNeedUpdate is set when a picture is opened and makes
     * onResume re-query the cloud state.
     */
    private Boolean mIsNeedUpdate = false, startLoad = false;
    private LocalDate mLocalDate;
    private XQProgressDialog mXQProgressDialog;
    private View mDelBtnRoot;
    private View mDownLoadRoot;
    /**
     * Grid column count; full-width footers and the trimming of paged results to whole rows both
     * use it.
     */
    private final int SPAN_COUNT = 3;
    /**
     * Download bookkeeping: saveMediaFile sets curNeedDownLoadNum to the number of files that must
     * really be fetched, and each finished download raises downLoadNum until the two match.
     */
    private int curNeedDownLoadNum = 0;
    private int downLoadNum = 0;

    public static Intent createIntent(Context context) {
        return new Intent(context, AlHouseKeepingActivity.class);
    }

    /**
     * The timestamp is read back in handleIntent as epoch seconds, not milliseconds.
     */
    public static Intent createIntent(Context context, long timestamp) {
        Intent intent = new Intent(context, AlHouseKeepingActivity.class);
        intent.putExtra("intent_key_timestamp", timestamp);
        return intent;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {
        // A missing extra yields -1 and a zero or negative value is ignored, so mLocalDate keeps
        // whatever value it already has.
        long dateTime = intent.getLongExtra("intent_key_timestamp", -1);
        if (dateTime > 0) {
            // Converts epoch seconds to a calendar date in the device's time zone; for example,
            // 86400 is 1970-01-02 in UTC and may be another day elsewhere.
            mLocalDate = Instant.ofEpochSecond(dateTime).atZone(ZoneId.systemDefault()).toLocalDateTime().toLocalDate();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_housekeeping;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initView() {
        // Builds the grid with a span lookup, a spacing decoration and the adapter; this activity
        // is both the click listener and the layout listener, so the adapter and view tree call
        // back into it.
        setTitleBarPadding(findViewById(R.id.select_all_title_bar_edit));
        initSelectView();
        mEmptyLayout = findViewById(R.id.empty_layout);
        mListView = findViewById(R.id.list_view);
        mTimeSelect = findViewById(R.id.housekeeping_time);
        mEventSelect = findViewById(R.id.housekeeping_type);
        mAdapter = new EventPictureInfoAdapter(activity(), this);
        mListView.setAdapter(mAdapter);
        mAdapter.setQuantityChangeListener(this);
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // Every content cell takes one of three columns, so a row holds three pictures.
        GridLayoutManager gridManager = new CustomGLayoutManager(activity(), SPAN_COUNT);

        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mAdapter.isFoot(position)) {
                    //尾view占3份
                    return SPAN_COUNT;
                } else {
                    //其余占1份
                    return 1;
                }
            }
        });

        mListView.setLayoutManager(gridManager);
        // Card spacing comes from PicDecoration, which pads each side of every cell.
        mListView.addItemDecoration(new PicDecoration());
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.bottom_house_keeping);
        TextView emptyText = findViewById(R.id.empty_text);
        emptyText.setText(R.string.housekeeping_no_event);
        Drawable drawable = getResources().getDrawable(R.drawable.police_pic_empty_p);
        emptyText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
        mSelectBottom = findViewById(R.id.layout_select_bottom);
        mSelectBottom.setOnClickListener(this);
        mSettingView = findViewById(R.id.title_bar_more);
        // Shared devices hide the settings entry, so only owners can reach the alarm settings
        // screens.
        if (mDeviceInfo.isShare) {
            mSettingView.setVisibility(View.GONE);
        }
    }

    /**
     * Both counts come from the adapter, so they reflect the items shown and the items ticked, not
     * the manager's raw list.
     */
    @Override
    protected int getTotalCount() {
        return mAdapter.getContentSize();
    }

    @Override
    protected int getSelectedCount() {
        return mAdapter.getSelectCount();
    }

    @Override
    public void initData() {
        // Builds the filter options from the device's capabilities, starts an async read of the
        // alarm switch that may show the first-use tip, and starts the first load by querying the
        // cloud state.
        mEventPicManager = new EventPictureInfoManager(mDeviceInfo);
        mServerApi = new ALCameraServerMessage();
        mProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
        // The numbers are the event-type codes the dialog returns; updateEventSelectText maps the
        // same codes back to these labels.
        AlarmSelectBean allEventBean = new AlarmSelectBean(100, getResources().getString(R.string.all_events_str));
        AlarmSelectBean defaultPeopleBean = new AlarmSelectBean(3, getResources().getString(R.string.people_event));
        AlarmSelectBean defaultMoveBean = new AlarmSelectBean(1, getResources().getString(R.string.move_event));
        AlarmSelectBean defaultCryBean = new AlarmSelectBean(11, getResources().getString(R.string.cry_event));
        AlarmSelectBean defaultSoundBean = new AlarmSelectBean(10, getResources().getString(R.string.alarm_loud_switch));
        AlarmSelectBean defaultUnReachBean = new AlarmSelectBean(12, getResources().getString(R.string.alarm_loud_nobodyDetect));
        List<AlarmSelectBean> selectList = new ArrayList<>();
        // "All" and motion are always offered; the other options are added only when the device
        // properties report support for the matching switch.
        selectList.add(allEventBean);

        if (mProperties.isSupport(CameraPropertiesMethod.PEOPLES_SWITCH)) {
            selectList.add(defaultPeopleBean);
        }
        selectList.add(defaultMoveBean);
        if (mProperties.isSupport(CameraPropertiesMethod.CRY_SWITCH)) {
            selectList.add(defaultCryBean);
        }
        if (mProperties.isSupport(CameraPropertiesMethod.LOUD_SWITCH)) {
            selectList.add(defaultSoundBean);
        }
        if (mProperties.isSupport(CameraPropertiesMethod.NOBODY_DETECT)) {
            selectList.add(defaultUnReachBean);
        }

        mSelectDialog = new HouseKeepingDataSelectDialog(activity(), selectList);
        mSelectDialog.setLocalDate(mLocalDate);
        // The returned value is not used directly; updateState reads the cached property again
        // through getStringProperty.
        mProperties.getPropertyCloud(CameraPropertiesMethod.ATTR_ALARM_SWITCH, new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String value) {
                updateState();
            }

            @Override
            public void onFailed(int code, String message) {

            }
        });
        getCloudStatus();
        // Cleared here so that onResume does not re-query the cloud state on top of the request
        // getCloudStatus has just started.
        mIsNeedUpdate = false;
    }

    /**
     * Asks the cloud service for the device's storage state and then always runs a refresh load,
     * whether the request succeeds or fails.
     */
    private void getCloudStatus() {
        showXqProgressDialog(getResources().getString(R.string.smb_waiting));
        IMIServerCloudApi.getInstance().getCloudStateInfo(mDeviceInfo.getDeviceId(),
                new ImiCallback<CloudStateInfoResult>() {
                    @Override
                    public void onFailed(int code, String msg) {
                        mEventPicManager.setmShowVideoIcon(false);
                        loadData("load_refresh");
                        cancelXqProgressDialog();
                    }

                    @Override
                    public void onSuccess(CloudStateInfoResult result) {
                        // Only state 1 changes mCurLifecycle; for example, a lifecycle of 7 gives
                        // 8. Any other state leaves the previous value, which starts at 0.
                        if (result.getState() == 1) {
                            mCurLifecycle = 1 + result.getLifecycle();
                        }
                        // The dialog receives the lifecycle value together with the current date.
                        mSelectDialog.setLifeCycle(mCurLifecycle);
                        // loadData reuses the progress dialog that is already showing, because
                        // showXqProgressDialog only updates the message of a visible dialog.
                        loadData("load_refresh");
                        cancelXqProgressDialog();
                    }
                });
    }

    /**
     * Explains how to turn on the feature. Every way of leaving the dialog, whether cancel, OK or
     * back, clears the local show flag, so the tip appears at most once per device.
     */
    private void showOpenHouseKeepingTip() {
        // Guards against showing a dialog on a closing activity, since the property callback that
        // leads here arrives asynchronously.
        if (isFinishing()) {
            return;
        }
        final ImiDialog dialog = ImiDialog.show(activity());
        dialog.setImageResourceIcon(R.drawable.police_pic_empty);
        dialog.setTitleText(R.string.str_housekeeping_tip_title);
        dialog.getSubTitle().setGravity(Gravity.START);
        dialog.getSubTitle().setPadding(getResources().getDimensionPixelSize(R.dimen.dimen_33dp), 0, 0, 0);
        StringBuilder builder = new StringBuilder();
        // Two device models get tip 5 as the last bullet; all others get tip 4. The first two
        // bullets are the same for every model.
        if (TextUtils.equals(mDeviceInfo.getModel(), "a1Ikkj5vsiK")
                || TextUtils.equals(mDeviceInfo.getModel(), "a1znn6t1et8")) {
            builder.append("o ").append(getResources().getString(R.string.look_home_first_tip_2)).
                    append("\no ").append(getResources().getString(R.string.look_home_first_tip_3)).
                    append("\no ").append(getResources().getString(R.string.look_home_first_tip_5));
        } else {
            builder.append("o ").append(getResources().getString(R.string.look_home_first_tip_2)).
                    append("\no ").append(getResources().getString(R.string.look_home_first_tip_3)).
                    append("\no ").append(getResources().getString(R.string.look_home_first_tip_4));
        }
        dialog.setSubTitleText(builder.toString());
        dialog.setThirdTitleText(R.string.str_housekeeping_upload_photo_tip);
        dialog.setPositiveButton(R.string.go_to_open);
        dialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {
                CameraManagerSDK.getCameraLocalSettings(mDeviceInfo).setShowHouseKeeping(false);
            }

            @Override
            public void onClickOk(View view) {
                CameraManagerSDK.getCameraLocalSettings(mDeviceInfo).setShowHouseKeeping(false);
                // Only one model opens the newer alarm settings screen; the other models,
                // including the second model checked above, open the cloud settings screen.
                // onClick uses the same split.
                if (TextUtils.equals(mDeviceInfo.getModel(), "a1Ikkj5vsiK")) {
                    Intent intent = NewALAlarmSettingActivity.createIntent(activity());
                    startActivity(intent);
                } else {
                    Intent intent = ALAlarmCloudSettingActivity.createIntent(activity());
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

    /**
     * The tip is shown only while the local flag is still set and the alarm switch is not on. The
     * on value is also the default, so a missing property never shows the tip.
     */
    private void updateState() {
        boolean showTip = CameraManagerSDK.getCameraLocalSettings(mDeviceInfo).isShowHouseKeeping();
        if (showTip) {
            String alarmSwitch = mProperties.getStringProperty(CameraPropertiesMethod.ATTR_ALARM_SWITCH, mProperties.onValue());
            if (!TextUtils.equals(alarmSwitch, mProperties.onValue())) {
                showOpenHouseKeepingTip();
            }
        }
    }

    /**
     * Also records the type in mCurEventType, which loadData then passes to the manager's sync. An
     * unknown code updates the field but leaves the label text unchanged.
     */
    private void updateEventSelectText(int eventType) {
        mCurEventType = eventType;
        switch (eventType) {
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
        }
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
    public void setListener() {

        mTimeSelect.setOnClickListener(this);
        mEventSelect.setOnClickListener(this);
        mDelBtnRoot = findView(R.id.root_view_del);
        mDelBtnRoot.setOnClickListener(this);
        mDownLoadRoot = findView(R.id.btn_download);
        mDownLoadRoot.setOnClickListener(this);
        mSettingView.setOnClickListener(this);
        mSwipeRefreshLayout = findViewById(R.id.house_refresh_layout);
        // Pull-to-refresh reloads from the first page; the load-more listener attached below
        // fetches the next page only while the manager reports one.
        mSwipeRefreshLayout.setOnRefreshListener(() -> loadData("load_refresh"));
        mOnLoadMoreListener = new OnLoadMoreListener() {
            @Override
            protected void onLoadMore(int s, int e) {
                if (mEventPicManager.IsNextValid()) {
                    loadData("load_more");
                } else {
                    Toast.makeText(activity(), R.string.alarm_none_data, Toast.LENGTH_SHORT).show();
                }
            }
        };
        mListView.addOnScrollListener(mOnLoadMoreListener);
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.title_bar_return) {
            onBackPressed();
        } else if (viewId == R.id.title_bar_more) {
            if (TextUtils.equals(mDeviceInfo.getModel(), "a1Ikkj5vsiK")) {
                startActivity(NewALAlarmSettingActivity.createIntent(activity()));
            } else {
                startActivity(ALAlarmCloudSettingActivity.createIntent(activity()));
            }
        } else if (viewId == R.id.select_all_select) {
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
            // Enters multi-select mode with the false flag passed to the base class and switches
            // the adapter into selection mode.
            setMultiSelectMode(true, false);
            mAdapter.setSelectMode(true);
        } else if (viewId == R.id.btn_download) {
            download();
        } else if (viewId == R.id.housekeeping_time) {
            // Filters are locked during multi-select because reloading would leave the selection
            // mode.
            if (mIsMultiSelectMode) {
                return;
            }
            // One dialog serves both buttons; this flag only controls whether its date list is
            // shown. Any dismissal reloads, even when nothing changed.
            mSelectDialog.setmIsHideTimeList(false);
            mSelectDialog.show().setOnDismissListener(dialog -> {
                Ilog.d(TAG, "dismiss");
                loadData("load_refresh");
            });
        } else if (viewId == R.id.housekeeping_type) {
            if (mIsMultiSelectMode) {
                return;
            }
            mSelectDialog.setmIsHideTimeList(true);
            mSelectDialog.show().setOnDismissListener(dialog -> {
                Ilog.d(TAG, "dismiss");
                loadData("load_refresh");
            });
        }
    }


    /**
     * Copies the incoming list before handing it to the adapter, so later changes to the manager's
     * list or sublist do not reach the adapter directly. An empty result only swaps in the empty
     * layout and disables edit, leaving the adapter's old items in place behind the hidden grid.
     */
    void setData(List<EventPictureInfo> infoList) {
        ArrayList<EventPictureInfo> list = new ArrayList<>(infoList);
        if (list.isEmpty()) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            UIUtils.setEnableView(false, mEditBtn);
        } else {
            mEmptyLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            UIUtils.setEnableView(true, mEditBtn);
            mAdapter.setData(list);
        }
        mAdapter.notifyDataSetChanged();
        // Arms onGlobalLayout to close the progress dialog after this data has been laid out; the
        // success path of loadData does not close it itself.
        startLoad = true;
    }

    /**
     * mode is passed to the manager unchanged; this class uses "load_refresh" to restart and
     * "load_more" to page. Every load first leaves multi-select mode, so selections never survive
     * a reload.
     */
    private void loadData(String mode) {
        Ilog.i(TAG, "loadData mode: " + mode);
        setMultiSelectMode(false);
        mLocalDate = mSelectDialog.getLocalDate();
        // With no date chosen in the dialog, today's date is used.
        if (mLocalDate == null) {
            mLocalDate = LocalDate.now();
        }
        mEventPicManager.setLocalDate(mLocalDate);
        // Video icons need a cloud lifecycle above 0 and are always turned off for shared devices,
        // whatever the cloud state.
        mEventPicManager.setmShowVideoIcon(mCurLifecycle > 0);
        if (mDeviceInfo.isShare) {
            mEventPicManager.setmShowVideoIcon(false);
        }
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern(getResources().getString(R.string.simple_date_format_mm_dd));
        mTimeSelect.setText(mLocalDate.format(dtf));
        // The dialog's current choice drives both the label and the type passed to the sync below,
        // so the two stay in step.
        updateEventSelectText(mSelectDialog.getCurSelectType());
        mEventPicManager.setCurSelectType(mSelectDialog.getCurSelectType());
        Ilog.d(TAG, "mTimeSelect=" + mTimeSelect.getText() + ",mEventSelect=" + mEventSelect.getText());
        showXqProgressDialog(getResources().getString(R.string.smb_waiting));
        mEventPicManager.syncLocalData(mode, mCurEventType, new ILCallback<Void>() {
            @Override
            public void onSuccess(Void object) {
                // The callback may arrive after the screen is closing, so the view work below is
                // skipped then; otherwise it is moved to the UI thread.
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(() -> {
                    // While more pages exist, the list is cut to whole rows: for example, 14 items
                    // gives 14 % 3 = 2, so only the first 12 are shown. On the last page
                    // everything is shown.
                    if (mEventPicManager.IsNextValid()) {
                        int szie = mEventPicManager.getmEventInfoItemList().size();
                        int size_digit = szie % SPAN_COUNT;
                        Log.d("size", "szie=" + szie + "size%3=" + size_digit);
                        setData(mEventPicManager.getmEventInfoItemList().subList(0, szie - size_digit));
                    } else {
                        setData(mEventPicManager.getmEventInfoItemList());
                    }
                    mSwipeRefreshLayout.setRefreshing(false);
                });
            }

            @Override
            public void onFailed(ILException e) {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(() -> {
                    mSwipeRefreshLayout.setRefreshing(false);
                    cancelXqProgressDialog();
                    // Error code -3 is the case paired with the picture time-out message; other
                    // failures show no toast.
                    if (e.getCode() == -3) {
                        Toast.makeText(activity(), R.string.alarm_picture_load_time_out, Toast.LENGTH_LONG).show();
                    }
                    // The empty layout is shown only when the manager has no items at all, so a
                    // failed page load keeps the pictures already displayed.
                    if (mEventPicManager.getmEventInfoItemList().size() == 0) {
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set after opening a picture, so returning from the viewer refreshes the cloud state and
        // the list. Only initData clears the flag.
        if (mIsNeedUpdate) {
            getCloudStatus();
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
    public void onPause() {
        super.onPause();
        // Stops the refresh spinner so it does not stay visible when the screen comes back.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelXqProgressDialog();
        mLocalDate = null;
        // Lets the adapter release its image display options when the screen is destroyed.
        mAdapter.destroyDisplayImageOptions();
    }

    /**
     * In multi-select mode a tap toggles the item; otherwise it opens the item, choosing the
     * viewer by whether the item has a file name.
     */
    @Override
    public void onRecyclerClick(View v) {
        int position = mListView.getChildLayoutPosition(v);
        if (mIsMultiSelectMode) {
            mAdapter.selectToggleChange(position);
            mAdapter.notifyItemChanged(position);
        } else {
            EventPictureInfo info = mAdapter.getItem(position);
            if (info == null) {
                return;
            }
            // Marks the list for refresh when the user returns from the viewer.
            mIsNeedUpdate = true;
            Intent intent = new Intent();
            // Items without a file name open the picture review screen with all picture details;
            // items with one open the player at the picture time with default type 102.
            if (info.fileName.isEmpty()) {
                intent.putExtra("picture_url", info.pictureUrl);
                intent.putExtra("picture_time", info.pictureTime);
                intent.putExtra("picture_iotid", info.iotId);
                intent.putExtra("picture_id", info.pictureId);
                intent.putExtra("picture_type", info.eventType);
                intent.putExtra("event_id", info.eventId);
                startActivity(intent, AlHouseKeepingPicReviewActivity.class.getName());
            } else {
                intent.putExtra("intent_key_timestamp", info.pictureTime);
                intent.putExtra("intent_key_default_type", 102);
                startActivity(intent, ALAlarmPlayerActivity.class.getName());
            }
        }
    }

    @Override
    public void onRecyclerLongClick(View view) {
        int position = mListView.getChildLayoutPosition(view);
        // getChildLayoutPosition returns -1 for a view that is not laid out, so the range check
        // ignores such views and footer-only positions beyond the item count.
        if (position >= 0 && position < mAdapter.getItemCount()) {
            // A long press on the first item enters selection mode and selects that item; later
            // long presses toggle the pressed item.
            if (!mIsMultiSelectMode) {
                setMultiSelectMode(true, false);
                mAdapter.setSelectMode(true);
            } else {
                mAdapter.notifyItemChanged(position);
            }
            mAdapter.selectToggleChange(position);
        }
    }

    @Override
    public void setMultiSelectMode(boolean isMultiSelect) {
        // Keeps the adapter's selection mode in step with the base class, so every path that
        // leaves multi-select also clears the adapter's mode.
        super.setMultiSelectMode(isMultiSelect);
        mAdapter.setSelectMode(isMultiSelect);
    }

    @Override
    public void onQuantityChange(int count) {
        super.onQuantityChange(count);
        // The delete and download buttons are enabled together; the delete button's state is the
        // only one checked, so the change is applied only when the count moves between zero and
        // non-zero.
        if (count > 0) {
            if (!mDelBtnRoot.isEnabled()) {
                UIUtils.setEnableView(true, mDelBtnRoot, mDownLoadRoot);
            }
        } else {
            if (mDelBtnRoot.isEnabled()) {
                UIUtils.setEnableView(false, mDelBtnRoot, mDownLoadRoot);
            }
        }
    }

    /**
     * Besides closing the dialog, marks the picture manager as finished. The null check covers
     * calls made before initData has created the manager.
     */
    private void cancelXqProgressDialog() {
        if (mEventPicManager != null && !mEventPicManager.getmIsOver()) {
            mEventPicManager.setmIsOver(true);
        }
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    private void showXqProgressDialog(String message) {
        if (isFinishing()) {
            return;
        }
        // A dialog that is already showing is reused and only gets the new message, so
        // back-to-back calls never stack dialogs; a hidden leftover is discarded and replaced.
        if (mXQProgressDialog != null) {
            if (mXQProgressDialog.isShowing()) {
                mXQProgressDialog.setCancelable(false);
                mXQProgressDialog.setMessage(message);
                return;
            } else {
                mXQProgressDialog.cancel();
                mXQProgressDialog = null;
            }
        }
        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(message);
        mXQProgressDialog.show();
    }

    /**
     * Asks for confirmation, then deletes the selected events on the server by event id. Both
     * outcomes are posted to mHandler as 18 (success) or 19 (failure), and both exit selection
     * mode and reload the list.
     */
    private void delete() {
        // The selection is captured before the dialog opens; the confirm handler later uses this
        // same list, even though it leaves multi-select mode first.
        final ArrayList<EventPictureInfo> selectItems = mAdapter.getSelectItems();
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
                setMultiSelectMode(false);
                showXqProgressDialog(getResources().getString(R.string.smb_waiting));
                List<String> eventIds = new ArrayList<>();
                for (int i = 0; i < selectItems.size(); i++) {
                    eventIds.add(selectItems.get(i).eventId);
                }
                mServerApi.deleteDevPictureFileByID(mDeviceInfo.getDeviceId(), eventIds, new ImiCallback<Integer>() {

                    @Override
                    public void onFailed(int code, String message) {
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
     * Message codes used by this screen: 14 all downloads saved, 15 download error, 16 show the
     * progress dialog, 17 download cancelled, 18 delete succeeded, 19 delete failed.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Ilog.d(TAG, "handleMessage: msg=" + msg.what);
        switch (msg.what) {
            // Posted when every needed file is saved, or right away when all selected pictures
            // already exist on disk.
            case 14:
                cancelXqProgressDialog();
                setMultiSelectMode(false);
                ToastUtil.showMessage(activity(), getResources().getString(R.string.save_success), Toast.LENGTH_LONG);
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
                // Both delete outcomes reload, so the grid matches the server even after a partial
                // failure.
                loadData("load_refresh");
                break;
            case 19:
                setMultiSelectMode(false);
                cancelXqProgressDialog();
                Toast.makeText(activity(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                loadData("load_refresh");
                break;
        }
    }

    private void download() {
        final ArrayList<EventPictureInfo> selectItems = mAdapter.getSelectItems();
        saveMediaFile(selectItems);
    }

    /**
     * Shared by every download started in saveMediaFile; each finished file is added to the media
     * store and counted toward the batch total.
     */
    OnDownloadListener downloadListener = new OnDownloadListener() {
        @Override
        public void cancel() {
            AlHouseKeepingActivity.this.mHandler.sendEmptyMessage(17);
        }

        @Override
        public void done(File file) {
            final String absolutePath = file.getAbsolutePath();
            MediaStoreUtil.insertImage(activity(), absolutePath, mDeviceInfo.getDeviceId(), file.getName());
            Ilog.d(TAG, "OnDownloadListener done downLoadNum =" + downLoadNum + ",getAbsolutePath : " + file.getAbsolutePath());
            downLoadNum++;
            // For example, 5 selected pictures with 2 already on disk give a target of 3, so
            // message 14 is sent after the third done call.
            if (downLoadNum == curNeedDownLoadNum) {//all needed files downloaded
                AlHouseKeepingActivity.this.mHandler.sendEmptyMessage(14);
            }
            Log.d(TAG, "saveMediaFile: downLoadNum start " + downLoadNum + " curNeedDownLoadNum " + curNeedDownLoadNum);
        }

        @Override
        public void error(Exception e) {
            // Resetting the target to 0 means later done calls, which raise downLoadNum to at
            // least 1, can no longer match it, so this batch sends no success message.
            curNeedDownLoadNum = 0;
            AlHouseKeepingActivity.this.mHandler.sendEmptyMessage(15);
        }

        @Override
        public void downloading(int progress, int max) {

        }

        @Override
        public void start() {
        }
    };

    /**
     * Saves the selected pictures to the device's external folder, skipping files that already
     * exist, and reports through mHandler. An empty selection shows a hint and returns.
     */
    private void saveMediaFile(List<EventPictureInfo> downList) {
        if (downList.isEmpty()) {
            Toast.makeText(activity(), R.string.bottom_action_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        String saveFileName;
        // Before Android Q, writing to shared storage needs the write permission; without it the
        // save stops with a toast. From Q on no check is made here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!FanPermissionUtils.checkPermission(activity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(activity(), R.string.no_write_permission, Toast.LENGTH_LONG).show();
                return;
            }
        }

        mHandler.sendEmptyMessage(16);
        String saveFilePath = FilePathUtils.getExternalDir(mDeviceInfo.getDeviceId());
        boolean hasCache = true;
        downLoadNum = 0;
        // Starts with the full selection count and subtracts each file that already exists, so the
        // target equals the number of downloads actually started.
        curNeedDownLoadNum = downList.size();
        Ilog.d(TAG, "saveMediaFile curNeedDownLoadNum=" + curNeedDownLoadNum);
        for (int i = 0; i < downList.size(); i++) {
            // File names are derived from the picture time, so the same event always maps to the
            // same path, which is how existing copies are found.
            saveFileName = FilePathUtils.generateFileName(TimeUtils.string2Millis(downList.get(i).pictureTime), false);
            String fullPath = saveFilePath + saveFileName;
            if (FilePathUtils.fileExists(fullPath)) {
                Log.d(TAG, "saveMediaFile: curNeedDownLoadNum start " + curNeedDownLoadNum);
                curNeedDownLoadNum--;
                Log.d(TAG, "saveMediaFile: curNeedDownLoadNum end " + curNeedDownLoadNum);
            } else {
                hasCache = false;
                String rangeFileDownloadSrcUrl = downList.get(i).pictureUrl;
                TelveLiaDownloadVideoFileManger.getInstance().download(saveFilePath, saveFileName, rangeFileDownloadSrcUrl, downloadListener);
            }
        }


        // When nothing had to be downloaded, no done callback will arrive, so success is reported
        // here directly.
        if (hasCache) {
            AlHouseKeepingActivity.this.mHandler.sendEmptyMessage(14);
        }

    }

    /**
     * Pads every cell by 7dp on each side, giving 14dp between neighbouring cells and 7dp at the
     * grid edges; the pixel size is computed once when the decoration is created in initView.
     */
    class PicDecoration extends RecyclerView.ItemDecoration {
        private int space = DisplayUtils.dip2px(activity(), 7);

        PicDecoration() {

        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.set(space, space, space, space);
        }
    }
}
