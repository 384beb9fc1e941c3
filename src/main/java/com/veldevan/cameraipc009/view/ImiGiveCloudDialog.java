/*
 * Shows a centred, transparent-themed dialog built from the cloud_give_dialog layout, with a
 * single OK button. The view is inflated in the constructor, but the AlertDialog is only created
 * on the first show() and is reused afterwards. Tapping OK dismisses the dialog and then notifies
 * the registered OnClickDecisionListener through onClickOk.
 */
package com.veldevan.cameraipc009.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.veldevan.cameraipc009.R;

public class ImiGiveCloudDialog {

    private View menuView;
    private AlertDialog mDialog;
    private Context mContext;
    private ImageView okBtn;
    private OnClickDecisionListener onClickDecisionListener;

    public ImiGiveCloudDialog(Context context) {
        this.mContext = context;
        menuView = LayoutInflater.from(context).inflate(R.layout.cloud_give_dialog, null);

        okBtn = menuView.findViewById(R.id.cloud_give_btn);

        // OK dismisses before notifying, so the listener runs with the dialog already closed.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                notifyOnClickOk(v);
            }
        });
    }

    /**
     * Builds and shows in one call, returning the wrapper so listeners can be set afterwards.
     */
    public static ImiGiveCloudDialog show(Context context) {
        ImiGiveCloudDialog dialog = new ImiGiveCloudDialog(context);
        dialog.show();
        return dialog;
    }

    public AlertDialog show() {
        // Repeat calls reuse the existing AlertDialog and content view instead of building new
        // ones.
        if (mDialog != null) {
            mDialog.show();
            return mDialog;
        }
        mDialog = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.show();
        // Content and window size are applied after show() so they replace the layout the
        // AlertDialog installs when it is first shown; WRAP_CONTENT then sizes the window to the
        // inflated view.
        mDialog.setContentView(menuView);
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(params);
        return mDialog;
    }

    /**
     * 设置触摸外部取消对话框
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        // Requires show() to have run, because mDialog is only created there; the one flag
        // controls both outside-touch and back-key cancelling.
        mDialog.setCanceledOnTouchOutside(cancel);
        mDialog.setCancelable(cancel);
    }

    /**
     * 设置取消监听事件
     *
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Before the first show() there is no dialog, so the listener is dropped rather than
        // stored.
        if (mDialog == null
            ) {
            return;
        }
        mDialog.setOnCancelListener(listener);
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public interface OnClickDecisionListener {
        void onClickOk(View view);

        void onClickCancel(View view);
    }

    public void setOnClickDecisionListener(OnClickDecisionListener onClickDecisionListener) {
        this.onClickDecisionListener = onClickDecisionListener;
    }

    private void notifyOnClickOk(View view) {
        if (onClickDecisionListener != null) {
            onClickDecisionListener.onClickOk(view);
        }
    }

    private void notifyOnClickCancel(View view) {
        if (onClickDecisionListener != null) {
            onClickDecisionListener.onClickCancel(view);
        }
    }


}
