/*
 * Drives an Android event-list screen: it shows device event records for a chosen date, with
 * device tabs, date arrows, pull to refresh, paging, an edit mode for multi-select delete and
 * download, and a progress banner for downloads. User actions go to the presenter's contract, and
 * the presenter answers through the EventMainContract.View built in getContract, which fills the
 * adapter and enables or disables controls. Local broadcasts start setup: login success resets the
 * event manager and tab index, and device-list success queries cloud state and then asks the
 * presenter for the device tabs. The isEdit flag is shared by most handlers and decides whether
 * item clicks, long clicks, refresh, paging and the filter button act normally. initListener uses
 * the views and the adapter created in initView, so initView must run first, and onDestroyView
 * removes the broadcast receiver and both download listeners.
 */
package com.veldevan.event.page.eventmain;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.veldevan.base.mvp.BaseMvpFragment;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.download.ILEventMultiDownloadManager;
import com.veldevan.download.listener.IEventMultiDownloadListener;
import com.veldevan.download.model.EventItemInfo;
import com.veldevan.event.IMIEventDownloadManager;
import com.veldevan.event.IMIEventManager;
import com.veldevan.event.R;
import com.veldevan.event.adapter.EventDeviceAdapter;
import com.veldevan.event.adapter.EventMainAdapter;
import com.veldevan.event.listener.IDownloadListener;
import com.veldevan.event.listener.IEventFunctionListener;
import com.veldevan.event.listener.IEventSelectListener;
import com.veldevan.event.model.EventDevice;
import com.veldevan.event.page.eventdetail.EventDetailActivity;
import com.veldevan.event.page.eventdownload.EventDownloadActivity;
import com.veldevan.independent.listener.MultiClickListener;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.view.IMILoadMoreView;
import com.fentaria.view.recyclerview.FixLinearLayoutManager;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;
import com.melvenex.cameralib.utils.TimeUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives both single-download callbacks (IDownloadListener) and batch-download callbacks
 * (IEventMultiDownloadListener), and both kinds update the same downloadView banner and ivDownload
 * button.
 */
public class EventMainFragment extends BaseMvpFragment<EventMainPresent, EventMainContract.View>
        implements IDownloadListener, IEventMultiDownloadListener {

    private static final String TAG = "EventMainPage";

    private View                     calendarView;
    private ImageView                ivDateLeft;
    private ImageView                ivDateRight;
    private ProgressBar              pbEvent;
    private TextView                 tvDownloadTip;
    private TextView                 tvDownloadPercent;
    private ImageView                ivDownloadFail;
    private View                     downloadView;
    private TextView                 tvCalendarDate;
    private ImageView                ivEdit;
    private ImageView                ivFilter;
    private RecyclerView             rvTab;
    private SmartRefreshLayout       mRefreshLayout;
    private RecyclerView             rvEvent;
    private EventMainAdapter         mEventMainAdapter;
    /**
     * True after a filter-button press in edit mode selected every event; it is reset when edit
     * mode is left or when a partial selection count is reported.
     */
    private boolean                  isSelectAll;
    /**
     * Edit mode flag, changed only in changeEditStatus; every other method reads it after that
     * flip.
     */
    private boolean                  isEdit;
    private View                     emptyView;
    private TextView                 tvEmptyTip;
    private TextView                 tvEmptyJump;
    /**
     * Static, so one host listener is shared by every instance of this fragment; it shows or hides
     * the host's bottom action bar with the selected count.
     */
    private static IEventSelectListener mEventSelectListener;
    /**
     * Last date string reported by the presenter, shown on the calendar and passed to the detail
     * page as event_date.
     */
    private String                   showDate;
    /**
     * Device used by the empty view's jump link; set on a tab click and again from the model's
     * current device after the tabs are built.
     */
    private EventDevice              eventDevice;
    private ImageView                ivDownload;
    /**
     * Set in onPause when the banner is visible but no batch download runs, so onResume hides that
     * finished banner when the user comes back.
     */
    private boolean isHiddenPbView;
    @Override
    protected int getLayoutId() {
        return  R.layout.module_event_fragment_main;
    }

    /**
     * Both registrations here are undone in onDestroyView.
     */
    @Override
    public void initData() {
        // 注册所有broadcast
        registerReceiver();

        // 注册下载监听
        IMIEventDownloadManager.getInstance().registerEventDownloadListener(this);
    }

    @Override
    public void initListener() {
        // Batch download callbacks (onStart, onAllComplete) arrive through this static
        // registration.
        ILEventMultiDownloadManager.registerMultiDownloadListener(this);
        ivDownload.setOnClickListener(view -> start2EventDownloadPage());
        //切换时间
        ivDateLeft.setOnClickListener(view -> presenter.getContract().updateCurrentDate(-1));
        // The arrows pass an offset of -1 or 1 to the presenter, which reports the resulting date
        // back through onUpdateCurrentDate.
        ivDateRight.setOnClickListener(view -> presenter.getContract().updateCurrentDate(1));
        //刷新事件列表
        mRefreshLayout.setOnRefreshListener(layout -> presenter.getContract().refreshDeviceEvents());
        //选择日期
        tvCalendarDate.setOnClickListener(view -> presenter.getContract().showDateSelectDialog());
        //编辑
        ivEdit.setOnClickListener(view -> handleEdit());

        //跳转插件
        tvEmptyJump.setOnClickListener(view -> performAliCloudEventToPlugin(getActivity(),eventDevice));

        // Outside edit mode the filter button opens the event-type filter; in edit mode it toggles
        // select all, as handled in handleFilter.
        ivFilter.setOnClickListener(new MultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                handleFilter();
            }
        });
        //加载更多
        mEventMainAdapter.setOnLoadMoreListener(() -> {
             // When the event manager reports no next page, paging ends at once and the presenter
             // is not asked for more.
             if (!IMIEventManager.getInstance().isNextValid) {
                mEventMainAdapter.loadMoreEnd();
                return;
            }

            // Paging stays off in edit mode; outside it, the presenter's later onLoadMoreEnd
            // either ends paging or enables it again.
            mEventMainAdapter.setEnableLoadMore(!isEdit);
            presenter.getContract().loadMore();
        }, rvEvent);
        //列表中的事件点击
        mEventMainAdapter.setEventMainListener(new EventMainAdapter.IEventMainClickListener() {
            @Override
            public void onItemClick(EventItemInfo itemInfo) {
                start2EventDetailActivity(itemInfo);
            }

            @Override
            public void onItemLongClick(EventItemInfo eventItemInfo) {
                handleItemLongClick(eventItemInfo);
            }

            @Override
            public void onItemSelect(int pos, EventItemInfo eventItemInfo) {
                presenter.getContract().selectEventsItem(pos,eventItemInfo);
            }

            @Override
            public void onDelete(EventItemInfo eventItemInfo) {
                // A single-item delete reuses the multi-select path by making this item the
                // model's only selection before calling the presenter.
                presenter.getModel().selectEventsData.clear();
                presenter.getModel().selectEventsData.add(eventItemInfo);
                presenter.getContract().deleteEvents();
            }

            @Override
            public void onDownload(EventItemInfo eventItemInfo) {
                // Same one-item selection as onDelete, followed by the shared download path.
                presenter.getModel().selectEventsData.clear();
                presenter.getModel().selectEventsData.add(eventItemInfo);
                presenter.getContract().downloadEvent();
            }
        });
    }

    @Override
    public void initView() {
        ivDownload = findView(R.id.iv_download);
        calendarView = findView(R.id.ll_calendar);
        ivDateLeft = findView(R.id.iv_date_left);
        ivDateRight = findView(R.id.iv_date_right);
        pbEvent = findView(R.id.pb);
        tvDownloadTip = findView(R.id.tv_download_tip);
        tvDownloadPercent = findView(R.id.tv_download_progress);
        ivDownloadFail = findView(R.id.iv_download_fail);
        downloadView = findView(R.id.download_view);
        tvCalendarDate = findView(R.id.tv_date);
        ivEdit = findView(R.id.iv_edit);
        ivFilter = findView(R.id.iv_filter);
        rvTab = findView(R.id.rv_tab);
        mRefreshLayout = findView(R.id.refresh_layout);
        rvEvent = findView(R.id.rv_event);
        // The adapter starts with an empty list and is filled later by onUpdateEventsData.
        mEventMainAdapter = new EventMainAdapter(new ArrayList<>());
        // Inflated against rootView without attaching, so it gets the root's layout params while
        // the adapter holds it; the same view serves both the plain empty state and the
        // cloud-empty state with the jump link.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_list, (ViewGroup) rootView, false);
        tvEmptyTip = emptyView.findViewById(R.id.tv_empty);
        tvEmptyTip.setText(getString(R.string.imi_feedback_record_list_placeHolder));
        tvEmptyJump = emptyView.findViewById(R.id.tv_empty_jump);
        mEventMainAdapter.setEmptyView(emptyView);
        mEventMainAdapter.setLoadMoreView(new IMILoadMoreView());

        rvEvent.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvEvent.setAdapter(mEventMainAdapter);


    }

    /**
     * Long presses are ignored while editing, since edit mode already handles selection.
     */
    private void handleItemLongClick(EventItemInfo eventItemInfo) {
        if (isEdit) {
            return;
        }

        presenter.getContract().eventItemLongClick(eventItemInfo);
    }

    private void handleFilter() {
        if (mEventMainAdapter == null) {
            return;
        }

        // In edit mode each press flips between select all and select none: the adapter toggles
        // every row, and the presenter gets -1 with selectAllEvents(true) or -2 with
        // selectAllEvents(false), both with no item.
        if (isEdit) {
            // 全选、全不选
            if (isSelectAll) {
                mEventMainAdapter.selectAllEvents(false);
                presenter.getContract().selectEventsItem(-2,null);
            } else {
                mEventMainAdapter.selectAllEvents(true);
                presenter.getContract().selectEventsItem(-1,null);
            }

            isSelectAll = !isSelectAll;
            // Paging is switched off after either bulk toggle.
            mEventMainAdapter.setEnableLoadMore(false);
        } else {
            presenter.getContract().filterEventTypeList();
        }
    }


    /**
     * isEdit is read after restoreEventsStatus has flipped it, so entering edit mode shows the
     * bottom bar with a count of 0 and leaving it hides the bar.
     */
    private void handleEdit() {
        restoreEventsStatus();
        if (mEventSelectListener != null) {
            mEventSelectListener.onShowBottomView(
                    isEdit, 0,
                    eventFunctionListener);
        }
    }

    /**
     * Login success resets event state for the account, and device-list success loads device
     * status and then the tabs; any other action is ignored.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_login_success":
                    initAccountEvents();
                    break;
                case "action_device_list_success":
                    initAllDeviceStatus();
                    break;
                default:
                    break;
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("ACTION_login_success");
        filter.addAction("action_device_list_success");
        // Registered on the LocalBroadcastManager of the application context, the same instance
        // onDestroyView unregisters from.
        LocalBroadcastManager.getInstance(BaseApp.getContext()).registerReceiver(mBroadcastReceiver, filter);
    }

    private void initAccountEvents() {
        // Re-initialises the event manager and moves the model back to the first tab, index 0.
        IMIEventManager.getInstance().init();
        presenter.getModel().eventTabIndex = 0;
    }

    private void initAllDeviceStatus() {
        // Does nothing unless the host reports a login.
        if (!IndependentHelper.getImiHostApi().isLogin()) {
            return;
        }
        // Event types are queried with no callback, while the tab list is built on both success
        // and failure of the cloud-state query, so tabs still appear when that query fails.
        IMIEventManager.getInstance().queryAllDeviceEventType(null);
        IMIEventManager.getInstance().queryDevicesCloudState(new ILCallback<Boolean>() {
            @Override
            public void onFailed(ILException e) {
                initEventDevice();
            }

            @Override
            public void onSuccess(Boolean bean) {
                initEventDevice();
            }
        });
    }

    private void initEventDevice() {
        presenter.getContract().initEventTabList();
    }

    private void initDeviceTab(List<EventDevice> eventDeviceList) {
        // An empty device list disables date, refresh, filter and edit controls, dims the calendar
        // to 30% alpha and hides the download button.
        boolean isEmpty = ILCheckUtils.isEmpty(eventDeviceList);
        tvCalendarDate.setEnabled(!isEmpty);
        ivDateRight.setEnabled(!isEmpty);
        ivDateLeft.setEnabled(!isEmpty);
        calendarView.setAlpha(isEmpty ? 0.3f : 1f);
        mRefreshLayout.setEnableRefresh(!isEmpty);
        ivFilter.setEnabled(!isEmpty);
        ivEdit.setEnabled(!isEmpty);
        ivDownload.setVisibility(isEmpty?View.GONE:View.VISIBLE);
        // Tabs show only for two or more devices, with a new adapter on each call: 3 devices show
        // tabs and refresh, 1 device hides them but still refreshes, and 0 devices clear the list.
        if (eventDeviceList.size() <= 1) {
            rvTab.setVisibility(View.GONE);
        } else {
            rvTab.setVisibility(View.VISIBLE);
            EventDeviceAdapter eventDeviceAdapter = new EventDeviceAdapter(R.layout.module_event_main_tab, eventDeviceList);
            LinearLayoutManager layoutManager = new FixLinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvTab.setLayoutManager(layoutManager);
            rvTab.setAdapter(eventDeviceAdapter);
            // A tab click first leaves edit mode, then switches the presenter's device and keeps
            // the device at index whichItem for the plugin jump.
            eventDeviceAdapter.setEventTabClickListener(whichItem -> {
                change2NormalStatus();
                presenter.getContract().selectDevice(whichItem);
                eventDevice = eventDeviceList.get(whichItem);

            });

        }
        // The current device is read again from the model after the tabs are built.
        eventDevice = presenter.getModel().getCurrentEventDevice();

        // With devices, events load through refreshDeviceEvents; with none, the adapter is emptied
        // so the empty view shows.
        if (eventDeviceList.size() > 0) {
            presenter.getContract().refreshDeviceEvents();
        } else {
            if (mEventMainAdapter != null) {
                mEventMainAdapter.setEmptyView(emptyView);
                mEventMainAdapter.setNewData(null);
            }
        }
    }

    /**
     * Leaves edit mode only if it is on: it flips the flag and icons, turns refresh back on and
     * hides the bottom bar, but unlike restoreEventsStatus it leaves the selection and the
     * adapter's edit display as they are.
     */
    private void change2NormalStatus() {
        if (isEdit) {
            // finish edit mode.
            changeEditStatus();
            mRefreshLayout.setEnableRefresh(true);
            mEventSelectListener.onShowBottomView(false, 0, eventFunctionListener);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(BaseApp.getContext()).unregisterReceiver(mBroadcastReceiver);
        // release() is called here on both event manager singletons along with removing the
        // listeners.
        IMIEventManager.getInstance().release();

        // 移除下载监听
        IMIEventDownloadManager.getInstance().removeEventDownloadListener(this);
        IMIEventDownloadManager.getInstance().release();
        ILEventMultiDownloadManager.unRegisterMultiDownloadListener(this);
    }

    @Override
    public void onDownloadStart() {
        // A new single download resets the banner to 0 with the downloading tip in blue, and hides
        // the fail icon and percent label.
        downloadView.setVisibility(View.VISIBLE);
        pbEvent.setProgress(0);
        ivDownloadFail.setVisibility(View.GONE);
        tvDownloadPercent.setVisibility(View.GONE);
        tvDownloadTip.setText(R.string.imi_downloading);
        tvDownloadTip.setTextColor(ContextCompat.getColor(BaseApp.getContext(),R.color.imi_common_bg_button_blue));
    }

    @Override
    public void onDownloadPercent(int percent, EventItemInfo eventItemInfo) {
        // Percentages of 0 or less are ignored. The tip turns white once the bar passes half its
        // max: with max 100, 100 >> 1 is 50, so 50 stays blue and 51 turns white.
        if (percent > 0) {
            pbEvent.setProgress(percent);
            tvDownloadTip.setTextColor(ContextCompat.getColor(BaseApp.getContext(),R.color.imi_common_bg_button_blue));
            tvDownloadTip.setText(R.string.imi_downloading);
            if (percent > pbEvent.getMax() >> 1) {
                tvDownloadTip.setTextColor(ContextCompat.getColor(BaseApp.getContext(),R.color.white));
            }
        }
    }

    @Override
    public void onDownloadCancel() {
        // Cancel and exception share the same failure display.
        handleDownError();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onDownloadComplete(File endFile) {
        // Fills the bar to its max and shows a fixed 100% label beside the white complete tip.
        downloadView.setVisibility(View.VISIBLE);
        pbEvent.setProgress(pbEvent.getMax());
        tvDownloadPercent.setVisibility(View.VISIBLE);
        tvDownloadPercent.setText("100%");
        tvDownloadTip.setTextColor(ContextCompat.getColor(BaseApp.getContext(),R.color.white));
        tvDownloadTip.setText(getString(R.string.imi_download_complete));
    }

    @Override
    public void onDownloadException(Exception e) {
        handleDownError();
    }

    private void handleDownError() {
        // Failure display: fail icon, failure text in an error colour, bar reset to 0 and the
        // progress drawable replaced; onDownloadStart does not restore the previous drawable.
        downloadView.setVisibility(View.VISIBLE);
        ivDownloadFail.setVisibility(View.VISIBLE);
        tvDownloadTip.setText(getString(R.string.sdcard_video_download_failed));
        pbEvent.setProgress(0);
        pbEvent.setProgressDrawable(ContextCompat.getDrawable(BaseApp.getContext(), R.drawable.imi_common_pb_download));
        tvDownloadTip.setTextColor(ContextCompat.getColor(BaseApp.getContext(),R.color.imi_item_text_color_f4));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the model hidden, and flags the banner for hiding when it shows a finished state
        // rather than a running batch.
        presenter.getModel().setHidden(true);
        if (!ILEventMultiDownloadManager.isDownloading() && downloadView.getVisibility() == View.VISIBLE) {
            isHiddenPbView = true;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.getModel().setHidden(false);
        // Turns the adapter's edit display off when events are loaded; isEdit itself is left
        // unchanged.
        if (!ILCheckUtils.isEmpty(IMIEventManager.getInstance().getEventsData())) {
            if (mEventMainAdapter != null) {
                mEventMainAdapter.editEventsData(false);
            }
        }

        // The banner is hidden and the download button restored when onPause flagged it or a batch
        // is still running; the flag is cleared only when the banner was actually hidden.
        if (isHiddenPbView || ILEventMultiDownloadManager.isDownloading()) {
            if (downloadView.getVisibility() == View.VISIBLE) {
                downloadView.setVisibility(View.GONE);
                ivDownload.setVisibility(View.VISIBLE);
                isHiddenPbView = false;
            }
        }


    }

    @Override
    public void onStart(int totalCount) {
        // A new batch hides the banner and shows the download button in its place.
        downloadView.setVisibility(View.GONE);
        ivDownload.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPercent(int percent, @NonNull EventItemInfo eventItemInfo) {

    }

    @Override
    public void onComplete(@NonNull EventItemInfo eventItemInfo, int successCount, int failCount) {

    }

    @Override
    public void onAllComplete(int failCount) {
        // The banner replaces the download button. With failures, the bar resets, the tip shows
        // the count (2 failures put 2 into the string) and a tap hides the banner and opens the
        // download page; with none, the bar fills and the click is cleared so an earlier failure
        // handler does not stay attached.
        downloadView.setVisibility(View.VISIBLE);
        ivDownload.setVisibility(View.GONE);
        if (failCount > 0) {
            pbEvent.setProgress(0);
            tvDownloadTip.setTextColor(ContextCompat.getColor(BaseApp.getContext(),R.color.imi_item_text_color_f4));
            tvDownloadTip.setText(getString(R.string.imi_download_fail_click_check, failCount));
            downloadView.setOnClickListener(view -> {
                downloadView.setVisibility(View.GONE);
                ivDownload.setVisibility(View.VISIBLE);
                start2EventDownloadPage();
            });
        } else {
            pbEvent.setProgress(pbEvent.getMax());
            tvDownloadTip.setTextColor(ContextCompat.getColor(BaseApp.getContext(),R.color.white));
            tvDownloadTip.setText(getString(R.string.imi_download_complete_check_ablum));
            downloadView.setOnClickListener(null);
        }
    }

    /**
     * Actions from the host's bottom bar while in edit mode.
     */
    private final IEventFunctionListener eventFunctionListener = new IEventFunctionListener() {
        @Override
        public void onDownload() {
                // Leaves edit mode before downloading; the selection survives because
                // restoreEventsStatus clears it only when entering edit mode.
                restoreEventsStatus();
                presenter.getContract().downloadEvent();
        }

        @Override
        public void onDelete() {
            // Deletion is refused with a toast when more than 50 items are selected; exactly 50 is
            // allowed.
            if (presenter.getModel().selectEventsData.size() > 50) {
                ToastUtil.showLongToast(BaseApp.getContext(), getString(R.string.imi_max_select));
                return;
            }
            presenter.getContract().deleteEvents();
        }
    };

    private void start2EventDownloadPage() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), EventDownloadActivity.class);
        startActivity(intent);
        // Leaves edit mode, if it was on, after opening the download page.
        restoreNonEditStatus();
    }

    private void restoreEventsStatus() {
        // Flips edit mode and syncs with the new value: entering clears the old selection, leaving
        // resets isSelectAll, and adapter edit display, paging and refresh all follow.
        changeEditStatus();
        if (isEdit) {
            // clear previously selected events data
            presenter.getModel().selectEventsData.clear();
        } else {
            isSelectAll = false;
        }
        if (mEventMainAdapter != null) {
            mEventMainAdapter.editEventsData(isEdit);
            mEventMainAdapter.setEnableLoadMore(!isEdit);
        }
        mRefreshLayout.setEnableRefresh(!isEdit);
    }

    private void changeEditStatus() {
        isEdit = !isEdit;
        // While editing, the filter icon becomes select all and the edit icon becomes close.
        ivFilter.setImageDrawable(isEdit ?
                ContextCompat.getDrawable(BaseApp.getContext(), R.drawable.imi_common_select_all) :
                ContextCompat.getDrawable(BaseApp.getContext(), R.drawable.imi_common_selector_filter));
        ivEdit.setImageDrawable(isEdit ?
                ContextCompat.getDrawable(BaseApp.getContext(), R.drawable.imi_common_close) :
                ContextCompat.getDrawable(BaseApp.getContext(), R.drawable.imi_common_selector_edit));
    }

    private void restoreNonEditStatus() {
        // Does nothing outside edit mode; otherwise it leaves edit mode and hides the bottom bar.
        if (isEdit) {
            restoreEventsStatus();
            if (mEventSelectListener != null) {
                mEventSelectListener.onShowBottomView(false, 0, eventFunctionListener);
            }
        }
    }

    private void start2EventDetailActivity(EventItemInfo onItemClickListener) {
        // Ignored in edit mode. A finished download banner is hidden before the detail page opens.
        if (isEdit) {
            return;
        }

        if (IMIEventDownloadManager.getInstance().isDownloadFinish() &&
                downloadView.getVisibility() == View.VISIBLE) {
            downloadView.setVisibility(View.GONE);
        }

        Intent intent = new Intent();
        intent.putExtra("event_item_info", onItemClickListener);
        // The device is taken at the model's current tab index and cast to Parcelable to pick that
        // putExtra overload.
        intent.putExtra("event_device", (Parcelable) presenter.getModel().getEventDeviceList().get(presenter.getModel().eventTabIndex));
        intent.putExtra("event_date", showDate);
        intent.setClass(getActivity(), EventDetailActivity.class);
        startActivity(intent);
    }

    public static void setEventSelectListener(IEventSelectListener eventSelectListener) {
        mEventSelectListener = eventSelectListener;
    }

    /**
     * 跳转到阿里云事件播放页面
     *
     */
    public void performAliCloudEventToPlugin(Context context,EventDevice eventDevice) {
        // The manager's current date is turned into a start time by TimeUtils, using the first
        // element of the returned array, and the cloudVideo plugin page opens for that device at
        // that time.
        org.threeten.bp.LocalDate date = IMIEventManager.getInstance().getCurrentDate();
        long time = TimeUtils.getLocalDateStartTime(date)[0];
        IMIEventManager.getInstance().startPluginPage(context,"cloudVideo",eventDevice,time);
    }

    @Override
    public EventMainContract.View getContract() {
        // A new View implementation is built on each call; every callback works on this fragment's
        // views and fields.
        return new EventMainContract.View() {
            @Override
            public void onEventSelectCount(int count) {
                // A partial selection clears isSelectAll: with 10 loaded events, a count of 3
                // clears it, while 0 or 10 leaves it. The bottom bar then shows the count.
                if (count > 0 && count != IMIEventManager.getInstance().getEventsData().size()) {
                    isSelectAll = false;
                }
                if (mEventSelectListener != null) {
                    mEventSelectListener.onShowBottomView(true, count, eventFunctionListener);
                }
            }

            @Override
            public void onUpdateEventsData(List<MultiItemEntity> events) {

                // When the fragment is no longer attached this only logs a monitor event, and
                // processing goes on.
                if (!isAdded() || isDetached()) {
                            EventLogHelper.monitor("android_event_Refresh_null",
                                    EventOption.getErrorOption("-1", "fragment 已经接绑 isAdded() " + isAdded() + " isDetached " +isDetached() + " mRefreshLayout "+mRefreshLayout));
                }

                if (mRefreshLayout == null || mEventMainAdapter == null) {
                    return;
                }
                mRefreshLayout.finishRefresh();
                // The edit button is hidden when the manager's deviceEventType is 1.
                ivEdit.setVisibility(IMIEventManager.getInstance().deviceEventType == 1 ? View.GONE : View.VISIBLE);

                // With no events, edit is disabled, filter stays enabled only when the manager's
                // eventType is not 0, and the plain empty tip shows without the jump link;
                // otherwise the list is replaced and every expandable item is expanded.
                if (ILCheckUtils.isEmpty(events)) {
                    ivEdit.setEnabled(false);
                    ivFilter.setEnabled(IMIEventManager.getInstance().eventType != 0);
                    tvEmptyTip.setText(getString(R.string.imi_feedback_record_list_placeHolder));
                    tvEmptyJump.setVisibility(View.GONE);
                    mEventMainAdapter.setEmptyView(emptyView);
                    mEventMainAdapter.setNewData(null);
                } else {
                    ivEdit.setEnabled(true);
                    ivFilter.setEnabled(true);
                    mEventMainAdapter.setNewData(events);
                    mEventMainAdapter.expandAll();
                }
            }

            @Override
            public void onLoadMoreEnd(boolean isNextValid) {
                if (mEventMainAdapter == null) {
                    return;
                }
                // With no next page the adapter ends paging; otherwise paging is enabled for the
                // next scroll.
                if (!isNextValid) {
                    mEventMainAdapter.loadMoreEnd();
                } else {
                    mEventMainAdapter.setEnableLoadMore(true);
                }
            }

            @Override
            public void onUpdateCurrentDate(String currentDate) {
                showDate = currentDate;
                tvCalendarDate.setText(showDate);
                // A date change also leaves edit mode.
                change2NormalStatus();
            }

            @Override
            public void onEventTabList(List<EventDevice> deviceInfoList) {
                initDeviceTab(deviceInfoList);
            }

            @Override
            public void onConfirmDelete() {
                // After a confirmed delete, edit mode is left and the bottom bar hidden.
                restoreNonEditStatus();
            }

            @Override
            public void onEnableLoadMore(boolean isEnabled) {
                if (mEventMainAdapter != null) {
                    mEventMainAdapter.setEnableLoadMore(isEnabled);
                }
            }

            @Override
            public void onAliCloudEventsEmpty() {
                // Same as the empty branch of onUpdateEventsData, but with the cloud-empty tip and
                // the jump link shown, which opens the plugin page for eventDevice.
                if (mRefreshLayout == null) {
                    return;
                }
                mRefreshLayout.finishRefresh();
                ivEdit.setEnabled(false);
                ivFilter.setEnabled(IMIEventManager.getInstance().eventType != 0);
                tvEmptyTip.setText(getString(R.string.imi_event_empty_title));
                tvEmptyJump.setVisibility(View.VISIBLE);
                if (mEventMainAdapter != null) {
                    mEventMainAdapter.setEmptyView(emptyView);
                    mEventMainAdapter.setNewData(null);
                }
            }
        };
    }

    @Override
    public EventMainPresent getPresenter() {
        // Returns a new presenter on each call.
        return new EventMainPresent();
    }



}
