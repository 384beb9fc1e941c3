/*
 * Builds the "My" tab. It shows the logged-in user's name, ID and avatar, and its rows open the
 * user info, sharing, help, feedback, about, settings and upgrade screens. It also keeps the red
 * dots for updates, feedback and share invites. initData registers a local receiver, and a
 * device-list-success broadcast runs the share, app/firmware update and feedback checks one after
 * another on a single-thread executor. Those checks write shared boolean flags and post message
 * 1001 (or a runnable) to mHandler; handleMessage turns the flags into dot visibility and
 * broadcasts a combined flag for the tab. onResume repeats the device and feedback checks when
 * logged in, and onDestroy unregisters the receiver.
 */
package com.veldevan.imihome.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.threadpool.ThreadPool;
import com.veldevan.base.BaseImiFragment;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imifeedbackmodule.net.FeedbackManager;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.AboutActivity;
import com.veldevan.imihome.activity.MySettingActivity;
import com.veldevan.imihome.activity.UpgradeActivity;
import com.veldevan.imihome.activity.userinfo.UserInfoActivity;
import com.veldevan.independent.bean.share.IMIShareStatus;
import com.veldevan.independent.bean.share.ShareInfoBean;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.api.req.bean.APPVersionInfoResult;
import com.veldevan.independent.iot.listener.IMemberCallback;
import com.veldevan.independent.ui.share.ShareManagerActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.sdk.utils.ApkUtil;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.statistics.EventOption;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 我的页面
 */
public class FragmentMy extends BaseImiFragment implements View.OnClickListener {
    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private final String TAG = this.getClass().getSimpleName();
    private ImageView ivMyHeadIcon;
    private TextView mUserName, mUserID;
    private View rl_share, rlAbout, rlHelp, mFeedback;
    private ImageView mNewFeedbackRed;
    private View rlUserInfo;
    private ImageView mUpdateView;
    private RelativeLayout mUpdateItem;
    // 是否需要更新
    private boolean isNeedUpdate;
    /**
     * Set from the server's result in checkAppUpdate; when it and isNeedUpdate are both true,
     * showAPPUpgradeInfoView opens the upgrade screen instead of only showing the dot.
     */
    private boolean isCoerce;
    private ImageView mShareMsgView;
    /**
     * True when the first share entry returned by isShowShareRedBot is pending; it drives the
     * share dot and is one of the four flags ORed into the tab dot.
     */
    private boolean mShareMsgRead = false;
    private EventOption appOption; //行为分析


    /**
     * One worker thread, so the checks started by repeated device-list broadcasts run one after
     * another; checkAppUpdate blocks this thread while it waits for the server.
     */
    private final ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initFragmentNeed() {

    }

    @Override
    protected void handleBundle(Bundle data) {

    }

    @Override
    protected void initData() {
        // Keyed by getUserId, which gives an empty string when no person is logged in.
        appOption = EventOption.getAppOption(getUserId());
        IntentFilter intentFilter = new IntentFilter("ACTION_login_success");
        intentFilter.addAction("ACTION_app_config_update"); //APP 配置更新
        intentFilter.addAction("action_device_list_success");
        // Registered with the activity's LocalBroadcastManager; onDestroy unregisters the same
        // receiver. The receiver's switch has cases for login success and device list success
        // only.
        LocalBroadcastManager.getInstance(activity()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void initView() {
        mUpdateView = findView(R.id.new_update_red);
        mNewFeedbackRed = findView(R.id.new_feedback_red);
        ivMyHeadIcon = findView(R.id.ivMyHeadIcon);
        mUserName = findView(R.id.tvMyName);
        mUserID = findView(R.id.tvMyID);
        rl_share = findView(R.id.rl_share);
        rlAbout = findView(R.id.rlAbout);
        rlHelp = findView(R.id.rl_help);
        mShareMsgView = findView(R.id.share_red_tips);
        mFeedback = findView(R.id.rl_help_feedback);
        mUpdateItem = findView(R.id.rl_update);
        rlUserInfo = findView(R.id.rl_user_info);
        TextView versionVView = findView(R.id.tv_versionCode);
        // Prefixes the version name with "V", e.g. a version name of 1.2.3 shows as V1.2.3.
        versionVView.setText("V" + ApkUtil.getVersionName(activity()));
        refurbishUserName();
        refurbishUserICON();
    }

    @Override
    public void onClick(View v) {
        // The avatar, the user row, the ID text and the name text all lead to the same user info
        // screen; any unlisted id does nothing.
        switch (v.getId()) {
            case R.id.ivMyHeadIcon:
            case R.id.rl_user_info:
            case R.id.tvMyID:
            case R.id.tvMyName:
                doClickGotoUserInfo();
                break;
            case R.id.rl_share:
                doClickGotoShare();
                break;
            case R.id.rl_help:
                doClickGotoHelp();
                break;
            case R.id.rl_help_feedback:
                doClickGotoFeedback();
                break;
            case R.id.rlAbout:
                doClickGotoAbout();
                break;
            case R.id.rlSetting:
                startActivity(new Intent(activity(), MySettingActivity.class));
                break;
            case R.id.rl_update:
                doClickGotoUpdate();
                break;
            default:
                break;
        }
    }

    private void doClickGotoUserInfo() {
        startActivity(new Intent(activity(), UserInfoActivity.class));
    }

    protected void doClickGotoShare() {
        startActivity(new Intent(activity(), ShareManagerActivity.class));
    }

    private void doClickGotoFileManager() {
    }

    private void doClickGotoHelp() {
        // Help is opened through the router by URL rather than by an explicit Intent.
        Router.getInstance().toUrl(activity(), "link://feedback/pages/FAQFeedback");
    }

    private void doClickGotoFeedback() {
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Feedback, activity());
    }

    private void doClickGotoAbout() {
        startActivity(new Intent(activity(), AboutActivity.class));
    }

    private void doClickGotoUpdate() {
        UpgradeActivity.showUpgradeActivity(activity());
    }


    private void refurbishUserName() {
        LoginComponent loginComponent = LoginPlatform.getInstance()
                .getLoginComponent();
        // With no login component or no person, the views keep whatever they showed before.
        if (loginComponent == null || loginComponent.getIMIPeople() == null) {
            return;
        }
        IMIPeople imiPeople = loginComponent.getIMIPeople();
        String userName = "";
        // Display name fallback order is user name, then account user ID, then email, then phone;
        // e.g. an empty user name with ID 12345 shows 12345.
        if (!TextUtils.isEmpty(imiPeople.getUserName())) {
            userName = imiPeople.getUserName();
        } else if (!TextUtils.isEmpty(imiPeople.getImiAccount().getUserID())) {
            userName = imiPeople.getImiAccount().getUserID();
        } else if (!TextUtils.isEmpty(imiPeople.getUserEmail())) {
            userName = imiPeople.getUserEmail();
        } else {
            userName = imiPeople.getUserPhone();
        }
        // The ID line always uses the account user ID, formatted into the user_info_id string,
        // whichever name was chosen above.
        mUserID.setText(String.format(getResources().getString(R.string.user_info_id), imiPeople.getImiAccount().getUserID()));
        mUserName.setText(userName);
        mUserName.setVisibility(View.VISIBLE);

    }

    private void refurbishUserICON() {
        IMIPeople imiPeople = LoginPlatform.getInstance()
                .getLoginComponent().getIMIPeople();
        if (imiPeople != null) {
            // The default avatar drawable is passed for both the placeholder and the error image;
            // nothing is drawn if no person is logged in.
            ImageUtils.getInstance().displayCircleImg(ivMyHeadIcon,
                    imiPeople.getIcon(),
                    R.drawable.mine_icon_defauletavatar,
                    R.drawable.mine_icon_defauletavatar);
        }
    }

    private String getUserId() {
        IMIPeople imiPeople = LoginPlatform.getInstance().getLoginComponent().getIMIPeople();
        if (imiPeople == null) {
            Ilog.e("", "getUserId  imiPeople == nul");
            // An empty ID is returned so callers such as initData still get a non-null key.
            return "";

        }
        return imiPeople.getImiAccount().getUserID();
    }

    /**
     * 版本号更新
     * 1 设备是否有版本更新
     * 2 app是否有版本更新
     */
    //设备更新
    private boolean isDeviceNeedUpdate = false;
    /**
     * Holds the last readHot result from FeedbackManager; it drives the feedback dot.
     */
    private boolean isFeedbackReadHot = false;

    private void doCheckAllDevice() {
        List<DeviceInfo> devices = IndependentHelper.getCommDeviceManager().getDevList();
        // With no devices the flag is cleared and 1001 is posted at once, so the dots refresh
        // without any firmware request.
        if (devices.isEmpty()) {
            isDeviceNeedUpdate = false;
            Message message = mHandler.obtainMessage(1001);
            message.sendToTarget();
            return;
        }
        for (int i = 0, len = devices.size(); i < len; i++) {
            final DeviceInfo deviceInfo = devices.get(i);
            // Shared devices and subset devices are skipped; if every device is skipped, no 1001
            // message is sent from here.
            if (deviceInfo.isShare || deviceInfo.isSubset()) {
                continue;
            }
            // Each owned device gets its own pool task, and each successful reply posts 1001, so
            // the dot refreshes as replies arrive rather than once at the end.
            ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    IndependentHelper.getCommDeviceManager().checkFirmwareUpgradeInfo(deviceInfo, new ILCallback<UpdateInfo>() {
                        @Override
                        public void onSuccess(UpdateInfo updateInfo) {
                            // The flag is only ever raised here, so one device needing an update
                            // keeps the dot on even if later devices report none.
                            if (updateInfo.isNeedUpdate()) {
                                isDeviceNeedUpdate = true;
                            }
                            Message message = mHandler.obtainMessage(1001);
                            message.sendToTarget();
                        }

                        @Override
                        public void onFailed(ILException e) {

                        }
                    });
                }
            });
        }
    }


    //反馈信息
    private void doCheckFeedbackMessage() {
        FeedbackManager.getInstance().readHot(new ILCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isRead) {
                // The Boolean is stored as delivered and the dots refresh through 1001; a failed
                // call leaves the previous value in place.
                isFeedbackReadHot = isRead;
                Message message = mHandler.obtainMessage(1001);
                message.sendToTarget();
            }

            @Override
            public void onFailed(ILException e) {

            }
        });
    }

    /**
     * Runs on the executor thread. It resets the device flag, then waits for the app version. A
     * needed app update takes precedence: a forced one opens the upgrade screen and an optional
     * one only refreshes the dots. Device firmware is checked only when the app needs no update.
     * isNeedUpdate is not reset here, so a failed version request keeps the value from the last
     * successful one.
     */
    private void showAPPUpgradeInfoView() {
        isCoerce = false;
        isDeviceNeedUpdate = false;
        checkAppUpdate();
        if (isNeedUpdate) {
            if (isCoerce) {
                // Opened on the main thread, and only while the fragment is attached.
                mHandler.post(() -> {
                    if (isAdded()) {
                        UpgradeActivity.showUpgradeActivity(activity());
                    }
                });
            } else {
                Message message = mHandler.obtainMessage(1001);
                message.sendToTarget();
            }
        } else {
            doCheckAllDevice();
        }
    }

    /**
     * 验证 APP 是否有更新
     */
    private void checkAppUpdate() {
        // A count of one makes the calling thread wait until either callback has run; both
        // callbacks count down, so success, null result and failure all release it.
        final CountDownLatch latch = new CountDownLatch(1);
        IMIServerConfigApi.getInstance().getAppVersionInfo(new ImiCallback<APPVersionInfoResult>() {
            @Override
            public void onSuccess(APPVersionInfoResult result) {
                // A null result or a detached fragment leaves both flags untouched, but the latch
                // is still released below.
                if (result != null && isAdded()) {
                    int appVersionCode = result.getAppVersionCode();
                    int versionCode = ApkUtil.getVersionCode(activity());
                    // Compares the installed version code with the server's, e.g. installed 120
                    // and server 125 gives true, while 125 and 125 gives false.
                    isNeedUpdate = versionCode < appVersionCode;
                    isCoerce = result.isCoerce();
                }
                latch.countDown();
            }

            @Override
            public void onFailed(int code, String msg) {
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "ACTION_login_success":
                    // Login success refreshes only the name and avatar; the red-dot checks wait
                    // for the device list broadcast.
                    refurbishUserName();
                    refurbishUserICON();
                    break;
                case "action_device_list_success":
                    // 检查在后台线程执行，checkAppUpdate 会阻塞等待结果
                    mSingleThreadExecutor.execute(() -> {
                        // Order matters: the share query is started first, the app and device
                        // update check blocks until the version is known, then the feedback query
                        // starts.
                        isShowShareRedBot();
                        showAPPUpgradeInfoView();
                        doCheckFeedbackMessage();
                    });
                    break;
            }
        }
    };

    private void updateRedDot(boolean isShow) {
        // Picks the tab index for the dot: 4 for overseas builds, otherwise 3 when cloud purchase
        // is open, otherwise 2.
        int tag = 2;
        if (OEMUtils.getInstance().isOverseas()) {
            tag = 4;
        } else if (OEMUtils.getInstance().isOpenCloudBuy()) {
            tag = 3;
        }
        sendUpdateTagRedPointMsg(isShow, tag);
    }

    @Override
    protected void setListener() {
        rlAbout.setOnClickListener(this);
        rlHelp.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        mUpdateItem.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        // The settings row has no field, so it is looked up here just to attach the listener.
        findView(R.id.rlSetting).setOnClickListener(this);
        ivMyHeadIcon.setOnClickListener(this);
        mUserID.setOnClickListener(this);
        mUserName.setOnClickListener(this);
        rlUserInfo.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(activity()).unregisterReceiver(mBroadcastReceiver);
    }

    private void sendUpdateTagRedPointMsg(boolean isShow, int tag) {
        // Sends the tab index and the show flag as extras of a local broadcast; e.g. tag 2 with
        // true asks for the dot on page 2.
        Intent intent = new Intent("action_red_point_REFURBISH");
        intent.putExtra("intent_fragment_page", tag);
        intent.putExtra("intent_fragment_page_red_isShow", isShow);
        LocalBroadcastManager.getInstance(activity()).sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When not logged in, nothing is refreshed and no check is started.
        if (!IndependentHelper.getImiHostApi().isLogin()) {
            return;
        }
        refurbishUserName();
        refurbishUserICON();
        // onResume runs only the device and feedback checks; the app version check runs only after
        // a device list broadcast.
        doCheckAllDevice();
        doCheckFeedbackMessage();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1001:
                // The update row's dot shows if either the app or any owned device needs an
                // update.
                if (isDeviceNeedUpdate || isNeedUpdate) {
                    mUpdateView.setVisibility(View.VISIBLE);
                } else {
                    mUpdateView.setVisibility(View.GONE);
                }
                if (isFeedbackReadHot) {
                    // 有新反馈
                    mNewFeedbackRed.setVisibility(View.VISIBLE);
                } else {
                    mNewFeedbackRed.setVisibility(View.GONE);
                }
                // 更新分享消息红点
                if (mShareMsgRead) {
                    mShareMsgView.setVisibility(View.VISIBLE);
                } else {
                    mShareMsgView.setVisibility(View.GONE);
                }
                // The tab dot is the OR of all four flags; e.g. only new feedback hides the update
                // dot but still shows the tab dot.
                updateRedDot(isDeviceNeedUpdate || isFeedbackReadHot || isNeedUpdate || mShareMsgRead);
                break;
        }
    }

    /**
     * 检查分享是否有未读消息
     */
    private void isShowShareRedBot() {
        // The query's result is handled on the main thread through mHandler. isAdded is checked
        // before posting and again when the runnable runs, since the fragment can detach in
        // between.
        IndependentHelper.getCommMemberManger().queryShareDeviceList(new IMemberCallback<List<ShareInfoBean>>() {
            @Override
            public void onSuccess(List<ShareInfoBean> shareInfoBeans) {
                if (!isAdded()) return;
                mHandler.post(() -> {
                    if (!isAdded()) return;
                    //只判断第一条是否为 pending
                    if (shareInfoBeans.size() > 0) {
                        ShareInfoBean shareInfoBean = shareInfoBeans.get(0);
                        mShareMsgRead = shareInfoBean.getShareState() == IMIShareStatus.pending;
                        Log.i(TAG, shareInfoBean.getShareState() + "    onSuccess:   " + mShareMsgRead);

                        if (mShareMsgRead) {
                            mShareMsgView.setVisibility(View.VISIBLE);
                        } else {
                            mShareMsgView.setVisibility(View.GONE);
                        }
                    } else {
                        mShareMsgRead = false;
                        mShareMsgView.setVisibility(View.GONE);
                    }
                    // The tab dot gets the combined flag, as 1001 sends it.
                    updateRedDot(isDeviceNeedUpdate || isFeedbackReadHot || isNeedUpdate || mShareMsgRead);
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                // On failure the share dot is hidden and the tab dot is set to the inverse of the
                // last stored share flag, not the combined flag.
                if (!isAdded()) return;
                Log.d("mSystemMsgRead ", "onFailed: errorInfo " + msg);
                mHandler.post(() -> {
                    if (!isAdded()) return;
                    updateRedDot(!mShareMsgRead);
                    mShareMsgView.setVisibility(View.GONE);
                });
            }
        });
    }
}
