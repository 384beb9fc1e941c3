/*
 * Presenter for the events screen: it turns the fragment's contract calls into requests on the
 * shared IMIEventManager singleton and pushes the results back through the view contract. The
 * manager holds the shared state: paging (pageIndex, isNextValid), the current date and the type
 * filters (eventType, deviceEventType). The model holds the current device, tab index and selected
 * events. A device change runs notifyEventDeviceChange, which loads device types if needed, picks
 * deviceEventType from share, cloud, online and SD card state, then calls updateEventsMainList.
 * The success callback of getEventsList only hides the progress dialog; lists reach the view
 * through onEventsDataChange, the listener registered in bindView, and EventDataHelper converts
 * them into adapter items.
 */
package com.veldevan.event.page.eventmain;

import android.app.Dialog;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.veldevan.base.mvp.BasePresenter;
import com.veldevan.comm.util.IMIDateUtils;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.download.model.EventItemInfo;
import com.veldevan.event.IMIEventDownloadManager;
import com.veldevan.event.IMIEventManager;
import com.veldevan.event.IMIEventMultiDownloadManager;
import com.veldevan.event.R;
import com.veldevan.event.dialog.CalendarEventDialog;
import com.veldevan.event.helper.EventDataHelper;
import com.veldevan.event.model.EventDevice;
import com.veldevan.event.model.EventTypeInfo;
import com.veldevan.kt.utils.ToastUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fentaria.loglib.Ilog;
import com.fentaria.utils.UIUtils;
import com.fentaria.view.bean.ItemCheck;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.xiaomi.smarthome.common.ui.dialog.BottomRecyclerDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.List;
import java.util.Map;

import org.threeten.bp.LocalDate;

/**
 * Registered in bindView as the manager's events data listener, so onEventsDataChange receives
 * lists from every getEventsList request.
 */
public class EventMainPresent extends BasePresenter<EventMainFragment, EventMainModel, EventMainContract.Present> implements IMIEventManager.IEventsDataChangeListener {

    private static final String TAG = "EventMainPage";

    /**
     * Created lazily in showCalendarDialog and reused on later openings, so its listeners are
     * attached only once.
     */
    private CalendarEventDialog mCalendarDialog;
    /**
     * Built inside a posted main-thread runnable when shown; dismissDialog cancels it and clears
     * the reference, so the next show builds a new one.
     */
    private XQProgressDialog mXQProgressDialog;
    /**
     * Replaced by a new BottomRecyclerDialog on each filter action and dismissed with the calendar
     * dialog on unbind.
     */
    private BottomSheetDialog mEventFilterDialog;

    @Override
    public void bindView(EventMainFragment view) {
        super.bindView(view);
        IMIEventManager.getInstance().registerEventsDataChangeListener(this);
    }

    @Override
    public void unBindView() {
        super.unBindView();
        // The calendar dialog exists only once the date picker has been opened.
        if (mCalendarDialog != null) {
            mCalendarDialog.dismiss();
        }
        UIUtils.dismissDialogs(mEventFilterDialog);
    }

    @Override
    public EventMainModel getModel() {
        // A null field yields a new model that is not stored, so each such call returns a
        // different instance.
        if (model == null) {
            return new EventMainModel();
        }
        return model;
    }

    @Override
    public EventMainContract.Present getContract() {
        return new EventMainContract.Present() {
            @Override
            public void updateCurrentDate(int type) {
                handleUpdateDateEvents(type);
            }

            @Override
            public void showDateSelectDialog() {
                showCalendarDialog();
            }

            @Override
            public void filterEventTypeList() {
                handleFilterEventTypeList();
            }

            @Override
            public void refreshDeviceEvents() {
                // After refreshing device status, the whole device pipeline reruns from the first
                // page.
                IMIEventManager.getInstance().refreshDeviceStatus();
                notifyEventDeviceChange();
            }

            @Override
            public void loadMore() {
                // Paging stops once isNextValid is false, which updateEventsMainList also sets
                // when a request fails.
                if (!IMIEventManager.getInstance().isNextValid) {
                    return;
                }
                // A pageIndex above 0 also suppresses the blocking progress dialog in
                // showProgressDialog.
                IMIEventManager.getInstance().pageIndex += 1;
                updateEventsMainList();
            }

            @Override
            public void eventItemLongClick(EventItemInfo eventInfo) {
                handleEventLongClick(eventInfo);
            }

            @Override
            public void selectDevice(int tabIndex) {
                // Re-selecting the current tab is ignored so the list is not fetched again.
                if (tabIndex == model.eventTabIndex) {
                    return;
                }
                model.eventTabIndex = tabIndex;
                // Switching device resets the type filter to 0, the value notifyEventsDataChange
                // treats as all types.
                IMIEventManager.getInstance().eventType = 0;
                notifyEventDeviceChange();
            }

            @Override
            public void selectEventsItem(int index, EventItemInfo eventInfo) {
                handleSelectEventsItem(index, eventInfo);
            }

            @Override
            public void deleteEvents() {
                showDeleteDialog();
            }

            @Override
            public void downloadEvent() {
                if (getView() == null) {
                    return;
                }
                // The current selection is queued as it stands; it is not cleared here.
                IMIEventMultiDownloadManager.prepareDownload(getView().mActivity, model.selectEventsData);
                ToastUtil.shortToast(R.string.imi_add_download_queue);
            }

            @Override
            public void initEventTabList() {
                // Uses type 0, the same value the calendar picker passes after setting a date,
                // then sends the device tab list to the view.
                updateShowCalendarDate(0);
                if (getView() != null) {
                    getView().getContract().onEventTabList(model.getEventDeviceList());
                }
            }
        };
    }

    private void handleFilterEventTypeList() {
        EventDevice curDevice = model.getCurrentEventDevice();
        if (curDevice == null) {
            return;
        }
        String devModel = curDevice.getModel();
        Map<String, List<EventTypeInfo>> eventTypeMap = IMIEventManager.getInstance().getEventTypeMap();
        // Types are queried when the map is empty or holds nothing for this device's model;
        // otherwise the cached list is shown at once.
        if (ILCheckUtils.isEmpty(eventTypeMap) || ILCheckUtils.isEmpty(eventTypeMap.get(devModel))) {
            IMIEventManager.getInstance().queryAllDeviceEventType(new ILCallback<Map<String, List<EventTypeInfo>>>() {
                @Override
                public void onSuccess(Map<String, List<EventTypeInfo>> data) {
                    // The dialog opens from the callback, filtered to this device model's types.
                    showEventTypeListDialog(IMIEventManager.getInstance().getEventTypeItemList(data.get(devModel)));
                }

                @Override
                public void onFailed(ILException error) {
                    // On failure the dialog still opens, with the full type list from the manager.
                    showEventTypeListDialog(IMIEventManager.getInstance().getAllEventTypeList());
                }
            });
            return;
        }

        showEventTypeListDialog(IMIEventManager.getInstance().getEventTypeItemList(eventTypeMap.get(devModel)));
    }

    private void showEventTypeListDialog(List<ItemCheck> itemCheck) {
        // Each call builds a new dialog and overwrites the reference.
        mEventFilterDialog = new BottomRecyclerDialog(getView().getActivity(),
                itemCheck).setItemSelectListener(new BottomRecyclerDialog.IBottomClickListener() {
            @Override
            public void onPositiveClick(ItemCheck itemCheck) {
                Ilog.d(TAG, "onPositiveClick itemCheck: " + itemCheck);
                // A null or unchecked item means type 0, the unfiltered list.
                int newType = 0;
                if (itemCheck != null && itemCheck.isCheck()) {
                    newType = itemCheck.getType();
                }
                // Choosing the type already applied does nothing, so no refetch happens.
                if (IMIEventManager.getInstance().eventType == newType) {
                    return;
                }
                IMIEventManager.getInstance().eventType = newType;
                // initEventsPage runs before the fetch, in the same order as in
                // notifyEventDeviceChange.
                IMIEventManager.getInstance().initEventsPage();
                updateEventsMainList(); // notify event type change
            }
        });
        mEventFilterDialog.show();
    }

    private void handleSelectEventsItem(int index, EventItemInfo eventInfo) {
        // Index -1 selects every cached event and -2 clears the selection; any other index toggles
        // the single item by its check state.
        if (index == -1) {
            model.selectEventsData.clear();
            model.selectEventsData.addAll(IMIEventManager.getInstance().getEventsData());
        } else if (index == -2) {
            model.selectEventsData.clear();
        } else if (eventInfo.isCheck() && !model.selectEventsData.contains(eventInfo)) {
            model.selectEventsData.add(eventInfo);
        } else {
            model.selectEventsData.remove(eventInfo);
        }
        if (getView() == null) {
            return;
        }
        // The view is told the new selection size, for example the size of the whole cached list
        // after -1 and 0 after -2.
        getView().getContract().onEventSelectCount(model.selectEventsData.size());
    }

    private void handleEventLongClick(EventItemInfo eventInfo) {
        List<EventItemInfo> allEvents = IMIEventManager.getInstance().getEventsData();
        // Exactly the events equal to the pressed one are flagged, and every other flag is
        // cleared, so at most one distinct event shows the long-click state.
        for (EventItemInfo event : allEvents) {
            event.setLongClick(event.equals(eventInfo));
        }
        // The whole adapter list is rebuilt from the cached events so the flag changes are shown.
        List<MultiItemEntity> eventsList = EventDataHelper.generateEventsList(IMIEventManager.getInstance().getEventsData());
        notifyEventsDataChange(eventsList);
    }

    private void showDeleteDialog() {
        IMIEventManager.getInstance().showDeleteDialog(getView().getActivity(), model.selectEventsData.size(),
                (dialog, which) -> {
                    // Only the positive button starts the delete; any other button leaves the
                    // selection unchanged.
                    if (which == Dialog.BUTTON_POSITIVE) {
                        handleDeleteEvents();
                    }
                });
    }

    private void handleDeleteEvents() {
        if (getView() == null) {
            return;
        }
        // The progress dialog and onConfirmDelete come before the device lookup.
        showProgressDialog(true);
        getView().getContract().onConfirmDelete();
        EventDevice curDevice = model.getCurrentEventDevice();
        if (curDevice == null) {
            return;
        }
        IMIEventManager.getInstance().deleteEvents(curDevice, model.selectEventsData, new ILCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // The selection is cleared only on success, so after a failure the same events
                // stay selected.
                model.selectEventsData.clear();
                showProgressDialog(false);
                ToastUtil.shortToast(R.string.delete_success);
            }

            @Override
            public void onFailed(ILException error) {
                ToastUtil.shortToast(R.string.delete_failed);
                showProgressDialog(false);
            }
        });
    }

    private void handleUpdateDateEvents(int type) {
        updateShowCalendarDate(type);
        updateEventsMainList();
    }

    private void handleDownloadEvent(EventItemInfo eventInfo) {
        IMIEventDownloadManager.getInstance().checkStoragePermission(getView().getActivity(), eventInfo);
    }


    private void showCalendarDialog() {
        // Selecting a day stores it as the manager's current date, reloads with type 0 and closes
        // the picker.
        if (mCalendarDialog == null) {
            mCalendarDialog = new CalendarEventDialog(getView().getActivity());
            mCalendarDialog.setOnDateChangedListener((widget, date, selected) -> {
                IMIEventManager.getInstance().setCurrentDate(date.getDate());
                handleUpdateDateEvents(0);
                mCalendarDialog.dismiss();
            });
            // Paging the calendar to another month refreshes the day markers for that month.
            mCalendarDialog.setOnMonthChangedListener((widget, date) -> updateCalendarShowDate(date.getDate()));
        }

        // Every opening syncs the picker and its markers to the manager's current date.
        mCalendarDialog.updateCurrentDate(IMIEventManager.getInstance().getCurrentDate());
        updateCalendarShowDate(IMIEventManager.getInstance().getCurrentDate());
        mCalendarDialog.show();
    }


    private void updateCalendarShowDate(LocalDate localDate) {
        EventDevice curDevice = model.getCurrentEventDevice();
        if (curDevice == null) {
            return;
        }
        // Only video mode queries which days have recordings; picture mode, and a failed query,
        // fall back to updatePicCalendarDay.
        if (IMIEventManager.getInstance().isVideo()) {
            IMIEventManager.getInstance().queryCalendarRecord(curDevice, localDate, new ILCallback<List<CalendarDay>>() {
                @Override
                public void onSuccess(List<CalendarDay> data) {
                    // Update which days have recorded videos
                    model.eventDateList.clear();
                    // The stored list is reused when the markers are applied to the dialog.
                    model.eventDateList.addAll(data);
                    if (mCalendarDialog != null) {
                        mCalendarDialog.updateVideoCalendarDay(model.eventDateList);
                    }
                }

                @Override
                public void onFailed(ILException error) {
                    if (mCalendarDialog != null) {
                        mCalendarDialog.updatePicCalendarDay();
                    }
                }
            });
            return;
        }
        if (mCalendarDialog != null) {
            mCalendarDialog.updatePicCalendarDay();
        }
    }

    private void updateShowCalendarDate(int type) {
        // UpdateCurrentDate changes the manager's date by type first, and the label is read back
        // from it.
        IMIEventManager.getInstance().UpdateCurrentDate(type);
        int month = IMIEventManager.getInstance().getCurrentDate().getMonth().getValue();
        int year = IMIEventManager.getInstance().getCurrentDate().getYear();
        int day = IMIEventManager.getInstance().getCurrentDate().getDayOfMonth();
        // The manager's date is updated even when no view is attached; only the label is skipped.
        if (getView() == null) {
            return;
        }
        // The label is the month text from getCharacterMonth, a space, the day, a comma and the
        // year.
        getView().getContract().onUpdateCurrentDate(IMIDateUtils.getCharacterMonth(month) + " " + day + ", " + year);
    }

    private void updateEventsMainList() {
        // The dialog is shown before the device check, so a missing device must hide it again.
        showProgressDialog(true);
        EventDevice curDevice = model.getCurrentEventDevice();
        if (curDevice == null) {
            showProgressDialog(false);
            return;
        }
        IMIEventManager.getInstance().getEventsList(curDevice, new ILCallback<List<EventItemInfo>>() {
            @Override
            public void onSuccess(List<EventItemInfo> data) {
                // No list work here: the data reaches the view through onEventsDataChange.
                showProgressDialog(false);
            }

            @Override
            public void onFailed(ILException error) {
                // A failed page blocks further loadMore calls, and the view then receives the
                // already cached events instead of an empty list.
                IMIEventManager.getInstance().isNextValid = false;
                showProgressDialog(false);
                ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                    if (getView() != null) {
                        getView().getContract().onUpdateEventsData(
                                EventDataHelper.generateEventsList(IMIEventManager.getInstance().getEventsData()));
                        // The failure toast is skipped while the model reports the page hidden.
                        if (!model.isHidden()) {
                            ToastUtil.shortToast(R.string.loading_failed);
                        }
                        getView().getContract().onLoadMoreEnd(IMIEventManager.getInstance().isNextValid);
                    }
                });
            }
        });
    }

    @Override
    public void onEventsDataChange(List<EventItemInfo> data, boolean isRefresh) {
        showProgressDialog(false);
        // An empty refresh while more pages are reported reruns the whole device pipeline instead
        // of showing an empty list.
        if (isRefresh && ILCheckUtils.isEmpty(data) && IMIEventManager.getInstance().isNextValid) {
            notifyEventDeviceChange();
            return;
        }
        notifyEventsDataChange(EventDataHelper.generateEventsList(data));
    }

    public void showProgressDialog(final boolean show) {
        // When hidden, or when loading a later page, the dialog is never shown and an existing one
        // is dismissed directly, not posted.
        if (model.isHidden() || IMIEventManager.getInstance().pageIndex > 0) {
            dismissDialog();
            return;
        }
        // Both showing and hiding run on the main thread handler, so calls from callbacks can use
        // this method.
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
            if (show) {
                // A dialog already on screen is kept, so repeated show calls do not stack dialogs.
                if (mXQProgressDialog != null && mXQProgressDialog.isShowing()) {
                    return;
                }
                if (getView() == null) {
                    return;
                }
                mXQProgressDialog = new XQProgressDialog(getView().getActivity());
                mXQProgressDialog.setMessage(BaseApp.getContext().getString(com.veldevan.independent.R.string.wait_text));
                mXQProgressDialog.setCancelable(false);
                mXQProgressDialog.show();
            } else {
                dismissDialog();
            }
        });
    }

    private void dismissDialog() {
        if (mXQProgressDialog != null && mXQProgressDialog.isShowing()) {
            // Clearing the reference lets the next show build a new dialog.
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    private void notifyEventDeviceChange() {
        // Order matters: paging is initialised before any request, and the device type check must
        // finish before events are requested.
        showProgressDialog(true);
        IMIEventManager.getInstance().initEventsPage();
        EventDevice device = model.getCurrentEventDevice();
        if (device == null) {
            showProgressDialog(false);
            return;
        }
        // An empty device type JSON means types are not loaded yet, so they are queried before the
        // events request.
        if (TextUtils.isEmpty(IMIEventManager.getInstance().getDeviceTypeJson())) {
            IMIEventManager.getInstance().queryAllDeviceType(new ILCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    checkAndRequestEvents(device);
                }

                @Override
                public void onFailed(ILException error) {
                    // On failure the view gets a null list and load-more is disabled.
                    showProgressDialog(false);
                    if (getView() != null) {
                        getView().getContract().onUpdateEventsData(null);
                        getView().getContract().onLoadMoreEnd(false);
                    }
                }
            });
            return;
        }
        checkAndRequestEvents(device);
    }

    private void checkAndRequestEvents(EventDevice device) {
        String did = device.getDeviceId();
        // Precedence: a shared non-Ali device or a device with cloud gives type 2, an offline
        // device gives 0, and otherwise the SD card check decides. Shared Ali devices skip the
        // share rule and go on to the cloud check.
        if (!IMIEventManager.getInstance().isAliDev(device.getModel())) {
            if (device.isShare()) { // share device eventType = 2
                IMIEventManager.getInstance().deviceEventType = 2;
                updateEventsMainList();
                return;
            }
        }
        if (IMIEventManager.getInstance().hasCloud(did)) {
            IMIEventManager.getInstance().deviceEventType = 2;
            updateEventsMainList();
            return;
        }
        if (!device.isOnline()) {
            IMIEventManager.getInstance().deviceEventType = 0;
            updateEventsMainList();
            return;
        }
        IMIEventManager.getInstance().checkSdCardStatus(device, new ILCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // A true SD card result gives deviceEventType 1 and false gives 0; a failed check
                // also gives 0.
                IMIEventManager.getInstance().deviceEventType = data ? 1 : 0;
                updateEventsMainList();
            }

            @Override
            public void onFailed(ILException error) {
                IMIEventManager.getInstance().deviceEventType = 0;
                updateEventsMainList();
            }
        });
    }

    private void notifyEventsDataChange(final List<MultiItemEntity> data) {
        if (getView() == null) {
            return;
        }
        // An empty list in video mode with the all-types filter on an Ali device is shown with
        // onAliCloudEventsEmpty instead of as an empty list; in every other case the list and the
        // load-more flag go to the view.
        if (ILCheckUtils.isEmpty(data) && IMIEventManager.getInstance().isVideo()) {
            if (IMIEventManager.getInstance().eventType == 0) { // type is all
                EventDevice curDevice = model.getCurrentEventDevice();
                if (curDevice != null && IMIEventManager.getInstance().isAliDev(curDevice.getModel())) {
                    getView().getContract().onAliCloudEventsEmpty();
                    return;
                }
            }
        }
        getView().getContract().onUpdateEventsData(data);
        getView().getContract().onLoadMoreEnd(IMIEventManager.getInstance().isNextValid);
    }
}
