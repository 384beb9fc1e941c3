/*
 * Confirmation step of revoking the agreement. The confirm button is enabled or disabled by the
 * agreement checkbox, and confirming opens RecallFinalActivityBackup for a result. A RESULT_OK
 * reply with the matching request code closes this page too, so both screens leave together. The
 * back arrow and the abandon button only finish this page.
 */
package com.veldevan.imihome.activity.license;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.imihome.R;

/**
 * 撤回协议，确认撤回协议页面
 */
public class RecallAgreeActivityBackup extends BaseImiActivity implements View.OnClickListener {
    /**
     * Request code used to recognise the reply from RecallFinalActivityBackup in onActivityResult.
     */
    private static final int REQUEST_CONFIRM_CODE = 0xA5;
    private TextView tvConfirm;

    @Override
    public int getLayoutId() {
        return R.layout.activity_recall_agree;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void initView() {
        TextView title = (TextView) findView(R.id.title_bar_title);
        title.setText(R.string.imi_settings_revoke_agree);
        tvConfirm = findViewById(R.id.confirm);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
        findView(R.id.abandon).setOnClickListener(this);
        tvConfirm.setOnClickListener(this);

        CheckBox cbAgree = (CheckBox) findView(R.id.cb_agree);
        cbAgree.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The enabled state and the background are switched together, so the button looks
            // disabled exactly when the box is unchecked; the state before the first change comes
            // from the layout.
            tvConfirm.setEnabled(isChecked);
            tvConfirm.setBackground(isChecked ? ContextCompat.getDrawable(getApplicationContext(), R.drawable.shape_confirm_bg) :
                    ContextCompat.getDrawable(getApplicationContext(), R.drawable.shape_confirm_disable_bg));
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RecallFinalActivityBackup returns RESULT_OK from its think button, so that is when this
        // page closes; leaving that page by its back arrow sets no OK result and keeps this page
        // open.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CONFIRM_CODE) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.title_bar_return || viewId == R.id.abandon) {
            finish();
        } else if (viewId == R.id.confirm) {
            startActivityForResult(new Intent(this, RecallFinalActivityBackup.class), REQUEST_CONFIRM_CODE);
        }
    }
}
