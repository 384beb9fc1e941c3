/*
 * Screen that lists the devices able to act in an automation for one home. On start it resolves a
 * home id, looking up the living room by a locale-dependent name when none is known, then pages
 * through /scene/thing/list. Each page is appended to the list shared with the RecyclerView
 * adapter, and a handler message then refreshes the list and closes the progress dialog. Tapping a
 * device routes to its action list with the device serialized as JSON, while the common layout
 * opens a sleep-timing page for a result. Intent extras supply the flow type and whether that
 * entry is hidden.
 */
package com.veldevan.automationmodule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.adapter.recycler.SupportActionDeviceAdapter;
import com.veldevan.automationmodule.model.bean.SleepTimingInfoBean;
import com.veldevan.automationmodule.model.bean.SupportACTDeviceBean;
import com.veldevan.base.BaseActivity;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.iot.ILIotKit;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.net.model.enums.ILNetModel;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.google.gson.Gson;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.util.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:创建自动化
 *
 */
public class CreateAutomationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by reference with the adapter built in initView and only ever appended to, so its
     * size tells sendRequest how many pages have already been fetched.
     */
    private List<SupportACTDeviceBean.DataBeanX.DataBean> data = new ArrayList<>();
    private SupportActionDeviceAdapter adapter;
    private String uri;
    /**
     * Handler message code sent after each successful page; handleMessage reacts only to this
     * value.
     */
    private static final int GET_NETWORK_DATA_SUCCESS = 200;
    private int flowType;
    private LinearLayoutManager layoutManager;
    private View mCommonTips;
    private View mCommonLayout;
    private RecyclerView mRecyclerView;
    private String homeId;
    private ImageView mTitleBarAddImg;
    private ImageView mTitleBarReturnImg;
    private View mTitleBar;
    private TextView mTitleBarSaveTV;
    private boolean isAdded;
    private TextView mTitleBarTitle;
    private XQProgressDialog mXQProgressDialog;

    public static Intent createIntent(Context context) {
        return new Intent(context, CreateAutomationActivity.class);
    }

    /**
     * Requires a home id before any request. Once one is known, later calls and the paging chain
     * reuse the cached field instead of querying again.
     */
    private void getSupportDeviceList() {

        if (TextUtils.isEmpty(homeId)) {

            // The room name is chosen by app locale: a language of "zh" in any case uses the
            // Chinese name, and every other language uses "Living room".
            boolean isChinese = "zh".equalsIgnoreCase(LocaleUtils.getAppLocal(BaseApp.getContext()).getLanguage());
            String householdName = (isChinese ? "客厅" : "Living room");

            ILIotKit.getUserRoomApi().queryHomeId(householdName, new ILCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    // Stored before sendRequest runs, because the paging in onSuccess reads the
                    // field rather than this argument.
                    CreateAutomationActivity.this.homeId = s;
                    sendRequest(s);
                }

                @Override
                public void onFailed(ILException e) {

                }
            });

        } else {
            sendRequest(homeId);
        }

    }

    private void sendRequest(String s) {

        // Stops a finishing activity from opening a dialog or making a request, which also ends
        // any paging chain in progress.
        if (isFinishing()) {
            return;
        }
        showXqProgressDialog();
        ArrayMap<String, Object> param = new ArrayMap<>();
        param.put("flowType", flowType);
        param.put("sceneType", "CA");

        // Requests the page after the devices already held, at most 20 entries a page; onSuccess
        // asks for the next page while fewer than the total are held.
        param.put("pageNum", data.size() / 20 + 1);
        // For example, with 40 devices held the next request asks for page 40 / 20 + 1 = 3.
        param.put("pageSize", 20);

        param.put("homeId", s);


        String PATH = "/scene/thing/list";
        param.put("authType", true);
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl(PATH)
                .model(ILNetModel.MODEL_2)
                .apiVersion("1.0.6")
                .params(param).create();

        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onFailed(ILException e) {
                Log.i(TAG, "onFailed: " + e.getMessage());
                Log.i(TAG, "onFailed: " + e.getCode());
                mXQProgressDialog.dismiss();
                // Appends the error code in parentheses to the localized failure text; %1$s
                // formats the first argument as a string.
                String format = getResourcesStr(R.string.query_failed) + "(%1$s)";
                ToastUtil.showMessage(activity(), String.format(format, e.getCode()));
            }

            @Override
            public void onSuccess(String value) {
                super.onSuccess(value);
                Gson gson = new Gson();
                // The response body is parsed directly as DataBeanX, which supplies both the
                // page's device list and the total count.
                SupportACTDeviceBean.DataBeanX dataBeanXS = gson.fromJson(value, SupportACTDeviceBean.DataBeanX.class);
                data.addAll(dataBeanXS.getData());
                // With a total of 45, the pages add 20, 20 and then 5 devices; at 45 held the
                // condition fails and paging stops. An empty page also stops it, even if the total
                // is not yet reached.
                if (!dataBeanXS.getData().isEmpty() && data.size() < dataBeanXS.getTotal()) {
                    sendRequest(homeId);
                }
                // Sent for every successful page, including pages that start another request, so
                // the list refreshes as each page arrives.
                mHandler.sendEmptyMessage(GET_NETWORK_DATA_SUCCESS);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_automation_layout;
    }

    public String getResourcesStr(int resourcesStr) {
        return getResources().getString(resourcesStr);
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // The same PARAMS_BY_BUNDLE key is also used by the bundle this screen sends on item
        // click.
        uri = intent.getStringExtra("PARAMS_BY_BUNDLE");
        // Defaults to -1 when the extra is absent; the value is sent as flowType in every request
        // and passed on as PARAMS_CONDITIONS_TAG.
        flowType = intent.getIntExtra("FLOW_TYPE_TAG", -1);
        isAdded = intent.getBooleanExtra("IS_ADDED_TIMER", false);
        Log.i(TAG, "handleIntent: " + uri);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // An empty list after a response is shown as a query failure; otherwise the adapter
        // redraws from the shared list.
        if (msg.what == GET_NETWORK_DATA_SUCCESS) {

            if (data.isEmpty()) {
                ToastUtil.showMessage(activity(), getResourcesStr(R.string.query_failed));
            } else {
                adapter.notifyDataSetChanged();
            }
            mXQProgressDialog.dismiss();
        }
    }

    @Override
    public void initData() {
        super.initData();
        getSupportDeviceList();
    }

    @Override
    public void initListener() {
        super.initListener();
        mCommonLayout.setOnClickListener(this);
        mTitleBarSaveTV.setOnClickListener(this);
        mTitleBarReturnImg.setOnClickListener(this);
        adapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                Bundle bundle = new Bundle();
                // Serializes the tapped device with fastjson; position indexes the same list the
                // adapter displays.
                bundle.putString("PARAMS_BY_BUNDLE", JSON.toJSONString(data.get(position)));
                bundle.putInt("PARAMS_CONDITIONS_TAG", flowType);
                Router.getInstance().toUrl(activity(), "link://automation/pages/DeviceActionListActivity", bundle);
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        mCommonTips = findView(R.id.common_tips);
        mCommonLayout = findView(R.id.common_layout);


        mTitleBar = findView(R.id.title_bar);
        mTitleBarAddImg = mTitleBar.findViewById(R.id.title_bar_add);
        mTitleBarSaveTV = mTitleBar.findViewById(R.id.title_bar_ok);

        mTitleBarReturnImg = mTitleBar.findViewById(R.id.title_bar_return);
        mTitleBarTitle = mTitleBar.findViewById(R.id.title_bar_title);
        mTitleBarTitle.setText(getResources().getString(R.string.main_bottom_bar_scene_automation));
        mTitleBarTitle.setVisibility(View.VISIBLE);

        mRecyclerView = findView(R.id.if_then_support_devices);
        // The adapter wraps the same list instance that onSuccess fills, so notifyDataSetChanged
        // is enough to show new pages.
        if (data != null) {
            adapter = new SupportActionDeviceAdapter(activity(), data);
        }
        // isAdded comes from the IS_ADDED_TIMER extra; when true, the tips and the sleep-timing
        // entry are hidden.
        if (isAdded) {
            mCommonTips.setVisibility(View.GONE);
            mCommonLayout.setVisibility(View.GONE);
        }
        layoutManager = new LinearLayoutManager(activity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        mTitleBarAddImg.setVisibility(View.GONE);
        mTitleBarSaveTV.setVisibility(View.GONE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reacts to result code 200, whatever the request code, by toasting the returned
        // PARAMS_BY_BUNDLE string.
        if (resultCode == 200) {
            String uri = data.getExtras().getString("PARAMS_BY_BUNDLE");
            Toast.makeText(this, uri + "", Toast.LENGTH_SHORT).show();
        }
    }

    private void jointString(String homeId, String uri) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_layout) {

            Bundle bundle = new Bundle();
            SleepTimingInfoBean sleepTimingInfoBean = new SleepTimingInfoBean();
            // Entrance tag 1002 is sent as the bean's entranceTag in the Gson JSON passed to the
            // sleep-timing page.
            sleepTimingInfoBean.setEntranceTag(1002);
            Gson gson = new Gson();
            String parmStr = gson.toJson(sleepTimingInfoBean);
            bundle.putString("IMI_DEVICE_AUTOMATION_INFO", parmStr);

            // Request code 200 is passed to the router together with the bundle that holds the
            // serialized bean.
            Router.getInstance().toUrlForResult(activity(),
                    "link://automation/pages/AddSleepTiming",
                    200, bundle);

        }

        // The save button closes the screen just as the back button does, although initView hides
        // it.
        if (id == R.id.title_bar_ok) {
            finish();

        }

        if (id == R.id.title_bar_return) {
            finish();
        }
    }

    protected void showXqProgressDialog() {
        // Runs on the UI thread, so calls from callbacks are safe. A dialog that is already
        // showing is kept as is, while one that is not is cancelled and replaced by a new
        // non-cancelable dialog.
        runOnUiThread(() -> {
            if (mXQProgressDialog != null) {
                if (mXQProgressDialog.isShowing()) return;
                mXQProgressDialog.cancel();
                mXQProgressDialog = null;
            }

            mXQProgressDialog = new XQProgressDialog(activity());
            mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
            mXQProgressDialog.setCancelable(false);
            mXQProgressDialog.show();
        });

    }
}
