/*
 * Wraps an AlertDialog around an inflated upgrade layout that has a title, an optional icon and
 * subtitle, an ok button, a cancel button and a wait spinner. The constructor inflates the view
 * and wires both buttons to an optional OnClickDecisionListener. The setters change text, colours
 * and visibility directly on those views, so they work before or after show. The AlertDialog
 * itself is built only on the first show, so setCanceledOnTouchOutside needs show to have run
 * first, and setOnCancelListener does nothing until then.
 */
package com.veldevan.imihome.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.veldevan.imihome.R;

public class ImiUpgradeDialog {

    private Context mContext;

    private AlertDialog mDialog;

    private View menuView;
    private TextView okBtn;
    private TextView mTitle;
    private TextView mSubTitle;
    private ImageView mDialogIcon;
    /**
     * Hidden until setCancelButtonShow(true).
     */
    private TextView cancelBtn;
    private ProgressBar mProgressWait;

    private OnClickDecisionListener onClickDecisionListener;

    private View mLineViewH,mBtnView;

    /**
     * Divides the cancel and ok buttons; hidden in the layout.
     */
    private View mLineViewV;

    public ImiUpgradeDialog(Context context) {
        this.mContext = context;

        // Inflated with a null parent, so the layout root's own layout params are dropped; show
        // later sizes the window to wrap its content.
        menuView = LayoutInflater.from(context).inflate(R.layout.imi_upgrade_dialog, null);

        okBtn = menuView.findViewById(R.id.alarm_upgrade_dialog_open);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the waiting state before the listener runs; no method here makes the
                // buttons or subtitle visible again, so the dialog stays in that state until it is
                // dismissed.
                mProgressWait.setVisibility(View.VISIBLE);
                mBtnView.setVisibility(View.GONE);
                mSubTitle.setVisibility(View.GONE);
                notifyOnClickOk(v);
            }
        });

        cancelBtn = menuView.findViewById(R.id.alarm_upgrade_dialog_cancel);
        // Cancel neither dismisses the dialog nor changes its views; the listener decides what
        // happens next.
        cancelBtn.setOnClickListener(this::notifyOnClickCancel);

        mTitle = menuView.findViewById(R.id.imi_upgrade_dialog_title);
        mSubTitle = menuView.findViewById(R.id.imi_upgrade_dialog_sub_title_view);
        mDialogIcon = menuView.findViewById(R.id.imi_upgrade_dialog_top_icon);
        mLineViewH = menuView.findViewById(R.id.imi_upgrade_dialog_line_h);
        mLineViewV = menuView.findViewById(R.id.imi_upgrade_dialog_line_v);
        mBtnView = menuView.findViewById(R.id.imi_upgrade_dialog_button);
        mProgressWait = menuView.findViewById(R.id.imi_upgrade_dialog_wait);
    }

    /**
     * Both notify methods skip the call while no listener is set.
     */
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
     * Builds and shows in one step, so the returned instance already has its AlertDialog and the
     * setters that depend on it can be called.
     */
    public static ImiUpgradeDialog show(Context context) {
        ImiUpgradeDialog dialog = new ImiUpgradeDialog(context);
        dialog.show();
        return dialog;
    }

    /**
     * Does nothing before the first show, because no dialog exists yet.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public void setBackgroundResource(@DrawableRes int id) {
        menuView.setBackgroundResource(id);
    }

    public void setCancelButton(@StringRes int id) {
        cancelBtn.setText(id);
    }

    public void setCancelButtonColor(@ColorInt int color) {
        cancelBtn.setTextColor(color);
    }

    public void setCancelButtonShow(boolean isShow) {
        cancelBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * One value drives both flags: with false, neither an outside touch nor the back key cancels
     * the dialog. mDialog is only created in show, so show has to be called first.
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        mDialog.setCancelable(cancel);
    }

    /**
     * 设置弹窗icon
     */
    public void setImageResourceIcon(@DrawableRes int id) {
        if (mDialogIcon.getVisibility() != View.VISIBLE)
            mDialogIcon.setVisibility(View.VISIBLE);
        mDialogIcon.setImageResource(id);
    }

    /**
     * Both dividers take the same colour, including the vertical one that the layout hides.
     */
    public void setLineColor(@ColorInt int color) {
        mLineViewH.setBackgroundColor(color);
        mLineViewV.setBackgroundColor(color);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (mDialog == null) {
            return;
        }
        mDialog.setOnCancelListener(listener);
    }

    public void setOnClickDecisionListener(OnClickDecisionListener onClickDecisionListener) {
        this.onClickDecisionListener = onClickDecisionListener;
    }

    public void setPositiveButton(@StringRes int id) {
        okBtn.setText(id);
    }

    public void setPositiveButtonColor(@ColorInt int color) {
        okBtn.setTextColor(color);
    }

    public void setSubTitleText(@StringRes int id) {
        if (mSubTitle.getVisibility() != View.VISIBLE)
            mSubTitle.setVisibility(View.VISIBLE);
        mSubTitle.setText(id);
    }

    public void setTitleColor(@ColorInt int color) {
        mTitle.setTextColor(color);
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public void setCancelButton(String okTxt) {
        cancelBtn.setText(okTxt);
    }

    public void setPositiveButton(String okTxt) {
        okBtn.setText(okTxt);
    }

    public void setTitleText(@StringRes int id) {
        mTitle.setText(id);
    }

    /**
     * Later calls reuse the same AlertDialog, so a dismissed dialog reappears with the view state
     * it had, including a waiting state left behind by ok.
     */
    public AlertDialog show() {
        if (mDialog != null) {
            mDialog.show();
            return mDialog;
        }
        mDialog = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.show();
        // Set after show because the AlertDialog installs its own content when it is first shown,
        // which would replace a view set earlier.
        mDialog.setContentView(menuView);

        //自定义控件区域
        WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
        // Lets the window size follow the custom view rather than the theme's dialog width.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(params);
        return mDialog;
    }

    public void setSubTitleText(String text) {
        // A null or empty text is ignored and leaves the subtitle as it was, whereas the
        // resource-id overload always makes the subtitle visible.
        if(TextUtils.isEmpty(text)){
            return;
        }
        if (mSubTitle.getVisibility() != View.VISIBLE)
            mSubTitle.setVisibility(View.VISIBLE);
        mSubTitle.setText(text);
    }

    public interface OnClickDecisionListener {

        void onClickCancel(View v);

        void onClickOk(View v);

    }

}
