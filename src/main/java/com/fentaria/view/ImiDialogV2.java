/*
 * Builds a centered custom dialog from an inflated layout that holds a title, sub and third
 * titles, an optional icon and added views, a loading spinner, a scrolling content area and
 * cancel/OK buttons. The constructor wires the views and button clicks. show() lazily creates the
 * AlertDialog around that same root view, so setCancelable and setCanceledOnTouchOutside need
 * show() to have run first, and setOnCancelListener and setInputMode do nothing before it. A click
 * on either button first dismisses the dialog when auto-dismiss is on, then goes to an
 * OnClickDecisionListener. A global layout listener caps the content height until dismissal, and
 * startTimer can lock the OK button behind a per-second countdown.
 */
package com.fentaria.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.fentaria.utils.DensityUtil;
import com.xiaomi.common.R;

import java.util.Timer;
import java.util.TimerTask;

public class ImiDialogV2 {

    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mThirdTitle;
    private RelativeLayout mAddViewRoot;
    private Context mContext;
    private TextView cancelBtn;
    private AppCompatTextView okBtn;
    private AlertDialog mDialog;
    private View menuView;
    /**
     * When true, either button dismisses the dialog before the listener hears about the click;
     * when false, dismissing is left to the listener.
     */
    private boolean mAutoDismiss = true;
    private OnClickDecisionListener onClickDecisionListener;
    private View mBottomBtn;
    private ImageView mDialogIcon;
    private final ProgressBar mProgressBar;
    private final View mDialogContentLL;
    private final View mDialogContentSv;
    private final ViewTreeObserver mViewTreeObserver;
    private View mLineViewV;
    private View mLineViewH;
    /**
     * Countdown value shown on the OK button; startTimer overwrites it with its own argument and
     * decrements it once per tick.
     */
    private int mCounter = 10;
    /**
     * Plain label of the positive button, kept so the countdown can append "(n)" and restore the
     * label afterwards. It stays null until setPositiveButton or startTimer is called.
     */
    private String positiveText;
    /**
     * Timer ticks run on a background thread, so each tick posts its button update through this
     * main-looper handler.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so the dismiss listener set in show() can remove this exact instance.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    /**
     * Instantiates a new Imi dialog.
     *
     * @param context the context
     */
    @SuppressLint("RestrictedApi")
    public ImiDialogV2(Context context) {
        this.mContext = context;
        // Inflated with a null parent; the root view only gets attached to a window when show()
        // calls setContentView.
        menuView = (LayoutInflater.from(mContext).inflate(R.layout.view_com_fentaria_dialog_v2,  null));
        cancelBtn = menuView.findViewById(R.id.alarm_dialog_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismissal happens before the callback, so a listener that inspects the dialog
                // sees it already dismissed.
                if (mAutoDismiss) {
                    dismiss();
                }
                notifyOnClickCancel(v);
            }
        });
        okBtn = menuView.findViewById(R.id.alarm_dialog_open);
        // Auto-sizes the OK label uniformly from 15 down to 10 in steps of 1, unit 2 being scaled
        // pixels, so long labels shrink to fit.
        okBtn.setAutoSizeTextTypeUniformWithConfiguration(10, 15, 1, 2);

        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mAutoDismiss) {
                    dismiss();
                }
                notifyOnClickOk(v);
            }
        });

        mTitle = menuView.findViewById(R.id.imi_dialog_title);
        mSubTitle = menuView.findViewById(R.id.imi_dialog_sub_title_view);
        // Lets ClickableSpan ranges in a SpannableString sub title react to taps.
        mSubTitle.setMovementMethod(LinkMovementMethod.getInstance());
        mThirdTitle = menuView.findViewById(R.id.imi_dialog_third_title_view);
        mDialogIcon = menuView.findViewById(R.id.imi_dialog_top_icon);
        mLineViewV = menuView.findViewById(R.id.imi_dialog_line_v);
        mLineViewH = menuView.findViewById(R.id.imi_dialog_line_h);
        mAddViewRoot = menuView.findViewById(R.id.root_view_add);
        mBottomBtn = menuView.findViewById(R.id.bottom_btn_root);

        mProgressBar = menuView.findViewById(R.id.imi_progressbar_dialog_wait);
        mDialogContentLL = menuView.findViewById(R.id.dialog_content_ll);
        mDialogContentSv = menuView.findViewById(R.id.dialog_content_sv);

        // Runs on every layout pass of the content scroll view; 326dp is converted to pixels for
        // the current density and used as the height cap.
        onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setContentHeight(DensityUtil.dip2px(context, 326.0F));
            }
        };
        mViewTreeObserver = mDialogContentSv.getViewTreeObserver();
        mViewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Current OK label, which startTimer uses as the base text when no label was set through
     * setPositiveButton.
     */
    private String geWaitText() {
        return getPositiveButton().getText().toString();
    }

    private void notifyOnClickCancel(View view) {
        if (onClickDecisionListener != null) {
            onClickDecisionListener.onClickCancel(view);
        }
    }

    private void notifyOnClickOk(View view) {
        if (onClickDecisionListener != null) {
            onClickDecisionListener.onClickOk(view);
        }
    }

    /**
     * Constructs and shows in one step with the layout's default texts; setters can still be
     * called on the returned instance.
     */
    public static ImiDialogV2 show(Context context) {
        ImiDialogV2 dialog = new ImiDialogV2(context);
        dialog.show();
        return dialog;
    }

    public interface OnClickDecisionListener {
        void onClickOk(View view);
        void onClickCancel(View view);
    }

    /**
     * Add icon view.
     *
     * @param view the view
     */
    public void addIconView(View view) {
        // Each call appends another child; views added earlier stay in place.
        mAddViewRoot.setVisibility(View.VISIBLE);
        mAddViewRoot.addView(view);
    }

    /**
     * Cancel loading.
     */
    public void cancelLoading() {
        // Switches back from the spinner to the content, the inverse of loading().
        mProgressBar.setVisibility(View.GONE);
        mDialogContentLL.setVisibility(View.VISIBLE);
    }

    /**
     * Dismiss.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Besides dismissing, the window is asked to keep the soft keyboard hidden, so a
            // keyboard requested through setInputMode does not stay up.
            if (mDialog.getWindow() == null) return;
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Find view by id t.
     *
     * @param <T> the type parameter
     * @param id  the id
     * @return the t
     */
    @Nullable
    public <T extends View> T findViewById(@IdRes int id) {
        // Searches the inflated layout, so it works before show() has created the dialog.
        return menuView.findViewById(id);
    }

    /**
     * Gets dialog.
     *
     * @return the dialog
     */
    public AlertDialog getDialog() {
        return mDialog;
    }

    /**
     * Gets positive button.
     *
     * @return the positive button
     */
    public TextView getPositiveButton() {
        return okBtn;
    }

    /**
     * Gets sub title.
     *
     * @return the sub title
     */
    public TextView getSubTitle() {
        return mSubTitle;
    }

    /**
     * Gets title view.
     *
     * @return the title view
     */
    public TextView getTitleView() {
        return mTitle;
    }

    /**
     * Gets view.
     *
     * @return the view
     */
    public View getView() {
        return menuView;
    }

    /**
     * Loading.
     */
    public void loading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mDialogContentLL.setVisibility(View.GONE);
    }

    /**
     * Sets auto dismiss.
     *
     * @param autoDismiss the auto dismiss
     */
    public void setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
    }

    /**
     * Sets background resource.
     *
     * @param resid the resid
     */
    public void setBackgroundResource(@DrawableRes int resid) {
        menuView.setBackgroundResource(resid);
    }

    /**
     * Sets cancel button.
     *
     * @param resid the resid
     */
    public void setCancelButton(@StringRes int resid) {
        cancelBtn.setText(resid);
    }

    /**
     * Sets cancel button.
     *
     * @param text the text
     */
    public void setCancelButton(String text) {
        cancelBtn.setText(text);
    }

    /**
     * Sets cancel button color.
     *
     * @param color the color
     */
    public void setCancelButtonColor(@ColorInt int color) {
        cancelBtn.setTextColor(color);
    }

    /**
     * The vertical line view is shown or hidden together with the cancel button.
     */
    public void setCancelButtonShow(boolean isShow) {
        cancelBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mLineViewV.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets cancelable.
     *
     * @param canceled the canceled
     */
    public void setCancelable(boolean canceled) {
        // mDialog is only created in show(), so this must be called after show().
        mDialog.setCancelable(canceled);
    }

    /**
     * Sets canceled on touch outside.
     *
     * @param isCancel the is cancel
     */
    public void setCanceledOnTouchOutside(boolean isCancel) {
        mDialog.setCanceledOnTouchOutside(isCancel);
    }

    /**
     * Posting defers the check until the scroll view has been laid out, so getHeight() is its real
     * size; the height is only ever reduced. Example: content laid out at 1200 px with a cap of
     * 978 px (326dp at density 3) is set to 978 px, while 600 px content is left alone.
     */
    public void setContentHeight(int maxHeight){
        mDialogContentSv.post(new Runnable() {
            @Override
            public void run() {
                if (mDialogContentSv.getHeight() > maxHeight){
                    ViewGroup.LayoutParams layoutParams = mDialogContentSv.getLayoutParams();
                    layoutParams.height = maxHeight;
                    mDialogContentSv.setLayoutParams(layoutParams);
                    mDialogContentSv.invalidate();
                }
            }
        });
    }

    /**
     * startTimer replaces this value with its countTime argument, so this only matters while a
     * countdown is already running.
     */
    public void setCounter(int counter) {
        mCounter = counter;
    }

    /**
     * Sets image resource icon.
     *
     * @param iconId the icon id
     */
    public void setImageResourceIcon(@DrawableRes int iconId) {
        // The icon stays hidden until an icon is first set here.
        if (mDialogIcon.getVisibility() != View.VISIBLE) {
            mDialogIcon.setVisibility(View.VISIBLE);
        }
        mDialogIcon.setImageResource(iconId);
    }

    /**
     * Sets input mode.
     */
    public void setInputMode() {
        // Does nothing before show(); clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window work
        // with the input method, and the soft input mode then asks for the keyboard to be shown.
        if (mDialog == null) return;
        if (mDialog.getWindow() == null) return;
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Sets line color.
     *
     * @param color the color
     */
    public void setLineColor(@ColorInt int color) {
        mLineViewH.setBackgroundColor(color);
        mLineViewV.setBackgroundColor(color);
    }

    /**
     * Sets on cancel listener.
     *
     * @param listener the listener
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        // Silently ignored before show() has created the dialog.
        if (mDialog == null) return;
        mDialog.setOnCancelListener(listener);
    }

    /**
     * Sets on click decision listener.
     *
     * @param onClickDecisionListener the on click decision listener
     */
    public void setOnClickDecisionListener(OnClickDecisionListener onClickDecisionListener) {
        this.onClickDecisionListener = onClickDecisionListener;
    }

    /**
     * Sets positive button.
     *
     * @param resid the resid
     */
    public void setPositiveButton(@StringRes int resid) {
        okBtn.setText(resid);
        // Records the resolved label so the countdown can rebuild "label(n)" from it and restore
        // it at the end.
        positiveText = okBtn.getText().toString();
    }

    /**
     * Sets positive button.
     *
     * @param text the text
     */
    public void setPositiveButton(String text) {
        okBtn.setText(text);
        positiveText = okBtn.getText().toString();
    }

    /**
     * Sets positive button color.
     *
     * @param color the color
     */
    public void setPositiveButtonColor(@ColorInt int color) {
        okBtn.setTextColor(color);
    }

    /**
     * Sets sub title text.
     *
     * @param id the id
     */
    public void setSubTitleText(@StringRes int id) {
        // The sub title only becomes visible once text is set through one of these setters.
        if (mSubTitle.getVisibility() != View.VISIBLE) {
            mSubTitle.setVisibility(View.VISIBLE);
        }
        mSubTitle.setText(id);
    }

    public void setThirdTitleText(@StringRes int id) {
        if (mThirdTitle.getVisibility() != View.VISIBLE) {
            mThirdTitle.setVisibility(View.VISIBLE);
        }
        mThirdTitle.setText(id);
    }

    /**
     * Sets sub title text.
     *
     * @param text the text
     */
    public void setSubTitleText(SpannableString text) {
        if (mSubTitle.getVisibility() != View.VISIBLE) {
            mSubTitle.setVisibility(View.VISIBLE);
        }
        mSubTitle.setText(text);
    }

    public void setThirdTitleText(String text) {
        // Null or empty text is ignored, leaving the previous text and visibility as they were;
        // the resource-id overload has no such check.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (mThirdTitle.getVisibility() != View.VISIBLE) {
            mThirdTitle.setVisibility(View.VISIBLE);
        }
        mThirdTitle.setText(text);
    }

    /**
     * Sets sub title text.
     *
     * @param text the text
     */
    public void setSubTitleText(String text) {
        // Same empty-text guard as the third title: previous text and visibility are kept.
        if (TextUtils.isEmpty(text)) return;
        if (mSubTitle.getVisibility() != View.VISIBLE) {
            mSubTitle.setVisibility(View.VISIBLE);
        }
        mSubTitle.setText(text);
    }

    /**
     * Sets title color.
     *
     * @param color the color
     */
    public void setTitleColor(@ColorInt int color) {
        mTitle.setTextColor(color);
    }

    /**
     * Sets title text.
     *
     * @param id the id
     */
    public void setTitleText(@StringRes int id) {
        mTitle.setText(id);
    }

    /**
     * Sets title text.
     *
     * @param text the text
     */
    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    /**
     * Show bottom root.
     *
     * @param isShow the is show
     */
    public void showBottomRoot(boolean isShow){
        // The horizontal line view is toggled together with the button row.
        mBottomBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mLineViewH.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The Timer fires at once and then every 1000 ms on its own thread, while the button is
     * disabled right away, before the first tick reaches the main thread. Example with countTime 3
     * and label "Send": the ticks show "Send(3)", "Send(2)", "Send(1)", then the fourth tick sees
     * 0, restores "Send", re-enables the button and cancels the timer, leaving mCounter at -1.
     */
    public void startTimer(int countTime, Context context) {
        mCounter = countTime;
        // A label set earlier through setPositiveButton is reused; otherwise the button's current
        // text becomes the base and stays fixed for later calls.
        if (positiveText == null) {
            positiveText = geWaitText();
        }
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCounter > 0) {
                            getPositiveButton().setText(String.format(positiveText + "(%1s)",mCounter));
                        } else {
                            getPositiveButton().setText(positiveText);
                            getPositiveButton().setEnabled(true);
                            timer.cancel();
                        }
                        --mCounter;
                    }
                });
            }
        }, 0, 1000);
        getPositiveButton().setEnabled(false);
    }

    public AlertDialog show() {
        // A repeated show() reuses the existing dialog and root view, so everything set through
        // the setters is kept.
        if (mDialog != null) {
            mDialog.show();
            return mDialog;
        }
        mDialog = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();

        WindowManager.LayoutParams lp;

        mDialog.getWindow().setGravity(Gravity.CENTER);
        // The dialog is shown before the custom view is set; the WRAP_CONTENT attributes applied
        // afterwards let the window take the inflated layout's size.
        mDialog.show();

        mDialog.setContentView(menuView);
        lp = mDialog.getWindow().getAttributes();

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(lp);
        // Removing the layout listener on dismiss stops further height checks on this view tree.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDialogContentSv.getViewTreeObserver() != null) {
                    mDialogContentSv.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                }
            }
        });
        return mDialog;
    }
}
