/*
 * Shows one event from a device's event list in a swipeable pager, plays its video through the
 * shared player singleton, and shows download progress for it. Intent extras supply the item, date
 * and device, initView and initListener wire the views, and initData waits for an idle main queue
 * before attaching the adapter, starting the player and selecting the start page. The current page
 * is kept in presenter.getModel().currentIndex and its item in mEventItemInfo. Swipes, deletions,
 * stop events and orientation changes re-mark items with setStop/setPageSelect and refresh only
 * the current page. Share, delete, load-more, video loading and playback go to the presenter's
 * contract, whose results come back through the View returned by getContract.
 */
package com.veldevan.event.page.eventdetail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.veldevan.base.mvp.BaseMvpActivity;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.download.model.EventItemInfo;
import com.veldevan.event.IMIEventDownloadManager;
import com.veldevan.event.IMIEventManager;
import com.veldevan.event.IMIEventMultiDownloadManager;
import com.veldevan.event.R;
import com.veldevan.event.adapter.EventDetailAdapter;
import com.veldevan.event.listener.IDownloadListener;
import com.veldevan.event.model.EventDevice;
import com.veldevan.event.player.IMIEventVideoView;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.viewpage.ViewpageTransform;

import java.io.File;
import java.util.List;

/**
 * 事件详情
 */
public class EventDetailActivity extends BaseMvpActivity<EventDetailPresent, EventDetailContract.View> implements IDownloadListener {

    private static final String TAG = "EventDetailPage";
    private ImageView ivPause;
    private ImageView ivPlayerBack;
    private EventItemInfo mEventItemInfo;
    private EventDevice mEventDevice;
    // 页面进入后台时是否暂停了视频
    boolean isPauseVideo = false;
    private FrameLayout mFullScreenView; //视频的全屏
    private ViewPager2 mViewPager;
    private EventDetailAdapter mEventDetailAdapter;
    /**
     * Date text from the intent, shown before " at " and the item's picture time in tvDate.
     */
    private String mEventDate;

    private View bottomView;
    private View llPlayback;
    private View playbackView;
    private View downloadView;
    private TextView tvDownloadPercent;
    private TextView tvDownloadTip;
    private ImageView ivDownloadFail;
    private TextView tvDate;

    @Override
    public int getLayoutId() {
        return R.layout.module_event_detail;
    }

    @Override
    public void handleIntent(Intent intent) {
        // initView reads mEventItemInfo for the date line, so the event_item_info extra is
        // expected to be present.
        mEventItemInfo = (EventItemInfo) intent.getSerializableExtra("event_item_info");
        mEventDate = intent.getStringExtra("event_date");
        mEventDevice = intent.getParcelableExtra("event_device");
    }

    @Override
    public void initListener() {
        // Registered here and removed in onDestroy, so progress callbacks only reach this page
        // while it exists.
        IMIEventDownloadManager.getInstance().registerEventDownloadListener(this);
        findView(R.id.iv_back).setOnClickListener(v -> finish());

        // The row and the separate playback view start the same playback action for the current
        // item.
        llPlayback.setOnClickListener(v -> presenter.getContract().startPlayback(mEventDevice, mEventItemInfo));
        playbackView.setOnClickListener(v -> presenter.getContract().startPlayback(mEventDevice, mEventItemInfo));

        //分享事件
        findView(R.id.ll_share).setOnClickListener(v -> presenter.getContract().shareEvent(mEventItemInfo));

        //删除事件
        findView(R.id.ll_delete).setOnClickListener(v -> presenter.getContract().deleteEvent(mEventDevice, mEventItemInfo));

        //下载事件
        findView(R.id.ll_download).setOnClickListener(v -> {
            // The toast is shown straight after queuing and does not wait for any download result.
            IMIEventMultiDownloadManager.prepareDownload(EventDetailActivity.this, mEventItemInfo);
            com.veldevan.comm.util.ToastUtil.showMessage(EventDetailActivity.this, R.string.imi_add_download_queue);
        });

        ivPause.setOnClickListener(v -> handleResumePlayer());

        ivPlayerBack.setOnClickListener(v -> toggleScreen());

        // Tapping a page item resumes the same way as the pause overlay does.
        mEventDetailAdapter.setOnItemClickListener(() -> handleResumePlayer());

        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                Ilog.d(TAG, "onPageSelected position:" + position);
                // After any page selection the page is no longer in first-load mode, so the stop
                // and rotation paths update only the current item.
                presenter.getModel().isFirstLoad = false;
                presenter.getModel().currentIndex = position;
                // Must run before refreshViewPageItem, because that method loads the video of
                // mEventItemInfo, which this call points at the new page's item.
                updateViewPageIndex();
                refreshViewPageItem();
            }
        });
    }

    /**
     * Re-reads the item at currentIndex into mEventItemInfo, which may become null if the index is
     * past the list end. When the index is the last one, for example 19 in a list of 20, the
     * presenter is asked to load more.
     */
    private void updateViewPageIndex() {
        EventItemInfo eventDevice = presenter.getModel().getCurrentEventDevice();
        mEventItemInfo = eventDevice;
        if (eventDevice != null) {
            tvDate.setText(String.format("%s at %s", mEventDate, eventDevice.getPictureTime()));
        }
        //索引改变的时候判断是否需要加载更多
        if (presenter.getModel().currentIndex == IMIEventManager.getInstance().getEventsData().size() - 1) {
            presenter.getContract().loadMore(mEventDevice);
        }
    }


    @Override
    public void initView() {
        ivPlayerBack = findView(R.id.iv_player_back);
        bottomView = findView(R.id.bottom_view);
        llPlayback = findView(R.id.ll_playback);
        playbackView = findView(R.id.playback_view);
        downloadView = findView(R.id.download_view);
        tvDownloadPercent = findView(R.id.tv_download_percent);
        tvDownloadTip = findView(R.id.tv_download_tip);
        ivDownloadFail = findView(R.id.iv_download_fail);
        mFullScreenView = findView(R.id.player_container_landscape);
        ivPause = findView(R.id.iv_player_pause);
        TextView tvDeviceName = findView(R.id.tv_device_name);
        tvDate = findView(R.id.tv_date);
        if (mEventItemInfo != null && mEventItemInfo.getDeviceName() != null) {
            tvDeviceName.setText(mEventItemInfo.getDeviceName());
            Log.d(TAG, "mEventItemInfo: " + mEventItemInfo);
        }
        tvDate.setText(mEventDate);
        mViewPager = findView(R.id.view_page);
        // The adapter is built on the manager's shared list, so later list changes reach the pager
        // through setNewData or notify calls.
        mEventDetailAdapter = new EventDetailAdapter(IMIEventManager.getInstance().getEventsData());
        tvDate.setText(String.format("%s at %s", mEventDate, mEventItemInfo.getPictureTime()));
    }


    @Override
    public void initData() {
        //执行消息队列空闲之后
        Looper.myQueue().addIdleHandler(() -> {
            // Marks first-load mode, in which stop and rotation handling rebuild the whole list
            // instead of refreshing only the current page.
            presenter.getModel().isFirstLoad = true;
            initBottomViewStatus();
            // The player is told which device and model to use, and whether the item is an ali
            // item.
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setDeviceId(mEventDevice.getDeviceId());
            deviceInfo.setModel(mEventDevice.getModel());
            deviceInfo.setAli(mEventItemInfo.isAli());

            // The event handler and the player start only for video events.
            if (IMIEventManager.getInstance().isVideo()) {
                registerCameraEventHandler();
                IMIEventVideoView.getInstance().play(deviceInfo);
            }

            ViewpageTransform viewpageTransform = new ViewpageTransform(mViewPager);
            mViewPager.setPageTransformer(viewpageTransform);
            mViewPager.setAdapter(mEventDetailAdapter);
            // indexOf relies on equals, so an item not in the list gives -1, which falls back to
            // page 0.
            presenter.getModel().currentIndex = IMIEventManager.getInstance().getEventsData().indexOf(mEventItemInfo);
            if (presenter.getModel().currentIndex < 0) {
                presenter.getModel().currentIndex = 0;
            }
            Log.d(TAG, "currentIndex: " + presenter.getModel().currentIndex);
            mViewPager.setCurrentItem(presenter.getModel().currentIndex, true);
            // Runs after the page is selected, so loadVideo is asked for the item the pager shows.
            initVideoView();
            initViewPageStatus();
            return false;
        });
    }

    /**
     * Marks only the item equal to mEventItemInfo as page-selected, pushes the list to the adapter
     * and asks the presenter for its video. Does nothing for non-video events.
     */
    private void initVideoView() {
        if (IMIEventManager.getInstance().isVideo()) {
            //判断当前的item是可以播放的
            for (EventItemInfo eventItemInfo : IMIEventManager.getInstance().getEventsData()
            ) {
                eventItemInfo.setPageSelect(eventItemInfo.equals(mEventItemInfo));
            }
            mEventDetailAdapter.setNewData(IMIEventManager.getInstance().getEventsData());
            presenter.getContract().loadVideo(mEventItemInfo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is a singleton, so it is released here along with the download listener.
        IMIEventVideoView.getInstance().release();
        IMIEventDownloadManager.getInstance().removeEventDownloadListener(this);
    }

    /**
     * 预加载
     */
    private void initViewPageStatus() {
        // Raises the offscreen limit to 3 one second later, so neighbouring pages are built after
        // the current page is shown. Each call posts another delayed task.
        mHandler.postDelayed(() -> mViewPager.setOffscreenPageLimit(3), 1000);

    }

    /**
     * 刷新视图
     */
    private void refreshViewPageItem() {
        // For video events, stops the previous player, clears the stop flag on the new item,
        // redraws its page and asks for its video 500 ms later. With no current item it only
        // clears the just-deleted flag.
        if (IMIEventManager.getInstance().isVideo()) {
            if (mEventItemInfo == null) {
                presenter.getModel().isDelete = false;
                return;
            }
            IMIEventVideoView.getInstance().destroy();
            mEventItemInfo.setStop(false);
            notifyPageItemChange();
            ILThreadPool.MainThreadHandler.getInstance().post(() -> presenter.getContract().loadVideo(mEventItemInfo), 500);
        }
    }

    /**
     * 监听回调
     */
    private void registerCameraEventHandler() {
        // Only the three event codes handled below act. Any other code is only logged.
        IMIEventVideoView.getInstance().registerEventHandler((event, bundle) -> {
            Log.d(TAG, "onReceiverEvent: " + bundle.toString());
            if (event == 906) {
                // 全屏播放
                toggleScreen();
            } else if (event == 907) {
                // 暂停播放
                handleStopPlayer(bundle.getBoolean("arg1"));
            } else if (event == 902) {
                // 声音

                boolean isVoice = bundle.getBoolean("arg1");
                // arg1 true sets full volume, false mutes.
                IMIEventVideoView.getInstance().setVoice(isVoice ? 1.0f : 0);
            }
        });
    }

    /**
     * 暂停播放
     */
    private void handleStopPlayer(boolean isClickPause) {
        Ilog.d(TAG, "stop player isPause: " + isClickPause + " ,isPauseVideo: " + isPauseVideo + " ,isPort: " + isPort);
        // Stop events that arrive while onPause has paused the page are ignored, which leaves
        // isClickPause and the item flags unchanged.
        if (isPauseVideo) return;
        // Stored for handleResumePlayer, which resumes after a click pause but starts a new play
        // otherwise.
        this.isClickPause = isClickPause;
        // In landscape only the overlay buttons appear. In portrait the page item is marked
        // stopped, so the adapter can draw its stopped state.
        if (!isPort) {
            ivPause.setVisibility(View.VISIBLE);
            ivPlayerBack.setVisibility(View.VISIBLE);
        } else {
            // In first-load mode the whole list is pushed to the adapter again. After a swipe only
            // the current page is notified.
            if (presenter.getModel().isFirstLoad) {
                for (EventItemInfo eventItemInfo : IMIEventManager.getInstance().getEventsData()
                ) {
                    if (eventItemInfo.equals(mEventItemInfo)) {
                        eventItemInfo.setStop(true);
                    }
                }
                mEventDetailAdapter.setNewData(IMIEventManager.getInstance().getEventsData());
                initViewPageStatus();
            } else {
                if (mEventItemInfo != null) {
                    mEventItemInfo.setStop(true);
                    notifyPageItemChange();
                }
            }
        }
        // A click pause keeps the player so it can resume. Any other stop destroys it, so the next
        // resume plays from the start.
        if (isClickPause) {
            IMIEventVideoView.getInstance().pause();
        } else {
            IMIEventVideoView.getInstance().destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait instead of closing the page.
        if (isPort) {
            super.onBackPressed();
        } else {
            toggleScreen();
        }
    }

    public void toggleScreen() {
        Ilog.i(TAG, "toggleScreen isPort " + isPort);
        // Only requests the opposite orientation. The layout work happens in
        // onConfigurationChanged.
        setRequestedOrientation(!isPort ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * True when the last stop came from the pause control.
     */
    private boolean isClickPause;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the status bar for full-screen video. Portrait restores it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        Log.d(TAG, "onConfigurationChanged isPort: " + isPort);
        mFullScreenView.setVisibility(isPort ? View.GONE : View.VISIBLE);
        Log.d(TAG, "isPlaying : " + IMIEventVideoView.getInstance().isPlaying());
        // The video view is moved first, then the player components are notified with a pooled
        // bundle.
        changePlayerContainer();
        IMIEventVideoView.getInstance().sendEventToComponent(2007, BundlePool.obtain());
    }

    /**
     * 全屏 竖屏切换播放控制界面
     */
    private void changePlayerContainer() {
        // In portrait, the overlay is hidden and the video view is taken out of the full-screen
        // container, leaving the adapter to show it in the page. In landscape, the view is moved
        // from its current parent into the full-screen container. A view with no parent is not
        // moved.
        View view = IMIEventVideoView.getInstance().getCameraVideoView();
        if (isPort) { // 竖屏
            ivPause.setVisibility(View.GONE);
            ivPlayerBack.setVisibility(View.GONE);
            mFullScreenView.removeView(view);
            if (presenter.getModel().isFirstLoad) {
                for (EventItemInfo eventItemInfo : IMIEventManager.getInstance().getEventsData()
                ) {
                    if (!IMIEventVideoView.getInstance().isPlaying()) {
                        // Only while the player is not playing: the current item becomes stopped
                        // and every other item becomes not stopped.
                        eventItemInfo.setStop(eventItemInfo.equals(mEventItemInfo));
                    }
                }
                mEventDetailAdapter.setNewData(IMIEventManager.getInstance().getEventsData());
                initViewPageStatus();
            } else {
                if (mEventItemInfo != null) {
                    if (!IMIEventVideoView.getInstance().isPlaying()) {
                        mEventItemInfo.setStop(true);
                    }
                    // Marked selected so that the rebind of currentIndex treats this item as the
                    // active page.
                    mEventItemInfo.setPageSelect(true);
                    notifyPageItemChange();
                }
            }


        } else { // 横屏
            if (view != null && view.getParent() != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
                mFullScreenView.addView(view);
            }
        }
    }

    /**
     * 通知当前页刷新
     */
    private void notifyPageItemChange() {
        if (mViewPager != null && mEventDetailAdapter != null) {
            // Posted so the notify runs after the current layout pass. currentIndex is read when
            // the task runs, not when it is posted.
            mViewPager.post(() -> {
                mEventDetailAdapter.notifyItemChanged(presenter.getModel().currentIndex);
            });

        }
    }

    /**
     * 继续播放
     */
    private void handleResumePlayer() {
        // Hides the overlay, then either resumes a click-paused player or starts playing again and
        // re-attaches the video view. In landscape the view goes into the full-screen container.
        // In portrait the current page is rebound.
        Ilog.d(TAG, "resume player isClickPause: " + isClickPause + " ,isPort: " + isPort);
        ivPause.setVisibility(View.GONE);
        ivPlayerBack.setVisibility(View.GONE);
        if (isClickPause) {
            IMIEventVideoView.getInstance().resume();
        } else {
            IMIEventVideoView.getInstance().play();
            if (!isPort) {
                View videoView = IMIEventVideoView.getInstance().getCameraVideoView();
                if (videoView != null && videoView.getParent() != null) {
                    ((ViewGroup) videoView.getParent()).removeView(videoView);
                }
                mFullScreenView.addView(videoView);
            } else {
                notifyVideoViewChange();
            }
        }
    }

    /**
     * 通知视频view的回调
     */
    private void notifyVideoViewChange() {
        if (mEventItemInfo != null) {
            for (EventItemInfo eventItemInfo : IMIEventManager.getInstance().getEventsData()
            ) {
                // Only the current item keeps the page-selected flag, so only its page hosts the
                // video view.
                eventItemInfo.setPageSelect(eventItemInfo.equals(mEventItemInfo));
            }
            mEventItemInfo.setPageSelect(true);
            notifyPageItemChange();
            // The just-deleted flag is cleared on the first refresh after a deletion, and the
            // offscreen limit is applied again.
            if (presenter.getModel().isDelete) {
                presenter.getModel().isDelete = false;
                initViewPageStatus();
            }
        } else {
            presenter.getModel().isDelete = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses a playing video, and records it in isPauseVideo so onResume resumes just
        // what this pause stopped.
        if (IMIEventManager.getInstance().isVideo()) {
            if (IMIEventVideoView.getInstance().isPlaying()) {
                isPauseVideo = true;
                IMIEventVideoView.getInstance().pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isPauseVideo) {
            isPauseVideo = false;
            IMIEventVideoView.getInstance().resume();
        }
    }

    @Override
    public EventDetailContract.View getContract() {
        // Each call builds a new callback object that writes to this activity's views and the
        // shared model.
        return new EventDetailContract.View() {
            @Override
            public void onEventsDataChange(List<EventItemInfo> data) {
                // With no events left there is nothing to show, so the page closes.
                if (ILCheckUtils.isEmpty(data)) {
                    EventDetailActivity.this.finish();
                    return;
                }
                mEventDetailAdapter.setNewData(data);
                initViewPageStatus();
                // Runs after the adapter gets the new list, so mEventItemInfo and the date follow
                // the new data. It may request another load-more if the index is the last one.
                updateViewPageIndex();
            }

            @Override
            public void onLoadMoreEnd(boolean isSuc) {
                // A failed or final load stops load-more in the adapter. A success re-enables it.
                if (!isSuc) {
                    mEventDetailAdapter.loadMoreEnd();
                } else {
                    mEventDetailAdapter.setEnableLoadMore(true);
                }
            }

            @Override
            public void onItemDelete() {
                // The list is checked after deletion, so removing the last event closes the page.
                if (IMIEventManager.getInstance().getEventsData().isEmpty()) {
                    finish();
                    return;
                }
                // Set before the removal, so the next video refresh clears it and re-applies the
                // offscreen limit.
                presenter.getModel().isDelete = true;
                mEventDetailAdapter.notifyItemRemoved(presenter.getModel().currentIndex);
            }

            @Override
            public void onRefreshItemVideo() {
                notifyVideoViewChange();
            }
        };
    }

    @Override
    public void onDownloadStart() {
        downloadView.setVisibility(View.VISIBLE);
        tvDownloadPercent.setVisibility(View.VISIBLE);
        tvDownloadTip.setText(R.string.imi_downloading);
        ivDownloadFail.setVisibility(View.GONE);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onDownloadComplete(File file) {
        downloadView.setVisibility(View.VISIBLE);
        tvDownloadTip.setText(R.string.imi_download_complete);
        tvDownloadPercent.setVisibility(View.VISIBLE);
        // Completion always shows 100%, whatever the last progress value was.
        tvDownloadPercent.setText(100 + "%");
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onDownloadPercent(int percent, EventItemInfo info) {
        // The info argument is not used, so progress is shown whichever item it belongs to.
        tvDownloadPercent.setText(percent + "%");
        tvDownloadTip.setText(R.string.imi_downloading);
    }

    @Override
    public void onDownloadCancel() {
        handleDownloadException();
    }

    @Override
    public void onDownloadException(Exception e) {
        handleDownloadException();
    }

    /**
     * Cancel and error share this state: the fail icon is shown and the percent is hidden.
     */
    private void handleDownloadException() {
        downloadView.setVisibility(View.VISIBLE);
        ivDownloadFail.setVisibility(View.VISIBLE);
        tvDownloadPercent.setVisibility(View.GONE);
        tvDownloadTip.setText(getString(R.string.sdcard_video_download_failed));
    }

    /**
     * 初始化底部的显示状态
     */
    private void initBottomViewStatus() {
        // In playback mode the bottom bar is swapped for the playback view. Otherwise the SD card
        // is checked, and a failed check or a false result disables the playback row. A true
        // result leaves the row enabled.
        if (IMIEventManager.getInstance().isPlayback()) {
            bottomView.setVisibility(View.GONE);
            playbackView.setVisibility(View.VISIBLE);
        } else {
            IMIEventManager.getInstance().checkSdCardStatus(mEventDevice, new ILCallback<Boolean>() {
                @Override
                public void onFailed(ILException e) {
                    disablePlayback();
                }

                @Override
                public void onSuccess(Boolean result) {
                    if (!result) {
                        disablePlayback();
                    }
                }
            });
        }
    }

    /**
     * 禁用回放的按钮
     */
    private void disablePlayback() {
        // Dimmed to 30% opacity and made unclickable.
        llPlayback.setAlpha(0.3f);
        llPlayback.setEnabled(false);
    }

    @Override
    public EventDetailPresent getPresenter() {
        return new EventDetailPresent();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On any touch down, a visible download panel is hidden only if the download manager is
        // idle. The touch is still passed on as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (downloadView.getVisibility() == View.VISIBLE) {
                if (IMIEventDownloadManager.getInstance().isDownloadIdle()) {
                    downloadView.setVisibility(View.GONE);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
