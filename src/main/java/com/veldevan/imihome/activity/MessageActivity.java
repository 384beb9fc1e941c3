/*
 * Shows a message hub with system, share and feedback rows above a pull-to-refresh list of recent
 * messages grouped by device. A pull refresh runs both loaders: getAllMessageRequest fills the
 * system, feedback and share rows, and addDeviceMsgListData fills the device list. The local
 * broadcasts this activity registers for can each re-run one of them. The device loader sends one
 * request per device from a pool thread and waits on a latch before posting the grouped results to
 * the main thread. Three read flags, one per source, are shared by these paths, and
 * sendUpdateTagRedPointMsg turns them into a broadcast that shows or clears the home page red
 * point.
 */
package com.veldevan.imihome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.base.BaseActivity;
import com.veldevan.comm.bean.HomeMsgBean;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sqlite.dao.BaseDaoFactory;
import com.veldevan.comm.sqlite.dao.BaseDaoInterface;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.MessageAdapter;
import com.veldevan.imihome.bean.HomeMsgRedPoint;
import com.veldevan.independent.bean.share.IMIShareStatus;
import com.veldevan.independent.bean.share.ShareInfoBean;
import com.veldevan.independent.iot.api.req.bean.MessageSystemResult;
import com.veldevan.independent.iot.api.req.bean.MessageTimeResult;
import com.veldevan.independent.iot.listener.IMemberCallback;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.xiaomi.smarthome.common.ui.widget.CustomPullDownRefreshListView;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private CustomPullDownRefreshListView mMsgListView;
    private SettingsItemView mSystemMsgView;
    private SettingsItemView mShareMsgView;
    private SettingsItemView mFeedbackItem;
    private View mFeedbackItemRoot;

    private MessageAdapter mDeviceListAdapter;
    /**
     * One inner list per device that returned at least one message, in the order those answers
     * arrived. The same instance is handed to the adapter, and each update clears and refills it.
     */
    private List<List<HomeMsgBean>> mListDeviceInfo;
    /**
     * The read flags start true so that a source that has not answered yet cannot hold the red
     * point on. sendUpdateTagRedPointMsg clears the point only when all three flags are true.
     */
    private boolean mSystemMsgRead = true;
    private boolean mShareMsgRead = true;
    private boolean mDeviceMsgRead = true;

    public static Intent createIntent(Context context) {
        return new Intent(context, MessageActivity.class);
    }

    /**
     * Each refresh action re-runs only its matching half: a message refresh reloads the system and
     * share rows, and a device list success reloads the device messages. The config update action
     * is registered, but this receiver does nothing with it.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            switch (action) {
                case "action_message_REFURBISH_MOTION":
                    getAllMessageRequest();
                    break;
                case "ACTION_app_config_update":
                    break;
                case "action_device_list_success":
                    addDeviceMsgListData();
                    break;
            }
        }

    };

    @Override
    public void initActivityNeed() {

    }

    @Override
    public void initData() {
        registerReceiver();
    }

    @Override
    public void initListener() {
        mSystemMsgView.setOnClickListener(this);
        mShareMsgView.setOnClickListener(this);
        mFeedbackItem.setOnClickListener(this);
        findView(R.id.title_bar_return).setOnClickListener(view -> finish());
        // A pull reloads both the category rows and the device list. The doRefresh call below
        // starts the first load through this same listener.
        mMsgListView.setRefreshListener(() -> {
            getAllMessageRequest();
            addDeviceMsgListData();
        });
        mMsgListView.doRefresh();
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_message;
    }

    @Override
    public void initView() {
        mMsgListView = (CustomPullDownRefreshListView) findView(R.id.list_view_device_msg);
        mSystemMsgView = (SettingsItemView) findView(R.id.msg_system_item);
        mShareMsgView = (SettingsItemView) findView(R.id.msg_home_share_item);
        mFeedbackItem = (SettingsItemView) findView(R.id.msg_home_feedback_item);
        mFeedbackItemRoot = findView(R.id.msg_home_feedback_item_root);
        // The feedback row is hidden here, although its click handler and its subtitle update
        // still run.
        mFeedbackItemRoot.setVisibility(View.GONE);


        TextView titleView = (TextView) findView(R.id.title_bar_title);
        titleView.setText(R.string.main_bottom_bar_msg);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.msg_system_item) {
            doClickSystemMsg();
        } else if (id == R.id.msg_home_share_item) {
            doClickShare();
        } else if (id == R.id.msg_home_feedback_item) {
            doClickFeedbackHistory();
        }
    }

    private void doClickFeedbackHistory() {
        startActivity(DeviceFeedbackChooseActivity.createIntent(activity()));
    }

    /**
     * Opens the share details screen, then asks the server to mark share notices as read. Only a
     * successful answer refreshes this screen, posted to the main thread. A failure is ignored, so
     * the red point stays until a later refresh.
     */
    private void doClickShare() {
        MessageDetailsActivity.showMessageDetailsActivity((BaseActivity) activity(),
                MessageDetailsActivity.INTENT_TYPE_SHARE_MSG);
        IndependentHelper.getCommMessageManger().modifyDeviceMessage("NOTICE",
                "share", new ImiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mHandler.post(() -> mMsgListView.doRefresh());
            }

            @Override
            public void onFailed(int code, String info) {
            }
        });
    }

    /**
     * Deletes the locally stored system red-point record before opening system messages, then
     * marks announcements as read on the server and refreshes if that succeeds.
     */
    private void doClickSystemMsg() {
        BaseDaoInterface baseDao = BaseDaoFactory.getInstance().getBaseDao(HomeMsgRedPoint.class);
        List<HomeMsgRedPoint> query = baseDao.query(new HomeMsgRedPoint("system"));
        // Only the first matching record is deleted; an empty query leaves the table unchanged.
        if (query.size() > 0) {
            HomeMsgRedPoint msgRedPoint = query.get(0);
            baseDao.delete(msgRedPoint);
        }
        MessageDetailsActivity.showMessageDetailsActivity(activity(),
                MessageDetailsActivity.INTENT_TYPE_SYSTEM_MSG);
        IndependentHelper.getCommMessageManger().modifyDeviceMessage("NOTICE",
                "announcement", new ImiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mHandler.post(() -> mMsgListView.doRefresh());
            }

            @Override
            public void onFailed(int code, String info) {
            }
        });
    }

    /**
     * Sends two independent requests, and each one posts its UI changes to the main thread through
     * mHandler. The first returns the system and feedback timestamps plus the system read state.
     * The second returns the share list. Each answer reports the red point using only its own
     * source's state, while the other flags keep their last values.
     */
    private void getAllMessageRequest() {
        IndependentHelper.getCommMessageManger().getMessageSystemTime(new ILCallback<MessageTimeResult>() {
            @Override
            public void onSuccess(MessageTimeResult result) {
                mHandler.post(() -> {
                    long feedback = result.getFeedback();
                    long system = result.getSystem();
                    String subTitle = getResources().getString(R.string.message_default_subtitle_msg);
                    // A timestamp of 0 means there is no message, so the row shows the default
                    // subtitle instead of a formatted time.
                    if (feedback == 0) {
                        mFeedbackItem.setSubTitle(subTitle);
                    } else {
                        mFeedbackItem.setSubTitle(formatTime(feedback));
                    }
                    if (system == 0) {
                        mSystemMsgView.setSubTitle(subTitle);
                    } else {
                        mSystemMsgView.setSubTitle(formatTime(system));
                    }
                    // Only an isRead value of exactly 1 counts as read; 0 or any other value shows
                    // the red hint.
                    mSystemMsgRead = result.getIsRead() == 1;
                    Log.d("mSystemMsgRead ", "onSuccess: mSystemMsgRead " + mSystemMsgRead);
                    if (mSystemMsgRead) {
                        mSystemMsgView.setRedGon();
                    } else {
                        mSystemMsgView.setRedHint();
                    }
                    sendUpdateTagRedPointMsg(!mSystemMsgRead);
                });
            }

            @Override
            public void onFailed(ILException e) {
                Log.d("mSystemMsgRead ", "onFailed:  " + e);
                // On failure the system row loses its red hint, and the point is not forced on.
                // mSystemMsgRead keeps its previous value.
                mHandler.post(() -> {
                    mSystemMsgView.setRedGon();
                    sendUpdateTagRedPointMsg(false);
                });
            }
        });

        IndependentHelper.getCommMemberManger().queryShareDeviceList(new IMemberCallback<List<ShareInfoBean>>() {

            @Override
            public void onFailed(int code, String info) {
                Log.d("mSystemMsgRead ", "onFailed: errorInfo " + info);
                mHandler.post(() -> {
                    String subTitle = getResources().getString(R.string.message_default_subtitle_msg);
                    // mShareMsgRead is not changed on failure, so this report repeats the last
                    // known share state.
                    sendUpdateTagRedPointMsg(!mShareMsgRead);
                    mShareMsgView.setSubTitle(subTitle);
                    mShareMsgView.setRedGon();
                });
            }

            @Override
            public void onSuccess(List<ShareInfoBean> result) {
                mHandler.post(() -> {
                    String subTitle = getResources().getString(R.string.message_default_subtitle_msg);
                    // Only the first entry decides this row. Its creation time becomes the
                    // subtitle, and it counts as unread only while its state is pending; later
                    // entries are never checked.
                    if (result.size() > 0) {
                        ShareInfoBean shareMsg = result.get(0);
                        mShareMsgView.setSubTitle(formatTime(shareMsg.getCreateTime()));
                        mShareMsgRead = shareMsg.getShareState() != IMIShareStatus.pending;
                        if (mShareMsgRead) {
                            mShareMsgView.setRedGon();
                        } else {
                            mShareMsgView.setRedHint();
                        }
                    } else {
                        // An empty list leaves nothing to act on, so the share source counts as
                        // read.
                        mShareMsgRead = true;
                        mShareMsgView.setSubTitle(subTitle);
                        mShareMsgView.setRedGon();
                    }
                    sendUpdateTagRedPointMsg(!mShareMsgRead);
                });
            }
        });

    }

    /**
     * Turns a millisecond timestamp into text using the localized date pattern resource.
     */
    private String formatTime(long timeStamp) {
        long timestamp = timeStamp;
        String format = TimeUtils.millis2String(timestamp,
                getResources().getString(R.string.date_format_yyyy_mm_dd_hh_mm));
        return format;
    }

    private void addDeviceMsgListData() {
        // Runs on a pool thread because it blocks on a latch until every device request has
        // answered. UI changes go through updateDataArray, which posts them to the main thread.
        ILThreadPool.DefaultThreadPool.getInstance().submit(() -> {

            Log.d("fms", "addDeviceMsgListData: ");
            final Map<String, List<HomeMsgBean>> deviceMsgMap = new LinkedHashMap<>();
            List<DeviceInfo> list = IndependentHelper.getCommDeviceManager().getDevList();
            // With no devices there is nothing to wait for. The list is emptied, the device source
            // counts as read, and the point is reported off.
            if (list.isEmpty()) {
                updateDataArray(null);
                mDeviceMsgRead = true;
                sendUpdateTagRedPointMsg(false);
                return;
            }

            // Wait until every device's message request has answered
            CountDownLatch downLatch = new CountDownLatch(list.size());
            // Reset before the requests go out. Any device whose first returned message is unread
            // sets this flag to false, so one unread device is enough to keep the point on.
            mDeviceMsgRead = true;
            for (int i = 0; i < list.size(); i++) {
                DeviceInfo deviceInfo = list.get(i);
                // The callback captures deviceInfo, so each group is stored under that device's id
                // and takes its share and RN flags from it.
                IndependentHelper.getCommMessageManger().getDeviceMessageList(deviceInfo.getDeviceId(), 0, 10, new ImiCallback<List<MessageSystemResult>>() {

                    @Override
                    public void onSuccess(List<MessageSystemResult> result) {
                        Log.i("TAG", "getDeviceMessageList onSuccess result : " + result.toString());
                        List<HomeMsgBean> listInfo = new ArrayList<>();
                        for (MessageSystemResult msg : result) {
                            String title = msg.getTitle();
                            String body = msg.getMessage();
                            long createAt = msg.getSendTimestamp();
                            MessageSystemResult.MessageExtData extData = msg.getExtData();
                            // For models that IotPlatformUtils.isAL accepts, the device name
                            // becomes the title and the message title becomes the body.
                            if(IotPlatformUtils.isAL(extData.getModel())) {
                                title = extData.getDeviceName();
                                body = msg.getTitle();
                            }
                            HomeMsgBean info = new HomeMsgBean(msg.getId(), extData.getDeviceID(), extData.getModel(), title,
                                    body, String.valueOf(createAt), msg.getIsRead(),
                                    deviceInfo.isShare, deviceInfo.isUseRn());
                            info.setIcon(extData.getIcon());
                            listInfo.add(info);
                        }
                        // Devices with no messages count down here too, so they still release the
                        // waiting thread.
                        if (listInfo.isEmpty()) {
                            downLatch.countDown();
                            return;
                        }
                        // Only the first message's want flag decides the read state, and a value
                        // of 1 means read. For example, flags [0, 1] mark the device unread.
                        boolean isRead = listInfo.get(0).getIsWant() == 1;
                        if (!isRead) {
                            mDeviceMsgRead = false;
                        }
                        deviceMsgMap.put(deviceInfo.getDeviceId(), listInfo);
                        downLatch.countDown();
                    }

                    @Override
                    public void onFailed(int errorCode, String errorInfo) {
                        Log.d("FragmentMessage", "addListData onFailed: " + errorInfo + " error " + errorCode);
                        // A failed device still counts down, so it cannot leave the pool thread
                        // waiting, and it adds no group to the list.
                        downLatch.countDown();
                    }
                });
            }

            try {
                // If the wait is interrupted it ends early, and only the groups that had arrived
                // by then are shown.
                downLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Collection<List<HomeMsgBean>> values = deviceMsgMap.values();
            updateDataArray(values);
        });
    }

    /**
     * values may be null when there are no devices, or empty when no device has messages; both
     * cases leave the list empty. The list instance is reused after the first call, so the adapter
     * keeps the same reference.
     */
    private void updateDataArray(Collection<List<HomeMsgBean>> values) {
        Log.d("FragmentMain", "updateDataArray: ");

        mHandler.post(() -> {
            if (mListDeviceInfo == null) {
                mListDeviceInfo = new ArrayList<>();
            } else {
                mListDeviceInfo.clear();
            }
            if (values == null || values.isEmpty()) {
            } else {
                mListDeviceInfo.addAll(values);
            }
            refurbishAdapter();

            // Reported after the list is rebound, using the device flag that the worker thread
            // left behind.
            sendUpdateTagRedPointMsg(!mDeviceMsgRead);
        });
    }

    /**
     * Creates the adapter on the first load and afterwards passes it the refilled list.
     * postRefresh runs after every load.
     */
    private synchronized void refurbishAdapter() {
        if (mDeviceListAdapter == null) {
            mDeviceListAdapter = new MessageAdapter(activity(), mListDeviceInfo);
            mMsgListView.setAdapter(mDeviceListAdapter);
        } else {
            mDeviceListAdapter.refurbishData(mListDeviceInfo);
        }
        mMsgListView.postRefresh();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_message_REFURBISH_MOTION");
        filter.addAction("ACTION_app_config_update");
        filter.addAction("action_device_list_success");
        LocalBroadcastManager.getInstance(activity()).registerReceiver(mReceiver, filter);
    }

    private void unBindReceiver() {
        LocalBroadcastManager.getInstance(activity()).unregisterReceiver(mReceiver);
    }

    /**
     * A request to show the point is always sent, but a request to hide it goes out only when all
     * three sources are read. For example, if shares are read but system messages are not, a false
     * from the share path is dropped, so one source cannot clear another source's point.
     */
    private void sendUpdateTagRedPointMsg(boolean isShow) {
        if (isShow || (mDeviceMsgRead && mShareMsgRead && mSystemMsgRead)) {
            Intent intent = new Intent("action_red_point_refurbish_home");
            intent.putExtra("intent_fragment_Home_page_red_isShow", isShow);
            LocalBroadcastManager.getInstance(activity()).sendBroadcast(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that initData registered, so local broadcasts no longer reach a
        // destroyed activity.
        unBindReceiver();
    }
}
