/*
 * Shows the user's submitted feedback records in a pull-to-refresh list and lets them open a
 * record or delete records. The list is fetched through FeedbackManager on every resume, swipe,
 * reload tap and successful delete. Each result is stored in mFeedbackBeanList and handed to the
 * UI as handler message 1001 or -1001, which stop the spinner and switch the LoadService between
 * empty, error and content states before the adapter is built or refreshed. The edit button
 * toggles a manage mode in which taps select items, the return button becomes select-all, and the
 * bottom bar deletes the selection.
 */
package com.veldevan.imifeedbackmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.DensityUtil;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.imifeedbackmodule.adapter.FeedbackRecordListAdapter;
import com.veldevan.imifeedbackmodule.net.FeedbackManager;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackBean;
import com.veldevan.imifeedbackmodule.net.bean.FeedbackResultData;
import com.fentaria.view.BaseItemDecoration;
import com.fentaria.view.CommonBottomPopupWindow;
import com.fentaria.view.load.callback.AnimateCallback;
import com.fentaria.view.load.callback.EmptyListCallback;
import com.fentaria.view.load.callback.ErrorCallback;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class FeedbackRecordListActivity extends BaseImiActivity implements View.OnClickListener {

    private ImageView mReturn;
    private TextView mTitleBar;
    private ImageView mTitleBarMore;
    private View mRlDelete;
    private View mLlDelete;
    private RecyclerView mDeviceRecyclerView;

    private FeedbackRecordListAdapter mRecordListAdapter;
    private List<FeedbackBean> mFeedbackBeanList;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * 可响应点击loading
     */
    private final LoadSir mLoadSir = new LoadSir.Builder()
            .addCallback(new EmptyListCallback())
            .addCallback(new AnimateCallback())
            .addCallback(new ErrorCallback())
            .setDefaultCallback(AnimateCallback.class)
            .build();
    /**
     * Registered in initData on the refresh layout and null before that, so handleMessage and
     * refurbishAdapter depend on initData having run.
     */
    private LoadService mLoadService;

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    /**
     * Starts the screen with no extras; nothing is read from the intent, since handleIntent is
     * empty.
     */
    public static void show(Context context){
        Intent intent=new Intent(context,FeedbackRecordListActivity.class);
        context.startActivity(intent);
    }

    public static Intent createIntent(Context context){
        return new Intent(context,FeedbackRecordListActivity.class);
    }

    /**
     * The first call builds the adapter, its layout, its spacing and both click handlers. Later
     * calls only pass the new list through refurbishData and reset the title bar and delete bar,
     * so every reload leaves manage mode.
     */
    private void createDeviceItemView() {
        if (mRecordListAdapter == null) {
            mRecordListAdapter = new FeedbackRecordListAdapter(activity(), mFeedbackBeanList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity());
            mDeviceRecyclerView.setLayoutManager(layoutManager);
            // The last two spacing arguments are 7 dp converted to pixels for the current screen
            // density.
            BaseItemDecoration decoration = new BaseItemDecoration(0, 0, DensityUtil.dip2px(activity(), 7), DensityUtil.dip2px(activity(), 7));
            mDeviceRecyclerView.addItemDecoration(decoration);
            mDeviceRecyclerView.setAdapter(mRecordListAdapter);
            mRecordListAdapter.setOnItemLongClickListener(new ComRecyclerAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(RecyclerView card, View view, int position) {
                    // A long press offers single-record deletion only outside manage mode, and
                    // returns true in both modes.
                    if (!mRecordListAdapter.isManage()) {
                        // Reads from the adapter's list rather than mFeedbackBeanList, so the
                        // position matches the row that was pressed.
                        FeedbackBean settingDeviceBean = mRecordListAdapter.list.get(position);
                        showDeleteDialog(settingDeviceBean);
                    }
                    return true;
                }
            });

            mRecordListAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView card, View view, int position) {
                    FeedbackBean bean = mRecordListAdapter.list.get(position);
                    // In manage mode a tap toggles selection. The delete bar is fully opaque while
                    // at least one item is selected, and otherwise dimmed to the
                    // imi_common_alpha_bottom_delete dimen.
                    if (mRecordListAdapter.isManage()) {
                        bean.setSelect(!bean.isSelect());
                        mRecordListAdapter.notifyItemChanged(position);
                        if (mRecordListAdapter.getSelectItem().size() > 0) {
                            mLlDelete.setAlpha(1.0f);
                        } else {
                            TypedValue outValue = new TypedValue();
                            // With resolveRefs set to true, the dimen is resolved to its final
                            // float value, which is then used as the alpha.
                            getResources().getValue(R.dimen.imi_common_alpha_bottom_delete, outValue, true);
                            mLlDelete.setAlpha(outValue.getFloat());
                        }
                    } else {
                        // Outside manage mode the record's id and flag are passed to the detail
                        // page through the router.
                        Bundle bundle = BundlePool.obtain();
                        bundle.putInt("INTENT_KEY_FEEDBACK_ID", bean.getFeedBackId());
                        bundle.putInt("INTENT_KEY_FEEDBACK_FLAG", bean.getFlag());
                        Router.getInstance().toUrl(activity(),"link://feedback/pages/toFeedbackDetail",bundle);
                    }
                }
            });
        } else {
            mRecordListAdapter.refurbishData(mFeedbackBeanList);
            mTitleBarMore.setImageResource(R.drawable.imi_common_btn_edit);
            mReturn.setImageResource(R.drawable.std_tittlebar_main_device_back);
            mRecordListAdapter.closeItemMenu();
            mRlDelete.setVisibility(View.GONE);
        }
    }

    /**
     * An OK result for this code closes the list; results that are not OK are ignored before the
     * code is checked.
     */
    public static final int REQUEST_CODE_SHARE_ADD = 1000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_SHARE_ADD) {
            finish();
        }

    }

    /**
     * Shows a non-cancelable progress dialog while deleting. On success the whole list is
     * refetched, which also exits manage mode. On failure the exception message is shown and the
     * current list and selection stay as they were.
     */
    private void delFeedBack(final List<FeedbackBean> beanList) {
        showXqProgressDialog();
        FeedbackManager.getInstance().delFeedBack(beanList, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                cancelXqProgressDialog();
                getFeedbackList();
            }

            @Override
            public void onFailed(ILException e) {
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(),e.getMessage());
            }
        });
    }

    /**
     * Both outcomes go through mHandler, so list and view updates happen in handleMessage. The
     * list field is replaced before message 1001 is posted, so the handler sees the new data.
     */
    private void getFeedbackList() {
        FeedbackManager.getInstance().getFeedbackList(new ILCallback<FeedbackResultData>() {
            @Override
            public void onSuccess(FeedbackResultData resultData) {
                mFeedbackBeanList = resultData.getResult();
                mHandler.obtainMessage(1001).sendToTarget();
            }

            @Override
            public void onFailed(ILException e) {
                mHandler.obtainMessage(-1001).sendToTarget();
            }
        });
    }

    /**
     * An empty list shows the empty state but still goes through createDeviceItemView, so the
     * adapter is built or cleared to match.
     */
    private void refurbishAdapter() {
        if (mFeedbackBeanList.isEmpty()) {
            mLoadService.showCallback(EmptyListCallback.class);
        } else {
            mLoadService.showSuccess();
        }
        createDeviceItemView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback_record_list;
    }

    @Override
    public void initData() {
        // Tapping the empty or error state calls onReload, which refetches the list.
        mLoadService = mLoadSir.register(findView(R.id.main_refresh_layout), new Callback.OnReloadListener() {
            @Override
            public void onReload(View v) {
                // 重新加载网络请求数据
                getFeedbackList();
            }
        });
    }

    @Override
    public void initView() {
        mReturn = (ImageView) findView(R.id.title_bar_return);
        mTitleBar = (TextView) findView(R.id.title_bar_title);
        mTitleBar.setText(R.string.message_home_feedback);
        mTitleBarMore = (ImageView) findView(R.id.title_bar_more);
        mTitleBarMore.setVisibility(View.VISIBLE);
        mTitleBarMore.setImageResource(R.drawable.imi_common_btn_edit);
        mRlDelete = findView(R.id.rl_delete);
        mLlDelete = findView(R.id.ll_delete);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.main_refresh_layout);
        mDeviceRecyclerView = (RecyclerView) findView(R.id.recycler_view);
    }


    @Override
    public void onClick(View v) {
        // One click handler serves the return icon, the edit/close icon and the bottom delete bar,
        // telling them apart by view id.
        int id = v.getId();
        if (id == R.id.title_bar_return) {

            // In manage mode the return icon acts as select-all: if all items are selected it
            // clears them and dims the bar, otherwise it selects all and makes the bar opaque.
            if (mRecordListAdapter != null && mRecordListAdapter.isManage()) {
                if (mRecordListAdapter.isSelectAll()) {
                    mRecordListAdapter.selectAll(false);
                    TypedValue outValue = new TypedValue();
                    getResources().getValue(R.dimen.imi_common_alpha_bottom_delete, outValue, true);
                    mLlDelete.setAlpha(outValue.getFloat());
                } else {
                    mRecordListAdapter.selectAll(true);
                    mLlDelete.setAlpha(1.0f);
                }
            } else {
                finish();
            }
        } else if (id == R.id.title_bar_more) {
            // With no adapter yet, before the first load, or an empty list, manage mode is never
            // entered; the icons are reset and the bar is dimmed.
            if (mRecordListAdapter == null || mRecordListAdapter.getItemCount() == 0) {
                mTitleBarMore.setImageResource(R.drawable.imi_common_btn_edit);
                mReturn.setImageResource(R.drawable.std_tittlebar_main_device_back);
                TypedValue outValue = new TypedValue();
                getResources().getValue(R.dimen.imi_common_alpha_bottom_delete, outValue, true);
                mLlDelete.setAlpha(outValue.getFloat());
                return;
            }
            // Leaving manage mode clears every selection and closes the item menus, so the next
            // entry starts with nothing selected.
            if (mRecordListAdapter.isManage()) {
                mTitleBarMore.setImageResource(R.drawable.imi_common_btn_edit);
                mReturn.setImageResource(R.drawable.std_tittlebar_main_device_back);
                mRlDelete.setVisibility(View.GONE);
                TypedValue outValue = new TypedValue();
                getResources().getValue(R.dimen.imi_common_alpha_bottom_delete, outValue, true);
                mLlDelete.setAlpha(outValue.getFloat());
                mRecordListAdapter.selectAll(false);
                mRecordListAdapter.closeItemMenu();
            } else {
                // Entering manage mode swaps in the close and select-all icons and shows the
                // delete bar.
                mTitleBarMore.setImageResource(R.drawable.imi_common_icon_title_close);
                mReturn.setImageResource(R.drawable.imi_common_icon_title_select_all);
                mRlDelete.setVisibility(View.VISIBLE);
                mRecordListAdapter.openItemMenu();
            }
        } else if (id == R.id.ll_delete) {
            // 删除
            if (mRecordListAdapter == null || mRecordListAdapter.getItemCount() == 0) {
                TypedValue outValue = new TypedValue();
                getResources().getValue(R.dimen.imi_common_alpha_bottom_delete, outValue, true);
                mLlDelete.setAlpha(outValue.getFloat());
                return;
            }
            // Pressing delete with nothing selected exits manage mode instead of calling the
            // server.
            if (mRecordListAdapter.getSelectItem().size() == 0) {
                mTitleBarMore.setImageResource(R.drawable.imi_common_btn_edit);
                mReturn.setImageResource(R.drawable.std_tittlebar_main_device_back);
                mRlDelete.setVisibility(View.GONE);
                mRecordListAdapter.closeItemMenu();
            } else {
                delFeedBack(mRecordListAdapter.getSelectItem());
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // -1001 is a failed fetch and 1001 a successful one; any other code is only passed to
        // super.
        switch (msg.what) {
            case -1001:
                ToastUtil.showMessage(activity(),R.string.request_fail);
                mSwipeRefreshLayout.setRefreshing(false);
                mLoadService.showCallback(ErrorCallback.class);
                break;
            case 1001:
                mSwipeRefreshLayout.setRefreshing(false);
                refurbishAdapter();
                break;
        }
    }

    /**
     * Holds the dialog that is currently showing; it is set back to null when cancelled.
     */
    private XQProgressDialog mXQProgressDialog;

    /**
     * Posted to the UI thread so it can be called from any thread. A dialog that is already
     * showing is reused, so repeated calls do not stack dialogs.
     */
    protected void showXqProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXQProgressDialog != null && mXQProgressDialog.isShowing()) {
                    return;
                }
                mXQProgressDialog = new XQProgressDialog(activity());
                mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
                mXQProgressDialog.setCancelable(false);
                mXQProgressDialog.show();
            }
        });
    }

    /**
     * Posted to the UI thread because delete callbacks call it; a null field makes the call do
     * nothing.
     */
    protected void cancelXqProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXQProgressDialog != null) {
                    mXQProgressDialog.cancel();
                    mXQProgressDialog = null;
                }
            }
        });
    }

    /**
     * Bottom confirmation popup for one record. Confirming wraps the record in a one-element list
     * for delFeedBack; cancel and item selection do nothing.
     */
    private void showDeleteDialog(final FeedbackBean feedbackBean) {

        new CommonBottomPopupWindow(activity()).setTitle(getResources().getString(R.string.imi_delete_feedback_record))
                .setNegative(getResources().getString(R.string.cancel))
                .setPositive(getResources().getString(R.string.comm_btn_ok))
                .setItemSelectListener(new CommonBottomPopupWindow.OnItemSelectListener() {
                    @Override
                    public void onPositiveSelect(CommonBottomPopupWindow.ItemBean itemBean) {
                        List<FeedbackBean> beanList = new ArrayList<>();
                        beanList.add(feedbackBean);
                        delFeedBack(beanList);
                    }

                    @Override
                    public void onItemSelect(int position, CommonBottomPopupWindow.ItemBean itemBean) {

                    }

                    @Override
                    public void onNegativeSelect() {

                    }
                })
                .dismissInternal(true)
                .build()
                .showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

    }

    @Override
    public void onResume() {
        super.onResume();
        getFeedbackList();
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onPause() {
        // Only stops the spinner; a request still in flight will post its message anyway.
        super.onPause();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mTitleBarMore.setOnClickListener(this);
        mLlDelete.setOnClickListener(this);
        // A pull-to-refresh runs the same fetch as resume and reload.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFeedbackList();
            }
        });
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initActivityNeed() {

    }
}
