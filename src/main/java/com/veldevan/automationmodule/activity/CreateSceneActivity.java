/*
 * Keeps the scene being edited in memory. Condition and action lists are shown by two
 * RuleAdapters. Catalog, icon, type, mode and enable values start as defaults and are replaced by
 * a loaded scene. The page registers as the ListenerCallBackManager listener in handleIntent and
 * onNewIntent and removes itself in onDestroy. Picker pages add entries through the Listener
 * methods, and list refreshes from those methods are posted to the UI thread. Remote calls go
 * through the presenter, and their ILCallback results move to the UI thread before touching views.
 * save validates, turns both lists into maps, then creates or updates.
 */
package com.veldevan.automationmodule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.custom.Listener;
import com.veldevan.automationmodule.custom.ListenerCallBackManager;
import com.veldevan.automationmodule.model.bean.ActionBean;
import com.veldevan.automationmodule.model.bean.SleepTimingInfoBean;
import com.veldevan.automationmodule.model.bean.TriggerBean;
import com.veldevan.automationmodule.model.bean.UpdataSceneBean;
import com.veldevan.automationmodule.present.CreateAutomationPresenter;
import com.veldevan.base.mvp.BaseMvpActivity;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.iot.ILIotKit;
import com.fentaria.view.CommonBottomPopupWindow;
import com.google.gson.Gson;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.util.LocaleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Creates or edits a scene ("link://automation/pages/SaveAutomation", SCENE_ID_TAG empty for a
 * new one): its name, the conditions that start it (a timer or a device state) and the device
 * actions it runs. Conditions and actions are picked on the pages opened from here, which hand
 * their choice back through ListenerCallBackManager and route back to this page; the page is
 * single-task, so it comes back with what was chosen so far. Long press removes an entry; save
 * creates the scene in the user's home or updates the scene being edited.
 */
public class CreateSceneActivity extends BaseMvpActivity<CreateAutomationPresenter, Object>
        implements View.OnClickListener, Listener {

    public static final String SCENE_ID_TAG = "SCENE_ID_TAG";
    /**
     * Defaults sent with a new scene; a loaded scene overrides each one that it provides.
     */
    private static final String CATALOG_ID = "1";
    private static final String SCENE_TYPE = "CA";
    private static final String MODE_ANY = "any";
    /**
     * FLOW_TYPE_TAG of CreateAutomationActivity: 1 lists devices for a condition, 2 for an action.
     */
    private static final int FLOW_CONDITION = 1;
    private static final int FLOW_ACTION = 2;
    /**
     * Entrance tag put into the SleepTimingInfoBean sent to the timer page.
     */
    private static final int ENTRANCE_NEW_TIMER = 1002;

    private ImageView mTitleBarReturn;
    private TextView mTitleBarTitle;
    private TextView mTitleBarOk;
    private ImageView mTitleBarAdd;
    private EditText mSceneName;
    private RecyclerView mConditionList;
    private RecyclerView mActionList;
    private View mAddCondition;
    private View mAddAction;

    /**
     * Final and passed by reference to the adapters, so every change shows after a notify.
     */
    private final ArrayList<TriggerBean.ItemsBean> conditions = new ArrayList<>();
    private final ArrayList<ActionBean> actions = new ArrayList<>();
    private RuleAdapter<TriggerBean.ItemsBean> conditionAdapter;
    private RuleAdapter<ActionBean> actionAdapter;

    /**
     * Null or empty while creating. It decides whether loadScene fetches and whether save creates
     * or updates.
     */
    private String sceneId;
    private String catalogId = CATALOG_ID;
    private String icon = "";
    private String sceneType = SCENE_TYPE;
    private String mode = MODE_ANY;
    /**
     * Taken from the loaded scene and sent back unchanged; nothing on this page changes it.
     */
    private boolean enable = true;
    private XQProgressDialog mXQProgressDialog;

    /**
     * Pass null or empty for a new scene.
     */
    public static Intent createIntent(Context context, String sceneId) {
        Intent intent = new Intent(context, CreateSceneActivity.class);
        intent.putExtra(SCENE_ID_TAG, sceneId);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_scene;
    }

    @Override
    public CreateAutomationPresenter getPresenter() {
        return new CreateAutomationPresenter();
    }

    @Override
    public Object getContract() {
        return null;
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        sceneId = intent.getStringExtra(SCENE_ID_TAG);
        // Registers this page so the picker pages' choices come back to it.
        ListenerCallBackManager.getInstance().setListener(this);
    }

    /**
     * Back from a picker page (single task): an id in the intent only opens another scene, an
     * empty one keeps what is being edited.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-registers on every return, so the choices that follow reach this instance.
        ListenerCallBackManager.getInstance().setListener(this);
        String newId = intent.getStringExtra(SCENE_ID_TAG);
        // Only a different non-empty id reloads. The same id or none keeps the current unsaved
        // lists, for example after adding a timer.
        if (!TextUtils.isEmpty(newId) && !TextUtils.equals(newId, sceneId)) {
            sceneId = newId;
            conditions.clear();
            actions.clear();
            // The lists are emptied first, so the old scene's entries are gone before the fetch
            // completes.
            loadScene();
        }
        // Refreshes even without a reload, since the Listener callbacks may have added entries
        // while this page was hidden.
        refreshLists();
    }

    @Override
    public void initView() {
        super.initView();
        View titleBar = findView(R.id.title_bar);
        mTitleBarReturn = titleBar.findViewById(R.id.title_bar_return);
        mTitleBarTitle = titleBar.findViewById(R.id.title_bar_title);
        mTitleBarOk = titleBar.findViewById(R.id.title_bar_ok);
        mTitleBarAdd = titleBar.findViewById(R.id.title_bar_add);
        mSceneName = findViewById(R.id.et_scene_name);
        mConditionList = findViewById(R.id.rv_conditions);
        mActionList = findViewById(R.id.rv_actions);
        mAddCondition = findViewById(R.id.add_condition);
        mAddAction = findViewById(R.id.add_action);

        mTitleBarTitle.setText(getResources().getString(R.string.main_bottom_bar_scene_automation));
        mTitleBarTitle.setVisibility(View.VISIBLE);
        mTitleBarAdd.setVisibility(View.GONE);
        mTitleBarOk.setVisibility(View.VISIBLE);

        // Each adapter gets a method reference that turns one entry into its row text.
        conditionAdapter = new RuleAdapter<>(activity(), conditions, this::describeCondition);
        actionAdapter = new RuleAdapter<>(activity(), actions, this::describeAction);
        mConditionList.setLayoutManager(new LinearLayoutManager(activity()));
        mConditionList.setAdapter(conditionAdapter);
        mActionList.setLayoutManager(new LinearLayoutManager(activity()));
        mActionList.setAdapter(actionAdapter);
    }

    @Override
    public void initListener() {
        super.initListener();
        mTitleBarReturn.setOnClickListener(this);
        mTitleBarOk.setOnClickListener(this);
        mAddCondition.setOnClickListener(this);
        mAddAction.setOnClickListener(this);
        // Returning true consumes the long press. The position is captured now and checked again
        // when delete is confirmed.
        conditionAdapter.setOnItemLongClickListener((parent, view, position) -> {
            showDeleteDialog(conditions, conditionAdapter, position);
            return true;
        });
        actionAdapter.setOnItemLongClickListener((parent, view, position) -> {
            showDeleteDialog(actions, actionAdapter, position);
            return true;
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Runs once on creation; a new scene skips the fetch.
        loadScene();
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the manager stops calling back into this finished page.
        ListenerCallBackManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    private boolean isNewScene() {
        return TextUtils.isEmpty(sceneId);
    }

    private void loadScene() {
        if (isNewScene()) {
            return;
        }
        showXqProgressDialog();
        // Uses the current catalogId, which is the default on the first load.
        presenter.getSceneInfo(sceneId, catalogId, new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Parsed on the callback's thread; only the view work is posted to the UI thread.
                UpdataSceneBean bean = JSON.parseObject(data, UpdataSceneBean.class);
                runOnUiThread(() -> {
                    dismissProgress();
                    // A null parse result leaves the page unchanged apart from closing the dialog.
                    if (bean == null) {
                        return;
                    }
                    showScene(bean);
                });
            }

            @Override
            public void onFailed(ILException e) {
                runOnUiThread(() -> {
                    dismissProgress();
                    // Appends the error code in brackets to the failure message.
                    ToastUtil.showMessage(activity(), getResources().getString(R.string.query_failed) + "(" + e.getCode() + ")");
                });
            }
        });
    }

    private void showScene(UpdataSceneBean bean) {
        // Each field overwrites the current value only when present, so defaults survive a partial
        // scene. icon accepts an empty string; the others do not.
        if (!TextUtils.isEmpty(bean.getName())) {
            mSceneName.setText(bean.getName());
        }
        if (bean.getIcon() != null) {
            icon = bean.getIcon();
        }
        if (!TextUtils.isEmpty(bean.getCatalogId())) {
            catalogId = bean.getCatalogId();
        }
        if (!TextUtils.isEmpty(bean.getSceneType())) {
            sceneType = bean.getSceneType();
        }
        if (!TextUtils.isEmpty(bean.getMode())) {
            mode = bean.getMode();
        }
        // enable is always taken from the bean.
        enable = bean.isEnable();
        conditions.clear();
        actions.clear();
        if (bean.getCaConditionsJson() != null) {
            for (Object obj : bean.getCaConditionsJson()) {
                // Conditions arrive as generic objects and are parsed again from their string
                // form; actions arrive as JSON strings.
                conditions.add(JSON.parseObject(obj.toString(), TriggerBean.ItemsBean.class));
            }
        }
        if (bean.getActionsJson() != null) {
            for (String json : bean.getActionsJson()) {
                actions.add(JSON.parseObject(json, ActionBean.class));
            }
        }
        refreshLists();
    }

    private void refreshLists() {
        // Covers calls that arrive before initView has built the adapters.
        if (conditionAdapter == null) {
            return;
        }
        conditionAdapter.notifyDataSetChanged();
        actionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.title_bar_ok) {
            save();
        } else if (id == R.id.add_condition) {
            showConditionTypes();
        } else if (id == R.id.add_action) {
            Intent intent = new Intent(activity(), CreateAutomationActivity.class);
            intent.putExtra("FLOW_TYPE_TAG", FLOW_ACTION);
            // IS_ADDED_TIMER is sent as true on both the action route and the device-condition
            // route.
            intent.putExtra("IS_ADDED_TIMER", true);
            startActivity(intent);
        }
    }

    /**
     * A condition is either a time (the timer page) or a device state (the device list).
     */
    private void showConditionTypes() {
        String[] items = {
                getResources().getString(R.string.automation_condition_timer),
                getResources().getString(R.string.automation_condition_device)
        };
        new CommonBottomPopupWindow(activity())
                .setItems(items)
                .setNegative(getResources().getString(R.string.cancel))
                .dismissInternal(true)
                .setItemSelectListener(new CommonBottomPopupWindow.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(int index, CommonBottomPopupWindow.ItemBean itemBean) {
                        // Index 0 is the timer item, matching the order of the items array. Any
                        // other index opens the device list for a condition.
                        if (index == 0) {
                            SleepTimingInfoBean info = new SleepTimingInfoBean();
                            info.setEntranceTag(ENTRANCE_NEW_TIMER);
                            Bundle bundle = new Bundle();
                            // The timer page receives the bean as JSON under
                            // AddTimingActivity.DEVICE.
                            bundle.putString(AddTimingActivity.DEVICE, new Gson().toJson(info));
                            Router.getInstance().toUrl(activity(), "link://automation/pages/AddSleepTiming", bundle);
                        } else {
                            Intent intent = new Intent(activity(), CreateAutomationActivity.class);
                            intent.putExtra("FLOW_TYPE_TAG", FLOW_CONDITION);
                            intent.putExtra("IS_ADDED_TIMER", true);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onPositiveSelect(CommonBottomPopupWindow.ItemBean itemBean) {
                    }

                    @Override
                    public void onNegativeSelect() {
                    }
                })
                .build()
                .showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Generic so one dialog serves both lists; the list and adapter passed in must belong
     * together.
     */
    private <T> void showDeleteDialog(List<T> list, RuleAdapter<T> adapter, int position) {
        new CommonBottomPopupWindow(activity())
                .setTitle(getResources().getString(R.string.delete_alert))
                .setNegative(getResources().getString(R.string.cancel))
                .setPositive(getResources().getString(R.string.delete))
                .setBtnHorizontal()
                .dismissInternal(true)
                .setItemSelectListener(new CommonBottomPopupWindow.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(int index, CommonBottomPopupWindow.ItemBean itemBean) {
                    }

                    @Override
                    public void onPositiveSelect(CommonBottomPopupWindow.ItemBean itemBean) {
                        // The list may have changed between the long press and the confirm, so the
                        // index is range-checked. It is not re-resolved to the same entry.
                        if (position >= 0 && position < list.size()) {
                            list.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onNegativeSelect() {
                    }
                })
                .build()
                .showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void save() {
        // Trimmed, so a name made only of spaces counts as empty.
        String name = mSceneName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showMessage(activity(), getResources().getString(R.string.automation_name_empty));
            return;
        }
        // Both lists need at least one entry; a single message covers either one missing.
        if (conditions.isEmpty() || actions.isEmpty()) {
            ToastUtil.showMessage(activity(), getResources().getString(R.string.select_title_1));
            return;
        }
        ArrayList<Map<String, Object>> conditionMaps = new ArrayList<>();
        for (TriggerBean.ItemsBean item : conditions) {
            // Round-trips each bean through JSON to get a plain map of the bean's serialized
            // fields.
            conditionMaps.add(JSON.parseObject(JSON.toJSONString(item)));
        }
        ArrayList<Map<String, Object>> actionMaps = new ArrayList<>();
        for (ActionBean action : actions) {
            JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(action));
            actionMaps.add(jsonObject);
        }
        showXqProgressDialog();
        // Shared by create and update. On success the lists are emptied before finish.
        ILCallback<String> callback = new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
                runOnUiThread(() -> {
                    dismissProgress();
                    ToastUtil.showMessage(activity(), getResources().getString(R.string.action_success));
                    conditions.clear();
                    actions.clear();
                    finish();
                });
            }

            @Override
            public void onFailed(ILException e) {
                runOnUiThread(() -> {
                    dismissProgress();
                    ToastUtil.showMessage(activity(), getResources().getString(R.string.action_fail) + "(" + e.getCode() + ")");
                });
            }
        };
        if (isNewScene()) {
            // A new scene goes into the home found by room name, chosen by the app locale: "客厅"
            // for Chinese, "Living room" otherwise.
            boolean isChinese = "zh".equalsIgnoreCase(LocaleUtils.getAppLocal(BaseApp.getContext()).getLanguage());
            String roomName = isChinese ? "客厅" : "Living room";
            ILIotKit.getUserRoomApi().queryHomeId(roomName, new ILCallback<String>() {
                @Override
                public void onSuccess(String homeId) {
                    // createScene runs on the lookup callback's thread; view work waits for the
                    // outer callback's UI post.
                    presenter.createScene(catalogId, enable, name, icon, conditionMaps, actionMaps,
                            sceneType, mode, homeId, callback);
                }

                @Override
                public void onFailed(ILException e) {
                    // A failed home lookup reports through the same callback, so the user sees the
                    // same failure toast with its code.
                    callback.onFailed(e);
                }
            });
        } else {
            // An edit keeps the loaded scene's id and the fields that showScene copied in.
            presenter.updateScene(catalogId, sceneId, enable, name, icon, conditionMaps, actionMaps,
                    sceneType, mode, callback);
        }
    }

    private String describeCondition(TriggerBean.ItemsBean item) {
        TriggerBean.ItemsBean.ParamsBeanX params = item.getParams();
        if (params == null) {
            return "";
        }
        // A non-empty cron marks a timer condition, shown as the timer label plus the cron text.
        // Anything else is described as a device state.
        if (!TextUtils.isEmpty(params.getCron())) {
            return getResources().getString(R.string.automation_condition_timer) + " " + params.getCron();
        }
        return join(params.getDeviceNickName(), params.getLocalizedPropertyName(), params.getLocalizedCompareValueName());
    }

    private String describeAction(ActionBean action) {
        ActionBean.ParamsBean params = action.getParams();
        if (params == null) {
            return "";
        }
        return join(params.getDeviceNickName(), params.getLocalizedPropertyName(), params.getLocalizedCompareValueName());
    }

    /**
     * Joins non-empty parts with one space. For example, ("Lamp", null, "On") gives "Lamp On", and
     * all-empty parts give "".
     */
    private static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }
                builder.append(part);
            }
        }
        return builder.toString();
    }

    @Override
    public void onCommonConditionsListener(TriggerBean.ItemsBean itemsBean, int type) {
        // Null choices are ignored. The list changes on the calling thread, while the refresh is
        // posted to the UI thread.
        if (itemsBean != null) {
            conditions.add(itemsBean);
            runOnUiThread(this::refreshLists);
        }
    }

    @Override
    public void onCommonTimerListener(TriggerBean.ItemsBean itemsBean) {
        if (itemsBean == null) {
            return;
        }
        // One time condition per scene: a new timer replaces the old one.
        for (int i = conditions.size() - 1; i >= 0; i--) {
            TriggerBean.ItemsBean.ParamsBeanX params = conditions.get(i).getParams();
            if (params != null && !TextUtils.isEmpty(params.getCron())) {
                conditions.remove(i);
            }
        }
        // Appended after any removal, so the new timer goes to the end of the list.
        conditions.add(itemsBean);
        runOnUiThread(this::refreshLists);
    }

    @Override
    public void onSelectActionListener(ActionBean actionBean) {
        if (actionBean != null) {
            actions.add(actionBean);
            runOnUiThread(this::refreshLists);
        }
    }

    protected void showXqProgressDialog() {
        runOnUiThread(() -> {
            // Skips creating a second dialog while one is showing, so a single dismiss closes it.
            if (mXQProgressDialog != null && mXQProgressDialog.isShowing()) {
                return;
            }
            mXQProgressDialog = new XQProgressDialog(activity());
            mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
            mXQProgressDialog.setCancelable(false);
            mXQProgressDialog.show();
        });
    }

    private void dismissProgress() {
        // A null dialog means none was created, and nothing happens.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.dismiss();
        }
    }

    /**
     * Maps one entry to its row text; the page passes describeCondition or describeAction.
     */
    interface Describer<T> {
        String describe(T item);
    }

    /**
     * One row per condition or action: its text from the page's describer.
     */
    static class RuleAdapter<T> extends ComRecyclerAdapter<T> {
        private final Describer<T> describer;

        RuleAdapter(Context context, List<T> list, Describer<T> describer) {
            super(context, list);
            this.describer = describer;
        }

        @Override
        public int getItemLayoutID(int viewType) {
            return R.layout.item_scene_rule;
        }

        @Override
        public void convert(BaseRecyclerHolder holder, T item, int position, boolean isScroll) {
            TextView content = holder.getView(R.id.tv_content);
            // Row text comes entirely from the describer, and is empty when the entry has no
            // params.
            content.setText(describer.describe(item));
        }
    }
}
