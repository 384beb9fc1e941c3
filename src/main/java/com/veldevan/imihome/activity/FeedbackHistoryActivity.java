/*
 * Shows the message thread for one feedback entry and lets the user add a message to it. The entry
 * id comes from the intent extra and is used for both loading and sending. Loading follows the
 * same pattern as the list screen: onResume or pull-to-refresh calls getFeedbackDialogList, the
 * callback posts 1001 or -1001 to mHandler, and handleMessage creates or refreshes the adapter. A
 * successful send reloads the thread, clears the input and scrolls to the top.
 */
package com.veldevan.imihome.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.imihome.R;
import com.veldevan.imihome.adapter.MessageFeedbackHistoryAdapter;
import com.veldevan.independent.iot.api.req.IMIServerFeedbackApi;
import com.veldevan.independent.iot.api.req.bean.FeedbackDialogResult;
import com.fentaria.view.ImiMessageEditView;
import com.xiaomi.smarthome.common.ui.util.TitleBarUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedbackHistoryActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * Extra key under which createIntent stores the feedback id.
     */
    public static final String INTENT_KEY_FEED_ID = "intent_key_feed_id";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mFeedBackView;
    private List<FeedbackDialogResult> mRequestList;
    private MessageFeedbackHistoryAdapter mDeviceNetListAdapter;
    private TextView mSendBtn;
    private ImiMessageEditView mImiMessageEditView;
    /**
     * Feedback id read in handleIntent; it is 0 when the extra is absent.
     */
    private int mFeedbackID;
    public static Intent createIntent(Context context, int id) {
        Intent intent = new Intent(context, FeedbackHistoryActivity.class);
        intent.putExtra(INTENT_KEY_FEED_ID, id);
        return intent;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mFeedbackID = intent.getIntExtra(INTENT_KEY_FEED_ID, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback_history;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.feedback_refresh_layout);
        mFeedBackView = (RecyclerView) findView(R.id.feedback_view);

        ((TextView) findView(R.id.title_bar_title)).setText(R.string.message_home_feedback);

        mSendBtn = (TextView) findView(R.id.message_send_btn);
        mImiMessageEditView = (ImiMessageEditView) findView(R.id.message_send_edit);
        mImiMessageEditView.setEditTextListener(new ImiMessageEditView.OnEditTextListener() {
            @Override
            public void onEditTextEmpty(boolean isEmpty) {
                // The send button is enabled only while the input field holds text.
                mSendBtn.setEnabled(!isEmpty);
            }
        });
        TitleBarUtil.enableTranslucentStatus(this);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initData() {
    }

    @Override
    public void setListener() {
        mSendBtn.setOnClickListener(this);
        findView(R.id.title_bar_return).setOnClickListener(this);
        // Pull-to-refresh reloads the thread with the same request as onResume.
        mSwipeRefreshLayout.setOnRefreshListener(() -> getListData());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; the spinner stays on until handleMessage clears it.
        getListData();
        mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void getListData() {
        // The result is handed to handleMessage through mHandler so the views are updated on the
        // handler's thread.
        IMIServerFeedbackApi.getInstance().getFeedbackDialogList(mFeedbackID, 100, new ImiCallback<List<FeedbackDialogResult>>() {
            @Override
            public void onSuccess(List<FeedbackDialogResult> result) {
                mRequestList = result;
                mHandler.obtainMessage(1001).sendToTarget();
            }

            @Override
            public void onFailed(int code, String msg) {
                mHandler.obtainMessage(-1001).sendToTarget();
            }
        });
    }

    @Override
    public void handleMessage(Message extraMessage) {
        super.handleMessage(extraMessage);
        switch (extraMessage.what) {
            // A failure keeps the previously shown messages and only shows a toast and stops the
            // spinner.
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
        // A null result is replaced by an empty list, so the adapter is always given a list.
        if (mRequestList == null) {
            mRequestList = new ArrayList<>();
        }

        // The adapter and layout manager are created once; later loads only swap the data.
        if (mDeviceNetListAdapter == null) {
            mDeviceNetListAdapter = new MessageFeedbackHistoryAdapter(activity(), mRequestList);
            mFeedBackView.setAdapter(mDeviceNetListAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity());
            mFeedBackView.setLayoutManager(layoutManager);
        } else {
            mDeviceNetListAdapter.refurbishData(mRequestList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.message_send_btn:
                // The text is read at tap time; the button is enabled only when the field is
                // non-empty.
                String text = mImiMessageEditView.getText().toString();
                IMIServerFeedbackApi.getInstance().sendMessageFeedback(mFeedbackID, text, new ImiCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        // Reloads the thread, then clears the input and scrolls to position 0 on
                        // the handler's thread, because this callback is not a view callback.
                        getListData();

                        mHandler.post(() -> {
                            mImiMessageEditView.setText("");
                            mFeedBackView.scrollToPosition(0);
                        });
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // On failure the typed text stays in the field, so the user can retry.
                        ToastUtil.showMessage(activity(), R.string.action_fail);
                    }
                });
                break;
        }
    }

    @Override
    public boolean isTitleEnable() {
        // Returns false for isTitleEnable, whose effect is defined in the base class; the title
        // text and return button are still set up from the layout in initView and setListener.
        return false;
    }
}
