/*
 * Lists the devices of a home that support automation, paging them through a presenter, and opens
 * the action list for the device tapped. handleIntent stores the conditions tag, initView creates
 * the adapter over the shared data list, and initData looks up a home id by room name when none is
 * held. Each page reply is posted as message 200. Its handler appends the page, asks for the next
 * one while fewer than the total are held, and attaches the adapter. The tag and the tapped
 * device's JSON travel on to DeviceActionListActivity.
 */
package com.veldevan.automationmodule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.adapter.recycler.SupportActionDeviceAdapter;
import com.veldevan.automationmodule.custom.ItemOnClickListener;
import com.veldevan.automationmodule.model.bean.SupportACTDeviceBean;
import com.veldevan.automationmodule.present.DeviceListPresenter;
import com.veldevan.base.mvp.BaseMvpActivity;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.iot.ILIotKit;
import com.google.gson.Gson;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.util.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceListActivity extends BaseMvpActivity<DeviceListPresenter, Object>
        implements
        View.OnClickListener, ItemOnClickListener {

    private String TAG = DeviceListActivity.class.getSimpleName();
    /**
     * Message code posted after a page has been parsed, so the list update runs on the handler.
     */
    private static final int GET_NETWORK_DATA_SUCCESS = 200;
    private View mTitleBar;
    private ImageView mTitleBarReturn;
    private TextView mTitleBarOk;
    private ImageView mTitleBarAdd;
    private RecyclerView mRecyclerView;
    /**
     * The most recent page reply, replaced by each page. Once it is non-null, initData skips the
     * lookup.
     */
    private SupportACTDeviceBean.DataBeanX supportACTDeviceBean;
    /**
     * Accumulates every page received and backs the adapter. Its size decides the next page
     * number.
     */
    private List<SupportACTDeviceBean.DataBeanX.DataBean> data = new ArrayList<>();
    private XQProgressDialog mXQProgressDialog;
    private SupportActionDeviceAdapter adapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * From PARAMS_CONDITIONS_TAG, -1 when absent. It is sent with each page request and forwarded
     * on tap.
     */
    private int actionType;
    /**
     * Cached after the first lookup, so later requests skip queryHomeId.
     */
    private String homeId;

    public static Intent createIntent(Context context) {
        return new Intent(context, DeviceListActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_list;
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);

        actionType = intent.getIntExtra("PARAMS_CONDITIONS_TAG", -1);

    }

    public String getResourcesStr(int id) {
        return getResources().getString(id);
    }

    private void initRecycleViewNeedData() {
        if (TextUtils.isEmpty(homeId)) {
            // The room name follows the app locale: Chinese selects the Chinese name and any other
            // language selects "Living room". A failed lookup is silent, and no request or dialog
            // follows.
            boolean isCh = "zh".equalsIgnoreCase(LocaleUtils.getAppLocal(BaseApp.getContext()).getLanguage());
            String homeType = isCh ? "客厅" : "Living room";
            ILIotKit.getUserRoomApi().queryHomeId(homeType, new ILCallback<String>() {
                @Override
                public void onSuccess(String home) {
                    homeId = home;
                    sendRequest(home);
                }

                @Override
                public void onFailed(ILException e) {

                }
            });
        } else {
            sendRequest(homeId);
        }
    }

    private void sendRequest(String homeId) {
        showXqProgressDialog();
        // Requests the page after the devices already held, 15 items a page; giveUISetData asks
        // for the next page while fewer than the total are held.
        presenter.supportDeviceList(data.size() / 15 + 1, 15, true, homeId, actionType, new ILCallback<String>() {
            @Override
            public void onFailed(ILException e) {
                // Example: for error code 500 the toast shows the query_failed text followed by
                // "(500)".
                String string = getResources().getString(R.string.query_failed) + "(%1$s)";
                ToastUtil.showMessage(activity(), String.format(string, e.getCode()));
                mXQProgressDialog.dismiss();
            }

            @Override
            public void onSuccess(String s) {
                // Each reply overwrites the previous page, and the handler consumes it before the
                // next request's reply arrives.
                supportACTDeviceBean = new Gson().fromJson(s, SupportACTDeviceBean.DataBeanX.class);
                mHandler.sendEmptyMessage(GET_NETWORK_DATA_SUCCESS);
                mXQProgressDialog.dismiss();
            }
        });
    }


    /**
     * Example with a total of 32: page 1 brings 15, and since 15 < 32 page 2 is requested,
     * bringing 30. Then 30 < 32 asks for page 3, which adds 2, and 32 stops the paging. The
     * adapter is refreshed after every page.
     */
    public void giveUISetData() {
        // 设置UI
        if (supportACTDeviceBean != null) {
            data.addAll(supportACTDeviceBean.getData());
            // An empty page stops paging even below the total, so the loop ends if the server
            // returns fewer items than announced.
            if (!supportACTDeviceBean.getData().isEmpty() && data.size() < supportACTDeviceBean.getTotal()) {
                sendRequest(homeId);
            }
        }
        // The add-device hint is shown whenever nothing has been collected, including when the
        // first page is empty.
        if (data.isEmpty()) {
            ToastUtil.showMessage(activity(), getResourcesStr(R.string.add_device_default_text));
        } else {
            // The layout manager is created once and reused across page updates.
            if (linearLayoutManager == null) {
                linearLayoutManager = new LinearLayoutManager(activity());
            }
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == GET_NETWORK_DATA_SUCCESS) {
            giveUISetData();
        }
    }

    @Override
    public void initData() {
        super.initData();

        if (supportACTDeviceBean == null) {
            initRecycleViewNeedData();
        }
    }

    @Override
    public void initListener() {
        super.initListener();
        mTitleBarReturn.setOnClickListener(this);

        // Passes the tag and the device as JSON under the two keys
        // DeviceActionListActivity.handleIntent reads.
        adapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recycler, View item, int position) {
                SupportACTDeviceBean.DataBeanX.DataBean dataBean = data.get(position);
                Bundle bundle = new Bundle();
                bundle.putInt("PARAMS_CONDITIONS_TAG", actionType);
                bundle.putString("PARAMS_BY_BUNDLE", JSON.toJSONString(dataBean));
                Router.getInstance().toUrl(activity(), "link://automation/pages/DeviceActionListActivity", bundle);
            }
        });
    }


    @Override
    public void initView() {
        super.initView();

        mTitleBar = findView(R.id.title_bar);
        mTitleBarReturn = mTitleBar.findViewById(R.id.title_bar_return);
        mTitleBarOk = mTitleBar.findViewById(R.id.title_bar_ok);
        mTitleBarAdd = mTitleBar.findViewById(R.id.title_bar_add);
        mRecyclerView = findView(R.id.support_action_devices_list);
        mTitleBarOk.setVisibility(View.GONE);
        mTitleBarAdd.setVisibility(View.GONE);
        adapter = new SupportActionDeviceAdapter(activity(), data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            finish();
        }
    }

    @Override
    public void onItemClickListener(Object o, int i) {
        if (data != null) {
            SupportACTDeviceBean.DataBeanX.DataBean dataBean = data.get(i);
            Bundle bundle = new Bundle();
            bundle.putString("PARAMS_BY_BUNDLE", dataBean.getIotId());
            Router.getInstance().toUrl(activity(), "link://automation/pages/DeviceActionListActivity", bundle);
            presenter.getDeviceActionList(dataBean.getIotId(), actionType, new ILCallback<String>() {
                @Override
                public void onFailed(ILException e) {

                }

                @Override
                public void onSuccess(String s) {
                }
            });
        }
    }

    @Override
    public void onItemLongListener(Object o, int i) {

    }

    /**
     * Same guard as the other list page: one dialog showing at most, and a hidden one is replaced
     * by a new non-cancelable one.
     */
    protected void showXqProgressDialog() {
        runOnUiThread(() -> {
            if (mXQProgressDialog != null) {
                if (mXQProgressDialog.isShowing()) {
                    return;
                } else {
                    mXQProgressDialog.cancel();
                    mXQProgressDialog = null;
                }
            }
            mXQProgressDialog = new XQProgressDialog(activity());
            mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
            mXQProgressDialog.setCancelable(false);
            mXQProgressDialog.show();
        });
    }

    @Override
    public DeviceListPresenter getPresenter() {
        return new DeviceListPresenter();
    }

    @Override
    public Object getContract() {
        return null;
    }

}
