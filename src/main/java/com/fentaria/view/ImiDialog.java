/*
 * Builds a custom dialog around a layout inflated in the constructor, which holds a title,
 * subtitles, an icon, a scrollable content area, a progress bar and two buttons; the AlertDialog
 * that hosts it is created only on the first show call. Text and visibility setters work on the
 * views at any time, but setCancelable, setCanceledOnTouchOutside, setOnCancelListener and
 * setInputMode do nothing until show has created mDialog. Button clicks optionally dismiss and
 * then go to OnClickDecisionListener, and key events go to the OnKeyListener. startTimer runs a
 * countdown on the positive button and posts each tick to a main-thread handler.
 */
package com.fentaria.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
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

/**
 * 自定义弹框
 */
public class ImiDialog {
    /**
     * Used to inflate the layout, to build the AlertDialog in show and to convert the 326dp
     * content cap to pixels.
     */
    private Context mContext;
    private View mDialogContentLL;
    private View mDialogContentSv;
    /**
     * Observer captured at construction, which the height-cap listener is added to. The dismiss
     * listener removes it through a fresh getViewTreeObserver call.
     */
    private ViewTreeObserver mViewTreeObserver;

    /**
     * Null until show(int) first runs. Methods that need the window or the dialog check this field
     * first.
     */
    private AlertDialog mDialog;
    private View menuView;
    private ProgressBar mProgressBar;
    private TextView mSubTitleRight;
    private TextView mSubTitle;
    private TextView mThirdTitle;
    private TextView mTitle;
    private TextView mTitleRight;
    private ImageView mDialogIcon;
    private AppCompatTextView okBtn;
    private TextView cancelBtn;
    private View mLineViewV;
    private View mLineViewH;
    private View mBottomBtn;
    private RelativeLayout mAddViewRoot;
    private OnClickDecisionListener onClickDecisionListener;
    private DialogInterface.OnKeyListener onKeyListener;
    /**
     * When true, a click on either button dismisses the dialog before the listener is told. When
     * false, the listener must dismiss it.
     */
    private boolean mAutoDismiss = true;
    /**
     * Seconds left in the countdown. startTimer overwrites it, and each tick decrements it,
     * including the final tick at zero.
     */
    private int mCounter = 10;
    /**
     * The countdown that is running now. Ticks from a replaced timer compare themselves to it and
     * then do nothing.
     */
    private Timer mTimer;
    /**
     * Main-looper handler. Timer threads post their button updates here because views can only be
     * touched on the UI thread.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Base label of the positive button without the countdown suffix. setPositiveButton sets it,
     * and the first startTimer fills it from the button if it is still null.
     */
    private String positiveText;

    @SuppressLint("RestrictedApi")
    public ImiDialog(Context context) {
        mContext = context;
        // Inflated with no parent; show later makes it the dialog's content view.
        menuView = LayoutInflater.from(mContext).inflate(R.layout.view_com_fentaria_dialog, null);
        cancelBtn = menuView.findViewById(R.id.alarm_dialog_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismiss happens first, so a listener that shows another dialog is not hidden by
                // this one.
                if (mAutoDismiss) {
                    dismiss();
                }
                notifyOnClickCancel(view);
            }
        });
        okBtn = menuView.findViewById(R.id.alarm_dialog_open);
        // Positive label auto-sizes from 10sp to 15sp in 1sp steps, so a long label such as one
        // with a countdown suffix shrinks rather than wraps.
        okBtn.setAutoSizeTextTypeUniformWithConfiguration(10, 15, 1, TypedValue.COMPLEX_UNIT_SP);
        okBtn.setOnClickListener(view -> {
            if (mAutoDismiss) {
                dismiss();
            }
            notifyOnClickOk(view);
        });
        mTitle = menuView.findViewById(R.id.imi_dialog_title);
        mTitleRight = menuView.findViewById(R.id.imi_dialog_title_right);
        mSubTitle = menuView.findViewById(R.id.imi_dialog_sub_title_view);
        mSubTitle.setMovementMethod(LinkMovementMethod.getInstance());
        mSubTitleRight = menuView.findViewById(R.id.imi_dialog_subTitle_right);
        mThirdTitle = menuView.findViewById(R.id.imi_dialog_third_title_view);
        mDialogIcon = menuView.findViewById(R.id.imi_dialog_top_icon);
        mLineViewV = menuView.findViewById(R.id.imi_dialog_line_v);
        mLineViewH = menuView.findViewById(R.id.imi_dialog_line_h);
        mAddViewRoot = menuView.findViewById(R.id.root_view_add);
        mBottomBtn = menuView.findViewById(R.id.bottom_btn_root);
        mProgressBar = menuView.findViewById(R.id.imi_progressbar_dialog_wait);
        mDialogContentLL = menuView.findViewById(R.id.dialog_content_ll);
        mDialogContentSv = menuView.findViewById(R.id.dialog_content_sv);
        // Every layout pass of the scroll view calls setContentHeight with 326dp in pixels, so
        // content taller than that is clamped. The listener is removed only by the dismiss
        // listener set up in show(int).
        mViewTreeObserver = mDialogContentSv.getViewTreeObserver();
        onGlobalLayoutListener = () -> setContentHeight(DensityUtil.dip2px(mContext, 326.0F));
        mViewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * Reads the positive button's current label. startTimer uses it only when positiveText was
     * never set.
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
     * Shows only for an Activity that is not finishing. Any other context gets back an unshown
     * instance whose mDialog is still null.
     */
    public static ImiDialog show(Context context) {
        ImiDialog popMenu = new ImiDialog(context);
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                popMenu.show();
            }
        }
        return popMenu;
    }

    /**
     * Each call appends another child, so repeated calls stack views in the container.
     */
    public void addIconView(View view) {
        mAddViewRoot.setVisibility(View.VISIBLE);
        mAddViewRoot.addView(view);
    }

    /**
     * Takes the layout params object from the container itself, forces its width to match_parent
     * and gives it to the new child.
     */
    public void addIconView2(View view) {
        mAddViewRoot.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = mAddViewRoot.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mAddViewRoot.addView(view, layoutParams);
    }

    public interface OnClickDecisionListener {
        void onClickCancel(View view);

        void onClickOk(View view);
    }

    /**
     * Reverses loading by hiding the progress bar and showing the content again.
     */
    public void cancelLoading() {
        mProgressBar.setVisibility(View.GONE);
        mDialogContentLL.setVisibility(View.VISIBLE);
    }

    /**
     * An AlertDialog's context wraps the context it was built with, so getBaseContext reaches the
     * original Activity. Dismissing is skipped once that Activity is finishing or destroyed. The
     * soft keyboard is set to hidden even when the dialog was not showing.
     */
    public void dismiss() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                // 如果dialog使用的时activity的context，需要是activity没有finishing的
                Context context = ((ContextWrapper) mDialog.getContext()).getBaseContext();
                if (context instanceof Activity) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        mDialog.dismiss();
                    }
                } else {
                    mDialog.dismiss();
                }
            }
            if (mDialog.getWindow() == null) {
                return;
            }
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    public @Nullable
    <T extends View> T findViewById(@IdRes int id) {
        return menuView.findViewById(id);
    }

    public AlertDialog getDialog() {
        return mDialog;
    }

    public ImageView getDialogIcon() {
        return mDialogIcon;
    }

    public TextView getPositiveButton() {
        return okBtn;
    }

    public TextView getSubTitle() {
        return mSubTitle;
    }

    public TextView getSubTitleRight() {
        return mSubTitleRight;
    }

    public TextView getTitleRight() {
        return mTitleRight;
    }

    public TextView getTitleView() {
        return mTitle;
    }

    public View getView() {
        return menuView;
    }


    public void loading() {
        mProgressBar.setVisibility(View.VISIBLE);
        mDialogContentLL.setVisibility(View.GONE);
    }

    /**
     * With no listener this returns false, so the dialog's default key handling, such as back
     * cancelling the dialog, still runs.
     */
    public boolean notifyOnKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (onKeyListener != null) {
            return onKeyListener.onKey(dialog, keyCode, event);
        }
        return false;
    }

    /**
     * Hides the whole container even if other added views remain in it.
     */
    public void removeIconView(View view) {
        mAddViewRoot.setVisibility(View.GONE);
        mAddViewRoot.removeView(view);
    }

    public void setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
    }

    public void setBackgroundResource(@DrawableRes int resId) {
        menuView.setBackgroundResource(resId);
    }

    /**
     * 修改 取消按钮 的文本
     */
    public void setCancelButton(@StringRes int resId) {
        cancelBtn.setText(resId);
    }

    /**
     * 设置取消按钮的文本颜色
     *
     * @param color 颜色
     */
    public void setCancelButtonColor(@ColorInt int color) {
        cancelBtn.setTextColor(color);
    }

    /**
     * 设置取消按钮是否展示
     */
    public void setCancelButtonShow(boolean needShow) {
        // The vertical divider sits beside the cancel button, so the two are shown and hidden
        // together.
        cancelBtn.setVisibility(needShow ? View.VISIBLE : View.GONE);
        mLineViewV.setVisibility(needShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置是否可以取消
     */
    public void setCancelable(boolean cancelable) {
        // No-op before show, because the AlertDialog does not exist yet.
        if (mDialog != null) {
            mDialog.setCancelable(cancelable);
        }
    }

    /**
     * 设置点击外部时是否取消dialog
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(cancel);
        }
    }

    /**
     * 设置view的高度，不超过这个高度
     */
    public void setContentHeight(final int height) {
        // Posted so the height is read after layout. It only shrinks the view, never grows it.
        // With content 500px tall and a cap of 400, the height becomes a fixed 400. With content
        // 300px tall, nothing changes. Once fixed, the height stays at the cap even if the content
        // later becomes shorter.
        mDialogContentSv.post(() -> {
            if (mDialogContentSv.getHeight() > height) {
                ViewGroup.LayoutParams params = mDialogContentSv.getLayoutParams();
                params.height = height;
                mDialogContentSv.setLayoutParams(params);
                mDialogContentSv.invalidate();
            }
        });
    }


    /**
     * Only changes the value. A running timer picks it up on its next tick, and a later startTimer
     * overwrites it.
     */
    public void setCounter(int counter) {
        mCounter = counter;
    }

    /**
     * 修改 标题上边的图标
     */
    public void setImageResourceIcon(@DrawableRes int resId) {
        int imgVisibilityValue = mDialogIcon.getVisibility();
        if (imgVisibilityValue != View.VISIBLE) {
            mDialogIcon.setVisibility(View.VISIBLE);
        }
        mDialogIcon.setImageResource(resId);
    }

    /**
     * 设置为输入法始终弹出模式
     */
    public void setInputMode() {
        // Needs the dialog to have been shown. Clearing ALT_FOCUSABLE_IM lets the window interact
        // with the input method, and the keyboard is then forced visible.
        if (mDialog == null || mDialog.getWindow() == null) {
            return;
        }
        mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 设置线条颜色
     */
    public void setLineColor(@ColorInt int color) {
        mLineViewH.setBackgroundColor(color);
        mLineViewV.setBackgroundColor(color);
    }

    /**
     * 添加dialog取消监听
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (mDialog != null) {
            mDialog.setOnCancelListener(listener);
        }
    }

    /**
     * 设置 监听
     */
    public void setOnClickDecisionListener(OnClickDecisionListener listener) {
        onClickDecisionListener = listener;
    }


    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        onKeyListener = listener;
    }

    /**
     * 修改 确定按钮 的文本
     */
    public void setPositiveButton(@StringRes int resId) {
        // Stores the resolved string so a later countdown restores this label rather than a
        // suffixed one.
        okBtn.setText(resId);
        positiveText = okBtn.getText().toString();
    }

    /**
     * 设置确定按钮的文本颜色
     */
    public void setPositiveButtonColor(@ColorInt int color) {
        okBtn.setTextColor(color);
    }

    /**
     * 设置 子标题
     */
    public void setSubTitleText(@StringRes int resId) {
        // Unlike the String overload, this one does not skip empty input.
        int titleVisibilityValue = mSubTitle.getVisibility();
        if (titleVisibilityValue != View.VISIBLE) {
            mSubTitle.setVisibility(View.VISIBLE);
        }
        mSubTitle.setText(resId);
    }

    public void setThirdTitleText(@StringRes int resId) {
        int titleVisibilityValue = mThirdTitle.getVisibility();
        if (titleVisibilityValue != View.VISIBLE) {
            mThirdTitle.setVisibility(View.VISIBLE);
        }
        mThirdTitle.setText(resId);
    }

    /**
     * 修改 标题文字颜色
     */
    public void setTitleColor(@ColorInt int color) {
        mTitle.setTextColor(color);
    }

    public void setTitleGravity(int gravity) {
        mTitle.setGravity(gravity);
    }

    /**
     * 修改 标题 的文本
     */
    public void setTitleText(String title) {
        mTitle.setText(title);
    }

    /**
     * The horizontal divider sits above the button row and follows its visibility.
     */
    public void showBottomRoot(boolean needShow) {
        mBottomBtn.setVisibility(needShow ? View.VISIBLE : View.GONE);
        mLineViewH.setVisibility(needShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Kept as a field so the same instance can be removed when the dialog is dismissed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    public void startTimer(int time, Context context) {
        startTimer(time, context, null);
    }

    public void setCancelButton(String btnText) {
        cancelBtn.setText(btnText);
    }

    /**
     * 修改 标题 的文本
     */
    public void setTitleText(@StringRes int resId) {
        mTitle.setText(resId);
    }

    /**
     * Cancels any earlier timer, then schedules ticks every 1000ms, the first at once. With time 3
     * and label OK, the button shows OK(3), OK(2) and OK(1). On the fourth tick the counter is 0,
     * so onFinish runs, the label goes back to OK, the button is enabled and the timer stops.
     * onTime receives 3, 2, 1 and 0.
     */
    public void startTimer(int time, Context context, final TimerCallback timerCallback) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mCounter = time;
        if (positiveText == null) {
            positiveText = geWaitText();
        }
        final Timer timer = new Timer();
        mTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> {
                    // Cancelling a Timer does not remove runnables already posted to the handler.
                    // This check drops ticks that belong to a timer startTimer has since replaced.
                    if (timer != mTimer) {
                        return;
                    }
                    if (mCounter > 0) {
                        getPositiveButton().setText(String.format(positiveText + "(%1s)", mCounter));
                    } else {
                        if (timerCallback != null) {
                            timerCallback.onFinish();
                        }
                        getPositiveButton().setText(positiveText);
                        getPositiveButton().setEnabled(true);
                        timer.cancel();
                    }
                    if (timerCallback != null) {
                        timerCallback.onTime(mCounter);
                    }
                    // Decremented after onTime, so the callback sees the same value that was just
                    // displayed.
                    mCounter--;
                });
            }
        }, 0, 1000);
        // The button is disabled on the calling thread right after scheduling, so it is disabled
        // before the first tick runs.
        getPositiveButton().setEnabled(false);
    }

    public void setPositiveButton(String btnText) {
        okBtn.setText(btnText);
        positiveText = okBtn.getText().toString();
    }

    public void setSubTitleText(SpannableString spannableString) {
        int titleVisibilityValue = mSubTitle.getVisibility();
        if (titleVisibilityValue != View.VISIBLE) {
            mSubTitle.setVisibility(View.VISIBLE);
        }
        mSubTitle.setText(spannableString);
    }

    public void setSubTitleText(String spannableString) {
        if (TextUtils.isEmpty(spannableString)) {
            return;
        }
        int titleVisibilityValue = mSubTitle.getVisibility();
        if (titleVisibilityValue != View.VISIBLE) {
            mSubTitle.setVisibility(View.VISIBLE);
        }
        mSubTitle.setText(spannableString);
    }

    /**
     * 第三级标题
     */
    public void setThirdTitleText(String thirdTitleText) {
        if (TextUtils.isEmpty(thirdTitleText)) {
            return;
        }
        int titleVisibilityValue = mThirdTitle.getVisibility();
        if (titleVisibilityValue != View.VISIBLE) {
            mThirdTitle.setVisibility(View.VISIBLE);
        }
        mThirdTitle.setText(thirdTitleText);
    }

    /**
     * Later calls reuse the existing dialog and ignore the gravity argument.
     */
    public AlertDialog show(int gravity) {
        if (mDialog != null) {
            mDialog.show();
        } else {
            mDialog = new AlertDialog.Builder(mContext, R.style.Theme_Transparent).create();
            mDialog.getWindow().setGravity(gravity);
            mDialog.show();
            // Set after show because AlertDialog installs its own layout when it is first shown.
            // Setting the view afterwards replaces that layout.
            mDialog.setContentView(menuView);

            // Wrap-content sizing lets the inflated layout set the window size instead of the
            // theme default width.
            WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mDialog.getWindow().setAttributes(params);

            mDialog.setOnKeyListener(this::notifyOnKey);

            // The height-cap listener is added only in the constructor. After the first dismiss
            // removes it, a re-shown dialog no longer clamps its content.
            mDialog.setOnDismissListener(dialog -> {
                if (mDialogContentSv != null && mDialogContentSv.getViewTreeObserver() != null) {
                    mDialogContentSv.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
                }
            });
        }
        return mDialog;
    }

    public AlertDialog show() {
        return show(Gravity.CENTER);
    }

    /**
     * At zero, onFinish runs before the final onTime(0).
     */
    public interface TimerCallback {
        void onFinish();

        void onTime(int time);
    }
}
