/*
 * Shows the signed-in user's name, ID and avatar above a menu whose rows each open another screen,
 * and keeps red-dot hints for app or device upgrades, unread feedback answers and pending device
 * shares. The hint flags are set from callbacks on worker threads and on a single-thread executor,
 * and the UI is changed only on the main thread. Callbacks send message 1001 through mHandler, and
 * handleMessage recomputes every dot from the flags. It also broadcasts one combined flag so the
 * tab bar can show its own dot. The receiver is registered in initData and unregistered in
 * onDestroy, and local broadcasts and onResume trigger the rechecks.
 */
package com.veldevan.personal.page;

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
import com.aliyun.iot.commonapp.base.router.app.AppRouterKey;
import com.veldevan.base.BaseImiFragment;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.UpdateInfo;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imifeedbackmodule.net.FeedbackManager;
import com.veldevan.independent.bean.share.IMIShareStatus;
import com.veldevan.independent.bean.share.ShareInfoBean;
import com.veldevan.independent.constants.AppConstant;
import com.veldevan.independent.iot.ICommApi;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.api.req.bean.APPVersionInfoResult;
import com.veldevan.independent.iot.listener.IMemberCallback;
import com.veldevan.independent.ui.share.ShareManagerActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.personal.R;
import com.veldevan.personal.page.upgrade.UpgradeActivity;
import com.veldevan.personal.page.userinfo.UserInfoActivity;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.sdk.utils.ApkUtil;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.statistics.EventOption;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentMy extends BaseImiFragment implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * Set by checkAppUpdate when the installed version code is lower than the server's version
     * code.
     */
    private boolean isNeedUpdate; //是否需要进行APP升级
    /**
     * Set to true by any owned device whose firmware check reports an update. It is reset to false
     * only when the device list is empty or when showAPPUpgradeInfoView starts.
     */
    private boolean isDeviceNeedUpdate; //是否需要进行设备升级
    /**
     * Holds the last answer from FeedbackManager.readHot and controls the feedback row's dot.
     */
    private boolean isFeedbackReadHot; //是否还有未读的问答

    /**
     * True only when the first entry returned by queryShareDeviceList is in the pending share
     * state.
     */
    private boolean mShareMsgRead = false;  // 是否有新的消息

    /**
     * Read right after checkAppUpdate. When it is set together with isNeedUpdate, the upgrade
     * screen opens without a tap.
     */
    private boolean isCoerce; // 是否需要进行强制更新
    private View rlAbout;
    private View rl_share;
    private View rlHelp;
    private RelativeLayout mUpdateItem;//升级item
    /**
     * One dot covers both app and device upgrades, so it is visible when either isNeedUpdate or
     * isDeviceNeedUpdate is true.
     */
    private ImageView mUpdateView; //APP升级的红点提示及设备升级的红点提示
    private ImageView mNewFeedbackRed;//新的反馈问题的红点提示

    private View mFeedback, rlMessage;
    private View rlUserInfo; //个人资料item

    private EventOption appOption;

    private ImageView ivMyHeadIcon;

    private TextView mUserName;
    private TextView mUserID;

    private ImageView mShareMsgView;
    /**
     * Runs the work for the device-list broadcast one job at a time, so the blocking server calls
     * stay off the main thread and two broadcasts do not overlap.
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
    protected void initData() {
        // getUserId returns an empty string when nobody is logged in, so the option is built for
        // that empty ID in that case.
        appOption = EventOption.getAppOption(getUserId());

        // Four local actions are registered. The receiver below acts on login success, device list
        // loaded and device share.
        IntentFilter filter = new IntentFilter("ACTION_login_success");
        filter.addAction("ACTION_app_config_update");
        filter.addAction("action_device_list_success");
        filter.addAction("action_device_share");
        LocalBroadcastManager.getInstance(activity()).registerReceiver(mBroadcastReceiver, filter);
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
        rlMessage = findView(R.id.rl_message);
        // The message row exists only in overseas builds. Elsewhere it is removed from the layout,
        // but its click listener is still set.
        rlMessage.setVisibility(OEMUtils.getInstance().isOverseas() ? View.VISIBLE : View.GONE);
        TextView tvVersionCode = findView(R.id.tv_versionCode);
        // Shows the version name with a "V" prefix, so version name 3.2.1 is shown as "V3.2.1".
        tvVersionCode.setText("V" + ApkUtil.getVersionName(activity()));

        refurbishUserName();
        refurbishUserICON();
    }

    @Override
    protected void handleBundle(Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {
        rlAbout.setOnClickListener(this);
        rlHelp.setOnClickListener(this);
        rl_share.setOnClickListener(this);
        mUpdateItem.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        findView(R.id.rlSetting).setOnClickListener(this);
        ivMyHeadIcon.setOnClickListener(this);
        mUserID.setOnClickListener(this);
        mUserName.setOnClickListener(this);
        rlUserInfo.setOnClickListener(this);
        rlMessage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Several views map to the user-info screen: the avatar, the name, the ID text and the
        // user-info row all lead to doClickGotoUserInfo.
        int i = v.getId();
        if (i == R.id.rl_message) {
            AppRouterKey.toMessagePage(activity());
        } else if (i == R.id.rl_share) {
            doClickGotoShare();
        } else if (i == R.id.rlAbout) {
            doClickGotoAbout();
        } else if (i == R.id.rl_help) {
            doClickGotoHelp();
        } else if (i == R.id.rl_help_feedback) {
            doClickGotoFeedback();
        } else if (i == R.id.rl_update) {
            doClickGotoUpdate();
        } else if (i == R.id.rlSetting) {
            Intent intent = new Intent(activity(), MySettingActivity.class);
            startActivity(intent);
        } else if (i == R.id.ivMyHeadIcon || i == R.id.tvMyName || i == R.id.tvMyID || i == R.id.rl_user_info) {
            doClickGotoUserInfo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData, so broadcasts stop reaching this fragment once
        // it is destroyed.
        LocalBroadcastManager.getInstance(activity()).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When nobody is logged in, nothing is refreshed, including the name, avatar, device
        // upgrade and feedback checks.
        if (!IndependentHelper.getImiHostApi().isLogin()) return;

        refurbishUserName();
        refurbishUserICON();

        doCheckAllDevice();
        doCheckFeedbackMessage();
    }

    /*********************************************** 检查是否有新设备升级信息 STRAT *********************************************************/
    private void doCheckAllDevice() {
        // An empty list clears the device flag and refreshes the dots at once, because no callback
        // would ever arrive to do it.
        List<DeviceInfo> deviceList = IndependentHelper.getCommDeviceManager().getDevList();
        if (deviceList.isEmpty()) {
            isDeviceNeedUpdate = false;
            mHandler.obtainMessage(1001).sendToTarget();
            return;
        }
        int size = deviceList.size();
        for (int i = 0; i < size; i++) {
            DeviceInfo deviceInfo = deviceList.get(i);
            //如果是分享设备
            if (deviceInfo.isShare
                    //子设备
                    || deviceInfo.isSubset()) {
                continue;
            }

            // Each owned device is checked in its own pool task. Every successful result posts
            // 1001, so the dots are recomputed once per answer, and a failed check posts nothing.
            ThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    IndependentHelper.getCommDeviceManager().checkFirmwareUpgradeInfo(deviceInfo, new ILCallback<UpdateInfo>() {
                        @Override
                        public void onSuccess(UpdateInfo updateInfo) {
                            // The flag is only ever raised here, never lowered. With three devices
                            // where only the second has an update, the dot stays on after the
                            // third reports none.
                            if (updateInfo.isNeedUpdate()) {
                                isDeviceNeedUpdate = true;
                            }
                            mHandler.obtainMessage(1001).sendToTarget();
                        }

                        @Override
                        public void onFailed(ILException e) {
                        }
                    });
                }
            });
        }
    }

    /**
     * 从服务器拿取 app 更新信息
     **/
    private void showAPPUpgradeInfoView() {
        // Runs on the single-thread executor. It clears the device and forced-update flags first,
        // so stale values from an earlier pass do not decide this one.
        isDeviceNeedUpdate = false;
        isCoerce = false;
        checkAppUpdate();
        if (isNeedUpdate) {
            // A forced update opens the upgrade screen through mHandler on the main thread, and
            // only if the fragment is still attached. A normal update only lights the dot.
            if (isCoerce) {
                mHandler.post(() -> {
                    if (isAdded()) {
                        startActivity(new Intent(activity(), UpgradeActivity.class));
                    }
                });
            } else {
                mHandler.obtainMessage(1001).sendToTarget();
            }
        } else {
            // The device firmware checks run only when no app update is needed. While an app
            // update is pending, the device flag stays false from the reset above.
            doCheckAllDevice();
        }
    }

    /**
     * 服务器获取Apk信息
     */
    private void checkAppUpdate() {
        // Overseas builds never query the server, so isNeedUpdate keeps its previous value, which
        // starts as false.
        if (OEMUtils.getInstance().isOverseas()) return;
        APPVersionInfoResult appVersionInfo = IMIServerConfigApi.getInstance().getAPPVersionInfo();
        // If the server returns nothing or the fragment is detached, both flags are left as they
        // were. Example: installed code 120 and server code 125 make isNeedUpdate true, and equal
        // codes make it false.
        if (appVersionInfo != null && isAdded()) {
            int appVersionCode = appVersionInfo.getAppVersionCode();
            int versionCode = ApkUtil.getVersionCode(activity());
            //对比，是否需要升级
            isNeedUpdate = versionCode < appVersionCode;
            isCoerce = appVersionInfo.isCoerce();
        }
    }

    /*********************************************** 检查是否有新设备升级信息 END *********************************************************/

    /*********************************************** 检查是否有未读的问答信息 STRAT *********************************************************/
    private void doCheckFeedbackMessage() {
        FeedbackManager.getInstance().readHot(new ILCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isReadHot) {
                // A failed query keeps the previous value and posts no refresh.
                isFeedbackReadHot = isReadHot;
                mHandler.obtainMessage(1001).sendToTarget();
            }

            @Override
            public void onFailed(ILException e) {

            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1001) {
            // Recomputes all three dots from the flags, so a message posted by any of the checks
            // shows the current state of every hint, not only its own.
            if (isDeviceNeedUpdate || isNeedUpdate) {
                mUpdateView.setVisibility(View.VISIBLE);
            } else {
                mUpdateView.setVisibility(View.GONE);
            }

            if (isFeedbackReadHot) {
                mNewFeedbackRed.setVisibility(View.VISIBLE);
            } else {
                mNewFeedbackRed.setVisibility(View.GONE);
            }

            if (mShareMsgRead) {
                mShareMsgView.setVisibility(View.VISIBLE);
            } else {
                mShareMsgView.setVisibility(View.GONE);
            }
            // Any one of the four conditions lights the tab dot. It goes off only when all four
            // flags are false.
            updateRedDot(isDeviceNeedUpdate || isFeedbackReadHot || isNeedUpdate || mShareMsgRead);
        }
    }

    /*********************************************** 检查是否有未读的问答信息 END *********************************************************/

    private void refurbishUserName() {
        LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
        // Skips the whole update when no login component or no person is available, so the views
        // keep whatever text they had.
        if (loginComponent != null && loginComponent.getIMIPeople() != null) {
            IMIPeople userPageInfo = loginComponent.getIMIPeople();
            String imiName = "";
            // The displayed name falls back in order: user name, account user ID, email, then
            // phone. Example: with an empty user name and ID "1001", "1001" is shown.
            if (!TextUtils.isEmpty(userPageInfo.getUserName())) {
                imiName = userPageInfo.getUserName();
            } else if (!TextUtils.isEmpty(userPageInfo.getImiAccount().getUserID())) {
                imiName = userPageInfo.getImiAccount().getUserID();
            } else if (!TextUtils.isEmpty(userPageInfo.getUserEmail())) {
                imiName = userPageInfo.getUserEmail();
            } else {
                imiName = userPageInfo.getUserPhone();
            }
            // The ID line always uses the account user ID in the localized format string,
            // whichever name was chosen above.
            mUserID.setText(String.format(getResources().getString(R.string.user_info_id), userPageInfo.getImiAccount().getUserID()));
            mUserName.setText(imiName);
            mUserName.setVisibility(View.VISIBLE);
        }
    }

    private void refurbishUserICON() {
        // Unlike refurbishUserName, this does not check the login component for null before asking
        // it for the person.
        IMIPeople userPageInfo = LoginPlatform.getInstance().getLoginComponent().getIMIPeople();
        if (userPageInfo != null) {
            // The same default avatar drawable is passed for both image fallback arguments.
            ImageUtils.getInstance().displayCircleImg(ivMyHeadIcon, userPageInfo.getIcon(), R.drawable.mine_icon_defauletavatar, R.drawable.mine_icon_defauletavatar);
        }
    }

    private void doClickGotoUpdate() {
        startActivity(new Intent(activity(), UpgradeActivity.class));
    }

    protected void doClickGotoShare() {
        startActivity(new Intent(activity(), ShareManagerActivity.class));
    }

    private void doClickGotoFileManager() {
    }

    private void doClickGotoAbout() {
        startActivity(new Intent(activity(), AboutActivity.class));
    }

    private void doClickGotoHelp() {
        //跳转到帮助中心
        Router.getInstance().toUrl(activity(), ("link://feedback/pages/FAQFeedback"));
    }

    private void doClickGotoFeedback() {
        // The feedback page is opened by the host API's home-page switch, not by an intent built
        // here.
        IndependentHelper.getImiHostApi().startHomePage(ICommApi.HomePage.Feedback, activity());
    }

    private void doClickGotoUserInfo() {
        Intent intent = new Intent(activity(), UserInfoActivity.class);
        startActivity(intent);
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread for broadcasts sent through LocalBroadcastManager, so the
            // blocking work for a loaded device list is handed to the executor.
            switch (intent.getAction()) {
                //登陆刷新用户名
                case "ACTION_login_success":
                    // Refreshes only the name and avatar. The dot checks wait for the device-list
                    // broadcast that follows.
                    refurbishUserName();
                    refurbishUserICON();
                    break;

                case "action_device_list_success":
                    mSingleThreadExecutor.execute(() -> {
                        // This order matters for the dots. The share query, the app and device
                        // upgrade checks and the feedback query all run on the executor thread,
                        // and each then posts its own UI update.
                        isShowShareRedBot();
                        showAPPUpgradeInfoView();
                        doCheckFeedbackMessage();
                    });

                    break;
                case "action_device_share":
                    // A share change re-queries only the share state and leaves the other flags
                    // alone.
                    isShowShareRedBot();
                default:
                    break;
            }
        }
    };

    private void updateRedDot(boolean isShow) {
        // Picks which tab should carry the dot: the "my" tab in overseas builds, otherwise the
        // message tab when cloud purchase is open, else the cloud tab.
        sendUpdateTagRedPointMsg(isShow, OEMUtils.getInstance().isOverseas() ? AppConstant.MY_FRAGMENT :
                (OEMUtils.getInstance().isOpenCloudBuy() ? AppConstant.MESSAGE_FRAGMENT : AppConstant.CLOUD_FRAGMENT));
    }

    private void isShowShareRedBot() {
        IndependentHelper.getCommMemberManger().queryShareDeviceList(new IMemberCallback<List<ShareInfoBean>>() {
            @Override
            public void onFailed(int errorCode, final String errorInfo) {

                // The callback may arrive after the fragment is detached. This check and the one
                // inside the posted block both stop UI work on a detached fragment.
                if (!isAdded()) return;

                Log.d("mSystemMsgRead ", "onFailed: errorInfo " + errorInfo);
                mHandler.post(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    // On failure the share dot is hidden and the tab dot is sent as the inverse of
                    // the current share flag, without the other flags.
                    updateRedDot(!mShareMsgRead);
                    mShareMsgView.setVisibility(View.GONE);
                });
            }

            @Override
            public void onSuccess(List<ShareInfoBean> shareInfoBeanList) {

                if (!isAdded()) return;

                mHandler.post(() -> {
                    if (!isAdded()) {
                        return;
                    }
                    // Only the first share entry decides. A list whose first item is pending
                    // lights the dot, even if later items are in other states.
                    if (shareInfoBeanList.size() > 0) {
                        ShareInfoBean shareInfoBean = shareInfoBeanList.get(0);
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
                    // The combined flag is broadcast here, matching the value sent from handleMessage.
                    updateRedDot(isDeviceNeedUpdate || isFeedbackReadHot || isNeedUpdate || mShareMsgRead);
                });
            }
        });
    }

    /**
     * 发送更新app小红点广播
     */
    private void sendUpdateTagRedPointMsg(boolean isShow, int fragmentPage) {
        // Local broadcast telling the host which tab page to mark and whether to show its red dot.
        Intent intent = new Intent("action_red_point_REFURBISH");
        intent.putExtra("intent_fragment_page", fragmentPage);
        intent.putExtra("intent_fragment_page_red_isShow", isShow);
        LocalBroadcastManager.getInstance(activity()).sendBroadcast(intent);
    }

    /**
     * Returns an empty string, after logging an error, when no person is logged in.
     */
    private String getUserId() {

        IMIPeople peopleInfo = LoginPlatform.getInstance().getLoginComponent().getIMIPeople();
        if (peopleInfo == null) {
            Ilog.e("", "getUserId  imiPeople == nul");
            return "";
        }

        return peopleInfo.getImiAccount().getUserID();
    }
}
