/*
 * Presenter for the event detail page, turning the view's contract calls into deletes, video
 * loads, shares, paging requests and plugin launches on the shared event manager, download manager
 * and video view singletons. Every async callback posts its work to the main thread and checks
 * again that a view is still bound before touching it. Paging state lives in the manager: loadMore
 * raises pageIndex, and a failed request lowers it again. New list data does not come from the
 * request callback but through onEventsDataChange, which only fires after bindView has registered
 * this presenter as a listener.
 */
package com.veldevan.event.page.eventdetail;

import android.content.DialogInterface;
import android.os.Bundle;

import com.veldevan.base.mvp.BasePresenter;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.download.model.EventItemInfo;
import com.veldevan.event.IMIEventDownloadManager;
import com.veldevan.event.IMIEventManager;
import com.veldevan.event.R;
import com.veldevan.event.model.EventDevice;
import com.veldevan.event.player.IMIEventVideoView;
import com.veldevan.kt.utils.ToastUtil;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EventDetailPresent extends BasePresenter<EventDetailActivity, EventDetailModel, EventDetailContract.Present> implements IMIEventManager.IEventsDataChangeListener {

    private static final String TAG = "EventDetailPage";

    /**
     * 删除事件
     */
    private void handleDeleteEvent(EventDevice eventDevice, EventItemInfo eventItemInfo) {
        if (getView() == null) {
            return;
        }
        // The progress dialog is shown before the request, and each callback hides it again.
        getView().showProgressDialog(true);


        // deleteEvents takes a list, so the single item is wrapped in a one-element list.
        List<EventItemInfo> deleteList = new ArrayList<>();
        deleteList.add(eventItemInfo);
        IMIEventManager.getInstance().deleteEvents(eventDevice, deleteList, new ILCallback<Boolean>() {
            @Override
            public void onFailed(ILException error) {
                // Toasts and dialog changes are posted to the main thread. The null check is
                // repeated inside the post because the view may have been unbound by the time it
                // runs.
                ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                    if (getView() == null) {
                        return;
                    }
                    ToastUtil.shortToast(R.string.delete_failed);
                    getView().showProgressDialog(false);
                });
            }

            @Override
            public void onSuccess(Boolean data) {
                ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                    if (getView() == null) {
                        return;
                    }
                    // The view drops the item before the dialog is hidden and the success toast is
                    // shown.
                    getView().getContract().onItemDelete();
                    getView().showProgressDialog(false);
                    ToastUtil.shortToast(R.string.delete_success);
                });
            }
        });
    }

    /**
     * 加载视频
     */
    private void handleLoadVideo(EventItemInfo eventItemInfo) {
        if (eventItemInfo == null) {
            Ilog.e(TAG, "eventItemInfo is null!");
            return;
        }
        // Playback mode in the manager takes precedence, so the item's Ali flag is only consulted
        // when playback is off.
        if (IMIEventManager.getInstance().isPlayback()) {
            initHistoryCamera(eventItemInfo);
        } else {
            if (eventItemInfo.isAli()) {
                initAliCloudCamera(eventItemInfo);
            } else {
                initImiCloudCamera(eventItemInfo);
            }
        }
    }

    /**
     * 处理分享事件
     */
    private void handleShareEvent(EventItemInfo eventItemInfo) {
        if (getView() == null) {
            return;
        }
        if (eventItemInfo == null) {
            ToastUtil.shortToast(R.string.share_user_fail);
            return;
        }
        // An item that is still a download target is not shared, and the user gets the downloading
        // toast instead.
        if (IMIEventDownloadManager.getInstance().isDownloadTarget(eventItemInfo)) {
            ToastUtil.shortToast(R.string.imi_downloading);
            return;
        }
        // In video mode the file path depends on the source: Ali items use their own path, and
        // other items use the common path with true. Outside video mode the common path is used
        // with false. In both branches only an existing file is shared, passed as a one-element
        // list.
        if (IMIEventManager.getInstance().isVideo()) {
            // 检查文件
            String downloadPath = "";
            if (eventItemInfo.isAli()) {
                downloadPath = IMIEventDownloadManager.getInstance().getAliVideoDownloadPath(eventItemInfo);
            } else {
                downloadPath = IMIEventDownloadManager.getInstance().getCommonDownloadPath(eventItemInfo, true);
            }
            File file = new File(downloadPath);
            if (file.exists()) {
                List<File> files = new ArrayList<>();
                files.add(file);
                ToolFile.shareFile(files, getView());
            } else {
                ToastUtil.shortToast(R.string.imi_share_no_file);
            }
        } else {
            String downloadPath = IMIEventDownloadManager.getInstance().getCommonDownloadPath(eventItemInfo, false);
            File file = new File(downloadPath);
            if (file.exists()) {
                List<File> files = new ArrayList<>();
                files.add(file);
                ToolFile.shareFile(files, getView());
            } else {
                ToastUtil.shortToast(R.string.imi_share_no_file);
            }
        }
    }

    /**
     * 显示删除dialog
     */
    private void showDeleteDialog(EventDevice eventDevice, EventItemInfo eventItemInfo) {
        if (getView() == null) {
            return;
        }
        // The count of 1 matches the single item being deleted. Only the positive button leads to
        // deletion, and any other button does nothing.
        IMIEventManager.getInstance().showDeleteDialog(getView(), 1, (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                handleDeleteEvent(eventDevice, eventItemInfo);
            }
        });
    }

    /**
     * 初始化阿里云设备
     */
    private void initAliCloudCamera(EventItemInfo eventItemInfo) {
        // The Ali source is addressed by event id and file name, with an int offset of 0.
        Bundle bundle = BundlePool.obtain();
        bundle.putString("bundle_key_file_id", eventItemInfo.getEventId());
        bundle.putString("bundle_key_file_name", eventItemInfo.getFileName());
        bundle.putInt("bundle_key_offset_time", 0);

        // The mode is set first, then the data source, then play, the same order used by the other
        // two init methods.
        IMIEventVideoView.getInstance().setPlayback(false);
        IMIEventVideoView.getInstance().setDataSource(bundle);
        IMIEventVideoView.getInstance().play();
        // Playback starts even when no view is bound; only the view refresh is skipped.
        if (getView() == null) {
            return;
        }
        getView().getContract().onRefreshItemVideo();
    }

    /**
     * 回放类型的小机
     */
    private void initHistoryCamera(EventItemInfo eventItemInfo) {
        // Both times are divided by 1000 and truncated to int. For example, 1,700,000,123,456
        // becomes 1,700,000,123.
        final int startTimeSeconds = (int) (eventItemInfo.getStartTime() / 1000);
        final int endTimeSeconds = (int) (eventItemInfo.getEndTime() / 1000);
        Ilog.i(TAG, "startTime: " + startTimeSeconds + " ,endTime: " + endTimeSeconds);
        Bundle bundle = BundlePool.obtain();
        IMIEventVideoView.getInstance().setPlayback(true);
        bundle.putInt("bundle_key_start_time", startTimeSeconds);
        bundle.putInt("bundle_key_end_time", endTimeSeconds);
        bundle.putString("deviceId", eventItemInfo.getDeviceId());

        bundle.putLong("bundle_key_offset_time", 0);
        IMIEventVideoView.getInstance().setDataSource(bundle);
        IMIEventVideoView.getInstance().play();
        if (getView() == null) {
            return;
        }
        getView().getContract().onRefreshItemVideo();
    }

    /**
     * 初始化小机
     */
    private void initImiCloudCamera(EventItemInfo eventItemInfo) {
        Bundle bundle = BundlePool.obtain();
        bundle.putString("productKey", eventItemInfo.getProductKey());
        bundle.putString("deviceId", eventItemInfo.getDeviceId());
        // Unlike the playback path, this source keeps the item's start and end times unconverted,
        // as longs.
        bundle.putLong("bundle_key_startTime", eventItemInfo.getStartTime());
        bundle.putLong("bundle_key_endTime", eventItemInfo.getEndTime());
        bundle.putString("sessionId", eventItemInfo.getSessionId());
        bundle.putString("token", "");
        bundle.putInt("limit", 1);
        bundle.putStringArrayList("intelligentTypeList", new ArrayList<>());

        IMIEventVideoView.getInstance().setPlayback(false);
        IMIEventVideoView.getInstance().setDataSource(bundle);
        IMIEventVideoView.getInstance().play();
        if (getView() == null) {
            return;
        }
        getView().getContract().onRefreshItemVideo();
    }

    /**
     * 请求设备事件列表
     */
    private void handleUpdateEventsList(EventDevice eventDevice) {
        if (getView() == null) {
            return;
        }
        getView().showProgressDialog(true);
        // Both callbacks hide the progress dialog, and a failure also steps the page index back
        // and ends the load-more. The resulting data arrives through onEventsDataChange.
        IMIEventManager.getInstance().getEventsList(eventDevice, new ILCallback<List<EventItemInfo>>() {
            @Override
            public void onFailed(ILException error) {
                ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                    // Undoes the increment made by loadMore, so the next loadMore asks for the
                    // same page again.
                    IMIEventManager.getInstance().pageIndex--;
                    if (getView() != null) {
                        getView().showProgressDialog(false);
                        // The current isNextValid is passed back so the view can end its load-more
                        // state.
                        getView().getContract().onLoadMoreEnd(IMIEventManager.getInstance().isNextValid);
                    }
                });
            }

            @Override
            public void onSuccess(List<EventItemInfo> data) {
                // Success only hides the dialog, because the list reaches the view through
                // onEventsDataChange.
                ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                    if (getView() != null) {
                        getView().showProgressDialog(false);
                    }
                });
            }
        });
    }

    /**
     * 开始回放
     */
    private void startPlayback(EventDevice eventDevice, EventItemInfo eventItemInfo) {
        if (getView() == null) {
            return;
        }
        if (eventItemInfo == null) {
            return;
        }
        // The plugin page gets the start time divided by 1000, kept as a long.
        IMIEventManager.getInstance().startPluginPage(getView(), "playback", eventDevice, eventItemInfo.getStartTime() / 1000);
    }

    @Override
    public void bindView(EventDetailActivity view) {
        super.bindView(view);
        // This registration is what lets onEventsDataChange receive list updates for this page.
        IMIEventManager.getInstance().registerEventsDataChangeListener(this);
    }

    @Override
    public EventDetailContract.Present getContract() {
        // A new anonymous contract is built on each call. Each method forwards to a private
        // handler of this presenter.
        return new EventDetailContract.Present() {
            @Override
            public void deleteEvent(EventDevice eventDevice, EventItemInfo eventItemInfo) {
                showDeleteDialog(eventDevice, eventItemInfo);
            }

            @Override
            public void loadMore(EventDevice eventDevice) {
                // Nothing is requested when the manager reports no next page. Otherwise pageIndex
                // is raised before the request is made, so the request asks for the following
                // page.
                if (!IMIEventManager.getInstance().isNextValid) {
                    return;
                }
                IMIEventManager.getInstance().pageIndex++;
                handleUpdateEventsList(eventDevice);
            }

            @Override
            public void loadVideo(EventItemInfo eventItemInfo) {
                handleLoadVideo(eventItemInfo);
            }

            @Override
            public void shareEvent(EventItemInfo eventItemInfo) {
                handleShareEvent(eventItemInfo);
            }

            @Override
            public void startPlayback(EventDevice eventDevice, EventItemInfo eventItemInfo) {
                // The qualified call reaches the presenter's private method. An unqualified call
                // would resolve to this anonymous method and recurse into itself.
                EventDetailPresent.this.startPlayback(eventDevice, eventItemInfo);
            }
        };
    }

    @Override
    public EventDetailModel getModel() {
        // When no model is stored, a fresh EventDetailModel is returned on each call and is not
        // kept.
        if (model == null) {
            return new EventDetailModel();
        }
        return (EventDetailModel) model;
    }

    @Override
    public void onEventsDataChange(List<EventItemInfo> eventItemInfos, boolean isFailed) {
        if (getView() == null) {
            return;
        }
        // A failed change leaves the view untouched here. The request's own onFailed callback
        // hides the dialog and restores the page index.
        if (!isFailed) {
            getView().showProgressDialog(false);
            getView().getContract().onEventsDataChange(eventItemInfos);
            getView().getContract().onLoadMoreEnd(IMIEventManager.getInstance().isNextValid);
        }
    }
}
