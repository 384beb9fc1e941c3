/*
 * Lists the sleep timing scenes tied to one device and lets the user toggle, edit, add or delete
 * them. initView reads the DeviceInfo from the launching intent and binds the adapter to mItems.
 * initData then fetches the scene list, getSleepTimingInfo asks for each scene's detail, and
 * handleMessage gathers the replies. scenes and mItems are kept index-aligned because row
 * positions address both lists by the same index. Adding and editing go through a routed page
 * opened for a result, and onActivityResult then reloads either the whole list or just the
 * details.
 */
package com.veldevan.automationmodule.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.adapter.SleepTimingAdapter;
import com.veldevan.automationmodule.model.bean.SleepTimingInfoBean;
import com.veldevan.automationmodule.model.bean.SleepTimingList;
import com.veldevan.automationmodule.present.AutomationSleepListPresenter;
import com.veldevan.base.mvp.BaseMvpActivity;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.google.gson.Gson;
import com.fentaria.view.CommonBottomPopupWindow;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, long-click and row-click listener, so title bar, empty view and row
 * actions are all handled in this class.
 */
public class SettingSleepActivity extends BaseMvpActivity
        <AutomationSleepListPresenter, Object>
        implements View.OnClickListener, ComRecyclerAdapter.OnItemLongClickListener,
        SleepTimingAdapter.OnItemLickListener {
    /**
     * Shown instead of the list when scenes is empty; tapping it starts a new timing, the same as
     * the title bar add button.
     */
    private View emptyLayout;

    private RecyclerView mRecyclerView;
    private View mTitleBar;
    private TextView mTitleBarTitle;
    private TextView mTitleBarOk;
    private ImageView mTitleBarAdd;
    private ImageView mTitleReturn;
    private SleepTimingAdapter sleepTimingAdapter;
    private DeviceInfo mDeviceInfo;
    /**
     * Detail beans drawn by the adapter, which holds this same list, so it is cleared and refilled
     * in place rather than replaced; index i describes the scene at scenes index i.
     */
    private List<SleepTimingInfoBean> mItems = new ArrayList<>();
    /**
     * Scene summaries from the list request; null until the first list reply, which is why
     * onActivityResult checks it. Entries are dropped when their detail request fails or the scene
     * is deleted.
     */
    private List<SleepTimingList.DataBean.ScenesBean> scenes;

    /**
     * Handler code for one parsed detail reply; ADAPTER_DATA_REFRESH only redraws from lists
     * already updated.
     */
    private final static int HANDLER_MSG_SUCCEED_CODE = 200;
    private static final int ADAPTER_DATA_REFRESH = 1000;
    public final static String API_VERSION = "1.0.5";
    public static final String DEVICE_INFO_KEY = "DEVICE_INFO_KEY";
    public static final String ID_TYPE = "DEVICE";

    private XQProgressDialog mXQProgressDialog;

    /**
     * The returned intent carries no DEVICE_INFO_KEY extra, but initView reads that extra, so
     * callers must add it.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SettingSleepActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sleep_setting;
    }

    /**
     * Loads the first page of up to 15 scenes for this device, then chains into
     * getSleepTimingInfo. The dialog shown here stays up until handleMessage has a reply for every
     * scene or a failure dismisses it.
     */
    public void getSleepData() {
        showXqProgressDialog();
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("pageNo", 1);
        map.put("pageSize", 15);
        map.put("associatedId", mDeviceInfo.getDeviceId());
        map.put("idType", "DEVICE");
        presenter.getSleepList(map, new ILRequestCallback() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                if (s != null) {
                    Gson gson = new Gson();
                    // The reply body is parsed directly as the DataBean, not as the outer
                    // SleepTimingList.
                    SleepTimingList.DataBean data = gson.fromJson(s, SleepTimingList.DataBean.class);
                    scenes = data.getScenes();
                    Log.i(TAG, "cleared: " + scenes.size());
                    getSleepTimingInfo();
                }
            }

            @Override
            public void onFailed(ILException e) {
                mXQProgressDialog.dismiss();
            }
        });
    }

    public final List<SleepTimingInfoBean.TriggersBean.ItemsBean> tempList = new ArrayList<>();

    /**
     * Sends one detail request per scene and posts each parsed reply to mHandler, so mItems only
     * grows inside handleMessage. With no scenes, the dialog is dismissed and nothing is sent.
     * Callers re-running this must clear mItems first, as onActivityResult does, because replies
     * are appended.
     */
    public void getSleepTimingInfo() {

        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("associatedId", mDeviceInfo.getDeviceId());
        if (scenes.isEmpty()) {
            mXQProgressDialog.dismiss();
            return;
        }

        for (int i = 0; i < scenes.size(); i++) {

            Log.i(TAG, "getSleepTimingInfo: " + scenes.get(i).getName());
            // Captured as final so the failure callback removes this exact scene object, whatever
            // index it has by then.
            final SleepTimingList.DataBean.ScenesBean scene = scenes.get(i);
            map.put("sceneId", scenes.get(i).getId());
            map.put("idType", "DEVICE");
            presenter.getSleepTimingInfo(map, new ILCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    Gson gson = new Gson();
                    SleepTimingInfoBean sleepTimingInfoBean = gson.fromJson(s.toString(), SleepTimingInfoBean.class);
                    Message msg = new Message();
                    msg.what = HANDLER_MSG_SUCCEED_CODE;
                    msg.obj = sleepTimingInfoBean;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFailed(ILException e) {
                    mXQProgressDialog.dismiss();
                    runOnUiThread(() -> {
                        // A scene without a detail reply is dropped so scenes and mItems stay aligned.
                        scenes.remove(scene);
                        emptyDataUI();
                        // Example: 3 scenes with 2 replies already in mItems; the third fails,
                        // scenes drops to 2, the sizes match and the list is drawn.
                        if (mItems.size() == scenes.size()) {
                            sleepTimingAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * Chooses between the empty view and the list from scenes alone, not mItems, so a list still
     * waiting for details counts as non-empty.
     */
    private void emptyDataUI() {
        if (scenes.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case HANDLER_MSG_SUCCEED_CODE:
                SleepTimingInfoBean sleepTimingInfoBean = (SleepTimingInfoBean) msg.obj;
                // Replies arrive in any order; they are kept in scene order, so mItems index i
                // matches scenes index i.
                mItems.add(sleepTimingInfoBean);
                // Example with scenes [A, B, C]: C's reply arrives first, giving [C]; A's reply
                // then gives [C, A], which sorts by indices 2 and 0 into [A, C].
                mItems.sort(java.util.Comparator.comparingInt(b -> sceneIndex(b.getSceneId())));
                // If failures or deletes have emptied scenes meanwhile, nothing is redrawn here.
                if (scenes.isEmpty()) {
                    return;
                }
                emptyDataUI();
                // The dialog stays up and the adapter is not notified until every remaining scene
                // has a reply.
                if (mItems.size() == scenes.size()) {
                    emptyLayout.setVisibility(View.GONE);
                    mXQProgressDialog.dismiss();
                    sleepTimingAdapter.notifyDataSetChanged();
                }
                break;
            // Sent after toggles and deletes, where the lists are already changed and only the
            // views need redrawing.
            case ADAPTER_DATA_REFRESH:
                emptyDataUI();
                sleepTimingAdapter.notifyDataSetChanged();
                break;
        }
    }


    /**
     * Finds the position of the scene with this id. An id missing from scenes gets scenes.size(),
     * so with 3 scenes it gets 3 and such replies sort after all known ones.
     */
    private int sceneIndex(String sceneId) {
        for (int i = 0; i < scenes.size(); i++) {
            if (scenes.get(i).getId().equals(sceneId)) {
                return i;
            }
        }
        return scenes.size();
    }

    @Override
    public void initData() {
        super.initData();
        getSleepData();
    }

    @Override
    public void initListener() {
        super.initListener();
        emptyLayout.setOnClickListener(this);
        mTitleBarAdd.setOnClickListener(this);
        mTitleReturn.setOnClickListener(this);
        sleepTimingAdapter.setOnItemLickListener(this);
        sleepTimingAdapter.setOnItemLongClickListener(this);
    }

    @Override
    public void initView() {
        super.initView();

        mTitleBar = findView(R.id.title_bar);
        mRecyclerView = findView(R.id.sleep_data_list);
        mTitleReturn = mTitleBar.findViewById(R.id.title_bar_return);
        mTitleBarOk = mTitleBar.findViewById(R.id.title_bar_ok);
        mTitleBarAdd = mTitleBar.findViewById(R.id.title_bar_add);
        mTitleBarTitle = mTitleBar.findViewById(R.id.title_bar_title);
        mTitleBarOk.setVisibility(View.GONE);
        mTitleBarTitle.setGravity(Gravity.NO_GRAVITY);
        mTitleBarTitle.setText(getResources().getText(R.string.timer_sleep_title));
        // Fails if the intent has no extras; the device id read from this is used by every request
        // in this class.
        mDeviceInfo = (DeviceInfo) getIntent().getExtras().get(DEVICE_INFO_KEY);

        emptyLayout = findView(R.id.empty_layout);
        // The adapter is given mItems itself, so later adds, sorts, sets and clears show up once
        // it is notified.
        sleepTimingAdapter = new SleepTimingAdapter(activity(), mItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(sleepTimingAdapter);

    }

    /**
     * Acts on resultCode alone, whatever the requestCode. 2001 clears both lists and refetches
     * everything; 2002 keeps scenes and refetches only the details. mItems is cleared in both
     * cases because handleMessage appends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 2001) {
            if (scenes != null) {
                scenes.clear();
            }
            mItems.clear();
            getSleepData();
        } else if (resultCode == 2002) {
            mItems.clear();
            getSleepTimingInfo();
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onCheckBoxClick(final SleepTimingInfoBean bean, final int position, SwitchButton switchButton) {
        showXqProgressDialog();
        List<SleepTimingInfoBean.ActionsBean> actions = bean.getActions();
        // Triggers and actions are converted after the status loop below, so the request carries
        // the updated statuses.

        boolean enable = !switchButton.isChecked();
        for (SleepTimingInfoBean.ActionsBean b : actions) {
            if (enable) {
                b.setStatus(1);
            } else {
                b.setStatus(2);
            }
        }
        Object triggersList = JSON.toJSON(bean.getTriggers());
        Object actionsList = JSON.toJSON(bean.getActions());

        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("associatedId", mDeviceInfo.getDeviceId());
        map.put("idType", "DEVICE");
        map.put("name", "coludTime");
        map.put("icon", "https:\\/\\/g.aliplus.com\\/scene_icons\\/default.png");
        map.put("triggers", triggersList);
        map.put("actions", actionsList);
        map.put("enable", enable);
        map.put("sceneId", bean.getSceneId());
        Log.i(TAG, "onCheckedChanged: " + map);

        presenter.changeItemInfo(map, new ILCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The flag is stored on the bean only after the server accepts it; both outcomes
                // then trigger a redraw through the handler.
                bean.setEnable(enable);
                mItems.set(position, bean);
                mXQProgressDialog.dismiss();
                mHandler.sendEmptyMessage(ADAPTER_DATA_REFRESH);
            }

            @Override
            public void onFailed(ILException e) {
                mXQProgressDialog.dismiss();
                mHandler.sendEmptyMessage(ADAPTER_DATA_REFRESH);
            }
        });
        // Runs right after the request is sent, before any reply, so the row redraws from a bean
        // whose enable flag has not changed yet.
        sleepTimingAdapter.notifyItemChanged(position);
    }

    @Override
    public void onClick(View view) {
        // Return closes the page. The empty view and the add button open the editor with a blank
        // bean tagged 1001, while a row tap passes the existing bean tagged 10011.
        int id = view.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.empty_layout || id == R.id.title_bar_add) {
            SleepTimingInfoBean sleepTimingInfoBean = new SleepTimingInfoBean();
            sleepTimingInfoBean.setDeviceID(mDeviceInfo.getDeviceId());
            sleepTimingInfoBean.setActions(new ArrayList<>());
            sleepTimingInfoBean.setTriggers(new SleepTimingInfoBean.TriggersBean());
            sleepTimingInfoBean.setEntranceTag(1001);
            toAddDeviceSleepInfo(sleepTimingInfoBean);
        }
    }

    @Override
    public void onItemLickListener(SleepTimingInfoBean bean, int position) {
        bean.setEntranceTag(10011);
        toAddDeviceSleepInfo(bean);
    }

    /**
     * Serializes the bean to JSON for the routed page and opens it with request code 200. With no
     * bean or no device info, the bundle stays empty.
     */
    private void toAddDeviceSleepInfo(SleepTimingInfoBean bean) {
        Bundle bundle = new Bundle();
        if (null != bean && null != mDeviceInfo) {
            bean.setDeviceID(mDeviceInfo.getDeviceId());
            bundle.putString("IMI_DEVICE_AUTOMATION_INFO", new Gson().toJson(bean));
        }
        Router.getInstance().toUrlForResult(activity(), "link://automation/pages/AddSleepTiming", 200, bundle);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public boolean onItemLongClick(RecyclerView parent, View itemView, int position) {
        // Returns false after opening the dialog, leaving the long press unconsumed.
        isRemoveConditionDialog(position);
        return false;
    }

    private void isRemoveConditionDialog(final int position) {
        CommonBottomPopupWindow popupWindow = new CommonBottomPopupWindow(activity());
        popupWindow.setNegative(getResources().getString(R.string.cancel))
                .setPositive(getResources().getString(R.string.delete))
                .setTitle(getResources().getString(R.string.delete_alert))
                .setBtnHorizontal()
                .setItemSelectListener(new CommonBottomPopupWindow.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(int position, CommonBottomPopupWindow.ItemBean item) {
                    }

                    @Override
                    public void onPositiveSelect(CommonBottomPopupWindow.ItemBean item) {
                        showXqProgressDialog();
                        // The row position serves as the index into scenes and, on success, into
                        // mItems; this holds only while both lists stay aligned as handleMessage
                        // keeps them.
                        String sceneId = scenes.get(position).getId();
                        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
                        arrayMap.put("associatedId", mDeviceInfo.getDeviceId());
                        arrayMap.put("sceneId", sceneId);
                        arrayMap.put("idType", ID_TYPE);
                        presenter.removeScene(arrayMap, new ILCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                mXQProgressDialog.dismiss();
                                // Both lists drop the same index before the redraw, which keeps
                                // them aligned.
                                scenes.remove(position);
                                mItems.remove(position);
                                mHandler.sendEmptyMessage(ADAPTER_DATA_REFRESH);
                            }

                            @Override
                            public void onFailed(ILException e) {
                                mXQProgressDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onNegativeSelect() {

                    }
                })
                .build().showAtLocation(activity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Builds the dialog on the UI thread and cancels any earlier one first. Callbacks dismiss
     * through this field, so they close whichever dialog was shown last.
     */
    protected void showXqProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXQProgressDialog != null) {
                    mXQProgressDialog.cancel();
                    mXQProgressDialog = null;
                }
                mXQProgressDialog = new XQProgressDialog(activity());
                mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
                mXQProgressDialog.setCancelable(false);
                mXQProgressDialog.show();
            }
        });
    }

    @Override
    public AutomationSleepListPresenter getPresenter() {
        // Returns a new presenter on each call.
        return new AutomationSleepListPresenter();
    }

    @Override
    public Object getContract() {
        return null;
    }
}
