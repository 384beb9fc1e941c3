/*
 * Shows the home's automation scenes in a pull-to-refresh list and lets the user switch a scene on
 * or off, open it, or delete it. Loading runs initData, then getHomeId, which resolves the home
 * from a localized room name, then sendRequest, which fetches the scenes and fills the list on the
 * main thread. A toggle fetches the scene's details, parses its condition and action JSON into
 * beans, turns them back into maps and sends them through updateScene. One row then refreshes. The
 * fragment shares the scenes list with the adapter. It also shares homeId, the reused
 * condition/action lists and one progress dialog. initView must run before initListener and
 * initData, which use the adapter and refresh layout it creates.
 */
package com.veldevan.automationmodule.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.adapter.recycler.SceneListAdapter;
import com.veldevan.automationmodule.listener.ILogoutListener;
import com.veldevan.automationmodule.model.bean.ActionBean;
import com.veldevan.automationmodule.model.bean.SceneBean;
import com.veldevan.automationmodule.model.bean.SceneItemBean;
import com.veldevan.automationmodule.model.bean.TriggerBean;
import com.veldevan.automationmodule.model.bean.UpdataSceneBean;
import com.veldevan.automationmodule.present.AutomationListPresenter;
import com.veldevan.base.mvp.BaseMvpFragment;
import com.veldevan.comm.network.utils.NetWorkUtils;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.iot.ILIotKit;
import com.fentaria.view.CommonBottomPopupWindow;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.util.LocaleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AutomationSceneListFragment extends BaseMvpFragment<AutomationListPresenter, Object> implements ILogoutListener {
    private static final String TAG = AutomationSceneListFragment.class.getSimpleName();
    private RecyclerView mAutomationListRv;
    /**
     * The same list instance the adapter was built with; it is only cleared and refilled in place,
     * so the adapter always sees the current rows.
     */
    private List<SceneBean.ScenesDTO> scenes;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private SceneListAdapter sceneListAdapter;
    /**
     * Cached after the first lookup; null means sendRequest has to look it up again, as after
     * logout.
     */
    private String homeId;
    private View mNotDataLayout;

    private SceneItemBean sceneItemBean;
    /**
     * Scratch lists for one toggle, cleared and refilled by jsonFormat each time.
     */
    private ArrayList<ActionBean> actions = new ArrayList<>();
    private ArrayList<TriggerBean.ItemsBean> conditions = new ArrayList<>();
    private XQProgressDialog mXQProgressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_automation_scene_layout;
    }

    @Override
    public void initContentView() {

    }

    @Override
    public void initData() {
        getHomeId();
    }

    /**
     * Shows the spinner and asks for the home id by room name. The name depends on the app locale:
     * language "zh" gives the Chinese name, anything else, e.g. "en", gives "Living room". A
     * failure only stops the spinner.
     */
    private void getHomeId() {
        refreshLayout.setRefreshing(true);
        Context context = BaseApp.getContext();
        Locale currentLocale = LocaleUtils.getAppLocal(context);
        String language = currentLocale.getLanguage();
        boolean isChinese = "zh".equalsIgnoreCase(language);
        String roomName = isChinese ? "客厅" : "Living room";

        ILIotKit.getUserRoomApi().queryHomeId(roomName, new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
                homeId = data;
                // Caches the id before loading, so later refreshes and resumes skip this lookup.
                sendRequest(data);
            }

            @Override
            public void onFailed(ILException error) {
                refreshLayout.setRefreshing(false);
            }
        });

    }

    @Override
    public void initListener() {
        super.initListener();
        // The scene's enable flag, as it is when this listener fires, is sent as the new state.
        // Both failure paths invert it to undo the change.
        sceneListAdapter.setOnItemCheckStateListener((SceneBean.ScenesDTO scenesDTO, int position) -> {
            showXqProgressDialog();
            getSceneInfo(position, scenesDTO);
        });
        refreshLayout.setOnRefreshListener(() -> {
            Log.i(TAG, "onRefresh: ");
            sendRequest(homeId);
        });
        // Returning false doesn't consume the long press; the delete dialog is shown either way.
        sceneListAdapter.setOnItemLongClickListener((RecyclerView parent, View view, int position) -> {
            showDeleteDialog(scenes.get(position), position);
            return false;
        });
        sceneListAdapter.setOnItemClickListener((RecyclerView parent, View view, int position) -> {
            SceneBean.ScenesDTO scenesDTO = scenes.get(position);
            String sceneId = scenesDTO.getId();
            Bundle bundle = new Bundle();
            bundle.putString("SCENE_ID_TAG",sceneId);
            Router.getInstance().toUrl(getActivity(), "link://automation/pages/SaveAutomation",bundle);

        });
    }

    /**
     * Runs two server calls in a row for one toggle: it fetches the scene, then writes it back
     * with the same conditions, actions, type and mode but the new enable flag. Every outcome ends
     * in refreshRecyclerItem, which also closes the progress dialog.
     */
    private void getSceneInfo(final int position, SceneBean.ScenesDTO scenesDTO) {
        String catalogId = scenesDTO.getCatalogId();
        String sceneId = scenesDTO.getId();
        boolean enable = scenesDTO.isEnable();

        presenter.getSceneInfo(sceneId, catalogId, new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
                UpdataSceneBean updataSceneBean = JSON.parseObject(data, UpdataSceneBean.class);

                // The map lists are fields that the format methods append to, so they must be
                // cleared first; otherwise a second toggle would send the first toggle's items
                // too.
                conditionMap.clear();
                actionMap.clear();
                List<?> caConditionsJson = updataSceneBean.getCaConditionsJson();
                List<String> actionsJson = updataSceneBean.getActionsJson();
                jsonFormat(caConditionsJson, actionsJson);
                formatConditionParams(conditionMap);
                formatActionParams(actionMap);
                // The scene's name and icon come from the list row, but its type and mode come
                // from the fetched details.
                updateScene(catalogId, scenesDTO.getId(), enable, scenesDTO.getName(),
                        scenesDTO.getIcon(), conditionMap, actionMap, updataSceneBean.getSceneType(),
                        updataSceneBean.getMode(), new ILCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                refreshRecyclerItem(position);
                                ToastUtil.showMessage(getContext(), getResources().getString(R.string.action_success));
                            }

                            @Override
                            public void onFailed(ILException error) {
                                // Puts the flag back when the update fails, so the row shows the
                                // server's state again.
                                scenesDTO.setEnable(!scenesDTO.isEnable());
                                refreshRecyclerItem(position);
                                ToastUtil.showMessage(getContext(), getResources().getString(R.string.action_fail) + "(" + error.getCode() + ")");

                            }
                        });
            }

            // A failed fetch puts the flag back and closes the progress dialog.
            @Override
            public void onFailed(ILException error) {
                scenesDTO.setEnable(!scenesDTO.isEnable());
                refreshRecyclerItem(position);
                ToastUtil.showMessage(getContext(), getResources().getString(R.string.action_fail) + "(" + error.getCode() + ")");
            }
        });
    }

    /**
     * Turns each parsed ActionBean back into a JSON map by serializing and reparsing it, and
     * appends it to the given list without clearing it.
     */
    final void formatActionParams(ArrayList<Map<String, Object>> actionArray) {
        for (ActionBean actionsDTO: actions) {
            String jsonString = JSON.toJSONString(actionsDTO);
            JSONObject jsonObject = JSON.parseObject(jsonString);
            actionArray.add(jsonObject);
        }
    }

    /**
     * Does the same for conditions; the caller clears the target list first.
     */
    final void formatConditionParams(ArrayList<Map<String, Object>> conditionArray) {

        for (TriggerBean.ItemsBean itemsBean: conditions) {
            String jsonString = JSON.toJSONString(itemsBean);
            JSONObject jsonObject = JSON.parseObject(jsonString);
            conditionArray.add(jsonObject);
        }
    }

    /**
     * Fills the actions and conditions lists from the fetched JSON. Actions arrive as JSON
     * strings; conditions can be any objects and are read through toString, so each must print as
     * JSON for the parse to work.
     */
    final void jsonFormat(List<?> caConditionsJson, List<String> actionsJson) {
        conditions.clear();
        actions.clear();

        for (String jsonString : actionsJson) {
            ActionBean actionBean = JSON.parseObject(jsonString, ActionBean.class);
            actions.add(actionBean);
        }
        for (Object obj : caConditionsJson) {
            String jsonString = obj.toString();
            TriggerBean.ItemsBean itemsBean = JSON.parseObject(jsonString, TriggerBean.ItemsBean.class);
            conditions.add(itemsBean);
        }

    }

    /**
     * Request bodies for updateScene, rebuilt on every toggle.
     */
    ArrayList<Map<String, Object>> conditionMap = new ArrayList<Map<String, Object>>();
    ArrayList<Map<String, Object>> actionMap = new ArrayList<Map<String, Object>>();

    /**
     * Skips the work when the fragment is detached. Otherwise it redraws the one row and closes
     * the progress dialog on the UI thread, since the callbacks are not assumed to run there.
     */
    final void refreshRecyclerItem(int position) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            sceneListAdapter.notifyItemChanged(position);
            mXQProgressDialog.dismiss();
        });
    }

    /**
     * Asks for confirmation in a bottom popup. On confirm it deletes the scene on the server; on
     * success it removes the row at the captured position and shows the empty layout when none are
     * left.
     */
    private void showDeleteDialog(final SceneBean.ScenesDTO scenesDTO, final int position) {
        CommonBottomPopupWindow commonBottomPopupWindow = new CommonBottomPopupWindow(getActivity());
        commonBottomPopupWindow.setNegative(getResources().getString(R.string.cancel))
                .setPositive(getResources().getString(R.string.delete))
                .setTitle(getResources().getString(R.string.delete_alert))
                .setBtnHorizontal()
                .setItemSelectListener(new CommonBottomPopupWindow.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(int index, CommonBottomPopupWindow.ItemBean itemBean) {

                    }

                    @Override
                    public void onPositiveSelect(CommonBottomPopupWindow.ItemBean itemBean) {
                        showXqProgressDialog();
                        presenter.removeScene(scenesDTO.getId(), new ILCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                mXQProgressDialog.dismiss();
                                // The list and adapter are changed only on the main thread, just
                                // as sendRequest fills them.
                                ILThreadPool.MainThreadHandler.getInstance().post(() -> {
                                    scenes.remove(position);
                                    sceneListAdapter.notifyDataSetChanged();
                                    if (scenes.isEmpty()) {
                                        showEmpty(true);
                                    }
                                });

                            }

                            @Override
                            public void onFailed(ILException error) {
                                String message = BaseApp.getContext().getResources().getString(R.string.delete_failed);
                                // Adds a placeholder for the error code, so code 500 appears as
                                // the message followed by "(500)".
                                message = message + "(%1$s)";
                                ToastUtil.showMessage(getActivity(), String.format(message, error.getCode()));
                                mXQProgressDialog.dismiss();

                            }
                        });

                    }

                    @Override
                    public void onNegativeSelect() {

                    }
                }).build()
                .showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void initView() {
        super.initView();
        refreshLayout = rootView.findViewById(R.id.main_refresh_layout);
        refreshLayout.setProgressViewEndTarget(true, 300);
        mAutomationListRv = rootView.findViewById(R.id.automation_list_rv);
        mNotDataLayout = rootView.findViewById(R.id.not_data_layout);
        // sceneItemBean is never assigned in this class, so the empty layout shows until the first
        // list arrives.
        if (sceneItemBean == null) {
            showEmpty(true);
        }
        layoutManager = new LinearLayoutManager(getContext());
        // The list is created here and handed to the adapter; sendRequest reuses this same
        // instance.
        scenes = new ArrayList<>();
        sceneListAdapter = new SceneListAdapter(getContext(), scenes);
    }

    public void showEmpty(boolean empty) {
        if (empty) {
            mNotDataLayout.setVisibility(View.VISIBLE);
            mAutomationListRv.setVisibility(View.GONE);
        } else {
            mAutomationListRv.setVisibility(View.VISIBLE);
            mNotDataLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public AutomationListPresenter getPresenter() {
        return new AutomationListPresenter();
    }

    @Override
    public Object getContract() {
        return null;
    }

    /**
     * Clearing the home id makes the next sendRequest look the home up again for whichever user
     * logs in next.
     */
    @Override
    public void onLogoutListener() {
        homeId = null;
        System.gc();
    }

    public ILogoutListener getLogoutListener() {
        return this;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner so it doesn't stay on screen after the fragment leaves.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume while logged in, which also picks up changes made on the
        // save-automation page.
        if (ILIotKit.getUserManager().isLogin()) {
            sendRequest(homeId);
        }
    }

    /**
     * Loads the scene list for the given home. It stops quietly with no network or when the phone
     * is on a local hotspot SSID. A null id goes through getHomeId first, which calls back here
     * with the id it finds.
     */
    private void sendRequest(String currentHomeId) {

        //没有网络或者连接的是本地热点
        if (!NetWorkUtils.isNetWorkAvailable() ||
                RegexUtils.checkLocalSSID(NetWorkUtils.getSSID(BaseApp.getApplication()))) {
            refreshLayout.setRefreshing(false);
            return;
        }

        if (currentHomeId == null) {
            getHomeId();
            return;
        }

        // The first argument is passed through unchanged.
        presenter.getAutomationList("1", currentHomeId, new ILCallback<String>() {
            @Override
            public void onSuccess(String data) {
                SceneBean sceneBean = JSON.parseObject(data, SceneBean.class);
                refreshLayout.setRefreshing(false);

                // The spinner stops before these checks, so a missing body or a detached fragment
                // still leaves no spinner running.
                if (sceneBean == null || getActivity() == null) {
                    return;
                }
                // The list is filled and the adapter notified together on the main thread;
                // getScenes must not return null.
                getActivity().runOnUiThread(() -> {
                    scenes.clear();
                    scenes.addAll(sceneBean.getScenes());
                    showEmpty(false);
                    if (scenes.isEmpty()) {
                        showEmpty(true);
                    }
                    mAutomationListRv.setLayoutManager(layoutManager);
                    mAutomationListRv.setAdapter(sceneListAdapter);
                    sceneListAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onFailed(ILException e) {
                refreshLayout.setRefreshing(false);
                ToastUtil.showMessage(getActivity(), e.getMessage());
            }
        });

    }

    /**
     * Posts to the main thread and keeps one dialog at a time: a dialog that is still showing is
     * left as is, and a hidden one is discarded and rebuilt.
     */
    protected void showXqProgressDialog() {

        // 主线程
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
            if (mXQProgressDialog != null) {
                if (!mXQProgressDialog.isShowing()) {
                    mXQProgressDialog.cancel();
                    mXQProgressDialog = null;
                } else {
                    return;
                }
            }

            mXQProgressDialog = new XQProgressDialog(getActivity());
            mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
            // The user can't dismiss it; it closes only through refreshRecyclerItem or the delete
            // callbacks.
            mXQProgressDialog.setCancelable(false);
            mXQProgressDialog.show();
        });
    }

    /**
     * Passes all arguments straight to the presenter; the callback's success or failure decides
     * whether the toggle is kept or undone.
     */
    public void updateScene(String catalogId, String sceneId, boolean enable, String name, String icon, List<Map<String, Object>> caConditions, List<Map<String, Object>> actions, String sceneType, String mode, ILCallback<String> ilCallback) {
        presenter.updateScene(
                catalogId,
                sceneId,
                enable,
                name,
                icon,
                caConditions,
                actions,
                sceneType,
                mode,
                ilCallback
        );
    }


}
