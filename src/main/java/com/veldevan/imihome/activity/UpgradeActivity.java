/*
 * Shows pending firmware upgrades for the user's own devices and a pending app upgrade on one
 * screen. Each onResume clears the result list and asks the device manager about every device that
 * is neither shared nor a subdevice. Each answer, and the end of the loop, posts
 * MSG_UPDATE_ADAPTER. Handling that message redraws the list and then re-checks the app version.
 * The empty-state view is shown when no device needs an upgrade, but an app upgrade found
 * afterwards hides it again, so the device refresh must run before the app check. The upgrade-all
 * button taps the app button and then every device row still offering an update.
 */
package com.veldevan.imihome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.UpgradeDeviceAdapter;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.api.req.bean.APPVersionInfoResult;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.link.utils.ApkUtil;
import com.veldevan.sdk.upgrade.OnDownloadListener;
import com.fentaria.view.PieProgressBar;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 设备升级
 */
public class UpgradeActivity extends BaseImiActivity implements View.OnClickListener, OnDownloadListener {
    /**
     * Message code posted to mHandler; handleMessage answers it by redrawing the device list from
     * mUpdateInfoItem.
     */
    public static final int MSG_UPDATE_ADAPTER = 101;
    private View mReturn;
    private TextView mTitleText;
    private View mTitleBar;
    private View mDeviceRoot;
    private View mMsgDefault;
    private ImageView mMsgDefaultIV;
    private TextView mMsgDefaultTV;

    private RecyclerView mRecyclerView;
    private UpgradeDeviceAdapter mUpgradeAdapter;

    /**
     * Devices whose firmware check says an update is needed. As a CopyOnWriteArrayList, each
     * iteration works on a snapshot, so callbacks can add entries while the handler reads it. The
     * same instance is handed to the adapter.
     */
    private List<UpdateInfo> mUpdateInfoItem = new CopyOnWriteArrayList<>();

    private View mAPPUpgradeRoot;
    private TextView mAPPUpgradeName;
    private ImageView mAPPUpgradeIcon;
    private TextView mAPPUpgradeCurVersion;
    private TextView mAPPUpgradeNewVersion;
    private TextView mAPPUpgradeInfo;
    private TextView mUpdateBtn;

    private View mPbProgressRoot;
    private PieProgressBar mPbProgress;
    private TextView mTxtProgress;

    private View mDeviceTitleText;
    private TextView mUpdateAllBtn;

    @Override
    protected void handleIntent(Intent intent) {

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_upgradle;
    }

    /**
     * start upgrade activity
     */
    public static void showUpgradeActivity(Activity context) {
        // Plain explicit intent with no extras; handleIntent reads nothing from it.
        Intent intent = new Intent(context, UpgradeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initView() {
        mReturn = findView(R.id.title_bar_return);

        mTitleBar = findView(R.id.title_bar_more);
        mTitleBar.setVisibility(View.GONE);
        mTitleText = (TextView) findView(R.id.title_bar_title);
        mTitleText.setText(R.string.comm_setting_upgrade);

        mDeviceRoot = findView(R.id.device_upgrade_root_ll);
        mRecyclerView = (RecyclerView) findView(R.id.device_upgrade_list);

        mMsgDefault = findView(R.id.no_message_default);
        // The screen starts with the no-upgrades view showing; updateDeviceView and
        // showAPPUpgradeInfoView decide later whether it stays.
        mMsgDefault.setVisibility(View.VISIBLE);
        mMsgDefaultIV = (ImageView) findView(R.id.msg_default_iv);
        mMsgDefaultTV = (TextView) findView(R.id.msg_default_tv);

        mMsgDefaultIV.setImageResource(R.drawable.pic_tick);
        mMsgDefaultTV.setText(R.string.upgrade_none);

        // The app row is not made visible here; showAPPUpgradeInfoView does that only when the
        // server reports a higher version code.
        mAPPUpgradeRoot = findViewById(R.id.app_upgrade_root_ll);
        mUpdateBtn = (TextView) findView(R.id.upgrade_btn);

        mAPPUpgradeName = findViewById(R.id.msg_system_item_title);
        mAPPUpgradeName.setText(R.string.app_main_name);
        mAPPUpgradeIcon = findViewById(R.id.msg_system_item_icon);
        mAPPUpgradeCurVersion = findViewById(R.id.msg_system_item_date);
        mAPPUpgradeNewVersion = findViewById(R.id.msg_system_item_content);
        mAPPUpgradeInfo = findViewById(R.id.upgrade_info);


        mPbProgressRoot = findViewById(R.id.rl_progress_root);
        mPbProgress = findViewById(R.id.pb_progress);
        mTxtProgress = findViewById(R.id.txt_progress);
        // Linking the text view lets the pie bar write its own percent label whenever setPercent
        // is called.
        mPbProgress.setPercentView(mTxtProgress);
        mPbProgress.setBackgroundResource(R.drawable.link_progress_filled_not);
        //将进度条置为1
        mPbProgress.setPercent(1.0f);

        mDeviceTitleText = findView(R.id.upgrade_device_title);
        // Stays hidden until at least one device needs an upgrade.
        mDeviceTitleText.setVisibility(View.GONE);
        mUpdateAllBtn = findViewById(R.id.upgrade_all_btn);

    }

    @Override
    public void initData() {
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void setListener() {
        // mUpdateBtn gets its listener in showAPPUpgradeInfoView instead, once an app update is
        // known.
        mReturn.setOnClickListener(this);
        mUpdateAllBtn.setOnClickListener(this);
    }

    /**
     * check all device upgrade state
     */
    private void doCheckAllDevice() {
        // The list is emptied first so results from an earlier resume are not shown twice; it is
        // rebuilt from the answers that follow.
        mUpdateInfoItem.clear();
        List<DeviceInfo> infoList = IndependentHelper.getCommDeviceManager().getDevList();
        // Example: with three devices, one of them shared, two checks start and up to three
        // MSG_UPDATE_ADAPTER messages are posted, two from the callbacks and one after the loop.
        for (final DeviceInfo device : infoList) {
            // 跳过分享的设备和子设备
            if (device.isShare || device.isSubset()) {
                continue;
            }
            IndependentHelper.getCommDeviceManager().checkFirmwareUpgradeInfo(device, new ILCallback<UpdateInfo>() {
                @Override
                public void onSuccess(UpdateInfo updateInfo) {
                    // Up-to-date devices and failed checks add nothing, but both still post a
                    // refresh so the screen follows the latest answers.
                    if (updateInfo.isNeedUpdate()) {
                        mUpdateInfoItem.add(updateInfo);
                    }
                    mHandler.obtainMessage(MSG_UPDATE_ADAPTER).sendToTarget();
                }

                @Override
                public void onFailed(ILException e) {
                    mHandler.obtainMessage(MSG_UPDATE_ADAPTER).sendToTarget();
                }
            });

        }
        // Posted at once so the screen is drawn, and the app check runs, even when there are no
        // devices or none has answered yet.
        mHandler.obtainMessage(MSG_UPDATE_ADAPTER).sendToTarget();
    }

    /**
     * 更新设备的固件版本和app的版本
     */
    private void updateDeviceView(List<UpdateInfo> mUpdateInfoItem) {
        // With an empty list the default view shows. doCheckAppUpgrade, called at the end of this
        // method, may hide it again when an app update exists.
        showDefaultNoneView(mUpdateInfoItem.size() <= 0);
        if (mUpdateInfoItem.size() > 0) {
            mDeviceTitleText.setVisibility(View.VISIBLE);
        } else {
            mDeviceTitleText.setVisibility(View.GONE);
        }
        // The adapter and layout manager are set up once, on the first refresh; later refreshes
        // only pass the list again. Each refresh also fetches the app version afresh.
        if (mUpgradeAdapter == null) {
            mUpgradeAdapter = new UpgradeDeviceAdapter(activity(), mUpdateInfoItem);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity());
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mUpgradeAdapter);
        } else {
            mUpgradeAdapter.refurbishData(mUpdateInfoItem);
        }
        //检查APP的信息并更新到UI上
        doCheckAppUpgrade();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Other message codes are left to the base class.
        if (msg.what == MSG_UPDATE_ADAPTER) {
            updateDeviceView(mUpdateInfoItem);
        }
    }

    /**
     * 检查APP最新版本信息
     */
    private void doCheckAppUpgrade() {
        // The cached result, if any, is shown at once; the server request then redraws the view
        // when it answers. A failed request leaves whatever the cache showed.
        APPVersionInfoResult apConfigInfo = IMIServerConfigApi.getInstance().getAPPVersionInfo();
        showAPPUpgradeInfoView(apConfigInfo);

        IMIServerConfigApi.getInstance().getAppVersionInfo(new ImiCallback<APPVersionInfoResult>() {
            @Override
            public void onSuccess(APPVersionInfoResult appVersionInfoResult) {
                showAPPUpgradeInfoView(appVersionInfoResult);
            }

            @Override
            public void onFailed(int error, String errorInfo) {

            }
        });
    }

    /**
     * 显示APP的更新情况
     */
    private void showAPPUpgradeInfoView(APPVersionInfoResult info) {
        // A null result leaves the app row as it is.
        if (info == null) {
            return;
        }
        //获取当前版本信息
        int curVersionCode = ApkUtil.getVersionCode(activity());
        //获取服务器的版本信息
        int newVersionCode = info.getAppVersionCode();
        // Example: an installed code of 120 against a server code of 121 shows the row; 121
        // against 121 returns with no change.
        if (curVersionCode >= newVersionCode) {
            //获取当前内部版本大于等于服务器版本，无需更新
            return;
        }
        showDefaultNoneView(false);
        mAPPUpgradeRoot.setVisibility(View.VISIBLE);
        // Both strings are format patterns. The current-version pattern takes the installed
        // version name; the new-version pattern takes the version string from the server.
        final String curVersion = String.format(getResources().
                        getString(R.string.upgrade_cur_version),
                ApkUtil.getVersionName(activity()));
        final String newVersion = String.format(getResources().
                        getString(R.string.upgrade_new_version),
                info.getAppVersion());
        mAPPUpgradeInfo.setText(info.getIssueLog());
        mAPPUpgradeNewVersion.setText(newVersion);
        mAPPUpgradeCurVersion.setText(curVersion);
        // Set on every call, so each call replaces the earlier listener.
        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from opening the store is caught and reported with a
                // store-not-found toast.
                try {
                    //跳转至应用商店
                    ApkUtil.gotoScore(activity());
                } catch (Exception e) {
                    ToastUtil.showMessage(activity(), R.string.not_found_appstore, Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * show default none view
     */
    private void showDefaultNoneView(boolean isShow) {
        mMsgDefault.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.upgrade_all_btn) {
            upgradeAllDevice();
        }
    }

    /**
     * upgrade all devices
     */
    private void upgradeAllDevice() {
        // Taps the app upgrade button first. If no app update was found, that button has no
        // listener from this class and the tap does nothing.
        mUpdateBtn.performClick();
        if (mUpgradeAdapter != null && mUpgradeAdapter.list.size() > 0) {
            for (int i = 0; i < mUpgradeAdapter.list.size(); i++) {
                // findViewHolderForAdapterPosition returns null for rows not laid out, so a holder
                // is made and bound for an off-screen device, which is triggered too.
                BaseRecyclerHolder viewHolder = (BaseRecyclerHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder == null) {
                    viewHolder = mUpgradeAdapter.createViewHolder(mRecyclerView, mUpgradeAdapter.getItemViewType(i));
                    mUpgradeAdapter.bindViewHolder(viewHolder, i);
                }
                if (viewHolder != null) {
                    TextView upgradeUpdateTv = (TextView) viewHolder.getView(R.id.upgrade_btn);
                    // A row is tapped only while its button text equals the update-now string;
                    // rows showing any other text are skipped.
                    if (getResources().getString(R.string.update_now).equals(upgradeUpdateTv.getText().toString())) {
                        upgradeUpdateTv.performClick();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUpgradeAdapter != null) {
            // Passes the close of the screen on to the adapter.
            mUpgradeAdapter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs each time the screen returns to the foreground, not only on creation.
        doCheckAllDevice();
    }

    @Override
    public void start() {
    }

    @Override
    public void error(Exception e) {
    }

    @Override
    public void downloading(int max, int progress) {
    }

    @Override
    public void done(File apk) {
    }

    @Override
    public void cancel() {
    }

    /**
     * 下载app 新版本中
     */
    private void downloadingApp(int percent) {
        // The int percent widens to a float; the linked text view shows the value.
        mPbProgress.setPercent(percent);
    }

    /**
     * 下载完成
     */
    private void downloadFinishApp() {
        // After a download the progress pie hides and the button returns, labelled install.
        mPbProgressRoot.setVisibility(View.GONE);
        mUpdateBtn.setVisibility(View.VISIBLE);
        mUpdateBtn.setText(R.string.upgrade_install);
    }

    /**
     * 开始下载app
     */
    private void startDownloadApp() {
        mPbProgressRoot.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while
        // the pie shows.
        mUpdateBtn.setVisibility(View.INVISIBLE);
    }
}
