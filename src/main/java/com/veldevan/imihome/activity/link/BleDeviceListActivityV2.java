/*
 * Drives one BLE device's pairing screen. It either connects straight to a peripheral passed in
 * the launching Intent, or scans for nearby devices of the same model as the launching DeviceInfo
 * and lists them. An address match, a row tap and a passed peripheral all end in connectWD, which
 * hands the peripheral to the bind center's activation. Progress then comes back through
 * mBindCallback, which shows or hides the press-device dialog and opens the Wi-Fi, success or
 * failure screens. A Bluetooth state receiver restarts the scan once the adapter turns on, and
 * mDeviceInfo is shared by every step and carried into each next screen.
 */
package com.veldevan.imihome.activity.link;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.exception.ILBindError;
import com.veldevan.common.iot.model.enums.ILDiscoveryType;
import com.veldevan.common.iot.model.enums.ILLinkType;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.imihome.R;
import com.veldevan.imihome.iview.bindfail.BindFailUIHelper;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.constant.ILDeviceBindHomeConfig;
import com.veldevan.iot.manager.ILBindCenter;
import com.veldevan.link.constant.BleErrorConst;
import com.veldevan.link.telvelia.ILWDManager;
import com.veldevan.link.telvelia.callback.ILBindCallback;
import com.veldevan.link.telvelia.model.ILBlePeripheral;
import com.veldevan.link.telvelia.scan.impl.BleDiscoveryDeviceInfo;
import com.veldevan.link.telvelia.scan.impl.BleDiscoveryInfo;
import com.clj.fastble.BleManager;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;

import java.util.ArrayList;
import java.util.List;

public class BleDeviceListActivityV2 extends BaseImiActivity<BasePresenter> implements View.OnClickListener {
    /**
     * Extra key for an optional BleDiscoveryInfo; when it is present, initData skips scanning and
     * connects to it directly. The DeviceInfo extra uses the literal "key_device_deviceinfo" in
     * both createIntent overloads and in handleIntent, so all three must change together.
     */
    public static final String KEY_DEVICE_DEVICE_INFO_BLE = "key_device_deviceinfo_BLE";
    private static final String TAG = BleDeviceListActivityV2.class.getSimpleName();
    private DeviceInfo mDeviceInfo;
    /**
     * Peripherals shown in the list, in order of first discovery; cleared at each scan start and
     * read by BleDevAdapter by position.
     */
    private final List<ILBlePeripheral> devInfoList = new ArrayList<>();
    private ILWDManager mWDManager;
    private ImiDialog mBleEnableShow;
    private ImiDialog mDevicePressDialog;
    private BleDevAdapter mAdapter;
    private View search_view;
    /**
     * 动画容器
     */
    private ImageView animView;
    /**
     * 动画
     */
    private AnimationDrawable mAnim;
    private View mRlSearchRoot;
    private TextView reScanBt;
    /**
     * Request code for the app details settings page; onActivityResult rescans when that page
     * returns, whatever the result code.
     */
    private static final int REQUEST_CODE_OPEN_SETTING = 1100;
    /**
     * devInfo Intent 里面携带的设备属性
     */
    private BleDiscoveryInfo mBleDiscoveryDeviceInfo;
    private View mConnectingView;
    private View mConnectAnim;
    private ILModels.ModelInfosBean mModelInfosBean;
    /**
     * Receives bind progress from the bind center once initData registers it; each branch drives
     * the dialogs or navigation for one outcome.
     */
    private final ILBindCallback mBindCallback = new ILBindCallback() {
        @Override
        public void onBindError(ILBindError errorInfo) {
            Ilog.i(TAG, "bind failed: " + errorInfo.toString());
            // On error the connecting overlay and the press-device dialog are both taken down
            // before the failure screen opens, and doBindBleFail then finishes this screen.
            startConnectAnim(false);
            dismissPressDeviceDialog();
            doBindBleFail(errorInfo);
        }

        @Override
        public void onBindState(int state) {
            Ilog.i(TAG, "onBindState :" + state);
            // Only four state codes are handled; any other is logged and ignored.
            switch (state) {
                case 2402: {
                    // State 2402 shows the countdown dialog; state 2406 later dismisses it.
                    showPressDeviceDialog();
                }
                break;
                case 2602: {
                    //跳转联网页
                    Intent intent = CommConfigWifiActivity.createIntent(activity(), mDeviceInfo, true, ILLinkType.BLE_2.info());
                    startActivity(intent);
                }
                break;

                case 2406: {
                    dismissPressDeviceDialog();
                }
                break;

                case 2601: {
                    //绑定成功，跳转成功页
                    Intent intent = BindResultActivity.createIntent(activity(), ILLinkType.BLE_2, mDeviceInfo);
                    startActivity(intent);
                }
                break;
                default:
                    break;
            }

        }

        @Override
        public void onBindStandAloneSuccess(String deviceId) {
            Log.d(TAG, "onBindStandAloneSuccess :" + deviceId);
            // Stores the returned id on the shared mDeviceInfo, so the Intents built later for the
            // Wi-Fi, result and failure screens carry it.
            mDeviceInfo.setDeviceId(deviceId);
        }
    };

    /**
     * Builds a launch Intent without discovery info, so initData will scan.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, BleDeviceListActivityV2.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        return intent;
    }

    /**
     * Builds a launch Intent that makes initData connect to the given peripheral without scanning.
     */
    public static Intent createIntent(Context context, DeviceInfo deviceInfo, BleDiscoveryInfo discoveryInfo) {
        Intent intent = new Intent(context, BleDeviceListActivityV2.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra(KEY_DEVICE_DEVICE_INFO_BLE, discoveryInfo);
        return intent;
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_ble_list;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        mBleDiscoveryDeviceInfo = intent.getParcelableExtra(KEY_DEVICE_DEVICE_INFO_BLE);
    }

    @Override
    protected void initActivityNeed() {
        // Holds the shared manager instance that row taps use and that doFinish releases.
        mWDManager = ILWDManager.getInstance();
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {
        // The callback is registered before connectWD or a scan can start activation, since all
        // bind progress arrives through it.
        ILIotKit.getBindCenter().setBindCallback(mBindCallback);
        ILWDManager mWDManager = ILWDManager.getInstance();
        mWDManager.init(activity());
        // Model info is looked up from the launching DeviceInfo's model; its category id goes onto
        // every peripheral before connecting, and its name labels each list row.
        mModelInfosBean = IMIServerConfigApi.getInstance().getIMIModels().getModel(mDeviceInfo.getModel());
        if (mBleDiscoveryDeviceInfo != null) {
            Log.d(TAG, "BleDiscoveryDeviceInfo initData: " + mBleDiscoveryDeviceInfo);
            // A peripheral is built from the passed discovery info with null as its second
            // argument, tagged with the DeviceInfo and category, and connected at once, so the
            // search view is never shown.
            ILBlePeripheral blePeripheral = ILBlePeripheral.connectDeviceInfo(mBleDiscoveryDeviceInfo.getDevice(),
                    null, mBleDiscoveryDeviceInfo.getRssi(),
                    mBleDiscoveryDeviceInfo.getAddress());
            blePeripheral.setExtData(mDeviceInfo);
            blePeripheral.setCategoryKey(String.valueOf(mModelInfosBean.getCategoryId()));
            connectWD(blePeripheral);
        } else {
            startScanBlueDev();
        }
        // The receiver is registered after the first scan or connect has been started, and
        // onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBtReceiver, intentFilter);
    }


    private void connectWD(ILBlePeripheral devInfo) {
        // Shows the connecting overlay and hides the search area, so the list can't be tapped
        // again while activation runs.
        startConnectAnim(true);
        mRlSearchRoot.setVisibility(View.GONE);
        Ilog.d(TAG, "connectWD: devInfo " + devInfo.toString());
        devInfo.setExtData(mDeviceInfo);
        devInfo.setType(ILLinkType.BLE_1);
        // Activation uses the default home config when OEMUtils reports rooms are open, and the
        // without-home config otherwise.
        ILIotKit.getBindCenter().startActivateDevice(devInfo, OEMUtils.getInstance().isOpenRoom() ?
                ILDeviceBindHomeConfig.ILDeviceBindHomeConfigDefault : ILDeviceBindHomeConfig.ILDeviceBindHomeConfigWithoutHome);
    }

    @Override
    public void initView() {

        TextView title_bar_title = (TextView) findViewById(R.id.title_bar_title);
        title_bar_title.setText(getString(R.string.add_device_text));

        TextView title_bar_text = (TextView) findViewById(R.id.title_bar_text);
        title_bar_text.setText(getString(R.string.my_help));
        title_bar_text.setVisibility(View.GONE);
        mConnectingView = findView(R.id.connecting_view);
        search_view = findView(R.id.search_view);

        animView = (ImageView) findView(R.id.iv_search_logo);

        // Four frames of 200 each, looped by setOneShot(false); the scan code starts and stops it,
        // and onDestroy stops it again.
        mAnim = new AnimationDrawable();
        mAnim.addFrame(ContextCompat.getDrawable(activity(), R.drawable.link_ble_anim1), 200);
        mAnim.addFrame(ContextCompat.getDrawable(activity(), R.drawable.link_ble_anim2), 200);
        mAnim.addFrame(ContextCompat.getDrawable(activity(), R.drawable.link_ble_anim3), 200);
        mAnim.addFrame(ContextCompat.getDrawable(activity(), R.drawable.link_ble_anim4), 200);
        mAnim.setOneShot(false);

        animView.setImageDrawable(mAnim);

        mRlSearchRoot = findView(R.id.rl_search_root);
        reScanBt = (TextView) findView(R.id.retry_btn);

        ListView lv = (ListView) findView(R.id.list);
        mAdapter = new BleDevAdapter();
        lv.setAdapter(mAdapter);
        mConnectAnim = findView(R.id.connecting_image_anim);
    }

    @Override
    public void setListener() {
        // The help entry gets a listener even though its view is hidden above.
        reScanBt.setOnClickListener(this);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        /*进入帮助页面*/
        findView(R.id.title_bar_text).setOnClickListener(this);
    }

    private void cancelOpenBleDialog() {
        // Only dismisses; the field keeps the dialog until its cancel button clears it.
        if (mBleEnableShow != null) {
            mBleEnableShow.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rescanning rechecks the permissions, so if they are still missing the settings dialog
        // shows again.
        if (requestCode == REQUEST_CODE_OPEN_SETTING) {
            startScanBlueDev();
        }
    }

    /**
     * 开始扫描蓝牙
     */
    private void startScanBlueDev() {
        // On API 31 and up, missing any of the three Bluetooth permissions shows the settings
        // dialog and returns here without scanning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(activity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity(), Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                openSDK31BleSetting();
                return;
            }
        }
        // The retry button stays disabled until discovery reports a failure; only onFailed turns
        // it back on.
        reScanBt.setEnabled(false);
        search_view.setVisibility(View.VISIBLE);
        mAnim.start();
        devInfoList.clear();
        // Address from the launching DeviceInfo; when it is empty, every matching device is listed
        // instead of being auto-connected.
        String mac = mDeviceInfo.getAddress();
        // Discovery runs for BLE devices with a limit of 10000; results arrive in onSuccess and
        // errors in onFailed.
        ILBindCenter.getDefault().startDiscoveryDevice(ILDiscoveryType.BLE_DEVICE, 10000, new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "startDiscoveryDevice onFailed: " + e.toString());
                // The views are reset only while the activity is still alive, but the
                // enable-Bluetooth dialog below is tried in either case.
                if (!isFinishing()) {
                    reScanBt.setEnabled(true);
                    search_view.setVisibility(View.GONE);
                    mAnim.stop();
                }
                // Only the Bluetooth-disabled error code prompts to turn Bluetooth on; other
                // failures just leave the retry button enabled.
                if (e.getCode() == BleErrorConst.EXC_BLE_CHECK_BLE_ENABLE_FAIL.errorCode) {
                    doSettingOpenBle();
                }
            }

            @Override
            public void onSuccess(List<DeviceInfo> data) {
                Log.d(TAG, "startDiscoveryDevice onSuccess: " + data.toString());
                if (isFinishing()) {
                    return;
                }
                for (int i = 0; i < data.size(); i++) {
                    DeviceInfo info = data.get(i);
                    // A result is kept only when its model equals the launching DeviceInfo's model
                    // and it is a BleDiscoveryDeviceInfo; others are dropped silently.
                    if (TextUtils.equals(info.getModel(), mDeviceInfo.getModel()) &&
                            info instanceof BleDiscoveryDeviceInfo) {
                        BleDiscoveryDeviceInfo deviceInfo = (BleDiscoveryDeviceInfo) info;
                        ILBlePeripheral blePeripheral = ILBlePeripheral
                                .connectDeviceInfo(deviceInfo.getDevice(), deviceInfo.rssi, deviceInfo.address);
                        // A non-empty address on the launching DeviceInfo means a specific device
                        // is wanted. Its MAC is compared with the colons stripped, so
                        // "AA:BB:CC:DD:EE:FF" matches "AABBCCDDEEFF". On a match the discovery is
                        // stopped, the device is connected at once and the rest of this batch is
                        // skipped.
                        if (!TextUtils.isEmpty(mac) &&
                                TextUtils.equals(mac, blePeripheral.getDevMac().replace(":", ""))) {
                            Ilog.i(TAG, " address  " + mac);
                            ILBindCenter.getDefault().stopDiscovery();
                            blePeripheral.setType(ILLinkType.BLE_1);
                            blePeripheral.setCategoryKey(String.valueOf(mModelInfosBean.getCategoryId()));
                            connectWD(blePeripheral);
                            return;
                        } else {
                            // contains and indexOf use ILBlePeripheral's equals, so a device seen
                            // again updates its RSSI in place, and the list redraws only when the
                            // value changed. Example: a known peripheral at -70 reported again at
                            // -62 is set to -62, with one notifyDataSetChanged.
                            if (!devInfoList.contains(blePeripheral)) {
                                devInfoList.add(blePeripheral);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                int pos = devInfoList.indexOf(blePeripheral);
                                if (blePeripheral.getRssi() != devInfoList.get(pos).getRssi()) {
                                    devInfoList.get(pos).setRssi(blePeripheral.getRssi());
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first finishes through the superclass, then releases the WD manager.
        super.onBackPressed();
        doFinish();
    }

    private void doFinish() {
        if (mWDManager != null) {
            mWDManager.release();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Return mirrors back: finish, then release the WD manager.
        switch (v.getId()) {
            case R.id.retry_btn:
                startScanBlueDev();
                break;
            case R.id.title_bar_text:
                startActivity(AddDeviceHelpActivity.createIntent(activity()));
                break;
            case R.id.title_bar_return:
                finish();
                doFinish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the frame animation and removes the Bluetooth receiver registered in initData.
        mAnim.stop();
        unregisterReceiver(mBtReceiver);
    }

    /**
     * 蓝牙适配器(adapter) 广播
     */
    public final BtReceiver mBtReceiver = new BtReceiver();

    /**
     * Listens for adapter state changes; only the change to STATE_ON acts.
     */
    public class BtReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra reads as BluetoothAdapter.ERROR and is ignored, like any state
                // other than on.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON) {
                    // Dismisses the enable-Bluetooth prompt, which never dismisses itself, then
                    // restarts discovery.
                    cancelOpenBleDialog();
                    startScanBlueDev();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Caches a row's views on the recycled convertView, so findViewById runs only when a row is
     * first inflated.
     */
    private class ViewHolder {
        private ImageView iv_rssi;
        private TextView tv_mac;
        private TextView tv_name;
    }

    class BleDevAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return devInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return devInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id shifts whenever devInfoList changes order or size.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity()).inflate(R.layout.item_ble_list_view, parent, false);
                holder = new ViewHolder();
                holder.iv_rssi = (ImageView) convertView.findViewById(R.id.iv_rssi);
                holder.tv_mac = (TextView) convertView.findViewById(R.id.tv_mac);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ILBlePeripheral peripheral = devInfoList.get(position);
            // Every row shows the model's name rather than a per-device name; rows are told apart
            // by MAC and signal icon.
            String deviceName = mModelInfosBean.getName();
            holder.tv_name.setText(deviceName);
            holder.tv_mac.setText(peripheral.getDevMac());
            setRssiLogo(peripheral.getRssi(), holder.iv_rssi);

            // A tap stops the WD manager's scanner, tags the peripheral with BLE_1 and the
            // category key, and connects to it.
            convertView.setOnClickListener(v -> {
                mWDManager.getBluetoothDevScanner(BleDeviceListActivityV2.this).stopScan();
                peripheral.setType(ILLinkType.BLE_1);
                peripheral.setCategoryKey(String.valueOf(mModelInfosBean.getCategoryId()));
                connectWD(peripheral);
            });
            return convertView;
        }
    }

    public void openSettingPage() {
        // Opens this app's system details page for a result, so onActivityResult can rescan when
        // the user returns.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        activity().startActivityForResult(intent, REQUEST_CODE_OPEN_SETTING);
    }

    private void openSDK31BleSetting() {
        // Cancel closes this screen; OK opens the app settings page.
        ImiDialog dialog = ImiDialog.show(activity());
        dialog.setTitleText(R.string.imi_check_ble_connect_is_open);
        dialog.setPositiveButton(R.string.open_setting);
        dialog.setCancelButtonColor(Color.rgb(0x49, 0x6e, 0xe0));
        dialog.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {
                finish();
            }

            @Override
            public void onClickOk(View view) {
                openSettingPage();
            }
        });
    }

    private void doSettingOpenBle() {
        mBleEnableShow = ImiDialog.show(activity());
        mBleEnableShow.setTitleText(R.string.imi_check_ble_is_open);
        mBleEnableShow.setPositiveButton(R.string.open_setting);
        // The dialog can't be cancelled and doesn't dismiss itself on OK, so it stays up until the
        // receiver sees Bluetooth turn on or the user cancels.
        mBleEnableShow.setCancelable(false);
        mBleEnableShow.setAutoDismiss(false);
        mBleEnableShow.setCancelButtonColor(Color.rgb(0x49, 0x6e, 0xe0));
        mBleEnableShow.setOnClickDecisionListener(new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View view) {
                mBleEnableShow = null;
                finish();
            }

            @Override
            public void onClickOk(View view) {
                // Asks the adapter to turn on; the STATE_ON broadcast that follows is what
                // dismisses the dialog and rescans.
                BleManager.getInstance().enableBluetooth();
            }
        });
    }

    private void doBindBleFail(ILBindError errorInfo) {
        Ilog.i(TAG, "doBindBleFail errorInfo " + errorInfo);
        Intent intent;
        // A sub code of 17 builds a message from BindFailUIHelper plus an extra tip line and
        // passes it with the main code. Any other sub code passes the sub code and error message
        // straight through.
        if (17 == errorInfo.subCode) {
            String errorMsg = BindFailUIHelper.bleDevAckFail(activity(), errorInfo.code, errorInfo.subCode, "");
            errorMsg = errorMsg.concat("\n" + getResources().getString(R.string.door_system_not_bind_tips));
            intent = BleDeviceBindResultActivity.createIntent(activity(), errorInfo.code, 0, errorMsg, mDeviceInfo, errorMsg, false);
        } else {
            intent = BleDeviceBindResultActivity.createIntent(activity(), errorInfo.subCode, errorInfo.errMsg, mDeviceInfo);
        }
        startActivity(intent);
        // This screen is finished after the result screen starts, so it leaves the back stack.
        finish();
    }

    private void setRssiLogo(int rssi, ImageView iv_rssi) {
        // Sorts RSSI into four icons: -50 and up gives icon_sign_4, -51 to -65 icon_sign_3, -66 to
        // -80 icon_sign_2, and below -80 icon_sign_1. Example: -72 fails the first two tests and
        // lands on icon_sign_2.
        if (rssi >= -50) {
            iv_rssi.setImageResource(R.drawable.icon_sign_4);
        } else if (rssi < -50 && rssi >= -65) {
            iv_rssi.setImageResource(R.drawable.icon_sign_3);
        } else if (rssi < -65 && rssi >= -80) {
            iv_rssi.setImageResource(R.drawable.icon_sign_2);
        } else {
            iv_rssi.setImageResource(R.drawable.icon_sign_1);
        }
    }

    private void showPressDeviceDialog() {
        if (mDevicePressDialog != null && mDevicePressDialog.getDialog().isShowing()) {
            //上次对话框还在占用中...
            return;
        }
        // The dialog is pinned to the bottom and stretched to full width before its content is
        // added.
        mDevicePressDialog = ImiDialog.show(activity());

        Window window = mDevicePressDialog.getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        //修改为沾满整个屏
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        ImageView connectingImage = new ImageView(activity());
        connectingImage.setImageResource(R.drawable.ellipse_progress);
        mDevicePressDialog.addIconView(connectingImage);
        startLoadRotateAnimation(connectingImage);
        mDevicePressDialog.getTitleView().setTextColor(getResources().getColor(R.color.settings_subtitle_text_color_v2));
        // Neither back nor an outside touch can close it.
        mDevicePressDialog.setCancelable(false);
        mDevicePressDialog.setCanceledOnTouchOutside(false);
        mDevicePressDialog.setImageResourceIcon(R.drawable.ble_lock_device_commit);
        // Started with 30, and each tick rewrites the title with the tip text followed by the
        // value in brackets, e.g. (25). onFinish only logs, so the dialog stays until state 2406
        // or a bind error dismisses it.
        mDevicePressDialog.startTimer(30, activity(), new ImiDialog.TimerCallback() {
            @Override
            public void onFinish() {
                Ilog.i(TAG, " wait finish");
            }

            @Override
            public void onTime(int i) {
                mDevicePressDialog.setTitleText(String.format(getResources().getString(R.string.imi_ble_device_commit_tips) + "(%1s)", i));
            }
        });
        //默认隐藏确定取消按钮
        mDevicePressDialog.showBottomRoot(false);
    }

    /**
     * 关闭对话框
     */
    private void dismissPressDeviceDialog() {
        if (mDevicePressDialog != null) {
            mDevicePressDialog.dismiss();
        }
    }

    /*--------外部WD控制开始----------*/

    /**
     * 连接中转图过渡动画
     */
    private void startConnectAnim(boolean isStart) {
        // The change runs inside a Runnable posted to ILThreadPool.MainThreadHandler rather than
        // directly, so it happens after the current call returns.
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
            if (isStart) {
                startLoadRotateAnimation(mConnectAnim);
                mConnectingView.setVisibility(View.VISIBLE);
            } else {
                mConnectAnim.getAnimation().cancel();
                mConnectingView.setVisibility(View.GONE);
            }
        });

    }

    private void startLoadRotateAnimation(View view) {
        // Loads the shared rotate animation with a linear interpolator for a constant spin; both
        // the connecting image and the dialog icon use it.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_circle_rotate);
        LinearInterpolator lir = new LinearInterpolator();
        anim.setInterpolator(lir);
        view.startAnimation(anim);
    }

}
