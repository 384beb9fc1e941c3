/*
 * Wraps an AlertDialog that shows a layout with a plan name, a market price, a confirm button and
 * a close icon, and reports which of the two the user pressed. The constructor inflates the layout
 * and wires both buttons, but the AlertDialog itself is only built on the first show(), so methods
 * that use mDialog directly need show() to have run first. Both buttons dismiss the dialog before
 * passing the clicked view to the OnClickDecisionListener.
 */
package com.veldevan.camera.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.camera.R;

public class ImiGiveCloudDialog {
    /**
     * Null until the first show(); later show() calls reuse it.
     */
    private AlertDialog mDialog;
    private View menuView;
    private Context mContext;

    private OnClickDecisionListener onClickDecisionListener;
    private TextView mPlanName;
    private TextView mMarketPrice;
    private Button okBtn;
    private ImageView cancleBtn;

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }


    /**
     * Setting both flags means false also stops the back key from cancelling, not just taps
     * outside the window.
     */
    public void setCanceledOnTouchOutside(boolean value) {
        mDialog.setCanceledOnTouchOutside(value);
        mDialog.setCancelable(value);
    }

    public void setMarketPrice(String str) {
        if (mMarketPrice != null) {
            mMarketPrice.setText(str);
        }

    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Before the first show() the listener is dropped, not stored for later.
        if (mDialog == null) return;
        mDialog.setOnCancelListener(listener);
    }

    public void setOnClickDecisionListener(OnClickDecisionListener onClickDecisionListener) {
        this.onClickDecisionListener = onClickDecisionListener;
    }

    public void setPlanName(String str) {
        if (mPlanName != null) {
            mPlanName.setText(str);
        }
    }

    public AlertDialog show() {
        if (mDialog != null) {
            mDialog.show();
            return mDialog;
        }
        mDialog = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        mDialog.show();
        // The content view is set after show(), so it replaces the layout the AlertDialog installs
        // while being shown.
        mDialog.setContentView(menuView);
        WindowManager.LayoutParams localLayoutParams = mDialog.getWindow().getAttributes();
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        localLayoutParams.width = -1;
        localLayoutParams.height = -1;
        mDialog.getWindow().setAttributes(localLayoutParams);
        return mDialog;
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

    /**
     * Builds and immediately shows; a listener can still be set on the returned instance, since
     * the buttons read the field only when clicked.
     */
    public static ImiGiveCloudDialog show(Context context) {
        ImiGiveCloudDialog imiGiveCloudDialog = new ImiGiveCloudDialog(context);
        imiGiveCloudDialog.show();
        return imiGiveCloudDialog;
    }

    public ImiGiveCloudDialog(Context context) {
        mContext = context;
        menuView = LayoutInflater.from(context).inflate(R.layout.cloud_give_dialog, null);
        okBtn = menuView.findViewById(R.id.cloud_give_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing first means the listener runs with the dialog already closed.
                dismiss();
                notifyOnClickOk(v);
            }
        });
        cancleBtn = menuView.findViewById(R.id.cloud_cancle_btn);
        cancleBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                notifyOnClickCancel(v);
            }
        });
        mPlanName = menuView.findViewById(R.id.cloud_give_planName);
        mPlanName.setTypeface(Typeface.DEFAULT_BOLD);
        mMarketPrice = menuView.findViewById(R.id.cloud_give_marketPrice);
    }

    public interface OnClickDecisionListener {

        /** 点击确定事件 可自行加入当前dialog button */
        void onClickOk(View view);

        /** 点击取消事件 */
        void onClickCancel(View view);
    }
}
