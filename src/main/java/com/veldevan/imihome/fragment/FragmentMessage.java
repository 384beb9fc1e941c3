package com.veldevan.imihome.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.base.BaseImiFragment;
import com.veldevan.comm.bean.HomeMsgBean;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sqlite.dao.BaseDaoFactory;
import com.veldevan.comm.sqlite.dao.BaseDaoInterface;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.DeviceFeedbackChooseActivity;
import com.veldevan.imihome.activity.MessageDetailsActivity;
import com.veldevan.imihome.adapter.MessageAdapter;
import com.veldevan.imihome.bean.HomeMsgRedPoint;
import com.veldevan.independent.bean.share.IMIShareStatus;
import com.veldevan.independent.bean.share.ShareInfoBean;
import com.veldevan.independent.constants.AppConstant;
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

/**
 * 消息Fragment
 */
public class FragmentMessage extends BaseImiFragment implements View.OnClickListener {

    private List<List<HomeMsgBean>> mListDeviceInfo; //设备消息列表数据
    private MessageAdapter mDeviceListAdapter;
    private CustomPullDownRefreshListView mMsgListView;
    private SettingsItemView mSystemMsgView; //系统消息
    private SettingsItemView mShareMsgView; //分享消息
    private SettingsItemView mFeedbackItem; //问题反馈
    private View mFeedbackItemRoot; //问题反馈

    private boolean mSystemMsgRead = true; //系统消息是否已读
    private boolean mShareMsgRead = true; //分享消息是否已读
    private boolean mDeviceMsgRead = true; //设备消息是否已读

    @Override
    protected void initData() {
        registerReceiver();
    }

    @Override
    protected void initFragmentNeed() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_message;
    }

    @Override
    protected void initView() {
        mMsgListView = findView(R.id.list_view_device_msg);

        mSystemMsgView = findView(R.id.msg_system_item);
        mShareMsgView = findView(R.id.msg_home_share_item);
        mFeedbackItem = findView(R.id.msg_home_feedback_item);
        mFeedbackItemRoot = findView(R.id.msg_home_feedback_item_root);

        mFeedbackItemRoot.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        // 系统消息
        mSystemMsgView.setOnClickListener(this);
        // 分享消息
        mShareMsgView.setOnClickListener(this);
        // 问题反馈
        mFeedbackItem.setOnClickListener(this);

        // 设置下拉刷新监听
        mMsgListView.setRefreshListener(() -> {
            getAllMessageRequest();
            addDeviceMsgListData();
        });
        /*下拉刷新*/
        mMsgListView.doRefresh();
    }

    @Override
    protected void handleBundle(Bundle bundle) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch (resId) {
            case R.id.msg_home_share_item://分享消息
                doClickShare();
                break;
            case R.id.msg_home_feedback_item://问题反馈
                doClickFeedbackHistory();
                break;

            case R.id.msg_system_item://系统消息
                doClickSystemMsg();
                break;
            default:
                break;
        }
    }

    /**
     * 问题反馈历史列表界面
     */
    private void doClickFeedbackHistory() {
        Intent intent = DeviceFeedbackChooseActivity.createIntent(activity());
        startActivity(intent);
    }


    /**
     * 分享消息的点击事件
     */
    private void doClickShare() {
        MessageDetailsActivity.showMessageDetailsActivity(activity(), 2);
        IndependentHelper.getCommMessageManger().modifyDeviceMessage("NOTICE", "share", new ImiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mHandler.post(() -> mMsgListView.doRefresh());
            }

            @Override
            public void onFailed(int error, String message) {
            }
        });
    }

    /**
     * 系统消息点击事件
     */
    private void doClickSystemMsg() {
        BaseDaoInterface baseDao = BaseDaoFactory.getInstance().getBaseDao(HomeMsgRedPoint.class);
        List<HomeMsgRedPoint> query = baseDao.query(new HomeMsgRedPoint("system"));
        if (query.size() > 0) {
            baseDao.delete(query.get(0));
        }

        MessageDetailsActivity.showMessageDetailsActivity(activity(), 1);
        IndependentHelper.getCommMessageManger().modifyDeviceMessage("NOTICE", "announcement", new ImiCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mHandler.post(() -> mMsgListView.doRefresh());
            }

            @Override
            public void onFailed(int error, String errMsg) {

            }
        });
    }

    /**
     * 格式化时间
     *
     * @param millis 毫秒值时间戳
     * @return 格式化后的时间字符串
     */
    private String formatTime(long millis) {
        String pattern = getResources().getString(R.string.date_format_yyyy_mm_dd_hh_mm);
        return TimeUtils.millis2String(millis, pattern);
    }

    private void getAllMessageRequest() {
        IndependentHelper.getCommMessageManger().getMessageSystemTime(new ILCallback<MessageTimeResult>() {
            @Override
            public void onSuccess(MessageTimeResult result) {
                mHandler.post(() -> {
                    if (!isAdded()) return;
                    long feedbackTime = result.getFeedback();
                    long systemTime = result.getSystem();
                    String subMsgTitle = getResources().getString(R.string.message_default_subtitle_msg);
                    if (feedbackTime == 0) {
                        mFeedbackItem.setSubTitle(subMsgTitle);
                    } else {
                        mFeedbackItem.setSubTitle(formatTime(feedbackTime));
                    }

                    if (systemTime == 0) {
                        mSystemMsgView.setSubTitle(subMsgTitle);
                    } else {
                        mSystemMsgView.setSubTitle(formatTime(systemTime));
                    }

                    mSystemMsgRead = (result.getIsRead() == 1);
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
            public void onFailed(ILException error) {
                Log.d("mSystemMsgRead ", "onFailed: " + error);
                mHandler.post(() -> {
                    mSystemMsgView.setRedGon();
                    sendUpdateTagRedPointMsg(false);
                });
            }
        });
        // 刷新分享消息
        IndependentHelper.getCommMemberManger().queryShareDeviceList(new IMemberCallback<List<ShareInfoBean>>() {
            @Override
            public void onSuccess(List<ShareInfoBean> result) {
                if (!isAdded()) return;
                mHandler.post(() -> {
                    if (!isAdded()) return;
                    String subMsgTitle = getResources().getString(R.string.message_default_subtitle_msg);
                    if (result.size() > 0) {
                        ShareInfoBean bean = result.get(0);
                        mShareMsgView.setSubTitle(formatTime(bean.getCreateTime()));
                        mShareMsgRead = bean.getShareState() != IMIShareStatus.pending;
                        if (mShareMsgRead) {
                            mShareMsgView.setRedGon();
                        } else {
                            mShareMsgView.setRedHint();
                        }
                    } else {
                        mShareMsgRead = true;
                        mShareMsgView.setSubTitle(subMsgTitle);
                        mShareMsgView.setRedGon();
                    }
                    sendUpdateTagRedPointMsg(!mShareMsgRead);
                });
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                if (!isAdded()) return;
                Log.d("mSystemMsgRead ", "onFailed: errorInfo " + errorInfo);
                mHandler.post(() -> {
                    if (!isAdded()) return;
                    String subMsgTitle = getResources().getString(R.string.message_default_subtitle_msg);
                    sendUpdateTagRedPointMsg(!mShareMsgRead);
                    mShareMsgView.setSubTitle(subMsgTitle);
                    mShareMsgView.setRedGon();
                });

            }
        });
    }


    /**
     * 注册广播
     */
    private void registerReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction("action_message_REFURBISH_MOTION");
        intent.addAction("ACTION_app_config_update");
        intent.addAction("action_device_list_success");
        LocalBroadcastManager.getInstance(activity()).registerReceiver(mReceiver, intent);
    }

    /**
     * 刷新适配器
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


    private void unBindReceiver() {
        LocalBroadcastManager.getInstance(activity()).unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unBindReceiver();
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "action_message_REFURBISH_MOTION"://刷新消息
                    getAllMessageRequest();
                    break;

                case "action_device_list_success"://刷新设备列表
                    addDeviceMsgListData();
                    break;

                default:
                    break;
            }
        }
    };


    private void addDeviceMsgListData() {

        ILThreadPool.DefaultThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                Log.d("fms", "addDeviceMsgListData: ");
                final Map<String, List<HomeMsgBean>> mapListInfo = new LinkedHashMap<>();
                List<DeviceInfo> devList = IndependentHelper.getCommDeviceManager().getDevList();
                if (devList.isEmpty()) {
                    updateDataArray(null);
                    mDeviceMsgRead = true;
                    sendUpdateTagRedPointMsg(false);
                    return;
                }
                CountDownLatch countDownLatch = new CountDownLatch(devList.size());
                mDeviceMsgRead = true;
                for (int i = 0; i < devList.size(); i++) {
                    DeviceInfo deviceInfo = devList.get(i);
                    /*获取设备消息列表*/
                    IndependentHelper.getCommMessageManger().getDeviceMessageList(deviceInfo.getDeviceId(), 0, 10, new ImiCallback<List<MessageSystemResult>>() {
                        @Override
                        public void onSuccess(List<MessageSystemResult> result) {
                            Log.i("TAG", "getDeviceMessageList onSuccess result : " + result.toString());
                            List<HomeMsgBean> tempList = new ArrayList<>();
                            for (MessageSystemResult messageSystemResult : result) {
                                String titleName = messageSystemResult.getTitle();
                                String msgContent = messageSystemResult.getMessage();
                                long time = messageSystemResult.getSendTimestamp();
                                MessageSystemResult.MessageExtData extData = messageSystemResult.getExtData();
                                if (IotPlatformUtils.isAL(extData.getModel())) {
                                    titleName = extData.getDeviceName();
                                    msgContent = messageSystemResult.getTitle();
                                }
                                HomeMsgBean bean = new HomeMsgBean(messageSystemResult.getId(), extData.getDeviceID(), extData.getModel(),
                                        titleName, msgContent, String.valueOf(time), messageSystemResult.getIsRead(),
                                        deviceInfo.isShare, deviceInfo.isUseRn());
                                bean.setIcon(extData.getIcon());
                                tempList.add(bean);
                            }

                            if (tempList.isEmpty()) {
                                countDownLatch.countDown();
                                return;
                            }

                            boolean isWant;
                            isWant = tempList.get(0).getIsWant() == 1;
                            if (!isWant) {
                                mDeviceMsgRead = false;
                            }
                            mapListInfo.put(deviceInfo.getDeviceId(), tempList);
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onFailed(int error, String errMsg) {
                            Log.d("FragmentMessage", "addListData onFailed: " + errMsg + " error " + error);
                            countDownLatch.countDown();
                        }
                    });
                }

                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                updateDataArray(mapListInfo.values());
            }
        });

    }


    /**
     * 更新适配器内的列表数据
     *
     * @param data 数据
     */
    private void updateDataArray(Collection<List<HomeMsgBean>> data) {
        Log.d("FragmentMain", "updateDataArray: ");
        mHandler.post(() -> {
            if (mListDeviceInfo == null) {
                mListDeviceInfo = new ArrayList<>();
            } else {
                mListDeviceInfo.clear();
            }

            if (null != data && !data.isEmpty()) {
                mListDeviceInfo.addAll(data);
            }
            refurbishAdapter();
            sendUpdateTagRedPointMsg(!mDeviceMsgRead);


        });
    }

    private void sendUpdateTagRedPointMsg(boolean isShow) {
        if (isShow || mDeviceMsgRead && mShareMsgRead && mSystemMsgRead) {
            Intent intent = new Intent("action_red_point_REFURBISH");
            if (OEMUtils.getInstance().isOpenCloudBuy()) {
                intent.putExtra("intent_fragment_page", AppConstant.MESSAGE_FRAGMENT);
            }
            intent.putExtra("intent_fragment_page_red_isShow", isShow);
            LocalBroadcastManager.getInstance(activity()).sendBroadcast(intent);
        }
    }


}
