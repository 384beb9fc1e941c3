/*
 * Shows the user's camera devices in a list, plays one device's live video either inside a list
 * row or in a landscape container, and opens a device's page when an item is entered. Loading
 * starts in getDeviceList. For a non-empty list, getDeviceModel queries each device's properties
 * from a pool thread, and putDeviceModel gathers the answers in DEVICE_MODEL until every device
 * has one. dealDeviceList then writes those answers onto the DeviceInfo objects and posts message
 * 1001, so handleMessage builds or refreshes the adapter. A failed fetch posts -1001 instead. One
 * shared ListDevVideoView player is moved between the row container and the landscape container as
 * the orientation changes, and it is stopped on pause or when scrolling leaves no visible row
 * holding it.
 */
package com.veldevan.imihomemodule;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.signature.MediaStoreSignature;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.imagerequest.ImageLoaderOptions;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.imihomemodule.adapter.DeviceMainAdapter;
import com.veldevan.imihomemodule.service.IMIUserRoomManager;
import com.veldevan.imihomemodule.service.RoomCodeTips;
import com.veldevan.imihomemodulebase.cover.ListControllerCover;
import com.veldevan.imihomemodulebase.listener.OnListListener;
import com.veldevan.imihomemodulebase.player.ListDevVideoView;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.kt.app.GlobalApp;
import com.veldevan.sdk.ImiSDKManager;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.load.callback.AnimateCallback;
import com.fentaria.view.load.callback.EmptyCallback;
import com.fentaria.view.load.callback.ErrorCallback;
import com.fentaria.view.recyclerview.GridItemDecoration;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.melvenex.cameralib.utils.CameraPlayerUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.xiaomi.smarthome.common.ui.util.TitleBarUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends BaseImiActivity, which declares the hooks overridden here and supplies the mHandler and
 * isPort members this class reads.
 */
public class CameraListActivity extends BaseImiActivity implements View.OnClickListener {
    private static final String TAG = "CameraListActivity";
    /**
     * Builds an explicit intent for this screen; it carries no extras, which fits handleIntent
     * leaving the intent unread.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, CameraListActivity.class);
    }
    private RecyclerView mDeviceRecyclerView;
    private DeviceMainAdapter mCameraAdapter;
    private ImageView mImageLand, mLandPlayIcon;

    private ViewGroup mVideoPlayerLandscape, mLandContainer;
    /**
     * Load states wrapped around view_content: a loading animation by default, an empty view when
     * the list has no devices, and an error view when a fetch fails with nothing loaded yet.
     */
    private final LoadSir mLoadSir = new LoadSir.Builder()
            .addCallback(new EmptyCallback())
            .addCallback(new AnimateCallback())
            .addCallback(new ErrorCallback())
            .setDefaultCallback(AnimateCallback.class)
            .build();
    private LoadService mLoadService;
    /**
     * Latest list from getAllCamera. It is volatile because it is replaced in the fetch callback
     * and read from SDK callbacks, the pool thread and the UI thread. putDeviceModel compares
     * against it by reference to drop answers that belong to an older list.
     */
    private volatile List<DeviceInfo> mListDeviceInfo;
    /**
     * Device the shared player is showing. playItem sets it, and the landscape play icon and
     * preview image use it. It is cleared only when playback stops in portrait.
     */
    private DeviceInfo mCurrentPlayDeviceInfo;
    /**
     * onScrolled fills these from the layout manager. visibleCount is the last visible position
     * minus the first, so rows at positions 4 to 6 give 2.
     */
    private int visibleCount = 0, firstVisibleItem = 0, lastVisibleItem = 0;
    private LinearLayoutManager mLinearLayoutManager;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Maps device id to the property string from getProperties, or to null when the device was not
     * queried or the query failed. It is guarded by synchronizing on the map itself, and its size
     * reaching the list size is what triggers dealDeviceList.
     */
    private final Map<String, String> DEVICE_MODEL = new HashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_list;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initData() {
        // Starts the first load; onResume reloads as well, so the list is fetched again each time
        // the screen returns to the foreground.
        getDeviceList();
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void initView() {
        TextView titleBarTitle = findViewById(R.id.title_bar_title);
        titleBarTitle.setText(R.string.camera_title_text);

        mDeviceRecyclerView = findViewById(R.id.recycler_view);

        mLandPlayIcon = activity().findViewById(R.id.start_play_icon_land);
        mImageLand = activity().findViewById(R.id.item_device_img_land);
        mLandContainer = activity().findViewById(R.id.player_container_landscape);
        mVideoPlayerLandscape = activity().findViewById(R.id.video_player_landscape);
        mRefreshLayout = findViewById(R.id.refreshLayout);

        // Tapping the landscape play icon hides the icon and preview image, starts the player for
        // the current device and moves it into the landscape container.
        mLandPlayIcon.setOnClickListener(v -> {
            mImageLand.setVisibility(View.GONE);
            mLandPlayIcon.setVisibility(View.GONE);
            //播放器开启
            ListDevVideoView.get().doPlayDevVideo(mCurrentPlayDeviceInfo);
            changeLandPlayerContainer();

        });

        // Registering puts the default loading callback over view_content; the reload listener
        // runs getDeviceList again when a callback view asks for a retry.
        mLoadService = mLoadSir.register(findView(R.id.view_content), v -> getDeviceList());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Ilog.d(TAG, "onBackPressed: isPort" + isPort + " this " + this);
        // In landscape, back only requests portrait; the screen closes on back only when it is
        // already in portrait.
        if (!isPort) {
            toggleScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void setListener() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        // Pull-to-refresh reloads; handleMessage ends the refresh animation on both the success
        // and the failure message.
        mRefreshLayout.setOnRefreshListener((refreshLayout) -> getDeviceList());
    }

    @Override
    public void handleMessage(Message m) {
        super.handleMessage(m);
        switch (m.what) {
            // dealDeviceList posts 1001 once every model is collected, or at once for an empty
            // list. createDeviceItemView then chooses between the empty view and the list.
            case 1001:
                mLoadService.showSuccess();
                mRefreshLayout.finishRefresh();
                refurbishAdapter();
                break;

            // A failed fetch posts -1001. A list that is already shown stays on screen, and only a
            // screen with nothing loaded switches to the error view.
            case -1001:
                if (null == mListDeviceInfo || mListDeviceInfo.isEmpty()) {
                    mLoadService.showCallback(ErrorCallback.class);
                }
                mRefreshLayout.finishRefresh();
                break;
        }
    }

    private void refurbishAdapter() {
        createDeviceItemView();
    }

    @Override
    public void onClick(View v) {
        if (R.id.title_bar_return == v.getId()) {
            finish();
        }
    }

    /**
     * 获取设备列表
     */
    private void getDeviceList() {
        // A null or empty result skips the property queries and goes straight to dealDeviceList,
        // which ends in the empty view; any other result collects models first.
        IMIUserRoomManager.getInstance().getAllCamera(new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onSuccess(List<DeviceInfo> data) {
                mListDeviceInfo = data;
                if (null == mListDeviceInfo || mListDeviceInfo.isEmpty()) {
                    dealDeviceList();
                    return;
                }
                getDeviceModel();
            }

            @Override
            public void onFailed(ILException error) {
                // Posted through the handler so the load views and refresh state are changed in
                // handleMessage; the error code and message are also shown as a tip.
                mHandler.obtainMessage(-1001).sendToTarget();
                RoomCodeTips.showCodeTips(activity(), error.getCode(), error.getMessage());
            }
        });
    }

    /**
     * 在后台线程获取各设备的 model 属性，全部返回后再处理设备列表
     */
    private void getDeviceModel() {
        // Captures the current list so the loop and every answer refer to the same object, even if
        // a newer fetch replaces mListDeviceInfo in the meantime.
        final List<DeviceInfo> list = mListDeviceInfo;
        synchronized (DEVICE_MODEL) {
            // Cleared before the queries start so the entry count begins at zero for this list.
            DEVICE_MODEL.clear();
        }
        ILThreadPool.DefaultThreadPool.getInstance().submit(() -> {
            for (int i = 0; i < list.size(); i++) {
                DeviceInfo deviceInfo = list.get(i);
                // 摄像机、从设备、门和门铃（非局域网连接）才查询属性
                if (null != deviceInfo
                        && (DeviceType.CAMERA == deviceInfo.getDeviceType() || deviceInfo.isSubset() || (DeviceType.DOOR == deviceInfo.getDeviceType()
                        || DeviceType.DOORBELL == deviceInfo.getDeviceType())) && !deviceInfo.getIsLocalConnect()) {
                    // A device counts toward completion whether its query succeeds or fails,
                    // because both callbacks store an entry for its id.
                    ImiSDKManager.getInstance().getHostApi().getProperties(deviceInfo.getDeviceId(),
                            new ImiCallback<String>() {
                                @Override
                                public void onFailed(int errorCode, String message) {
                                    putDeviceModel(list, deviceInfo.getDeviceId(), null);
                                }

                                @Override
                                public void onSuccess(String s) {
                                    putDeviceModel(list, deviceInfo.getDeviceId(), s);
                                }
                            });
                } else if (null != deviceInfo) {
                    // 其他设备不查询，model 记为空
                    putDeviceModel(list, deviceInfo.getDeviceId(), null);
                }
            }
        });
    }

    /**
     * Stores one device's answer under the lock and calls dealDeviceList when the map holds as
     * many entries as the list has devices. For example, a three-device list completes on the
     * third stored answer. An answer that arrives after a refresh has swapped in a new list object
     * fails the reference check and is dropped. dealDeviceList runs on whichever thread delivered
     * the last answer, while that thread still holds the lock.
     */
    private void putDeviceModel(List<DeviceInfo> list, String deviceId, String model) {
        synchronized (DEVICE_MODEL) {
            if (list != mListDeviceInfo) {
                return;
            }
            DEVICE_MODEL.put(deviceId, model);
            if (DEVICE_MODEL.size() == list.size()) {
                dealDeviceList();
            }
        }
    }

    /**
     * Copies each collected model onto its DeviceInfo. When the phone's current SSID fails
     * RegexUtils.checkLocalSSID, it marks locally connected devices offline and sends that state
     * to the common device manager. It always ends by posting 1001 so the adapter work runs in
     * handleMessage.
     */
    private void dealDeviceList() {
        if (null != mListDeviceInfo) {
            boolean isOnLand = RegexUtils.checkLocalSSID(NetWorkUtils.getSSID(activity().getApplication()));
            for (int i = 0; i < mListDeviceInfo.size(); i++) {
                DeviceInfo deviceInfo = mListDeviceInfo.get(i);
                String deviceModel = DEVICE_MODEL.get(deviceInfo.getDeviceId());
                deviceInfo.deviceModel = deviceModel;
                if (!isOnLand && deviceInfo.getIsLocalConnect()) {
                    deviceInfo.isOnline = false;
                    IndependentHelper.getCommDeviceManager().updateDev(deviceInfo);
                }
            }
        }
        mHandler.obtainMessage(1001).sendToTarget();
    }

    /**
     * The first call with data creates the adapter, layout manager, spacing, scroll and item
     * listeners and the player event handler. Later calls only pass the new list to refurbishData,
     * so all these listeners are attached once.
     */
    private void createDeviceItemView() {
        if (null == mListDeviceInfo || mListDeviceInfo.isEmpty()) {
            mLoadService.showCallback(EmptyCallback.class);
        } else {
            if (null == mCameraAdapter) {
                mCameraAdapter = new DeviceMainAdapter(activity(), mListDeviceInfo);
                mLinearLayoutManager = new LinearLayoutManager(activity());
                mDeviceRecyclerView.setLayoutManager(mLinearLayoutManager);
                mDeviceRecyclerView.setAdapter(mCameraAdapter);

                // Adds 8 dp of spacing between items, converted to pixels for the current display.
                mDeviceRecyclerView.addItemDecoration(new GridItemDecoration(DisplayUtils.dip2px(activity(), 8.0F)));
                mDeviceRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                    @Override
                    public void onChildViewAttachedToWindow(@NonNull View view) {

                    }

                    @Override
                    public void onChildViewDetachedFromWindow(@NonNull View view) {
                        Log.i(TAG, "onChildViewDetachedFromWindow: " + view);
                    }
                });

                mDeviceRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                        // Acts only when scrolling has stopped. If any visible row still holds the
                        // player view, playback continues; otherwise a playing video is stopped.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE
                                && mCameraAdapter.getItemCount() > 0) {

                            // Loops over recyclerView children, not adapter positions.
                            // visibleCount is one less than the rows shown, so the loop runs
                            // up to and including it to check the last visible row.
                            for (int i = 0; i <= visibleCount; i++) {
                                View itemView = recyclerView.getChildAt(i);
                                ViewGroup playerContainer = itemView.findViewById(R.id.player_container);
                                if (null != playerContainer && playerContainer.getChildCount() > 0
                                ) {
                                    return;
                                }
                            }


                            if (ListDevVideoView.get().isPlaying()
                            ) {
                                Log.i(TAG, "onScrollStateChanged: ");
                                stopPlay();
                            }
                        }
                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                        // Only a LinearLayoutManager updates the visible range; with any other
                        // manager the previous values stay.
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;

                            // 获取第一个可见view的位置
                            firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                            //获取最后一个可见view的位置
                            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                            //总共可见的个数
                            visibleCount = lastVisibleItem - firstVisibleItem;
                        }
                    }
                });
                mCameraAdapter.setOnListListener(new OnListListener() {
                    @Override
                    public void enterItem(BaseRecyclerHolder holder, DeviceInfo info, int position) {

                        // A negative position is ignored. Otherwise the row's view is looked up,
                        // which is null for a row that is not laid out, and passed on to the
                        // device page.
                        if (position < 0) {
                            return;
                        }
                        View itemView = mLinearLayoutManager.findViewByPosition(position);
                        Log.d(TAG, "onItemClick position : " + position + "  mListDeviceInfo size item  " + info.toString());
                        gotoDevice(info, itemView);
                    }

                    @Override
                    public void playItem(BaseRecyclerHolder holder, DeviceInfo data, int position, boolean flag) {
                        // Remembers the device, starts the shared player, then moves the player
                        // view into the adapter's row container at once, without the binocular
                        // step.
                        mCurrentPlayDeviceInfo = data;
                        ListDevVideoView.get().doPlayDevVideo(mCurrentPlayDeviceInfo);
                        changeAdapterPlayerContainer(false);
                    }

                    @Override
                    public void delItem(BaseRecyclerHolder holder, DeviceInfo info, int position) {

                    }

                    @Override
                    public void deactivate(View v, int position, DeviceInfo info) {

                    }
                });
                // Registered here so the player's event handler is set when the list is first
                // built.
                setViewEventHandler();
            } else {
                mCameraAdapter.refurbishData(mListDeviceInfo);
            }
        }
    }

    private void gotoDevice(DeviceInfo devInfo, View itemView) {
        gotoDeviceClick(devInfo, itemView);
    }

    private void gotoDeviceClick(DeviceInfo devInfo, View itemView) {
        // The device page is opened with the launch source LAUNCHER, the isUseRn value under
        // key_start_core_rn in a pooled bundle, and the row view, which is null when entered from
        // the player.
        IMIUserRoomManager.removeNewBind(devInfo.getDeviceId());

        Bundle bundle = BundlePool.obtain();
        bundle.putBoolean("key_start_core_rn", devInfo.isUseRn());
        IndependentHelper.getImiHostApi().startDevicePage(activity(),
                devInfo.getDeviceId(), "LAUNCHER", bundle, itemView);
    }

    /**
     * 播放器事件
     */
    private void setViewEventHandler() {
        // Event 906 flips the orientation. Event 907 stops playback when arg1 is false. The
        // go-to-device event flips the orientation and then opens the current device's page.
        ListDevVideoView.get().setViewEventHandler((event, bundle) -> {
            if (event == 906) {
                toggleScreen();
            } else if (event == 907) {
                boolean isClickPlay = bundle.getBoolean("arg1");
                if (!isClickPlay) {
                    //结束播放
                    stopPlay();
                }
            } else if (event == ListControllerCover.EVENT_GO_TO_DEVICE) {
                toggleScreen();
                gotoDevice(mCurrentPlayDeviceInfo, null);
            }
        });
    }

    /**
     * 播放和停止时显示播放按钮
     */
    private void showLandPlayUI() {
        // The landscape play icon and preview image are shown only in landscape; in portrait both
        // are hidden.
        if (!isPort) {
            mLandPlayIcon.setVisibility(View.VISIBLE);
            mImageLand.setVisibility(View.VISIBLE);
        } else {
            mLandPlayIcon.setVisibility(View.GONE);
            mImageLand.setVisibility(View.GONE);
        }
    }

    /**
     * 停掉当前播放器
     */
    private void stopPlay() {
        showLandPlayUI();
        // When the stop completes in landscape, the current device is kept so its preview image
        // and play icon stay usable. In portrait, the adapter's play position is reset and the
        // device is forgotten. In both cases the player is destroyed afterwards.
        ListDevVideoView.get().stopPlay((Bitmap bitmap) -> {
            if (!isPort) {
                showLandDefaultImage();
            } else {
                if (null != mCameraAdapter) {
                    mCameraAdapter.resetPosition();
                }
                mCurrentPlayDeviceInfo = null;
            }
            ListDevVideoView.get().destroy();
        });
    }

    /**
     * 显示播放的默认图
     */
    private void showLandDefaultImage() {
        // Nothing to draw without a current device, for example after a portrait stop cleared it.
        if (null == mCurrentPlayDeviceInfo) {
            return;
        }

        Ilog.i(TAG, "isPort:" + isPort + ", isBinocularCamera: " + ListDevVideoView.get().isBinocularCamera());
        // A saved preview image is loaded in portrait or for a camera that is not binocular; a
        // binocular camera in landscape shows the default cover.
        if (isPort || !ListDevVideoView.get().isBinocularCamera()) {
            String capturePath = CameraPlayerUtils.getPreviewPath(mCurrentPlayDeviceInfo.getModel(),
                    mCurrentPlayDeviceInfo.getDeviceId());
            File file = new File(capturePath);

            // The file's modification time is part of the cache signature, so a newer capture at
            // the same path replaces a cached copy; a failed load shows the default cover.
            ImageLoaderOptions options = new ImageLoaderOptions.Builder(mImageLand, capturePath)
                    .signatureObjectKey(new MediaStoreSignature("image/jpeg", file.lastModified(), 0))
                    .error(R.drawable.imi_home_play_cover)
                    .isCrossFade(true)
                    .build();
            ImageUtils.getInstance().display(options);
        } else {
            mImageLand.setImageDrawable(GlobalApp.getDrawable(R.drawable.imi_home_play_cover));
        }
    }

    /**
     * 切换屏幕方向
     */
    public void toggleScreen() {
        if (null == activity()) {
            return;
        }
        Ilog.i(TAG, " toggleScreen isPort " + isPort);
        // Requests the opposite orientation; the containers and views are switched later, in
        // onConfigurationChanged.
        boolean isLand = !isPort;
        activity().setRequestedOrientation(isLand ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * 切换屏幕时，动态切换播放器容器
     */
    private void changeLandPlayerContainer() {
        // Empties the row container before moving the player. For a binocular camera, the mode is
        // switched first and the move is posted to the container's queue so it runs after that
        // switch.
        mCameraAdapter.resetPlayerContainer();
        if (ListDevVideoView.get().isBinocularCamera()) {
            ListDevVideoView.get().changeBinocularMode(true);
            mLandContainer.post(() -> ListDevVideoView.get().changePlayerContainer(mLandContainer));
        } else {
            ListDevVideoView.get().changePlayerContainer(mLandContainer);
        }
    }

    private void changeAdapterPlayerContainer(boolean isInterrupt) {
        ViewGroup playerContainer = ListDevVideoView.get().getCameraVideoView();
        if (null == playerContainer || null == mCameraAdapter) {
            return;
        }
        // Only the return to portrait in onConfigurationChanged passes true. For a binocular
        // camera that leaves binocular mode and defers the move with post; playItem passes false,
        // so the move happens at once.
        if (ListDevVideoView.get().isBinocularCamera() && isInterrupt) {
            ListDevVideoView.get().changeBinocularMode(false);
            playerContainer.post(() -> mCameraAdapter.changePlayerContainer(playerContainer));
        } else {
            mCameraAdapter.changePlayerContainer(playerContainer);
        }
    }

    /**
     * 横竖屏切换
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null == activity()) {
            return;
        }
        // Bar handling follows the new orientation: portrait restores the translucent status bar,
        // and landscape hides the system bars.
        toggleNavigation(newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE);
        Ilog.i(TAG, " onConfigurationChanged  .isPort " + isPort);
        mVideoPlayerLandscape.setVisibility(isPort ? View.GONE : View.VISIBLE);
        if (isPort) {
            mLandPlayIcon.setVisibility(View.GONE);
            mImageLand.setVisibility(View.GONE);
        }
        // A playing video follows the orientation into the matching container and has its aspect
        // ratio reset; with nothing playing, only the adapter's play position is reset.
        if (ListDevVideoView.get().isPlaying()) {
            if (isPort) {
                changeAdapterPlayerContainer(true);
            } else {
                changeLandPlayerContainer();
            }
            ListDevVideoView.get().setAspectRatio();
        } else {
            if (null != mCameraAdapter) {
                mCameraAdapter.resetPosition();
            }
        }
        // Every configuration change ends by sending component event 2007 with a pooled bundle.
        ListDevVideoView.get().sendEventToComponent(2007, BundlePool.obtain());
    }

    private void toggleNavigation(boolean isPort) {
        if (isPort) {
            //全屏切换为竖屏
            TitleBarUtil.enableTranslucentStatus(this);
        } else {
            // These flags hide the navigation and status bars in immersive mode and lay the
            // content out behind them with stable insets.
            int newUiOptions = 0;
            newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is stopped whenever the screen is paused.
        stopPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on a device page appear on return.
        getDeviceList();
    }


}
