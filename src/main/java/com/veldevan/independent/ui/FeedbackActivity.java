/*
 * Collects a feedback text and a contact string for one device model and sends them to the
 * feedback server. Two text watchers keep the submit button enabled only while both fields hold
 * text, and the contact watcher also removes CJK ideographs as they are typed. Submitting shows a
 * blocking progress dialog and builds a FeedbackParams from the model, both texts, the current
 * time in seconds and the app version. On success it toasts, returns RESULT_OK to the caller and
 * closes; on failure it toasts and stays open so the user can retry.
 */
package com.veldevan.independent.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.independent.R;
import com.veldevan.independent.iot.api.req.IMIServerFeedbackApi;
import com.veldevan.independent.iot.api.req.bean.FeedbackParams;
import com.veldevan.sdk.utils.ApkUtil;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

public class FeedbackActivity extends BaseImiActivity<BasePresenter> implements View.OnClickListener {
    /**
     * Request code for callers that start this screen for a result; IMICommFaqActivity matches on
     * it in its onActivityResult.
     */
    public static int INTENT_REQUEST_CODE = 0x3F2;
    private String mModel;
    private EditText mEtIssueContent;
    private EditText mEtContactWay;
    private Button mBtnCommit;
    /**
     * mIsIssue and ismEtContact record whether each field has text. Each watcher updates its own
     * flag, then ANDs both flags into the submit button's enabled state.
     */
    private boolean mIsIssue;
    private boolean ismEtContact = false;
    private View mReturn;

    /**
     * The model goes under key_device_model, which handleIntent reads back; a null or empty model
     * makes the screen finish at once.
     */
    public static Intent createIntent(Context context,
                                      String model) {

        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("key_device_model", model);
        return intent;
    }


    @Override
    protected void initActivityNeed() {

    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mReturn = findView(R.id.title_bar_return);
        TextView mTitle = findView(R.id.title_bar_title);
        mTitle.setText(R.string.comm_setting_feedback);
        mEtIssueContent = findView(R.id.et_issue_content);
        mEtContactWay = findView(R.id.et_contact_way);
        mBtnCommit = findView(R.id.btn_commit);

        // Starts disabled because both fields start empty; only the watchers turn it on.
        mBtnCommit.setEnabled(false);
    }

    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mEtIssueContent.addTextChangedListener(mTextWatcher);
        mEtContactWay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Characters in 0x4E00..0x9FFF are stripped; the delete re-enters this watcher,
                // whose pass on the cleaned text sets the flag, so this pass then ends.
                if (s.length() > 0) {
                    ismEtContact = true;
                    //联系方式中不允许输入中文字符
                    for (int i = 0; i < s.length(); i++) {

                        // Only the first ideograph is removed in this pass. Delete re-enters this
                        // watcher, which runs the scan again on the shortened text.
                        char c = s.charAt(i);

                        //参考 UNICODE 编码表，中文编码的范围
                        if (c >= 0x4e00 && c <= 0x9fff) {

                            //删除该中文字符
                            s.delete(i, i + 1);
                            return;
                        }
                    }
                } else {
                    ismEtContact = false;
                }
                // Reached only after a scan finds no ideograph, or for an empty field, so the
                // button follows the cleaned text. For example, one ideograph typed into an empty
                // field is deleted, the nested pass sees length 0, and the button is disabled.
                mBtnCommit.setEnabled(mIsIssue & ismEtContact);
            }
        });

        mBtnCommit.setOnClickListener(this);
    }

    @Override
    protected void handleIntent(Intent intent) {
        mModel = intent.getStringExtra("key_device_model");
        if (TextUtils.isEmpty(mModel)) {
            finish();
        }

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_commit) {
            commitFeedback();

        } else if (i == R.id.title_bar_return) {
            finish();

        }
    }

    /**
     * Watches the issue field. It reads the length from mEtIssueContent rather than from s, and
     * updates mIsIssue in onTextChanged rather than in afterTextChanged.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {


        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = mEtIssueContent.getText().length();
            if (length > 0) {
                mIsIssue = true;
            } else {
                mIsIssue = false;
            }
            mBtnCommit.setEnabled(mIsIssue & ismEtContact);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private XQProgressDialog mXQProgressDialog;


    /**
     * Any dialog still showing is cancelled first, so only one is tracked. The new dialog is
     * non-cancelable, so the user cannot dismiss it while the request is pending.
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

        // The cancel runs through runOnUiThread, so the request callbacks can call this from
        // whatever thread delivers them. The null check makes a repeated call do nothing.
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

    private void commitFeedback() {

        showXqProgressDialog();

        String contactWay = mEtContactWay.getText().toString();
        String issueContent = mEtIssueContent.getText().toString();
        if (TextUtils.isEmpty(contactWay)) {

        }

        if (TextUtils.isEmpty(issueContent)) {
        }

        // The timestamp is whole seconds since the epoch. For example, 1,700,000,123,456 ms / 1000
        // = 1,700,000,123, which fits in an int (max 2,147,483,647) before the cast.
        FeedbackParams params = new FeedbackParams(mModel, contactWay,
                issueContent, (int) (System.currentTimeMillis() / 1000),
                ApkUtil.getVersionName(activity()));

        IMIServerFeedbackApi.getInstance().sendFeedbackCommit(params, new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object s) {

                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), R.string.feedback_success);
                // RESULT_OK lets an opener such as IMICommFaqActivity close in turn.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailed(int code, String error) {
                // On failure the screen stays open with both fields intact, so submit can be
                // pressed again.
                cancelXqProgressDialog();
                ToastUtil.showMessage(activity(), R.string.feedback_fail);
            }
        });
    }
}
