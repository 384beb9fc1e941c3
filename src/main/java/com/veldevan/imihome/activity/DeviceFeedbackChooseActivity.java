/*
 * Lists the user's feedback entries from the feedback server API and lets the user either open one
 * entry's conversation or select several and delete them. On resume and on pull-to-refresh,
 * getListData asks the API for the list. Its callback stores the list in mRequestList and posts
 * message 1001 or -1001 to mHandler, and handleMessage then stops the spinner and either shows a
 * toast or builds or refreshes the adapter. The adapter is created only on the first successful
 * load, so every method that touches it depends on that load having happened. Multi-select state
 * lives in the base class and is mirrored into the adapter by the setMultiSelectMode override.
 */
package com.veldevan.imihome.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldevan.base.BaseSelectActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.MessageFeedbackDeviceAdapter;
import com.veldevan.independent.iot.api.req.IMIServerFeedbackApi;
import com.veldevan.independent.iot.api.req.bean.FeedbackModelResult;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class DeviceFeedbackChooseActivity extends BaseSelectActivity {
    private RecyclerView mFeedBackView;
    private ImageView mEditBtn;
    /**
     * List the adapter was last given. Item clicks index into it by position, so it is replaced
     * together with the adapter's data on every successful load.
     */
    private List<FeedbackModelResult> mRequestList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Stays null until the first successful load builds it in refurbishNetAdapter.
     */
    private MessageFeedbackDeviceAdapter mDeviceNetListAdapter;
    /**
     * Wait dialog shown while a delete request runs. At most one instance is held at a time.
     */
    private XQProgressDialog mXQProgressDialog;

    public static Intent createIntent(Context context){
        return new Intent(context,DeviceFeedbackChooseActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_feedback_choose;
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter; data is loaded directly through the IMIServerFeedbackApi singleton.
        return null;
    }

    @Override
    public void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.feedback_refresh_layout);
        mFeedBackView = (RecyclerView) findView(R.id.feedback_view);

        ((TextView) findView(R.id.title_bar_title)).setText(R.string.message_home_feedback);
        mEditBtn = (ImageView) findView(R.id.title_bar_more);
        mEditBtn.setImageResource(R.drawable.imi_common_btn_edit);
        // The title bar's "more" slot is reused as an edit button that enters multi-select mode.
        mEditBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initData() {
    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the same way as onResume does.
                getListData();
            }
        });
        mEditBtn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the screen returns to the foreground, for example after coming back
        // from a conversation. The spinner stays on until handleMessage clears it.
        getListData();
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the spinner while the screen is hidden. A request still in flight clears it again
        // when its message arrives.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void getListData() {
        // Takes whatever list the API singleton returns synchronously. The callback below then
        // replaces it with the server's result.
        mRequestList = IMIServerFeedbackApi.getInstance().getFeedbackModelList();
        IMIServerFeedbackApi.getInstance().getFeedbackModelList(new ImiCallback<List<FeedbackModelResult>>() {
            @Override
            public void onSuccess(List<FeedbackModelResult> result) {
                mRequestList = result;
                // Hands the result to handleMessage through mHandler, so the view work runs on the
                // handler's thread rather than the callback's.
                mHandler.obtainMessage(1001).sendToTarget();
            }

            @Override
            public void onFailed(int code, String msg) {
                // On failure the previous mRequestList is kept; only a toast and a spinner reset
                // follow.
                mHandler.obtainMessage(-1001).sendToTarget();
            }
        });
    }

    @Override
    public void handleMessage(Message extraMessage) {
        super.handleMessage(extraMessage);
        // 1001 and -1001 are the success and failure codes posted by getListData; other codes are
        // left to the base class.
        switch (extraMessage.what) {
            case -1001:
                ToastUtil.showMessage(activity(), R.string.request_fail);
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            case 1001:
                mSwipeRefreshLayout.setRefreshing(false);
                refurbishNetAdapter();
                break;
        }
    }

    private void refurbishNetAdapter() {
        // The first success builds the adapter, the layout manager and both click listeners once.
        // Later loads only swap the data, so listeners are never added twice.
        if (mDeviceNetListAdapter == null) {
            mDeviceNetListAdapter = new MessageFeedbackDeviceAdapter(activity(), mRequestList);
            mFeedBackView.setAdapter(mDeviceNetListAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity());
            mFeedBackView.setLayoutManager(layoutManager);
            mDeviceNetListAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView parent, View view, int position) {
                    // In multi-select mode a tap toggles that row's selection and updates the
                    // title count instead of opening the conversation.
                    if (mIsMultiSelectMode) {
                        mDeviceNetListAdapter.selectToggle(position);
                        refreshSelectTitle();
                        mDeviceNetListAdapter.notifyItemChanged(position);
                        return;
                    }
                    // The id is narrowed to int because FeedbackHistoryActivity.createIntent takes
                    // an int.
                    int appId = (int) mRequestList.get(position).getId();
                    Intent intent = FeedbackHistoryActivity.createIntent(activity(),appId);
                    startActivity(intent);
                }
            });
            mDeviceNetListAdapter.setOnItemLongClickListener(new ComRecyclerAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(RecyclerView parent, View view, int position) {
                    // Uses the view's own layout position and rejects anything outside the
                    // adapter's range, such as RecyclerView.NO_POSITION (-1) for a view that is
                    // not laid out.
                    int adapterPosition = mFeedBackView.getChildLayoutPosition(view);

                    if (adapterPosition < 0 || adapterPosition >= mDeviceNetListAdapter.getItemCount()) {
                        return false;
                    }
                    // A long press both selects the row and, the first time, switches the base
                    // class and the adapter into multi-select mode.
                    mDeviceNetListAdapter.selectToggle(adapterPosition);
                    if (!mIsMultiSelectMode) {
                        setMultiSelectMode(true, true);
                        mDeviceNetListAdapter.setMultiSelectMode(true);
                    } else {
                        mDeviceNetListAdapter.notifyItemChanged(adapterPosition);
                    }
                    refreshSelectTitle();
                    // Returning false reports the long press as not consumed.
                    return false;
                }

            });
        } else {
            mDeviceNetListAdapter.refurbishData(mRequestList);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class's handling of the same click runs before these cases.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_bar_more:
                // Runs the override below, so the adapter is also switched; this needs the adapter
                // to exist, so the tap is ignored until the first load has succeeded.
                if (mDeviceNetListAdapter == null) {
                    break;
                }
                setMultiSelectMode(true);
                break;
            case R.id.select_all_select:
                // mSelectAllShowed true means the button currently offers "select all". Tapping
                // selects everything and flips the label to "unselect all", and the next tap
                // reverses both.
                if (mSelectAllShowed) {
                    mSelectAllShowed = false;
                    mSelectAllBtn.setText(R.string.unselect_all);
                    mDeviceNetListAdapter.selectAll();
                } else {
                    mSelectAllShowed = true;
                    mSelectAllBtn.setText(R.string.select_all);
                    mDeviceNetListAdapter.unSelectAll();
                }
                refreshSelectTitle();
                break;
            case R.id.title_bar_return:
                finish();
                break;
        }
    }
    @Override
    public String cancelName() {
        return getResources().getString(R.string.cancel);
    }


    @Override
    protected void deleteSelected() {
        // Called by the base class when the user confirms deletion from the selection bar.
        delete();
    }

    @Override
    protected int getTotalCount() {
        // Reads the adapter directly, so it depends on the first load having created it.
        return mDeviceNetListAdapter.getItemCount();
    }

    @Override
    protected int getSelectedCount() {
        return mDeviceNetListAdapter.getSelectCount();
    }

    /**
     * Returns silently when there is no adapter or nothing is selected; otherwise asks for
     * confirmation before sending the request.
     */
    private void delete() {
        if (mDeviceNetListAdapter == null) {
            return;
        }
        final List<FeedbackModelResult> selectItems = mDeviceNetListAdapter.getSelectItems();
        if (selectItems.isEmpty()) {
            return;
        }

        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setMessage(R.string.delete_alert);
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The alert is closed and the non-cancelable wait dialog shown before the request
                // starts.
                dialog.dismiss();
                showXqProgressDialog();
                List<String> list = new ArrayList<>();

                // 循环操作
                for (FeedbackModelResult item : selectItems) {
                    // Ids are turned into strings and joined with commas, so ids 3 and 17 are sent
                    // as "3,17".
                    list.add(item.getId()+"");
                }
                String strTag = TextUtils.join(",", list);

                // 发送请求
                IMIServerFeedbackApi.getInstance().deleteFeedbackItem(strTag, new ImiCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        // Nothing is touched once the activity is finishing.
                        if (isFinishing()) {
                            return;
                        }
                        // The reload completes later through handleMessage; the wait dialog closes
                        // and multi-select ends right away.
                        getListData();
                        cancelXqProgressDialog();
                        setMultiSelectMode(false);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // On failure the dialog closes and multi-select ends without a reload, so
                        // the list still shows the undeleted rows.
                        cancelXqProgressDialog();
                        setMultiSelectMode(false);
                    }
                });
            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    @Override
    public void setMultiSelectMode(boolean isMultiSelectMode) {
        super.setMultiSelectMode(isMultiSelectMode);
        // Mirrors the mode into the adapter. The adapter must already exist, hence the null check
        // before the edit button's call in onClick.
        mDeviceNetListAdapter.setMultiSelectMode(isMultiSelectMode);
    }
    @Override
    protected void handleIntent(Intent intent) {

    }
    /**
     * Cancels any previous dialog first, so only one is ever held. Back cannot dismiss it.
     */
    private void showXqProgressDialog() {
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(activity());
        mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.show();
    }

    private void cancelXqProgressDialog() {
        // Posted to the UI thread because it is called from the delete request's callbacks.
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
}
