/*
 * Shows the devices of one room as a two-column grid, with an advert banner and a camera-entrance
 * card at the top, and handles edit mode, rename, delete, move and share. When the fragment is
 * visible and the user is logged in, refreshData fetches the room's devices and the banners.
 * Callbacks feed mListDeviceInfo, mAdvertiseInfo and mCameraCount, then post message 1001 so that
 * refurbishData rebuilds the three adapters inside one ConcatAdapter on the handler thread. For
 * cloud devices, a second pass loads a property string per device into DEVICE_MODEL and reruns
 * dealDeviceList, so each DeviceInfo gets its deviceModel. Edit actions go through HomeEditHelper
 * and finish by reloading the list and exiting edit mode through message -1003.
 */
package com.veldevan.imihomemodule.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.commonapp.base.router.app.AppRouterKey;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.bean.HomeMsgBean;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sqlite.dao.BaseDaoFactory;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.DensityUtil;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ScreenUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.model.enums.DeviceType;
import com.veldevan.common.utils.ILCheckUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.imihomemodule.R;
import com.veldevan.imihomemodule.adapter.CameraEntranceAdapter;
import com.veldevan.imihomemodule.adapter.DeviceMainAdapterV2;
import com.veldevan.imihomemodule.adapter.HomeEditHelper;
import com.veldevan.imihomemodule.adapter.RoomBannerAdapter;
import com.veldevan.imihomemodule.service.IMIUserRoomManager;
import com.veldevan.imihomemodule.service.RoomCodeTips;
import com.veldevan.imihomemodulebase.listener.OnListListener;
import com.veldevan.independent.banner.BannerView;
import com.veldevan.independent.bean.AdvertiseInfo;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.permission.MIUIPermissionUtils;
import com.veldevan.independent.ui.share.CommShareDeviceActivity;
import com.veldevan.independent.utils.AdvertiseUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.link.local.ILLocalDevicePool;
import com.veldevan.link.telvelia.model.RoomBean;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.utils.OSUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;
import com.fentaria.view.recyclerview.CustomGLayoutManager;
import com.fentaria.view.recyclerview.GridItemDecoration;
import com.telvelia.attach.edit.IAdapterEditModeListener;
import com.xiaomi.smarthome.common.ui.dialog.DialogUtils;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Room page whose RecyclerView stacks three adapters in this order: banner, camera entrance, then
 * device cards. A span lookup gives the two header rows the full width of the grid.
 */
public class FragmentHomeAll extends BaseRoomFragment implements AppBarLayout.OnOffsetChangedListener {
    private static final String TAG = "FragmentHomeAll";

    private DeviceMainAdapterV2 mainAdapterV2;

    private ConcatAdapter mConcatAdapter;
    private CameraEntranceAdapter mCameraEntranceAdapter;

    private RoomBannerAdapter mRoomBannerAdapter;

    private View mDefaultView;
    private View addDeviceDefault;

    private BannerView mBannerView;

    private RecyclerView mDeviceRecyclerView;

    private View mTopRoot;
    private View mBottomRoot;

    private XQProgressDialog mXQProgressDialog;

    /**
     * Banner pages from the "home_banner" advert query. refurbishData empties this list once the
     * user has closed the banner.
     */
    private List<AdvertiseInfo> mAdvertiseInfo;
    /**
     * Backing list shared with DeviceMainAdapterV2. dealDeviceList replaces its contents, and
     * successful deletions remove entries from it.
     */
    private List<DeviceInfo> mListDeviceInfo;

    /**
     * Number of devices whose display type is LIVE. It is forced to 0 on the local Wi-Fi network.
     * It reaches CameraEntranceAdapter as a one-element list.
     */
    private int mCameraCount;

    private HomeEditHelper mHomeEditHelper;

    /**
     * Cleared when the banner's item is clicked, and never set back to true here, so the banner
     * stays hidden for the rest of this fragment's life.
     */
    private boolean isShowBanners = true;

    private boolean isLoadUserCache;

    /**
     * Maps device id to the property string from getProperties, or to null when there is none or
     * the call failed. loadDeviceModels fills it and dealDeviceList copies it into each
     * DeviceInfo.deviceModel.
     */
    private final Map<String, String> DEVICE_MODEL = new HashMap<>();

    /**
     * Stores the room under "key_room_info". handleBundle reads it back into roomBean, and
     * getDeviceList does nothing while roomBean is null.
     */
    public static FragmentHomeAll create(RoomBean data) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_room_info", data);

        FragmentHomeAll fragment = new FragmentHomeAll();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initFragmentNeed() {
        mAdvertiseInfo = new ArrayList<>();
        mListDeviceInfo = new ArrayList<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_fragment_main;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mHomeEditHelper = new HomeEditHelper(getActivity());
        mTopRoot = activity().findViewById(R.id.root_top);
        mBottomRoot = activity().findViewById(R.id.root_bottom);
        mDeviceRecyclerView = (RecyclerView) findView(R.id.device_list);
        mBannerView = (BannerView) findView(R.id.bannerView);
        mDefaultView = findView(R.id.device_default);
        addDeviceDefault = findView(R.id.add_device_btn_default);
    }

    @Override
    public void handleBundle(Bundle bundle) {
        roomBean = (RoomBean) bundle.getSerializable("key_room_info");
    }

    /**
     * Called whenever the fragment becomes visible to the user. The device request and the banner
     * request run independently, and each one ends by posting message 1001 or rerunning
     * dealDeviceList.
     */
    @Override
    public void refreshData() {
        if (!IndependentHelper.getImiHostApi().isLogin()) {
            return;
        }
        getDeviceList();
        getRoomAllBanners();
    }

    /**
     * Must run on the main thread, because it touches adapters and views; it is reached through
     * message 1001 or the banner close click. The first call creates the ConcatAdapter and the
     * grid, and the later calls only refresh the data.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void refurbishData() {
        if (mConcatAdapter == null) {
            mConcatAdapter = new ConcatAdapter();

            GridLayoutManager layoutManager = new CustomGLayoutManager(activity(), 2);
            // Span sizes assume the banner adapter and the camera adapter are the first two
            // children. Example: with one banner item and one camera item, positions 0 and 1 span
            // both columns and devices start at 2. If only one of them has items, position 0 is
            // full width and position 1 is already a half-width device card.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int bannerNum = mRoomBannerAdapter.getItemCount();
                    int cameraNum = mCameraEntranceAdapter.getItemCount();
                    if (position == 0) {
                        if (bannerNum > 0 || cameraNum > 0) {
                            return 2;
                        }
                    } else if (position == 1) {
                        if (bannerNum > 0 && cameraNum > 0) {
                            return 2;
                        }
                    } else if (position > 1) {
                        return 1;
                    }

                    return 1;
                }
            });
            mDeviceRecyclerView.setLayoutManager(layoutManager);
            mDeviceRecyclerView.addItemDecoration(new GridItemDecoration(
                    DisplayUtils.dip2px(activity(), 5f)
            ));
            mDeviceRecyclerView.setAdapter(mConcatAdapter);
        }
        // A closed banner is emptied here on every rebuild, including after getRoomAllBanners has
        // refilled the list.
        if (!isShowBanners) {
            mAdvertiseInfo.clear();
        }
        // On the first call these three calls add the adapters in banner, camera, device order,
        // which is the order the span lookup above relies on.
        createBannerView(mAdvertiseInfo);
        createCameraEntrance();
        createDeviceItemView();
        mConcatAdapter.notifyDataSetChanged();

        // With no devices, an empty-state card is shown that is half the content width. Example: a
        // 1080 px screen at density 3 gives (1080 - 42*2 - 30) / 2 = 483 px. Its top margin clears
        // the banner, 1080/2.7 = 400 plus 60 = 460 px, when adverts exist, and is only 5 dp
        // otherwise.
        if (ILCheckUtils.isEmpty(mListDeviceInfo)) {
            int screenWidth = ScreenUtils.getScreenWidth(activity());
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mDefaultView.getLayoutParams();
            layoutParams.width = (screenWidth - DensityUtil.dip2px(activity(), 14f) * 2 - DensityUtil.dip2px(activity(), 10f)) / 2;
            layoutParams.setMargins(DensityUtil.dip2px(activity(), 14f), !ILCheckUtils.isEmpty(mAdvertiseInfo) ? (int) (DisplayUtils.getScreenWidth(hostActivity) / 2.7) + DensityUtil.dip2px(activity(), 20f) : DensityUtil.dip2px(activity(), 5f), 0, DensityUtil.dip2px(activity(), 10f));
            mDefaultView.setLayoutParams(layoutParams);
            mDefaultView.setVisibility(View.VISIBLE);
        } else {
            mDefaultView.setVisibility(View.GONE);
        }
    }

    /**
     * A null result keeps the previous adverts and still triggers a rebuild. On failure the result
     * is only logged and nothing is redrawn.
     */
    private void getRoomAllBanners() {
        AdvertiseUtils.getInstance().getAdvertise("home_banner", new ILCallback<List<AdvertiseInfo>>() {
            @Override
            public void onSuccess(List<AdvertiseInfo> code) {
                if (code != null) {
                    mAdvertiseInfo.clear();
                    mAdvertiseInfo.addAll(code);
                }
                mHandler.obtainMessage(1001).sendToTarget();
            }

            @Override
            public void onFailed(ILException error) {
                Log.d(TAG, "onFailed error=" + error);


            }
        });
    }

    /**
     * The first call creates the adapter and attaches it to the ConcatAdapter, and later calls
     * just pass it new pages. Touch scrolling is switched off only at creation, when there is
     * exactly one page.
     */
    private void createBannerView(List<AdvertiseInfo> pageData) {
        if (mRoomBannerAdapter == null) {
            mRoomBannerAdapter = new RoomBannerAdapter(activity(), pageData);
            mRoomBannerAdapter.setOnItemClickListener((parent, view, position) -> {
                //点击关闭banner
                isShowBanners = false;
                refurbishData();
            });
            if (!ILCheckUtils.isEmpty(pageData) && (pageData.size() == 1)) {
                mBannerView.setTouchScrollEnable(false);
            }
            mConcatAdapter.addAdapter(mRoomBannerAdapter);
        } else {
            mRoomBannerAdapter.refurbishData(pageData);
        }
    }

    /**
     * Always passes a single number, the camera count, to the entrance adapter. Taps are ignored
     * while edit mode is active so that selecting items does not navigate away.
     */
    private void createCameraEntrance() {
        List<Integer> pageData = new ArrayList<>();
        pageData.add(mCameraCount);
        if (mCameraEntranceAdapter == null) {
            mCameraEntranceAdapter = new CameraEntranceAdapter(activity(), pageData);
            mCameraEntranceAdapter.setOnItemClickListener((parent, view, position) -> {
                if (mHomeEditHelper.isSelectMode()) {
                    return;
                }
                Router.getInstance().toUrl(activity(), "link://room/pages/toCameraList", null);
            });
            mConcatAdapter.addAdapter(mCameraEntranceAdapter);
        } else {
            mCameraEntranceAdapter.refurbishData(pageData);
        }
    }

    /**
     * Can be called from network or pool threads, so it re-posts itself to the handler and does
     * all its work on the main thread.
     */
    private void dealDeviceList(List<DeviceInfo> list) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(() -> dealDeviceList(list));
            return;
        }
        mListDeviceInfo.clear();
        if (list != null) {
            mListDeviceInfo.addAll(list);
        }

        mCameraCount = 0;
        // Devices that connect locally are marked offline when the current SSID is not the local
        // network, and that state is saved through updateDev.
        boolean checkLocalSSID = RegexUtils.checkLocalSSID(NetWorkUtils.getSSID(activity().getApplication()));
        for (int i = 0; i < mListDeviceInfo.size(); i++) {
            DeviceInfo deviceInfo = mListDeviceInfo.get(i);
            // Looks up the property string stored for this device in DEVICE_MODEL. On the first
            // pass the map may hold nothing for it yet.
            deviceInfo.deviceModel = DEVICE_MODEL.get(deviceInfo.getDeviceId());

            if (DeviceInfo.DisplayType.LIVE == mListDeviceInfo.get(i).getDisplay()) {
                mCameraCount++;
            }
            if (!checkLocalSSID && deviceInfo.getIsLocalConnect()) {
                deviceInfo.isOnline = false;
                IndependentHelper.getCommDeviceManager().updateDev(deviceInfo);
            }
        }
        // On the local network the camera entrance count is reset after counting, whatever the
        // loop found.
        if (RegexUtils.checkLocalSSID(NetWorkUtils.getSSID(activity().getApplication()))) {
            mCameraCount = 0;
        }
        mHandler.obtainMessage(1001).sendToTarget();
    }

    /**
     * Builds the device adapter once and wires edit-mode selection, long press and item taps to
     * it. Later calls refresh it from mListDeviceInfo.
     */
    private void createDeviceItemView() {
        if (mainAdapterV2 == null) {
            mainAdapterV2 = new DeviceMainAdapterV2(activity(), mListDeviceInfo);
            // Runs on every selection change. If any selected device is shared in, rename, share
            // and move are disabled. On the local SSID, share and move are disabled as well.
            mainAdapterV2.setQuantityChangeListener(e -> {
                mHomeEditHelper.onQuantityChange(e);
                int shareCount = 0;
                for (DeviceInfo deviceInfo : mainAdapterV2.getSelectItems()) {
                    if (deviceInfo.isShare) {
                        shareCount++;
                    }
                }

                if (shareCount > 0) {//选中了分享来的设备时，不可重命名、分享、移动
                    mHomeEditHelper.mRename.setEnable(false);
                    mHomeEditHelper.mShare.setEnable(false);
                    mHomeEditHelper.mMove.setEnable(false);
                }

                //如果当前是WiFi局域网模式，移动房间也不可以进行操作
                if (RegexUtils.checkLocalSSID(NetWorkUtils.getSSID(activity().getApplication()))) {
                    mHomeEditHelper.mShare.setEnable(false);
                    mHomeEditHelper.mMove.setEnable(false);
                }
            });
            // A long press enters edit mode and then selects the pressed item, provided the
            // position is still inside the adapter's list.
            mainAdapterV2.setOnItemLongClickListener((parent, view, position) -> {
                mHomeEditHelper.enterEditMode(mTopRoot, mBottomRoot, mainAdapterV2, mIAdapterEditModeListener, onBusinessClickListener);
                if (mainAdapterV2.list != null && mainAdapterV2.list.size() > position) {
                    //进入编辑模式的时候，选中长按的条目
                    mainAdapterV2.selectToggle(mainAdapterV2.list.get(position), position, true);
                }
                return false;
            });
            mainAdapterV2.setOnListListener(new OnListListener() {
                @Override
                public void playItem(BaseRecyclerHolder holder, DeviceInfo data, int position, boolean isCache) {

                }

                @Override
                public void delItem(BaseRecyclerHolder holder, DeviceInfo data, int position) {
                    mHomeEditHelper.enterEditMode(mTopRoot, mBottomRoot, mainAdapterV2, mIAdapterEditModeListener, onBusinessClickListener);
                }

                @Override
                public void enterItem(BaseRecyclerHolder holder, DeviceInfo data, int position) {
                    // A negative position, such as one that is no longer in the adapter, is
                    // ignored.
                    if (position < 0) {
                        return;
                    }
                    gotoDevice(data, null);
                }

                @Override
                public void deactivate(View v, int position, DeviceInfo info) {

                }
            });
            mConcatAdapter.addAdapter(mainAdapterV2);
        } else {
            mainAdapterV2.refurbishData(mListDeviceInfo);
        }
    }

    @Override
    public boolean onBackPressed() {
        Ilog.d(TAG, "onBackPressed: " + "isPort" + isPort + " this " + this);
        // While in edit mode, Back only leaves edit mode and consumes the event.
        if (mHomeEditHelper.isSelectMode()) {
            mHomeEditHelper.exitEditMode();
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Each time the page becomes visible to the user, the room's devices and banners are reloaded.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_more).setOnClickListener(this);
        addDeviceDefault.setOnClickListener(this);
    }

    /**
     * Message 1001 rebuilds the list, -1002 shows the invalid-token toast and -1003 leaves edit
     * mode. Posting these codes keeps view changes on the handler thread whichever thread the
     * callback ran on.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1001:
                refurbishData();
                break;
            case -1002:
                ToastUtil.showMessage(activity(), R.string.launcher_login_invalid_accessToken);
                break;
            case -1003:
                exitEditMode();
                break;
            default:
                break;
        }
    }

    private void cancelXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }

    /**
     * Does nothing if the fragment is not attached. Any dialog already open is cancelled before
     * the new one is shown. setCancelable(false) stops Back from closing it, so it stays until
     * cancelXqProgressDialog runs, through onDeviceRemove.
     */
    private void showXqProgressDialog(String message) {
        if (unAddedOrDetached()) {
            return;
        }
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(activity());
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(message);
        mXQProgressDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Adding a device asks for both location permissions and, on Android 12 (API level 31) and
        // later, for the Bluetooth connect, scan and advertise permissions.
        if (R.id.add_device_btn_default == id) {
            FanPermissionUtils permission = FanPermissionUtils.with(activity())
                    .addPermissions(Manifest.permission.ACCESS_FINE_LOCATION, true)
                    .addPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permission.addPermissions(Manifest.permission.BLUETOOTH_CONNECT, false)
                        .addPermissions(Manifest.permission.BLUETOOTH_SCAN, false)
                        .addPermissions(Manifest.permission.BLUETOOTH_ADVERTISE, false);
            }

            permission.setPermissionsCheckListener(new FanPermissionListener() {
                @Override
                public void permissionRequestSuccess() {
                    // On systems that OSUtil.isMiui detects, the location setting is checked
                    // first. When the check reports true, a dialog offers the app settings page,
                    // and it is shown through runOnUiThread because the callback thread is not
                    // fixed. Otherwise the add-device flow opens directly.
                    if (OSUtil.isMiui()) {
                        MIUIPermissionUtils.checkMiuiBlurLocation(hostActivity, preciseLocation -> {
                            if (preciseLocation) {
                                if (activity() != null) {
                                    activity().runOnUiThread(() -> {
                                        DialogUtils.showPrivateLocationDialog(activity(), new ImiDialog.OnClickDecisionListener() {
                                            @Override
                                            public void onClickCancel(View view) {

                                            }

                                            @Override
                                            public void onClickOk(View view) {
                                                openSettingPage();
                                            }
                                        });
                                    });
                                }
                            } else {
                                AppRouterKey.toAlAddDevice(activity());
                            }
                        });
                    } else {
                        AppRouterKey.toAlAddDevice(activity());
                    }
                }

                @Override
                public void permissionRequestFail(String[] allPermissions, String[] successPermissions, String[] failedPermissions) {
                    // If the requested permissions included both location permissions, the
                    // add-device page still opens. Otherwise a toast reports that permission was
                    // denied.
                    if (Arrays.asList(allPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION) && Arrays.asList(allPermissions).contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        AppRouterKey.toAlAddDevice(activity());
                    } else {
                        ToastUtil.showMessage(activity(), R.string.local_permission_denied);
                    }
                }
            }).createConfig().setAskDialogTips(getResources().getString(R.string.imi_check_premission_tips)).buildConfig().startCheckPermission();
        }
    }

    /**
     * Opens the system details screen for this app's package and throws if the fragment has no
     * activity.
     */
    public void openSettingPage() {
        if (activity() == null) {
            throw new IllegalArgumentException("mContext is null.");

        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

    }

    /**
     * Action bar callbacks used while in edit mode. Each action reads the current selection from
     * mainAdapterV2 and does nothing when the selection is empty.
     */
    private final HomeEditHelper.onBusinessClickListener onBusinessClickListener = new HomeEditHelper.onBusinessClickListener() {
        @Override
        public void onClickTop() {

        }

        @Override
        public void onClickDel() {
            List<DeviceInfo> selectItems = mainAdapterV2.getSelectItems();
            if (selectItems.isEmpty()) {
                return;
            }
            showDelDeviceDialog(selectItems);
        }

        @Override
        public void onClickMove() {
            // Sends every selected device to the move-room page as a parcelable list and leaves
            // edit mode at once.
            ArrayList<DeviceInfo> selectItems = mainAdapterV2.getSelectItems();
            if (selectItems.isEmpty()) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("key_device_deviceinfo_list", selectItems);
            Router.getInstance().toUrl(activity(), "link://room/pages/toMoveRoom", bundle);
            exitEditMode();
        }

        @Override
        public void onClickRename() {
            ArrayList<DeviceInfo> selectItems = mainAdapterV2.getSelectItems();
            if (selectItems.isEmpty()) {
                return;
            }

            // Rename and share act only on the first selected device.
            DeviceInfo deviceInfo = selectItems.get(0);
            doReNameDevice(deviceInfo);
        }

        @Override
        public void onClickShare() {
            ArrayList<DeviceInfo> selectItems = mainAdapterV2.getSelectItems();
            if (selectItems.isEmpty()) {
                return;
            }
            DeviceInfo deviceInfo = selectItems.get(0);
            Intent intent = CommShareDeviceActivity.createIntent(activity(), deviceInfo);
            startActivity(intent);
            exitEditMode(); // 分享后，退出编辑模式
        }
    };

    /**
     * On entering or leaving edit mode, item dragging is turned off and a local broadcast tells
     * the host whether page scrolling is allowed. The flag is the opposite of enter, so scrolling
     * is off during editing.
     */
    private final IAdapterEditModeListener mIAdapterEditModeListener = new IAdapterEditModeListener() {
        @Override
        public void enterEditMode(boolean enter) {
            mainAdapterV2.setItemTouchHelperEnable(false);
            Intent intent = new Intent("action_set_scroll_enable");
            intent.putExtra("key_enable", !enter);
            LocalBroadcastManager.getInstance(hostActivity).sendBroadcast(intent);
        }
    };

    /**
     * Shows an input dialog prefilled with the current nickname. An empty entry is ignored, and a
     * name that RegexUtils.matcherText flags produces the illegal-nickname toast.
     */
    private void doReNameDevice(DeviceInfo device) {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setTitle(R.string.device_rename);
        builder.setEmojiCheckOpen(false);
        builder.setInputView(device.getNickName(), true);
        builder.setNegativeButton(com.veldevan.independent.R.string.cancel,
                (dialog, which) -> {
                });
        builder.setPositiveButton(com.veldevan.independent.R.string.ok_button, (dialog, which) -> {
            String name = builder.getInputView().getText().toString();
            if (TextUtils.isEmpty(name)) {
                return;
            }
            if (RegexUtils.matcherText(name)) {
                ToastUtil.showMessage(activity(), R.string.illegal_nickname);
                return;
            }
            // Local devices are renamed in the local pool and updated at once. Cloud devices are
            // updated only after renameDevice succeeds. A failure with code 30000 shows the
            // illegal-nickname toast, and any other failure shows the generic change-failed
            // message.
            if (device.getIsLocalConnect()) { //局域网下要先改名
                renameLocalDeviceName(device, name);
                onRenameDevice(name, device);
            } else {
                IndependentHelper.getCommDeviceManager().renameDevice(device.getDeviceId(), name, new ILCallback<String>() {
                    @Override
                    public void onFailed(ILException error) {
                        if (error.getCode() == 30000) {
                            ToastUtil.showMessage(activity(), com.veldevan.independent.R.string.illegal_nickname);
                        } else {
                            ToastUtil.showMessage(activity(), com.veldevan.independent.R.string.comm_change_failed);
                        }
                    }

                    @Override
                    public void onSuccess(String code) {
                        if (TextUtils.isEmpty(name)) {
                            return;
                        }
                        onRenameDevice(name, device);
                    }
                });
            }
        });
        builder.show();
    }

    /**
     * If the device is not in the local pool, nothing changes there.
     */
    private void renameLocalDeviceName(DeviceInfo device, String name) {
        DeviceInfo localDevice = ILLocalDevicePool.getInstance().getLocalDevice(device.getDeviceId());
        if (localDevice != null) {
            localDevice.setNickName(name);
            ILLocalDevicePool.getInstance().updateDeviceToLocal(localDevice);
        }
    }

    /**
     * Saves the new name, reloads the room list and exits edit mode through message -1003, so the
     * edit bar is closed on the handler thread.
     */
    private void onRenameDevice(String name, DeviceInfo device) {
        device.setName(name);
        // 同步到数据库
        IndependentHelper.getCommDeviceManager().updateDev(device);
        // 重新从云端拉取设备列表
        this.getDeviceList();
        // 退出编辑模式
        this.mHandler.obtainMessage(-1003).sendToTarget();
    }

    private void exitEditMode() {
        if (mHomeEditHelper.isSelectMode()) {
            mHomeEditHelper.exitEditMode();
        }
    }

    private void getDeviceModel(List<DeviceInfo> list) {
        // The property load runs on a pool thread, and its callbacks write DEVICE_MODEL and may
        // call dealDeviceList off the main thread; dealDeviceList moves its work to the main
        // thread and posts message 1001, so the views are rebuilt on the handler thread.
        ILThreadPool.DefaultThreadPool.getInstance().submit(() -> loadDeviceModels(list));
    }

    /**
     * Called from onDestroy to reset the device adapter's stored position.
     */
    private void destroy() {
        if (mainAdapterV2 != null) {
            mainAdapterV2.resetPosition();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isLoadUserCache = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();
    }

    /**
     * Fetches page 1 of the room's devices, 20 per page. Both outcomes broadcast
     * "action_page_refresh_finish" so the host can end its refresh indicator.
     */
    private void getDeviceList() {
        if (roomBean == null) {
            return;
        }
        IMIUserRoomManager.getInstance().getRoomDevice(roomBean.roomId, 1, 20, new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onSuccess(List<DeviceInfo> data) {
                String ssid = NetWorkUtils.getSSID(activity().getApplication());
                boolean checkLocalSSID = RegexUtils.checkLocalSSID(ssid);
                LocalBroadcastManager.getInstance(BaseApp.getContext()).sendBroadcast(new Intent("action_page_refresh_finish"));
                dealDeviceList(data);
                // Property lookup is skipped for an empty list and on the local SSID, so in those
                // cases the devices keep the deviceModel found in the first pass.
                if (data.isEmpty() || checkLocalSSID) {
                    return;
                }
                getDeviceModel(data);
            }

            @Override
            public void onFailed(ILException error) {
                LocalBroadcastManager.getInstance(BaseApp.getContext()).sendBroadcast(new Intent("action_page_refresh_finish"));
                RoomCodeTips.showCodeTips(activity(), error.getCode(), error.getInfo());
            }
        });
    }

    // 为摄像头、门锁、门铃等云端设备查询属性，全部返回后刷新列表
    private void loadDeviceModels(List<DeviceInfo> list) {
        // The map is cleared first, so a count check only sees entries from this load. Each device
        // adds one entry, either at once (local or other types) or from its property callback. The
        // list is processed again when the count equals list.size(). Example: a cloud camera, a
        // plug and a cloud doorbell give the plug an entry at once and finish when both property
        // replies have come back.
        DEVICE_MODEL.clear();
        for (int i = 0; i < list.size(); i++) {
            DeviceInfo info = list.get(i);
            if (info == null) {
                continue;
            }
            // Only cameras, devices where isSubset is true, door locks and doorbells that are not
            // connected locally have their properties queried.
            if ((DeviceType.CAMERA == info.getDeviceType() || info.isSubset() || DeviceType.DOOR == info.getDeviceType() || DeviceType.DOORBELL == info.getDeviceType()) && !info.getIsLocalConnect()) {
                ImiSDKManager.getInstance().getHostApi().getProperties(list.get(i).getDeviceId(), new ImiCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // Replies that arrive after the fragment has been detached are dropped, so
                        // no list rebuild is started for a dead view.
                        if (unAddedOrDetached()) {
                            return;
                        }
                        DEVICE_MODEL.put(info.getDeviceId(), data);
                        if (DEVICE_MODEL.size() == list.size()) {
                            dealDeviceList(list);
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        if (unAddedOrDetached()) {
                            return;
                        }
                        DEVICE_MODEL.put(info.getDeviceId(), null);
                        if (DEVICE_MODEL.size() == list.size()) {
                            dealDeviceList(list);
                        }
                    }
                });
            } else {
                DEVICE_MODEL.put(info.getDeviceId(), null);
                if (DEVICE_MODEL.size() == list.size()) {
                    dealDeviceList(list);
                }
            }
        }
    }

    /**
     * Resets the shared completion counter before the dialog opens. The message includes the count
     * when more than one device is selected.
     */
    private void showDelDeviceDialog(List<DeviceInfo> list) {
        deleteCount = 0;
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        String message;
        if (list.size() > 1) {
            message = String.format(getResources().getString(R.string.imi_hint_delete_multi_device), String.valueOf(list.size()));
        } else {
            message = getResources().getString(R.string.imi_hint_delete_device);
        }
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel,
                (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(R.string.ok_button, (dialog, which) -> {
            dialog.dismiss();
            // The progress dialog stays open until every selected device has reported, and then
            // onDeviceRemove closes it.
            showXqProgressDialog(getResources().getString(R.string.wait_text));

            for (DeviceInfo mDeviceInfo : list) {
                // Local devices are removed from the local pool synchronously and counted without
                // any network call.
                if (mDeviceInfo.getIsLocalConnect()) {
                    ILLocalDevicePool.getInstance().removeLocalDevice(mDeviceInfo);
                    deleteCount++;
                    if (deleteCount == list.size()) {
                        onDeviceRemove();
                    }
                    continue;
                }
                IndependentHelper.getCommDeviceManager().removeDevice(mDeviceInfo, new ILCallback<String>() {
                    @Override
                    public void onSuccess(String code) {
                        // After a cloud removal, the device's stored home message row is deleted
                        // and the device is dropped from the shared list before it is counted.
                        BaseDaoFactory.getInstance().getBaseDao(HomeMsgBean.class).delete(new HomeMsgBean(mDeviceInfo.getDeviceId()));
                        mListDeviceInfo.remove(mDeviceInfo);
                        deleteCount++;
                        // deleteCount is shared by all removals from one dialog, and each success
                        // or failure counts once; onDeviceRemove runs when the last one reports.
                        // Local devices are counted in the same way when they are removed.
                        if (deleteCount == list.size()) {
                            onDeviceRemove();
                        }
                    }

                    @Override
                    public void onFailed(ILException error) {
                        // A failed removal still counts toward completion, so one error cannot
                        // leave the progress dialog open. It also shows the server's message.
                        deleteCount++;
                        ToastUtil.showMessage(activity(), error.getInfo());
                        if (deleteCount == list.size()) {
                            onDeviceRemove();
                        }
                    }
                });
            }
        });
        builder.show();
    }

    private int deleteCount = 0;

    /**
     * Closes the progress dialog, exits edit mode through -1003, shows the list with the removed
     * devices dropped and then reloads it from the cloud.
     */
    private void onDeviceRemove() {
        cancelXqProgressDialog();
        mHandler.obtainMessage(-1003).sendToTarget();
        mainAdapterV2.refurbishData(mListDeviceInfo);
        // 从云端拉数据
        getDeviceList();
    }

    private void gotoDevice(DeviceInfo deviceInfo) {
        gotoDevice(deviceInfo, null);
    }

    private void gotoDevice(DeviceInfo deviceInfo, View view) {
        gotoDeviceClick(deviceInfo, view);
    }

    /**
     * Clears the device's new-bind marker, then opens its page with a pooled bundle that carries
     * whether the page uses the React Native core, tagging the launcher as the source.
     */
    private void gotoDeviceClick(DeviceInfo deviceInfo, View view) {
        IMIUserRoomManager.removeNewBind(deviceInfo.getDeviceId());
        Bundle bundle = BundlePool.obtain();
        bundle.putBoolean("key_start_core_rn", deviceInfo.isUseRn());
        IndependentHelper.getImiHostApi().startDevicePage(activity(), deviceInfo.getDeviceId(), "LAUNCHER", bundle, view);
    }
}
