/*
 * Shows the devices of one room in a two-column grid, with a camera preview panel above it and an
 * edit mode for deleting, moving, renaming and sharing selected devices. A reload runs
 * refreshData, then getDeviceList, then dealDeviceList, then handler message 1001, then
 * refurbishData, which picks the preview device, updates the camera panel and feeds the adapter.
 * getDeviceModel fetches extra properties per device on a pool thread and calls dealDeviceList
 * again once every device has an entry. mListDeviceInfo is one list instance shared with the
 * adapter, so it is refilled rather than replaced. The grid and player views sit in a ViewStub
 * that is inflated the first time refurbishData runs.
 */
package com.veldevan.imihomemodule.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.bean.HomeMsgBean;
import com.veldevan.comm.imagerequest.ImageLoaderOptions;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sqlite.dao.BaseDaoFactory;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ScreenUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.imihomemodule.R;
import com.veldevan.imihomemodule.adapter.DeviceRoomAdapter;
import com.veldevan.imihomemodule.adapter.HomeEditHelper;
import com.veldevan.imihomemodule.adapter.OnRoomListListener;
import com.veldevan.imihomemodule.service.IMIUserRoomManager;
import com.veldevan.imihomemodule.service.RoomCodeTips;
import com.veldevan.imihomemodulebase.player.ListDevVideoView;
import com.veldevan.independent.ui.share.CommShareDeviceActivity;
import com.veldevan.independent.utils.CameraUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.UserDeviceCacheManager;
import com.veldevan.iot.link.local.ILLocalDevicePool;
import com.veldevan.kt.app.GlobalApp;
import com.veldevan.link.telvelia.model.RoomBean;
import com.veldevan.sdk.ImiSDKManager;
import com.google.android.material.appbar.AppBarLayout;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.recyclerview.CustomGLayoutManager;
import com.fentaria.view.recyclerview.GridItemDecoration;
import com.telvelia.attach.edit.IAdapterEditModeListener;
import com.melvenex.cameralib.utils.CameraPlayerUtils;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * roomBean, mHandler, isPort and isSelected are not declared here; they come from
 * BaseRoomFragment, and mHandler is the handler whose messages arrive in handleMessage.
 */
public class FragmentHomeRoom extends BaseRoomFragment implements AppBarLayout.OnOffsetChangedListener {

    private static final String TAG = "FragmentHomeRoom";

    //set item view
    private ViewStub mViewStab;
    /**
     * Set by initContentView so the ViewStub is inflated once; a second ViewStub.inflate would
     * throw because the stub has already left its parent.
     */
    private boolean isInitDataLoaded;

    //list view
    private RecyclerView mDeviceRecyclerView;
    /**
     * Null until the first refurbishData; createDeviceItemView builds it once and later only
     * refreshes it with the same list.
     */
    private DeviceRoomAdapter deviceRoomAdapter;
    private View mDefaultView;

    //video view
    private ViewGroup cameraView;
    /**
     * mPlayerContainer receives the shared player view from ListDevVideoView, and
     * mVideoPlayerLayout is resized by initVideoPlayerLayout to match the current camera.
     */
    private ViewGroup mPlayerContainer, mVideoPlayerLayout;

    //device list
    private List<DeviceInfo> mListDeviceInfo;
    /**
     * Becomes true at the end of a successful startPlay and false at the start of stopPlay;
     * onPause, hiding the page and a long click stop playback only when it is true.
     */
    private boolean isCameraPlaying;
    /**
     * Counts finished removal callbacks, successes and failures alike, for the current delete
     * batch; deviceDeleted runs when it reaches the batch size.
     */
    private int deleteCount = 0;
    private XQProgressDialog mXQProgressDialog;

    private View mTopRoot;
    private View mBottomRoot;
    private ImageView mImageLand;
    /**
     * Device shown in the camera panel; refurbishData chooses it and playItem overrides it, and
     * null hides the panel.
     */
    private DeviceInfo mCurrentPlayDeviceInfo;
    /**
     * Maps device id to the properties string from getProperties, or to null for devices not
     * queried or whose query failed; dealDeviceList copies the entry into each
     * DeviceInfo.deviceModel.
     */
    private final Map<String, String> DEVICE_MODEL = new HashMap<>();
    private HomeEditHelper mHomeEditHelper;

    /**
     * Edit-bar actions; each reads the adapter's current selection and does nothing when nothing
     * is selected, while rename and share act on the first selected device only.
     */
    private final HomeEditHelper.onBusinessClickListener onBusinessClickListener = new HomeEditHelper.onBusinessClickListener() {
        @Override
        public void onClickTop() {

        }

        @Override
        public void onClickDel() {
            // Edit mode stays on here; it ends after the deletes finish, when deviceDeleted posts
            // message -1003.
            ArrayList<DeviceInfo> deviceInfos = deviceRoomAdapter.getSelectItems();
            if (deviceInfos.isEmpty()) return;
            showDelDeviceDialog(deviceInfos);
        }

        @Override
        public void onClickMove() {
            ArrayList<DeviceInfo> deviceInfos = deviceRoomAdapter.getSelectItems();
            if (deviceInfos.isEmpty()) return;
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("key_device_deviceinfo_list", deviceInfos);
            // The whole selection goes to the move-room page, and edit mode ends immediately
            // instead of waiting for a result.
            Router.getInstance().toUrl(activity(), "link://room/pages/toMoveRoom", bundle);
            exitEditMode();
        }

        @Override
        public void onClickRename() {
            ArrayList<DeviceInfo> deviceInfos = deviceRoomAdapter.getSelectItems();
            if (deviceInfos.isEmpty()) return;
            // Edit mode ends only after a successful rename, through onRenameDevice.
            doReNameDevice(deviceInfos.get(0));
        }

        @Override
        public void onClickShare() {
            ArrayList<DeviceInfo> deviceInfos = deviceRoomAdapter.getSelectItems();
            if (deviceInfos.isEmpty()) return;
            startActivity(CommShareDeviceActivity.createIntent(activity(), deviceInfos.get(0)));
            exitEditMode();
        }
    };
    /**
     * The drag helper is switched off on both entry and exit, and the broadcast carries the
     * inverse of isEntry, so entering edit mode sends key_enable false and leaving sends true.
     */
    private final IAdapterEditModeListener mIAdapterEditModeListener = new IAdapterEditModeListener() {
        @Override
        public void enterEditMode(boolean isEntry) {
            deviceRoomAdapter.setItemTouchHelperEnable(false);
            Intent intent = new Intent("action_set_scroll_enable");
            intent.putExtra("key_enable", !isEntry);
            LocalBroadcastManager.getInstance(hostActivity).sendBroadcast(intent);
        }
    };

    /**
     * Clears the reference as well so showXqProgressDialog never cancels a dialog twice.
     */
    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    /**
     * The room travels as a serializable argument and is read back into roomBean by handleBundle.
     */
    public static FragmentHomeRoom create(RoomBean roomBean) {
        Bundle args = new Bundle();
        args.putSerializable("key_room_info", roomBean);
        FragmentHomeRoom fragment = new FragmentHomeRoom();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.container_fragment_room;
    }

    @Override
    public void setListener() {

    }

    @Override
    public void handleBundle(Bundle extras) {
        roomBean = (RoomBean) extras.getSerializable("key_room_info");
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Message 1001 comes from dealDeviceList to redraw after the list changed; -1003 comes
        // from deviceDeleted and onRenameDevice to leave edit mode.
        switch (msg.what) {
            case 1001:
                refurbishData();
                break;
            case -1003:
                exitEditMode();
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The first call creates the adapter on mListDeviceInfo, the layout manager and the listeners;
     * later calls only pass the same list back to the adapter.
     */
    private void createDeviceItemView() {
        if (deviceRoomAdapter == null) {
            deviceRoomAdapter = new DeviceRoomAdapter(activity(), mListDeviceInfo);
            // Two columns with 5dp spacing; the span lookup decides how many columns each position
            // takes.
            CustomGLayoutManager gridLayoutManager = new CustomGLayoutManager(activity(), 2);
            mDeviceRecyclerView.setLayoutManager(gridLayoutManager);
            mDeviceRecyclerView.addItemDecoration(new GridItemDecoration(DisplayUtils.dip2px(activity(), 5.0F)));
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Positions outside the list get span 0; a door device gets both columns, so
                    // for [camera, door, plug] the camera takes one cell, the door starts a new
                    // full row and the plug takes one cell on the next row.
                    if (mListDeviceInfo == null || mListDeviceInfo.isEmpty() || position >= mListDeviceInfo.size()) {
                        return 0;
                    }

                    if (DeviceType.DOOR == mListDeviceInfo.get(position).getDeviceType()) {
                        return 2;
                    }

                    return 1;
                }
            });
            mDeviceRecyclerView.setAdapter(deviceRoomAdapter);
            // After the helper gets the new count, any shared device among the selected turns off
            // rename, share and move; for one owned and one shared device countShare is 1, so only
            // delete is left as the helper set it.
            deviceRoomAdapter.setQuantityChangeListener(count -> {
                mHomeEditHelper.onQuantityChange(count);
                int countShare = 0;
                List<DeviceInfo> toDels = deviceRoomAdapter.getSelectItems();
                for (DeviceInfo deviceInfo : toDels) {
                    boolean isShare = deviceInfo.isShare;
                    if (isShare) {
                        countShare++;
                    }
                }
                if (countShare > 0) {
                    mHomeEditHelper.mRename.setEnable(false);
                    mHomeEditHelper.mShare.setEnable(false);
                    mHomeEditHelper.mMove.setEnable(false);
                }
            });
            // A long press enters edit mode, selects the pressed item if its position is inside
            // the adapter list, and stops a running preview so editing does not overlap playback.
            deviceRoomAdapter.setOnItemLongClickListener((view, viewHolder, position) -> {
                mHomeEditHelper.enterEditMode(mTopRoot, mBottomRoot, deviceRoomAdapter,
                        mIAdapterEditModeListener, onBusinessClickListener);

                if (deviceRoomAdapter.list != null && deviceRoomAdapter.list.size() > position) {
                    deviceRoomAdapter.selectToggle(deviceRoomAdapter.list.get(position), position, true);
                }

                if (isCameraPlaying) {
                    stopPlay();
                }

                return false;
            });
            deviceRoomAdapter.setOnListListener(new OnRoomListListener() {
                @Override
                public void enterItem(BaseRecyclerHolder holder, DeviceInfo item, int position) {
                    // Negative positions are ignored; no shared-element view is passed, so v is
                    // null in gotoDeviceClick.
                    if (position < 0) return;
                    gotoDevice(item, null);
                }

                @Override
                public void delItem(BaseRecyclerHolder holder, DeviceInfo item, int position) {
                    mHomeEditHelper.enterEditMode(mTopRoot, mBottomRoot, deviceRoomAdapter,
                            mIAdapterEditModeListener, onBusinessClickListener);
                }

                @Override
                public void playItem(BaseRecyclerHolder holder, DeviceInfo deviceInfo, int position, boolean ignoreLongClick) {
                    // playItem records which device to preview before startPlay reads it, and
                    // stopItem just stops playback.
                    mCurrentPlayDeviceInfo = deviceInfo;
                    startPlay();
                }

                @Override
                public void stopItem(BaseRecyclerHolder holder, DeviceInfo deviceInfo, int position, boolean ignoreLongClick) {
                    stopPlay();
                }
            });
        } else {
            // The adapter already holds this list instance, so it is handed back only to trigger a
            // redraw.
            deviceRoomAdapter.refurbishData(mListDeviceInfo);
        }
    }

    private void dealDeviceList(List<DeviceInfo> deviceInfoList) {
        // The shared list is refilled in place, on the main thread, because the adapter was built
        // on this same instance. A null result leaves the room empty.
        final List<DeviceInfo> newList = new ArrayList<>();
        if (deviceInfoList != null) {
            newList.addAll(deviceInfoList);
        }
        // When the phone is not on a local network as judged by RegexUtils.checkLocalSSID, every
        // locally connected device is marked offline and saved through updateDev; on a local SSID
        // the online flags are left as loaded.
        String ssid = NetWorkUtils.getSSID(activity().getApplication());
        boolean isLocalSSID = RegexUtils.checkLocalSSID(ssid);

        for (int i = 0; i < newList.size(); i++) {
            DeviceInfo deviceInfo = newList.get(i);
            // Before getDeviceModel has filled DEVICE_MODEL, or for a device not in it, this sets
            // deviceModel to null.
            deviceInfo.deviceModel = DEVICE_MODEL.get(deviceInfo.getDeviceId());

            if (!isLocalSSID && deviceInfo.getIsLocalConnect()) {
                deviceInfo.isOnline = false;
                IndependentHelper.getCommDeviceManager().updateDev(deviceInfo);
            }
        }
        // The post and message 1001 enter the same handler queue in this order, so the list is
        // refilled before refurbishData reads it.
        mHandler.post(() -> {
            mListDeviceInfo.clear();
            mListDeviceInfo.addAll(newList);
        });
        mHandler.obtainMessage(1001).sendToTarget();
    }

    /**
     * By now mListDeviceInfo has lost each device whose removal succeeded; the adapter is redrawn
     * with it and the user device list is told to reload.
     */
    private void deviceDeleted() {
        cancelXqProgressDialog();
        mHandler.obtainMessage(-1003).sendToTarget();
        deviceRoomAdapter.refurbishData(mListDeviceInfo);
        Intent intent = new Intent("action_refresh_user_device");
        LocalBroadcastManager.getInstance(activity()).sendBroadcast(intent);
    }

    /**
     * Opens an input dialog filled with the current nickname; empty input closes it without a
     * request, and text that RegexUtils.matcherText flags shows the illegal-name toast.
     */
    private void doReNameDevice(final DeviceInfo deviceInfo) {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setTitle(R.string.device_rename);
        builder.setEmojiCheckOpen(false);
        builder.setInputView(deviceInfo.getNickName(), true);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
        });
        builder.setPositiveButton(R.string.ok_button, (dialog, which) -> {
            final String nickName = builder.getInputView().getText().toString();
            if (TextUtils.isEmpty(nickName)) {
                return;
            }
            if (RegexUtils.matcherText(nickName)) {
                ToastUtil.showMessage(activity(), R.string.illegal_nickname);
                return;
            }

            // The name is read again from the input view; it holds the same text checked above
            // because the read happens in the same click handler.
            IndependentHelper.getCommDeviceManager().renameDevice(deviceInfo.getDeviceId(),
                    builder.getInputView().getText().toString(), new ILCallback<String>() {
                        @Override
                        public void onFailed(ILException e) {
                            // Error code 30000 is reported as an illegal nickname; any other
                            // failure shows the generic change-failed message.
                            if (e.getCode() == 30000) {
                                ToastUtil.showMessage(activity(), R.string.illegal_nickname);
                            } else {
                                ToastUtil.showMessage(activity(), R.string.comm_change_failed);
                            }
                        }

                        @Override
                        public void onSuccess(String deviceInfos) {
                            if (!TextUtils.isEmpty(nickName)) {
                                onRenameDevice(nickName, deviceInfo);
                            }
                        }
                    });
        });
        builder.show();
    }

    private void exitEditMode() {
        // Checked first so that calling this outside edit mode does nothing.
        if (mHomeEditHelper.isSelectMode()) {
            mHomeEditHelper.exitEditMode();
        }
    }

    /**
     * Does nothing before handleBundle has set a room; both outcomes broadcast
     * action_page_refresh_finish so the page can end its refresh indicator.
     */
    private void getDeviceList() {
        if (roomBean == null) return;
        IMIUserRoomManager.getInstance().getRoomDevice(roomBean.roomId, 1, 20, new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onSuccess(List<DeviceInfo> deviceInfos) {
                LocalBroadcastManager.getInstance(BaseApp.getContext())
                        .sendBroadcast(new Intent("action_page_refresh_finish"));
                // The list is shown at once with whatever models DEVICE_MODEL still holds, then
                // redrawn when getDeviceModel completes; an empty or null result skips the model
                // lookup.
                dealDeviceList(deviceInfos);
                if (deviceInfos != null && !deviceInfos.isEmpty()) {
                    getDeviceModel(deviceInfos);
                }
            }

            @Override
            public void onFailed(ILException e) {
                LocalBroadcastManager.getInstance(BaseApp.getContext())
                        .sendBroadcast(new Intent("action_page_refresh_finish"));
                RoomCodeTips.showCodeTips(activity(), e.getCode(), e.getInfo());
            }
        });
    }

    /**
     * Runs on a pool thread, clears the map, then adds one entry per device; remote cameras,
     * subset devices and remote doors get the getProperties result or null, all others get null
     * right away. Whenever the map size equals data.size, dealDeviceList runs with data; for a
     * plug, a local door and a remote camera the sizes go 1, 2, then 3 in the camera callback,
     * which triggers the redraw. If two entries share a device id the map never reaches data.size
     * and no redraw follows.
     */
    private void getDeviceModel(final List<DeviceInfo> data) {
        ILThreadPool.DefaultThreadPool.getInstance().submit(() -> {
            DEVICE_MODEL.clear();
            for (int i = 0; i < data.size(); i++) {
                if (DeviceType.CAMERA == data.get(i).getDeviceType() ||
                        data.get(i).isSubset() || DeviceType.DOOR == data.get(i).getDeviceType()) {
                    if (!data.get(i).getIsLocalConnect()) {
                        final int finalI = i;
                        ImiSDKManager.getInstance().getHostApi().getProperties(data.get(i).getDeviceId(),
                                new ImiCallback<String>() {
                                    @Override
                                    public void onFailed(int i, String s) {
                                        // Results arriving after the fragment is detached are
                                        // dropped, so DEVICE_MODEL never fills and dealDeviceList
                                        // is not called for this batch.
                                        if (unAddedOrDetached()) {
                                            return;
                                        }

                                        DEVICE_MODEL.put(data.get(finalI).getDeviceId(), null);
                                        if (DEVICE_MODEL.size() == data.size()) {
                                            dealDeviceList(data);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(String s) {
                                        if (unAddedOrDetached()) {
                                            return;
                                        }

                                        DEVICE_MODEL.put(data.get(finalI).getDeviceId(), s);
                                        if (DEVICE_MODEL.size() == data.size()) {
                                            dealDeviceList(data);
                                        }
                                    }
                                });
                    } else {
                        DEVICE_MODEL.put(data.get(i).getDeviceId(), null);
                        if (DEVICE_MODEL.size() == data.size()) {
                            dealDeviceList(data);
                        }
                    }
                } else {
                    DEVICE_MODEL.put(data.get(i).getDeviceId(), null);
                    if (DEVICE_MODEL.size() == data.size()) {
                        dealDeviceList(data);
                    }
                }
            }
        });
    }

    private void gotoDevice(DeviceInfo deviceInfo, View v) {
        gotoDeviceClick(deviceInfo, v);
    }

    /**
     * Clears the device's new-bind marker before opening its page with the LAUNCHER source and the
     * key_start_core_rn flag from isUseRn.
     */
    private void gotoDeviceClick(DeviceInfo deviceInfo, View v) {
        IMIUserRoomManager.removeNewBind(deviceInfo.getDeviceId());
        Bundle bundle = BundlePool.obtain();
        bundle.putBoolean("key_start_core_rn", deviceInfo.isUseRn());
        IndependentHelper.getImiHostApi().startDevicePage(activity(), deviceInfo.getDeviceId(), "LAUNCHER", bundle, v);
    }

    /**
     * Only the default room is drawn from the cached device list, keeping devices whose roomId
     * matches, sorted by IMIUserRoomManager.sortRoomDev; other rooms and a null cache wait for
     * refreshData.
     */
    @Override
    public void initData() {
        if (roomBean != null && roomBean.defaulted) {
            List<DeviceInfo> list = UserDeviceCacheManager.getDevList();
            if (list != null) {
                List<DeviceInfo> roomList = new ArrayList<>();
                for (DeviceInfo deviceInfo : list) {
                    if (TextUtils.equals(roomBean.roomId, deviceInfo.getRoomId())) {
                        roomList.add(deviceInfo);
                    }
                }

                IMIUserRoomManager.sortRoomDev(roomList);
                mListDeviceInfo.clear();
                mListDeviceInfo.addAll(roomList);
                refurbishData();
            }
        }
    }

    /**
     * Creates the list instance the adapter will share; every later update refills this same
     * object.
     */
    @Override
    public void initFragmentNeed() {
        IntentFilter intentFilter = new IntentFilter();
        mListDeviceInfo = new ArrayList<>();
    }

    /**
     * Only the ViewStub is found here; mTopRoot, mImageLand and mBottomRoot are looked up on the
     * host activity, not in the fragment's view.
     */
    @Override
    public void initView() {
        mViewStab = (ViewStub) findView(R.id.view_stub_room);
        mHomeEditHelper = new HomeEditHelper(getActivity());
        mTopRoot = activity().findViewById(R.id.root_top);
        mImageLand = activity().findViewById(R.id.item_device_img_land);
        mBottomRoot = activity().findViewById(R.id.root_bottom);
    }

    /**
     * Must run before any view of the stub is touched; refurbishData calls it first on its first
     * run.
     */
    private void initContentView() {
        mViewStab.inflate();
        mDeviceRecyclerView = (RecyclerView) findView(R.id.device_list);
        mDefaultView = findView(R.id.device_default);
        initPlayerView();
        isInitDataLoaded = true;
    }

    private void initPlayerView() {
        cameraView = (ViewGroup) findView(R.id.view_device_camera);
        mPlayerContainer = cameraView.findViewById(R.id.player_container);
        mVideoPlayerLayout = (ViewGroup) findView(R.id.video_player_layout);

        // Deferred through the view's queue so the size is set once the inflated layout is
        // attached.
        mVideoPlayerLayout.post(() -> initVideoPlayerLayout());

        // Taps on the play icon are ignored while edit mode is on.
        cameraView.findViewById(R.id.start_play_icon).setOnClickListener(v -> {
            if (mHomeEditHelper.isSelectMode()) return;
            startPlay();
        });
    }

    /**
     * Width is the screen width minus the horizontal margin on each side, and height uses 9:16, or
     * 18:16 for a binocular camera. With a 1080px screen and a 48px margin, width is 984 and
     * height is 984*9/16 = 553 after integer division, or 1107 for a binocular camera.
     */
    private void initVideoPlayerLayout() {
        if (mVideoPlayerLayout == null) return;
        float dimension = GlobalApp.getAppContext().getResources().getDimension(R.dimen.activity_horizontal_margin_v2);
        ViewGroup.LayoutParams params = mVideoPlayerLayout.getLayoutParams();

        int screenWidth = ScreenUtils.getScreenWidth(GlobalApp.getAppContext());
        // The cast applies to dimension before doubling, so a margin of 48.6 gives 48*2 = 96.
        params.width = screenWidth - (int) dimension * 2;
        params.height = params.width * (CameraUtils.isBinocularCamera(mCurrentPlayDeviceInfo) ? 18 : 9) / 16;

        mVideoPlayerLayout.setLayoutParams(params);

        Ilog.d(TAG, "initPlayerView "
                + " dimension:" + dimension + "  width:" + params.width + "  height:" + params.height);
    }

    @Override
    public void notifyPageSelect(RoomBean roomBean) {
        // True only when the selected room equals this fragment's room.
        isSelected = roomBean.equals(this.roomBean);
    }

    @Override
    public boolean onBackPressed() {
        Ilog.d(TAG, "onBackPressed: isPort" + isPort + " this " + this);
        // Edit mode consumes the back press; otherwise, in landscape with nothing playing on a
        // binocular camera, the list is reloaded before the base class handles it.
        if (mHomeEditHelper.isSelectMode()) {
            mHomeEditHelper.exitEditMode();
            return true;
        }
        if (!isPort) {
            if (!ListDevVideoView.get().isPlaying()) {
                if (ListDevVideoView.get().isBinocularCamera()) {
                    refreshData();
                }
            }
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }

    @Override
    public void onPause() {
        // Playback is stopped whenever the fragment pauses so the shared player is not left
        // running off screen.
        super.onPause();
        if (isCameraPlaying) {
            stopPlay();
        }
    }

    @Override
    public void refreshData() {
        // Without a login no request is made and the list keeps its current contents.
        if (!IndependentHelper.getImiHostApi().isLogin()) {
            return;
        }
        getDeviceList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible reloads the room, and becoming hidden stops any running preview.
        if (isVisibleToUser) {
            refreshData();
        } else {
            if (isCameraPlaying) {
                stopPlay();
            }
        }
    }

    /**
     * The adapter is told the play position even when the device is null or offline; the panel and
     * player are changed only for an online device.
     */
    public void startPlay() {
        if (deviceRoomAdapter != null) {
            deviceRoomAdapter.playPosition(mCurrentPlayDeviceInfo);
        }

        if (mCurrentPlayDeviceInfo == null) {
            return;
        }

        if (!mCurrentPlayDeviceInfo.getOnline()) {
            return;
        }

        // Resized after the device is chosen because a binocular camera needs the taller layout.
        deviceRoomAdapter.recyclerView.post(() -> initVideoPlayerLayout());

        cameraView.findViewById(R.id.start_play_icon).setVisibility(View.GONE);
        cameraView.findViewById(R.id.item_device_img).setVisibility(View.GONE);
        cameraView.findViewById(R.id.camera_device_offline_image).setVisibility(View.GONE);

        ListDevVideoView.get().doPlayDevVideo(mCurrentPlayDeviceInfo);
        View playView = ListDevVideoView.get().getCameraVideoView();
        if (playView != null) {
            // The shared player view may still be attached elsewhere; removeAllViews clears every
            // child of that old parent before it is added to this container.
            ViewGroup parent = (ViewGroup) playView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            mPlayerContainer.addView(playView);
        }
        isCameraPlaying = true;
    }

    /**
     * The flag is cleared at once, while the cover image is restored and the player destroyed only
     * when the stop callback fires.
     */
    public void stopPlay() {
        if (deviceRoomAdapter != null) {
            deviceRoomAdapter.stopPosition();
        }
        ListDevVideoView.get().stopPlay(bitmap -> {
            showLandDefaultImage();
            ListDevVideoView.get().destroy();
        });
        isCameraPlaying = false;
    }

    /**
     * Stops playback if the preview device has gone, hides the panel when there is none, and
     * otherwise shows either the live view or the cover with the play icon and offline overlay.
     */
    private void refreshCameraView() {
        if (isCameraPlaying && mCurrentPlayDeviceInfo == null) {
            stopPlay();
        }

        if (mCurrentPlayDeviceInfo == null) {
            cameraView.setVisibility(View.GONE);
            return;
        }

        cameraView.setVisibility(View.VISIBLE);
        ImageView startPlayIcon = cameraView.findViewById(R.id.start_play_icon);
        ImageView deviceImage = cameraView.findViewById(R.id.item_device_img);

        if (isCameraPlaying) {
            deviceImage.setVisibility(View.GONE);
            startPlayIcon.setVisibility(View.GONE);
        } else {
            deviceImage.setVisibility(View.VISIBLE);
            startPlayIcon.setVisibility(View.VISIBLE);
            cameraView.findViewById(R.id.camera_device_offline_image).setVisibility(mCurrentPlayDeviceInfo.getOnline() ? View.GONE : View.VISIBLE);
            // The cover is the stored preview image for this model and device; if the file is
            // missing, lastModified is 0 and the error drawable is shown instead.
            String halfPath = CameraPlayerUtils.getPreviewPath(mCurrentPlayDeviceInfo.getModel(), mCurrentPlayDeviceInfo.getDeviceId());
            File file = new File(halfPath);

            // The signature changes with the file's modification time, so a newer snapshot at the
            // same path is loaded instead of the cached image.
            ImageLoaderOptions.Builder builder = new ImageLoaderOptions.Builder(deviceImage, halfPath)
                    .signatureObjectKey(new MediaStoreSignature("image/jpeg", file.lastModified(), 0))
                    .error(R.drawable.imi_home_play_cover).isCrossFade(true);
            // The current drawable is the placeholder so the old cover stays visible while the new
            // one loads.
            builder.placeholder(deviceImage.getDrawable());
            ImageLoaderOptions options = builder.build();
            ImageUtils.getInstance().display(options);
        }
    }

    /**
     * Inflates the content on first use, then chooses the preview device: the current one if its
     * id is still listed, else the first item with LIVE display, else null. For [plug, camA, camB]
     * with camB current, camB stays; if camB was removed, camA is chosen; with no LIVE item the
     * panel is hidden.
     */
    private void refurbishData() {
        if (!isInitDataLoaded) {
            initContentView();
        }

        if (mListDeviceInfo == null || mListDeviceInfo.size() == 0) {
            mDefaultView.setVisibility(View.VISIBLE);
            mCurrentPlayDeviceInfo = null;
        } else {
            mDefaultView.setVisibility(View.GONE);

            int firstCameraPos = -1;
            boolean hasPlay = false;
            for (int i = 0; i < mListDeviceInfo.size(); i++) {
                DeviceInfo item = mListDeviceInfo.get(i);
                if (item == null) {
                    continue;
                }

                if (mCurrentPlayDeviceInfo != null
                        && TextUtils.equals(mCurrentPlayDeviceInfo.getDeviceId(), item.getDeviceId())) {
                    // The fresh instance replaces the old reference so online state and other
                    // fields come from the new list.
                    mCurrentPlayDeviceInfo = item;
                    hasPlay = true;
                }

                if (DeviceInfo.DisplayType.LIVE == item.getDisplay() && firstCameraPos < 0) {
                    firstCameraPos = i;
                }
            }

            if (firstCameraPos < 0) {
                mCurrentPlayDeviceInfo = null;
            } else if (!hasPlay) {
                mCurrentPlayDeviceInfo = mListDeviceInfo.get(firstCameraPos);
            }
        }

        // The camera panel is updated before the adapter so both use the same
        // mCurrentPlayDeviceInfo.
        refreshCameraView();
        createDeviceItemView();
    }

    /**
     * Only in landscape with a binocular camera is the landscape image set to the cover and the
     * portrait cover hidden; otherwise the player view is removed and the preview file is loaded
     * into both the portrait and landscape images.
     */
    private void showLandDefaultImage() {
        if (mPlayerContainer == null || cameraView == null) {
            Ilog.e(TAG, "mPlayerContainer or cameraView is null.");
            return;
        }
        Ilog.i(TAG, "isPort:" + isPort + ", isBinocularCamera: " + ListDevVideoView.get().isBinocularCamera());
        if (!isPort && ListDevVideoView.get().isBinocularCamera()) {
            mImageLand.setImageDrawable(GlobalApp.getDrawable(R.drawable.imi_home_play_cover));
            cameraView.findViewById(R.id.item_device_img).setVisibility(View.GONE);
        } else {
            mPlayerContainer.removeAllViews();
            cameraView.findViewById(R.id.item_device_img).setVisibility(View.VISIBLE);
            cameraView.findViewById(R.id.start_play_icon).setVisibility(View.VISIBLE);

            if (mCurrentPlayDeviceInfo != null) {
                String halfPath = CameraPlayerUtils.getPreviewPath(mCurrentPlayDeviceInfo.getModel(), mCurrentPlayDeviceInfo.getDeviceId());
                File file = new File(halfPath);
                ImageLoaderOptions mOptions = new ImageLoaderOptions.Builder(cameraView.findViewById(R.id.item_device_img), halfPath)
                        .signatureObjectKey(new MediaStoreSignature("image/jpeg", file.lastModified(), 0))
                        .error(R.drawable.imi_home_play_cover).isCrossFade(true).build();
                ImageUtils.getInstance().display(mOptions);

                mOptions = new ImageLoaderOptions.Builder(mImageLand, halfPath)
                        .signatureObjectKey(new MediaStoreSignature("image/jpeg", file.lastModified(), 0))
                        .error(R.drawable.imi_home_play_cover).isCrossFade(true).build();
                ImageUtils.getInstance().display(mOptions);
            }
        }
    }

    /**
     * Updates the nickname in the local device pool only if that device has a local entry.
     */
    private void renameLocalDeviceName(DeviceInfo model, String nickName) {
        DeviceInfo localDeviceInfo = ILLocalDevicePool.getInstance().getLocalDevice(model.getDeviceId());
        if (localDeviceInfo != null) {
            localDeviceInfo.setNickName(nickName);
            ILLocalDevicePool.getInstance().updateDeviceToLocal(localDeviceInfo);
        }
    }

    /**
     * 删除设备
     */
    private void showDelDeviceDialog(List<DeviceInfo> device) {
        // Reset for each dialog so the count of finished removals starts from zero for this batch.
        deleteCount = 0;
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        // With more than one device the message includes the count, and with one it uses the
        // single-device text.
        builder.setMessage(device.size() > 1 ? String.format(getResources().getString(R.string.imi_hint_delete_multi_device), String.valueOf(device.size())) :
                getResources().getString(R.string.imi_hint_delete_device));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(R.string.ok_button, (dialog, which) -> deleteDevicesAsync(device, dialog, which));
        builder.show();
    }

    /**
     * Shows a non-cancelable progress dialog, then issues one removeDevice per device. On success
     * the device's HomeMsgBean record is deleted and the device is taken out of the shared list,
     * while a failure shows its message. Both paths add to deleteCount, so with three devices and
     * one failure deviceDeleted runs on the third callback and the list loses two devices.
     */
    private void deleteDevicesAsync(List<DeviceInfo> device, DialogInterface dialog, int which) {
        dialog.dismiss();
        showXqProgressDialog(getResources().getString(R.string.wait_text));
        for (DeviceInfo deviceInfo : device) {
            IndependentHelper.getCommDeviceManager().removeDevice(deviceInfo, new ILCallback<String>() {
                @Override
                public void onSuccess(String o) {
                    BaseDaoFactory.getInstance().
                            getBaseDao(HomeMsgBean.class).delete(new HomeMsgBean(deviceInfo.getDeviceId()));
                    mListDeviceInfo.remove(deviceInfo);
                    deleteCount++;
                    if (deleteCount == device.size()) deviceDeleted();
                }

                @Override
                public void onFailed(ILException e) {
                    ToastUtil.showMessage(activity(), e.getDisplayMsg());
                    deleteCount++;
                    if (deleteCount == device.size()) deviceDeleted();
                }
            });
        }
    }

    private void showXqProgressDialog(String title) {
        // No dialog is shown once the fragment has left its activity, and any dialog already
        // showing is replaced.
        if (unAddedOrDetached()) {
            return;
        }
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(activity());
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(title);
        mXQProgressDialog.show();
    }

    /**
     * Reloads the room list so the new name is loaded from the server, then leaves edit mode
     * through message -1003.
     */
    private void onRenameDevice(String nickName, final DeviceInfo model) {
        refreshData();
        mHandler.obtainMessage(-1003).sendToTarget();
    }
}
