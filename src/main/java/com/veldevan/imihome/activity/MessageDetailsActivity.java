/*
 * Lists either system messages or share invitations in a pull-to-refresh list, chosen by the type
 * extra that showMessageDetailsActivity puts in the launching intent. Every onResume starts a
 * refresh, which requests data for that type. Each callback stores its result in a field and sends
 * what 1001 to mHandler, or -1001 when the system request fails. handleMessage then rebinds the
 * matching adapter, and an empty result shows a placeholder image and text that also depend on the
 * type.
 */
package com.veldevan.imihome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.MessageSystemAdapter;
import com.veldevan.imihome.adapter.share.MessageShareAdapter;
import com.veldevan.independent.bean.share.ShareInfoBean;
import com.veldevan.independent.iot.api.req.bean.MessageSystemResult;
import com.veldevan.independent.iot.listener.IMemberCallback;
import com.veldevan.independent.utils.IndependentHelper;
import com.xiaomi.smarthome.common.ui.widget.CustomPullDownRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MessageDetailsActivity extends BaseImiActivity implements View.OnClickListener {

    public static final String INTENT_KEY_MSG_TYPE = "intent_key_msg_type";
    public static final int INTENT_TYPE_SYSTEM_MSG = 1;
    public static final int INTENT_TYPE_SHARE_MSG = 2;
    /**
     * Upper limit on the number of system messages requested per refresh.
     */
    public static final int MAX_SIZE = 100;
    private View mReturn;
    private CustomPullDownRefreshListView mDetailsListView;

    /**
     * 1 selects system messages; any other value, including 0 from a missing extra, selects
     * shares. initView reads it for the title, so handleIntent must have set it first.
     */
    private int msgType;

    private MessageSystemAdapter mDeviceListAdapter;
    private MessageShareAdapter mDeviceNetListAdapter;
    private List<ShareInfoBean> requestList;
    private List<MessageSystemResult> mRequestList;
    private View msgDefault;
    private TextView mMsgDefaultTV;
    private ImageView mMsgDefaultIV;


    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void handleIntent(Intent intent) {
        msgType = intent.getIntExtra(INTENT_KEY_MSG_TYPE, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_details;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initView() {
        mReturn = findView(R.id.title_bar_return);
        findView(R.id.title_bar_more).setVisibility(View.GONE);
        mDetailsListView = (CustomPullDownRefreshListView) findView(R.id.list_view_device_msg_details);
        TextView titleView = (TextView) findView(R.id.title_bar_title);

        msgDefault = findView(R.id.no_message_default);
        mMsgDefaultIV = (ImageView) findView(R.id.msg_default_iv);
        mMsgDefaultTV = (TextView) findView(R.id.msg_default_tv);

        // Any type other than the system type gets the share title, which matches the data branch
        // in updateDataForRequest.
        if (msgType == INTENT_TYPE_SYSTEM_MSG) {
            titleView.setText(R.string.message_system_msg);
        } else {
            titleView.setText(R.string.message_home_share_title);
        }
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);

        mDetailsListView.setRefreshListener(new CustomPullDownRefreshListView.OnRefreshListener() {
            @Override
            public void startRefresh() {
                updateDataForRequest();
            }
        });
    }

    private void updateDataForRequest() {
        if (msgType == INTENT_TYPE_SYSTEM_MSG) {
            addSystemAdapterData();
        } else {
            addDataForSharedRequest();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_bar_return) {
            finish();
        }
    }

    public static void showMessageDetailsActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, MessageDetailsActivity.class);
        intent.putExtra(INTENT_KEY_MSG_TYPE, type);
        activity.startActivity(intent);
    }

    private void addDataForSharedRequest() {
        IndependentHelper.getCommMemberManger().queryShareDeviceList(new IMemberCallback<List<ShareInfoBean>>() {

            // A failed share request still sends 1001 and not -1001, so no error toast appears and
            // the previous list, or an empty one, is shown again.
            @Override
            public void onFailed(int code, String info) {
                // The result is stored in a field and then handed to mHandler, so all adapter work
                // happens in handleMessage and not in this callback.
                mHandler.obtainMessage(1001).sendToTarget();
            }

            @Override
            public void onSuccess(List<ShareInfoBean> shareDeviceListResult) {
                requestList = shareDeviceListResult;
                mHandler.obtainMessage(1001).sendToTarget();
            }
        });
    }

    private void addSystemAdapterData() {
        IndependentHelper.getCommMessageManger().getMessageSystemList(MAX_SIZE, new ImiCallback<List<MessageSystemResult>>() {
            @Override
            public void onSuccess(List<MessageSystemResult> result) {
                mRequestList = result;
                mHandler.obtainMessage(1001).sendToTarget();
            }

            @Override
            public void onFailed(int code, String info) {
                // mRequestList keeps its previous value, so the last list stays visible while the
                // toast reports the failure.
                mHandler.obtainMessage(-1001).sendToTarget();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the screen comes back to the foreground, including when it is first
        // shown.
        mDetailsListView.doRefresh();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what = msg.what;
        switch (what) {
            // Both outcomes rebind the adapter so the list and the placeholder reflect the stored
            // data, and both end with postRefresh.
            case 1001:
                refurbishAdapter();
                mDetailsListView.postRefresh();
                break;
            case -1001:
                refurbishAdapter();
                ToastUtil.showMessage(activity(), R.string.request_fail);
                mDetailsListView.postRefresh();
                break;
        }
    }

    private void refurbishAdapter() {
        if (msgType == INTENT_TYPE_SYSTEM_MSG) {
            refurbishSystemAdapter();
        } else {
            refurbishShareAdapter();
        }
    }

    private void refurbishShareAdapter() {
        // null means no successful answer has arrived yet. An empty list replaces it so that the
        // placeholder shows and the adapter is never built on null.
        if (requestList == null) {
            requestList = new ArrayList<>();
        }

        if (requestList.size() <= 0) {
            msgDefault.setVisibility(View.VISIBLE);
        } else {
            msgDefault.setVisibility(View.GONE);
        }
        selectUI();
        if (mDeviceNetListAdapter == null) {
            mDeviceNetListAdapter = new MessageShareAdapter(activity(), requestList);
            mDetailsListView.setAdapter(mDeviceNetListAdapter);
        } else {
            mDeviceNetListAdapter.refurbishData(requestList);
        }
        // The share path calls postRefresh here and again in handleMessage; the system path calls
        // it only in handleMessage.
        mDetailsListView.postRefresh();
    }


    private void refurbishSystemAdapter() {
        if (mRequestList == null) {
            mRequestList = new ArrayList<>();
        }
        selectUI();
        if (mRequestList.size() <= 0) {
            msgDefault.setVisibility(View.VISIBLE);
        } else {
            msgDefault.setVisibility(View.GONE);
        }
        if (mDeviceListAdapter == null) {
            mDeviceListAdapter = new MessageSystemAdapter(activity(), mRequestList);
            mDetailsListView.setAdapter(mDeviceListAdapter);
        } else {
            mDeviceListAdapter.refurbishData(mRequestList);
        }
    }

    /**
     * Picks the placeholder image and text for the current type, for example the system empty
     * picture when msgType is 1.
     */
    private void selectUI() {
        if (msgType == INTENT_TYPE_SYSTEM_MSG) {
            mMsgDefaultIV.setImageResource(R.drawable.system_message_pic_empty);
            mMsgDefaultTV.setText(R.string.message_home_system_null);
        } else {
            mMsgDefaultIV.setImageResource(R.drawable.device_share_pic_empty);
            mMsgDefaultTV.setText(R.string.message_home_share_null);
        }
    }

}
