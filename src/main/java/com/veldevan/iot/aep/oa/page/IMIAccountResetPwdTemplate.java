/*
 * onCreate inflates the subclass's layout and wires the title bar and next button, looking each
 * view up by id and skipping any the layout lacks. Next-button taps pass a 500 ms double-tap
 * filter, hide the keyboard and then call doNext, which subclasses override. The progress dialog
 * lives in one field, so showing a new one cancels the old, and onDestroy cancels it so it cannot
 * outlive the page. The watcher is created lazily, so subclasses reach the same instance before or
 * after onCreate.
 */
package com.veldevan.iot.aep.oa.page;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.iot.aep.widget.ImiNextStepButtonWatcher;
import com.veldevan.iot.login.R;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

/**
 * Frame of the account pages that end with one "next" button (reset or set a password): the page
 * layout, its title and back button, the next button (enabled by the next-step watcher and
 * calling doNext), a progress dialog, and the account type being entered (phone or e-mail).
 */
public abstract class IMIAccountResetPwdTemplate extends AppCompatActivity implements View.OnClickListener {

    /**
     * Names the concrete page, e.g. IMIResetPasswordActivity, since getClass() gives the subclass.
     */
    public final String TAG = getClass().getSimpleName();

    private static final long FAST_CLICK_MS = 500;

    /**
     * Phone until a subclass changes it; the template itself never writes it.
     */
    protected IUserManager.LoginType loginType = IUserManager.LoginType.Phone;

    private ImiNextStepButtonWatcher nextStepButtonWatcher;
    private XQProgressDialog progressDialog;
    private long lastClickTime;
    protected Button nextButton;

    protected abstract int getLayoutId();

    protected abstract String getTitleText();

    protected abstract String getNextButtonText();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        View back = findViewById(R.id.title_bar_return);
        // The back button is optional: a layout without one just gets no back handler.
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
        TextView title = findViewById(R.id.title_bar_title);
        if (title != null) {
            title.setText(getTitleText());
        }
        nextButton = findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setText(getNextButtonText());
            nextButton.setOnClickListener(this);
            // Registered only when the layout has a next button.
            getNextStepButtonWatcher().setNextStepButton(nextButton);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses override refreshOnResume rather than onResume, so super.onResume always runs
        // first.
        refreshOnResume();
    }

    /**
     * Called every time the page comes to the front.
     */
    protected void refreshOnResume() {
    }

    public Activity activity() {
        return this;
    }

    public ImiNextStepButtonWatcher getNextStepButtonWatcher() {
        // Created once; a call before onCreate returns the same instance that onCreate later gives
        // the button.
        if (nextStepButtonWatcher == null) {
            nextStepButtonWatcher = new ImiNextStepButtonWatcher();
        }
        return nextStepButtonWatcher;
    }

    @Override
    public void onClick(View v) {
        // The identity check keeps other views that share this listener from reaching doNext.
        if (v == nextButton && nextButton != null && !isFastClick()) {
            hintKbTwo();
            doNext(nextButton);
        }
    }

    /**
     * The next button was tapped.
     */
    public void doNext(Button v) {
    }

    /**
     * True for a tap that follows the previous one too closely (a double tap).
     */
    public boolean isFastClick() {
        // elapsedRealtime is monotonic, so changing the wall clock cannot make taps look fast or
        // slow.
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < FAST_CLICK_MS;
        // The time is updated on a rejected tap too, so with taps at 0, 400 and 800 ms only the
        // first is accepted.
        lastClickTime = now;
        return fast;
    }

    /**
     * Hides the soft keyboard.
     */
    public void hintKbTwo() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // Without a focused view there is no window token to hide from, so nothing happens.
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void showXqProgressDialog() {
        // No dialog is shown for a finishing activity.
        if (isFinishing()) {
            return;
        }
        // Any earlier dialog is cancelled first, so none is left open without a reference.
        cancelXqProgressDialog();
        progressDialog = new XQProgressDialog(this);
        progressDialog.setMessage(getString(R.string.wait_text));
        // Back cannot dismiss it; the page must call cancelXqProgressDialog.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void cancelXqProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
            // Cleared, so a second cancel, e.g. from onDestroy, does nothing.
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        cancelXqProgressDialog();
        super.onDestroy();
    }
}
