/*
 * Shows the add-device screen: a grid of supported models grouped under title rows, a search list
 * over the same models, and a strip of nearby devices found by discovery. Model data comes from
 * IMIServerConfigApi, first from its cached models and then from a fresh request, and each build
 * posts message 1001 so handleMessage refreshes both the grid and the search list on the handler.
 * Discovery starts in onResume and stops in onPause; its success posts MSG_SCAN_DEV_SUCCESS_VIEW,
 * which rebuilds the nearby strip grouped by model. Picking a model starts linking through the
 * registered scan plugin, while a scanned code or a result for request 1002 opens
 * BindAndUseActivity and closes this screen. Each resume also checks location, Wi-Fi and
 * Bluetooth, and shows a dialog for each check that fails.
 */
package com.veldevan.imihome.activity.link;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.iot.bean.ILModels;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.GpsUtils;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.activity.ActivityManager;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.link.bindsuccess.BindAndUseActivity;
import com.veldevan.imihome.adapter.ShowDeviceGVAdapter;
import com.veldevan.imihome.adapter.ShowDeviceSearchAdapter;
import com.veldevan.imihome.adapter.scan.ScanDeviceAdapter;
import com.veldevan.imihome.bean.DeviceModelBean;
import com.veldevan.imihome.fragment.link.AddDeviceNearbyFragmentV2;
import com.veldevan.imihome.pub.bind.BindDeviceCompat;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.scan.AddDeviceScanPlugin;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.manager.ILBindCenter;
import com.veldevan.kt.app.GlobalApp;
import com.veldevan.link.telvelia.wifimanager.BaseWifiManager;
import com.veldevan.link.telvelia.wifimanager.WifiHelper;
import com.veldevan.link.telvelia.wifimanager.WifiManager;
import com.clj.fastble.BleManager;
import com.github.promeg.pinyinhelper.Pinyin;
import com.fentaria.loglib.Ilog;
import com.fentaria.view.ImiDialog;
import com.fentaria.view.recyclerview.CustomGLayoutManager;
import com.fentaria.view.recyclerview.GridItemDecoration;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import zalritec.core.IScanPlugin;
import zalritec.core.ScanManager;

public class AlAddDeviceActivity extends BaseImiActivity<BasePresenter>
        implements View.OnClickListener, ComRecyclerAdapter.OnItemClickListener {

    private static final String TAG = AlAddDeviceActivity.class.getSimpleName();

    /**
     * Message codes for handleMessage. Only MSG_SCAN_DEV_SUCCESS_VIEW is posted and handled here;
     * the grid refresh uses the literal 1001 instead.
     */
    public static final int MSG_SCAN_DEV_SUCCESS_VIEW = 0;//扫描成功
    public static final int MSG_SCAN_DEV_FAIL_VIEW = 1; //未扫描到设备

    /**
     * Closes this screen when the "key_finish_ACTION" broadcast arrives. It is registered in
     * initData and unregistered in onDestroy, so the two calls must stay paired.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: " + intent.getAction());
            finish();
        }
    };

    private ImageView mScanView;
    private EditText mTitleBarSearchView;

    private RecyclerView mDeviceListGridView;
    private RecyclerView mSearchView;
    private ShowDeviceGVAdapter mDeviceAdapter;
    private ShowDeviceSearchAdapter mSearchAdapter;
    private List<DeviceModelBean> mDeviceTypeList;
    private List<DeviceModelBean> mDeviceSearcheList;
    private BaseWifiManager mWifiManager;
    private View mScanViewNnmRoot;
    private TextView mScanNumberText;
    private View mRootAllScanDevice;
    private ScanDeviceAdapter mScanDevAdapter;
    private ILModels mImiModels;
    /**
     * Scan plugin registered with ScanManager under "AddDeviceScanPlugin" in initData and removed
     * in onDestroy. The same instance also starts linking for models picked from the grid or the
     * search list.
     */
    private final AddDeviceScanPlugin mAddDeviceScanPlugin = new AddDeviceScanPlugin(new IScanPlugin()
    {

        @Override
        public void dealCode(Context context, String s)
        {
            // The scanned text is read as a URI, and only its "pk", "dn" and "token" query
            // parameters are used. A parameter that is absent becomes null on the DeviceInfo, and
            // "dn" fills both name fields.
            Uri uri = Uri.parse(s);
            DeviceInfo deviceInfo = new DeviceInfo();
            String mModel = uri.getQueryParameter("pk");
            deviceInfo.mModel = mModel;
            deviceInfo.name = uri.getQueryParameter("dn");
            deviceInfo.mDeviceName = uri.getQueryParameter("dn");
            String token =  uri.getQueryParameter("token");
            deviceInfo.token = token;
            Log.d(TAG, "IScanPlugin dealCode  mModel : "+deviceInfo.getModel()+"-  name --  "+deviceInfo.name+"--- token --"+deviceInfo.token);
            // After handing the device to the bind screen, this screen finishes, so pressing back
            // from binding does not return here.
            Intent intent = BindAndUseActivity.createIntent(activity(), (deviceInfo));
            startActivity(intent);
            finish();
        }

        @Override
        public boolean executePlugin(Context context, String s)
        {
            Log.d(TAG, "IScanPlugin executePlugin  s : "+s);
            return false;
        }
    }, "AddDeviceScanPlugin");

    /**
     * True while the nearby-devices fragment covers the screen. Back handling reads it to decide
     * whether to close the fragment or leave the activity.
     */
    private boolean isShowDeviceNear;

    @Override
    protected void handleIntent(Intent intent) {}

    @Override
    protected void initActivityNeed() {
        ActivityManager.getInstance().addStack("activity_stack_bind", this);
    }

    /**
     * Lists are created only once, so later calls reuse the same objects that the adapters and
     * click handlers hold.
     */
    private void addCameraGridViewData() {
        if (mDeviceTypeList == null) {
            mDeviceTypeList = new ArrayList<>();
        }
        if (mDeviceSearcheList == null) {
            mDeviceSearcheList = new ArrayList<>();
        }
        // Builds first from the cached models, so the grid can fill before the network answers.
        doHandleDeviceList(IMIServerConfigApi.getInstance().getIMIModels());
        IMIServerConfigApi.getInstance().getAppModels(new ImiCallback<ILModels>()
        {
            @Override
            public void onSuccess(ILModels iLModels)
            {
                Log.d(TAG, "addCameraGridViewData ILModels: "+ iLModels);
                // A fresh result replaces the cached one. Both lists are cleared first, otherwise
                // every group would appear twice. On failure nothing changes, and the cached list
                // stays on screen.
                mDeviceTypeList.clear();
                mDeviceSearcheList.clear();
                doHandleDeviceList(iLModels);

            }

            @Override
            public void onFailed(int i, String s)
            {

            }
        });
    }

    private void checkBleSetting() {
        // Returns at once when Bluetooth is already on, so the dialog appears only while it is
        // off.
        if (BleManager.getInstance().isBlueEnable()) {
            return;
        }
        ImiDialog.OnClickDecisionListener listener = new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View view) {
                // On Android 12 (API 31) and above, enabling goes through the activity-based call;
                // older versions use the plain enable call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    BleManager.getInstance().enableBluetoothFor31(AlAddDeviceActivity.this);
                } else {
                    BleManager.getInstance().enableBluetooth();
                }
            }

            @Override
            public void onClickCancel(View view) {
            }
        };
        ImiDialog dialog = ImiDialog.show(activity());
        dialog.setTitleText(R.string.imi_scan_ble_close_tips);
        dialog.setPositiveButton(R.string.open_setting);
        dialog.setCancelButtonColor(Color.rgb(73, 110, 224));
        dialog.setOnClickDecisionListener(listener);
    }

    /**
     * Checks the GPS provider with the application context. When it is off, a dialog offers the
     * location settings.
     */
    private void checkLocationSetting() {
        boolean checkGpsProviderEnabled = GpsUtils.checkGpsProviderEnabled(GlobalApp.getAppContext());
        Ilog.i(TAG, "checkLocationSetting: checkGpsProviderEnabled :  " + checkGpsProviderEnabled);
        if (checkGpsProviderEnabled) {
            return;
        }

        ImiDialog.OnClickDecisionListener onClickDecisionListener = new ImiDialog.OnClickDecisionListener() {
            // Unlike the Wi-Fi and Bluetooth dialogs, cancelling here closes the whole screen.
            @Override
            public void onClickCancel(View v) {
                finish();
            }

            @Override
            public void onClickOk(View v) {
                GpsUtils.openLocationSetting(AlAddDeviceActivity.this);
            }
        };
        ImiDialog dailog = ImiDialog.show(activity());
        dailog.setTitleText(R.string.device_link_permission_wifi_location);
        dailog.setPositiveButton(R.string.open_setting);
        dailog.setCancelButtonColor(Color.rgb(73, 110, 224));
        dailog.setOnClickDecisionListener(onClickDecisionListener);

    }
    /**
     * Shown on Android 12 and above when a Bluetooth runtime permission is missing. OK opens this
     * app's details page through openSettingPage, where the permissions can be granted.
     */
    private void checkSDK31BleSetting() {
        ImiDialog.OnClickDecisionListener listener = new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickOk(View view) {
                openSettingPage();
            }

            @Override
            public void onClickCancel(View view) {
            }
        };
        ImiDialog dialog = ImiDialog.show(activity());
        dialog.setTitleText(R.string.imi_check_ble_connect_is_open);
        dialog.setPositiveButton(R.string.open_setting);
        dialog.setCancelButtonColor(Color.rgb(73, 110, 224));
        dialog.setOnClickDecisionListener(listener);
    }

    private void checkWIFISetting() {
        // The Wi-Fi manager is created lazily with the application context and kept for later
        // resumes.
        if (mWifiManager == null) {
            mWifiManager = (BaseWifiManager) WifiManager.create(GlobalApp.getAppContext());
        }
        if (mWifiManager.isOpened()) {
            return;
        }
        ImiDialog.OnClickDecisionListener onClickDecisionListener = new ImiDialog.OnClickDecisionListener() {
            @Override
            public void onClickCancel(View v) {

            }

            @Override
            public void onClickOk(View v) {
                WifiHelper.startWIFISettingPage(activity());
            }
        };
        ImiDialog dailog = ImiDialog.show(activity());
        dailog.setTitleText(R.string.imi_scan_wifi_close_tips);
        dailog.setPositiveButton(R.string.open_setting);
        dailog.setCancelButtonColor(Color.rgb(73, 110, 224));
        dailog.setOnClickDecisionListener(onClickDecisionListener);
    }

    /**
     * Undoes showAddDeviceNear: it hides the container, restores the search box and FAQ button,
     * hides the title, and pops the fragment transaction that showAddDeviceNear added to the back
     * stack.
     */
    private void closeAddDeviceNear() {
        mRootAllScanDevice.setVisibility(View.GONE);
        isShowDeviceNear = false;
        findView(R.id.title_bar_title).setVisibility(View.GONE);
        mTitleBarSearchView.setVisibility(View.VISIBLE);
        mScanView.setVisibility(View.VISIBLE);
        getSupportFragmentManager().popBackStack();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, AlAddDeviceActivity.class);
    }

    /**
     * 获取设备列表
     */
    private void doHandleDeviceList(ILModels iLModels) {
        // Builds the grid list as one title row per group, followed by that group's models. The
        // model lists are looked up by the group id turned into a string. If a group has no entry,
        // it is skipped without a title row, and later groups are still added.
        List<ILModels.ModelTypesBean> tempTypeBeans = iLModels.getModelTypes();
        // When the model types are null, it returns before posting 1001, so no refresh runs for
        // this data.
        if (tempTypeBeans == null) return;
        for (ILModels.ModelTypesBean modelTypesBean : tempTypeBeans) {
            // Model lists are keyed by the group id as text; for example, a group with id 7 reads
            // the entry "7".
            List<ILModels.ModelInfosBean> modelInfosBeanList = iLModels.getModelInfos().get(String.valueOf(modelTypesBean.getGroupingId()));
            if (modelInfosBeanList == null) continue;
            setTagTitleItem(modelTypesBean);
            for (ILModels.ModelInfosBean modelInfosBean : modelInfosBeanList) {
                DeviceModelBean deviceModelBean = new DeviceModelBean(modelInfosBean, null);
                mDeviceTypeList.add(deviceModelBean);
                mDeviceSearcheList.add(deviceModelBean);
            }
        }
        mHandler.obtainMessage(1001).sendToTarget();

    }

    /**
     * Builds the search source from the grid data. Title rows (tag 101) are dropped, and each
     * model gets an index letter and a search key. The letter is the first character of the pinyin
     * of the model name, uppercased. When the pinyin is empty, or its first character is not A to
     * Z, the letter is "#"; for example, a name starting with "3" gets "#".
     */
    private ArrayList<DeviceModelBean> fillData(List<DeviceModelBean> tempDeviceList) {
        ArrayList<DeviceModelBean> resultList = new ArrayList<>();
        for (DeviceModelBean deviceModelBean : tempDeviceList) {
            if (deviceModelBean.getTag() == 101) continue;
            String modelName = deviceModelBean.getModelInfosBean().getModelName();
            String letter;
            // The "," separator keeps the syllables apart, so only the first character decides the
            // letter.
            String pinyin = Pinyin.toPinyin(modelName, ",");
            if (pinyin.isEmpty()) {
                letter = "#";
            } else {
                letter = pinyin.substring(0, 1).toUpperCase();
                if (!letter.matches("[A-Z]")) { // 如果不在A-Z中则默认为“#”
                    letter = "#";
                } else {
                    letter = letter.toUpperCase();
                }
            }
            // The same bean objects are shared with the grid list, so these keys are set on the
            // grid items as well.
            deviceModelBean.setFuzzyKey(letter);
            deviceModelBean.setSourceKey(modelName);
            resultList.add(deviceModelBean);
        }
        return resultList;
    }

    private void getScanDeviceList() {
        // Discovery starts on every resume and is stopped in onPause. Failures are only logged, so
        // the nearby strip keeps whatever it showed before.
        ILIotKit.getBindCenter().startDiscoveryDevice(new ILCallback<List<DeviceInfo>>() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "startScan  onFailed error " + e.toString());
            }

            @Override
            public void onSuccess(List<DeviceInfo> list) {
                // Rebuilding runs through the handler, and the discovered list is read again from
                // getDevLinkList instead of this callback's argument.
                mHandler.obtainMessage(MSG_SCAN_DEV_SUCCESS_VIEW).sendToTarget();

            }
        });
    }

    /**
     * The first call builds the adapter, the grid layout and the decoration. Later calls only hand
     * the adapter the current list; adding the decoration again would stack extra spacing.
     */
    private void onRefreshCameraGridView() {
        if (mDeviceAdapter == null) {

            mDeviceAdapter = new ShowDeviceGVAdapter(activity(), mDeviceTypeList);
            mDeviceAdapter.setOnItemClickListener(this);
            CustomGLayoutManager layoutManager = new CustomGLayoutManager(activity(), 3);
            // Title rows fill all 3 columns and model items take 1. For example, a group with 4
            // models lays out as a title row, a row of 3 models, and a row with 1 model. The
            // lookup reads mDeviceTypeList by position, so the adapter's data must stay in the
            // same order as that list.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    DeviceModelBean deviceModelBean = mDeviceTypeList.get(position);
                    if (deviceModelBean.getTag() == 101) {
                        return 3;
                    } else {
                        return 1;
                    }
                }
            });
            mDeviceListGridView.setLayoutManager(layoutManager);
            mDeviceListGridView.setAdapter(mDeviceAdapter);
            mDeviceListGridView.addItemDecoration(new GridItemDecoration(3));
        } else {
            mDeviceAdapter.refurbishData(mDeviceTypeList);
        }
    }


    /**
     * Runs after every grid refresh. It replaces mDeviceSearcheList with a new list without title
     * rows and builds a new adapter each time, so the text watcher always filters the latest
     * adapter.
     */
    private void onRefreshListView() {
        mDeviceSearcheList = fillData(mDeviceSearcheList);
        mSearchAdapter = new ShowDeviceSearchAdapter(mDeviceSearcheList);
        CustomGLayoutManager layoutManager = new CustomGLayoutManager(activity(), 3);
        mSearchView.setLayoutManager(layoutManager);
        mSearchView.setAdapter(mSearchAdapter);
        mSearchAdapter.setItemClickListener((com.veldevan.imihome.adapter.BaseRecyclerAdapter.OnItemClickListener) (adapter, view, position) -> {
            // The position is read from the adapter's current data list, which may be filtered,
            // not from mDeviceSearcheList.
            DeviceModelBean modelBean = mSearchAdapter.getDataList().get(position);
            mAddDeviceScanPlugin.startLinkDelegate(activity(),modelBean.getModelInfosBean(), null, null);
        });
    }

    /**
     * Groups the discovered devices by model into mScanModelDeviceBeanList. A device is skipped
     * when it has no model or the model is not in mImiModels. A device whose model already has a
     * group is appended to it; otherwise it starts a new group that takes its model, address and
     * device name.
     */
    private void scanDeviceItemView() {
        List<DeviceInfo> tempList = IndependentHelper.getCommLink().getDevLinkList();
        Log.d(TAG, "scanDeviceItemView: devLinkList " + tempList.size());

        int size = 0;
        // The list is locked while it is cleared and rebuilt, because the adapter and the click
        // handler hold this same list object.
        synchronized (mScanModelDeviceBeanList) {
            mScanModelDeviceBeanList.clear();
            String model = "";
            for (DeviceInfo deviceInfo : tempList) {
                boolean isAdd = true;
                model = deviceInfo.getModel();
                if (TextUtils.isEmpty(model)) continue;
                ILModels.ModelInfosBean modelInfosBean = mImiModels.getModel(model);
                // Unknown models are skipped when the looked-up entry has an empty model.
                if (TextUtils.isEmpty(modelInfosBean.getModel())) continue;
                // The device takes the model name from the server config as both its name and
                // nickname, so the tile shows the model name instead of the raw discovered name.
                deviceInfo.setName(modelInfosBean.getModelName());
                deviceInfo.setNickName(modelInfosBean.getModelName());

                for (ScanDeviceAdapter.ScanModelDeviceBean scanModelDeviceBean : mScanModelDeviceBeanList) {
                    if (TextUtils.equals(scanModelDeviceBean.getModel(), model)) {
                        // size counts devices, not groups, and is only logged.
                        size++;
                        isAdd = false;// 不添加
                        scanModelDeviceBean.getListDevice().add(deviceInfo);
                    }
                }

                if (!isAdd) {
                    continue;
                }
                size++;
                List<DeviceInfo> list = new ArrayList<>();
                list.add(deviceInfo);
                ScanDeviceAdapter.ScanModelDeviceBean bean = new ScanDeviceAdapter.ScanModelDeviceBean(list, deviceInfo.getModel(), deviceInfo.getAddress(), deviceInfo.getDeviceName());
                mScanModelDeviceBeanList.add(bean);
            }
            Log.d(TAG, "scanDeviceItemView:totalCount" + size);
            Log.d(TAG, "scanDeviceItemView:mScanModelDeviceBeanList" + mScanModelDeviceBeanList.size());
            // The grid shows 3 tiles, and the counter shows how many groups are left over. For
            // example, 5 groups show "2" and make the counter visible; 3 or fewer hide it.
            if (mScanModelDeviceBeanList.size() > 3) {
                mScanViewNnmRoot.setVisibility(View.VISIBLE);
                mScanNumberText.setText(MessageFormat.format("{0}", mScanModelDeviceBeanList.size() - 3));
            } else {
                mScanViewNnmRoot.setVisibility(View.GONE);
            }

            if (mScanDevAdapter == null) {
                mScanDevAdapter = new ScanDeviceAdapter(activity(), mScanModelDeviceBeanList);
                CustomGLayoutManager layoutManager = new CustomGLayoutManager(activity(), 3);
                mDeviceRecyclerView.setLayoutManager(layoutManager);
                mDeviceRecyclerView.setAdapter(mScanDevAdapter);
                // The position indexes mScanModelDeviceBeanList. A group with more than one device
                // opens the category list so the user can pick one; a single device is bound
                // directly with model info taken from the current server config.
                mScanDevAdapter.setOnItemClickListener((ComRecyclerAdapter.OnItemClickListener) (adapter, view, position) -> {
                            ScanDeviceAdapter.ScanModelDeviceBean scanModelDeviceBean = mScanModelDeviceBeanList.get(position);
                            Ilog.i(TAG, " scanModelDeviceBean " + scanModelDeviceBean.toString());
                            ILModels iLModels = IMIServerConfigApi.getInstance().getIMIModels();
                            ILModels.ModelInfosBean modelInfosBean = iLModels.getModel(scanModelDeviceBean.getModel());
                            List<DeviceInfo> list = scanModelDeviceBean.getListDevice();
                            if (list.size() > 1) {
                                startActivity(ScanDevNearbyCategoryListActivity.createIntent(activity(), (ArrayList<DeviceInfo>) list));
                                return;
                            }
                            DeviceInfo deviceInfo = list.get(0);
                            BindDeviceCompat.doRouterBindDevice(activity(), modelInfosBean, deviceInfo);
                        }
                );

            } else {
                mScanDevAdapter.refurbishData(mScanModelDeviceBeanList);
            }
        }
    }

    /**
     * Adds a header row for a group. It carries only the type bean, with no model info, and tag
     * 101 is what the span lookup, fillData and onItemClick use to recognise it.
     */
    private void setTagTitleItem(ILModels.ModelTypesBean modelTypesBean) {
        DeviceModelBean deviceItem = new DeviceModelBean(null, modelTypesBean);
        deviceItem.setTag(101);
        mDeviceTypeList.add(deviceItem);
    }

    /**
     * 显示附近视图
     */
    private void showAddDeviceNear() {
        mRootAllScanDevice.setVisibility(View.VISIBLE);
        isShowDeviceNear = true;
        Fragment fragment = new AddDeviceNearbyFragmentV2();
        // The fragment gets a new list holding the current groups, so later rebuilds of
        // mScanModelDeviceBeanList do not clear it. The group objects themselves are still shared.
        Bundle bundle = AddDeviceNearbyFragmentV2.createBundle(new ArrayList<>(mScanModelDeviceBeanList));
        fragment.setArguments(bundle);
        // The transaction goes on the back stack so that closeAddDeviceNear can remove it with
        // popBackStack.
        getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.ll_add_device, fragment).commit();
        ((TextView) findView(R.id.title_bar_title)).setText(R.string.imi_search_device_title);
        mTitleBarSearchView.setVisibility(View.GONE);
        mScanView.setVisibility(View.GONE);
    }

    private void startLoadRotateAnimation(@NonNull View view) {//加载
        android.view.animation.Animation rotateAnimation = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.anim_circle_rotate);
        // The linear interpolator keeps the rotation at an even speed instead of easing at each
        // cycle.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotateAnimation);
    }

    private void toFAQ() {
        // The bundle is taken from BundlePool and passed with the fixed model key, the feedback
        // name string and type 2 to the feedback FAQ route.
        Bundle bundle = BundlePool.obtain();
        bundle.putString("key_device_model", "SBBD");
        bundle.putString("key_device_name", GlobalApp.getString(R.string.imi_feedback_device_bind));
        bundle.putInt("INTENT_KEY_FEEDBACK_TYPE", 2);
        Router.getInstance().toUrl(activity(), "link://feedback/pages/toCommFaq", bundle);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Posted by doHandleDeviceList after each build. The grid is refreshed before the
            // search list is rebuilt from the same data.
            case 1001:
                onRefreshCameraGridView();//获取列表展示到界面
                onRefreshListView();//为了搜索
                break;
            case MSG_SCAN_DEV_SUCCESS_VIEW:
                scanDeviceItemView();// 刷新附近设备界面
                break;
            default:
        }
    }

    @Override
    public void initData() {
        IntentFilter filter = new IntentFilter("key_finish_ACTION");
        // On Android 14 (API 34) and above, the receiver is registered as not exported, so only
        // broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(finishReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishReceiver, filter);
        }
        ScanManager.getInstance().registerPlugin("AddDeviceScanPlugin", mAddDeviceScanPlugin);
        addCameraGridViewData();
        // A direct refresh in addition to the one the handler runs after message 1001. mImiModels
        // is read only after the list is built, and scanDeviceItemView depends on it.
        onRefreshCameraGridView();
        mImiModels = IMIServerConfigApi.getInstance().getIMIModels();
    }

    @Override
    public void initView() {
        // Both scan_recycler_view and tv_scan_number are found with findViewById; the other views
        // go through the base class findView.
        mDeviceRecyclerView = findViewById(R.id.scan_recycler_view);
        mTitleBarSearchView = (EditText) findView(R.id.et_title_bar_title);
        mScanView = (ImageView) findView(R.id.title_bar_more);
        mScanView.setVisibility(View.VISIBLE);
        mScanView.setImageResource(R.drawable.imi_question_mark_btn_sleecter);
        mDeviceListGridView = (RecyclerView) findView(R.id.camera_gridView);
        mSearchView = (RecyclerView) findView(R.id.device_search_list);
        mTitleBarSearchView.setText("");
        // The loading icon keeps spinning for the life of the view; nothing here stops it.
        startLoadRotateAnimation(findView(R.id.loading_scan_anim));
        mRootAllScanDevice = findView(R.id.ll_add_device);
        mScanViewNnmRoot = findView(R.id.ll_root_scan_num);
        mScanViewNnmRoot.setVisibility(View.GONE);
        mScanNumberText = findViewById(R.id.tv_scan_number);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles a result for request code 1002 in the same way as a scanned code: productKey,
        // deviceName and token fill a DeviceInfo. Then the bind screen opens and this one
        // finishes. Without a productKey extra nothing happens.
        if(requestCode == 1002) {
            if(data != null && data.getStringExtra("productKey") != null) {
                DeviceInfo deviceInfo = new DeviceInfo();
                String mModel = data.getStringExtra("productKey");
                deviceInfo.mModel = mModel;
                deviceInfo.name = data.getStringExtra("deviceName");
                deviceInfo.mDeviceName = data.getStringExtra("deviceName");
                String token =  data.getStringExtra("token");
                deviceInfo.token = token;
                Log.d(TAG, "onActivityResult: " +deviceInfo.getModel()+"- ---  " +deviceInfo.name+"-----"+deviceInfo.token);
                Intent intent = BindAndUseActivity.createIntent(activity(), (deviceInfo));
                startActivity(intent);
                finish();
            }
        }
    }
    @Override
    public void onBackPressed() {
        // While the nearby fragment is open, back closes only the fragment and resets the title
        // bar; otherwise it leaves the screen.
        if (isShowDeviceNear) {
            closeAddDeviceNear();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The title bar back button follows the same rule as the system back key.
        if (id == R.id.title_bar_return) {
            if (isShowDeviceNear) {
                closeAddDeviceNear();
            } else
                finish();
        } else if (id == R.id.title_bar_more) {
            toFAQ();

        } else if (id == R.id.ll_root_scan_num) {
            showAddDeviceNear();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_device_al;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver and the scan plugin are removed here, matching their registration in
        // initData.
        unregisterReceiver(finishReceiver);
        ScanManager.getInstance().unRegisterPlugin("AddDeviceScanPlugin");
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int pos) {
        // pos indexes mDeviceTypeList, which includes title rows; those rows ignore clicks.
        DeviceModelBean bean = mDeviceTypeList.get(pos);
        if (bean.getTag() == 101) {
            return;
        } else {
            mAddDeviceScanPlugin.startLinkDelegate(activity(),bean.getModelInfosBean(), null, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the discovery that onResume starts, so scanning runs only while the screen is in
        // the foreground.
        ILBindCenter.getDefault().stopDiscovery();
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A recreated instance closes right after restoring, so the screen never comes back from
        // saved state.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Discovery starts before the checks below, so it runs even while one of their dialogs is
        // showing.
        getScanDeviceList();
        checkLocationSetting();
        checkWIFISetting();
        // On Android 12 and above, all three Bluetooth permissions are required. If any one is
        // missing, the settings dialog is shown and the check on whether Bluetooth is on is
        // skipped until a later resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(activity(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity(), Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(activity(), Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                checkSDK31BleSetting();
                return;
            }
        }
        checkBleSetting();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the text triggers the watcher, which hides the search list and shows the grid
        // again on the next return.
        mTitleBarSearchView.setText("");
    }

    public void openSettingPage() {
        // Opens the system details page for this app's own package.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used by this screen.
        return null;
    }


    /**
     * Holds the discovered devices grouped by model. It is also the lock for scanDeviceItemView
     * and is read by the nearby tile clicks and by showAddDeviceNear.
     */
    private final ArrayList<ScanDeviceAdapter.ScanModelDeviceBean> mScanModelDeviceBeanList = new ArrayList<>();
    private RecyclerView mDeviceRecyclerView;


    @Override
    public void setListener() {
        mScanView.setOnClickListener(this);
        findView(R.id.title_bar_return).setOnClickListener(this);
        mScanViewNnmRoot.setOnClickListener(this);
        mTitleBarSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The adapter may still be null before the first grid refresh, so filtering is
                // skipped until it exists.
                if (mSearchAdapter != null) {
                    mSearchAdapter.getFilter().filter(s.toString());
                }
                // Any text shows the filtered search list in place of the grid; empty text brings
                // the grid back.
                if (s.toString().length() > 0) {
                    mSearchView.setVisibility(View.VISIBLE);
                    mDeviceListGridView.setVisibility(View.GONE);
                } else {
                    mSearchView.setVisibility(View.GONE);
                    mDeviceListGridView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }

}
