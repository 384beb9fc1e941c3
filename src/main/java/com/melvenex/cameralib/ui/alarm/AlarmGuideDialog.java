/*
 * Shows a centered, transparent-themed dialog with the view_alarm_guide_dialog layout and two
 * buttons. The static show method builds the wrapper and displays it at once. Each button
 * dismisses the dialog first and then calls the matching method of OnClickDecisionListener if one
 * is set. Because show returns the instance and clicks come later, a listener set after show still
 * receives them.
 */
package com.melvenex.cameralib.ui.alarm;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melvenex.cameralib.R;

/**
 * Dialog弹窗类
 *
 *
 * Custom dialog
 *
 *
 */

public class AlarmGuideDialog {

    private View menuView;
    private AlertDialog mDialog;
    private Context mContext;
    private OnClickDecisionListener onClickDecisionListener;

    /**
     * The constructor only inflates the view and wires the buttons; nothing is displayed until
     * createDialog runs, which show() does.
     */
    public AlarmGuideDialog(Context mContext) {

        this.mContext = mContext;
        menuView = LayoutInflater.from(mContext).inflate(R.layout.view_alarm_guide_dialog, null);
        menuView.findViewById(R.id.alarm_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so the listener sees it
                // already closed.
                dismiss();
                notifyOnClickCancel(v);
            }
        });

        menuView.findViewById(R.id.alarm_dialog_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                notifyOnClickOk(v);
            }
        });
    }

    private AlarmGuideDialog createDialog() {
        mDialog = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();
        Window dialogWindow = mDialog.getWindow();
        //居中显示
        mDialog.getWindow().setGravity(Gravity.CENTER);
        // show() comes before setContentView because AlertDialog installs its own layout on first
        // show, which would replace a view set earlier.
        mDialog.show();
        mDialog.setContentView(menuView);
        // Wrap-content size is applied after the custom view is in place, so the window fits the
        // guide layout.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(lp);
        return this;

    }

    private void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }


    private void notifyOnClickCancel(View v) {
        if (onClickDecisionListener != null) {
            onClickDecisionListener.onClickCancel(v);
        }
    }

    private void notifyOnClickOk(View v) {
        if (onClickDecisionListener != null) {
            onClickDecisionListener.onClickOk(v);
        }
    }

    public static AlarmGuideDialog show(Context context) {
        return new AlarmGuideDialog(context).createDialog();
    }

    /**
     * 设置监听
     */
    public void setOnClickDecisionListener(OnClickDecisionListener onClickDecision) {
        this.onClickDecisionListener = onClickDecision;
    }


    // 回调接口
    public interface OnClickDecisionListener {

        void onClickCancel(View v);

        void onClickOk(View v);
    }

}
