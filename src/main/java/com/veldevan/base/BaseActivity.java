/*
 * Every screen built on this class gets a locale-adjusted context, a fixed start-up run of
 * overridable hooks, a main-thread handler that holds the screen only weakly, one shared waiting
 * dialog, and flags for orientation and pause state. A subclass supplies getLayoutId and overrides
 * only the empty hooks it needs. handleIntent sees the intent before any view exists, and initView
 * runs only after the title bar is set up. onDestroy drops queued messages and closes the dialog,
 * so neither outlives the screen.
 */
package com.veldevan.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.veldevan.independent.R;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.util.LocaleUtils;
import com.xiaomi.smarthome.common.ui.util.TitleBarUtil;

import java.lang.ref.WeakReference;

/**
 * Base of the Java screens. onCreate runs: initActivityNeed, handleIntent, initContentView (sets
 * getLayoutId()), the title bar, initView, initListener, initData. mHandler delivers messages to
 * handleMessage while the screen is not finishing.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Built from the runtime class, so each subclass logs under its own simple name.
     */
    public final String TAG = this.getClass().getSimpleName();

    /** Whether the screen is requested in portrait. */
    public boolean isPort = true;

    /**
     * False until the first onPause; after that it follows onPause and onResume.
     */
    public boolean mIsPaused = false;

    /**
     * Null before onCreate.
     */
    public Handler mHandler;

    /**
     * At most one waiting dialog exists at a time. It is created and dismissed only inside
     * runOnUiThread blocks.
     */
    private XQProgressDialog mProgressDialog;

    public abstract int getLayoutId();

    @Override
    protected void attachBaseContext(Context newBase) {
        // The screen's resources come from the context that LocaleUtils returns for the base
        // context.
        super.attachBaseContext(LocaleUtils.attachBaseContext(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any hook runs, so every hook can already post messages to it.
        mHandler = new ActivityHandler(this);
        initActivityNeed();
        // Runs before initContentView, so a subclass can read extras before its layout is set, for
        // example to choose what getLayoutId returns.
        handleIntent(getIntent());
        initContentView();
        checkOrientationStatus();
        // With a title bar, immersive styling is applied only if the layout has a view with id
        // title_bar. Without a title bar, the setTranslucentStatus hook runs instead, and it is
        // empty by default.
        if (isTitleEnable()) {
            View titleBar = findViewById(R.id.title_bar);
            if (titleBar != null) {
                TitleBarUtil.immersive(this, titleBar, isTitleDark());
            }
        } else {
            setTranslucentStatus();
        }
        initView();
        initListener();
        initData();
    }

    /**
     * Subclasses override this to set their content another way. The default uses getLayoutId.
     */
    public void initContentView() {
        setContentView(getLayoutId());
    }

    public void initActivityNeed() {
    }

    public void handleIntent(Intent intent) {
    }

    public void initView() {
    }

    public void initListener() {
    }

    public void initData() {
    }

    public void handleMessage(Message msg) {
    }

    public boolean isTitleEnable() {
        return true;
    }

    public boolean isTitleDark() {
        return true;
    }

    public void setTranslucentStatus() {
    }

    public <V extends View> V findView(int id) {
        return findViewById(id);
    }

    public Activity activity() {
        return this;
    }

    /**
     * Shows (true) or hides (false) the waiting dialog.
     */
    public void showProgressDialog(Boolean show) {
        // Boolean.TRUE.equals treats null as false, so showProgressDialog(null) hides the dialog.
        if (Boolean.TRUE.equals(show)) {
            showProgressDialog(getString(R.string.wait_text));
        } else {
            // Runs on the UI thread, so callers may hide the dialog from any thread. Clearing the
            // field lets the next show build a fresh dialog.
            runOnUiThread(() -> {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            });
        }
    }

    public void showProgressDialog(String message) {
        // Returns without doing anything once the screen is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        runOnUiThread(() -> {
            // If a dialog is already showing, only its text changes, so repeated calls reuse one
            // dialog instead of stacking new ones.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.setMessage(message);
                return;
            }
            mProgressDialog = new XQProgressDialog(this);
            mProgressDialog.setMessage(message);
            // Not cancelable: the back key leaves it up. Only showProgressDialog(false) or
            // onDestroy closes it.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any value other than landscape counts as portrait, including ORIENTATION_UNDEFINED.
        isPort = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    private void checkOrientationStatus() {
        // Only the two landscape constants make isPort false. For example,
        // SCREEN_ORIENTATION_UNSPECIFIED gives true.
        isPort = getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // A null token removes every pending callback and message, so none reach handleMessage
            // after the screen is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    public boolean isValid() {
        return !isFinishing() && !isDestroyed();
    }

    /**
     * A static class holding a weak reference, so queued messages do not keep the screen alive. It
     * is bound to the main looper, so handleMessage runs on the UI thread.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<BaseActivity> activityRef;

        ActivityHandler(BaseActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseActivity activity = activityRef.get();
            // Messages that arrive after the screen is collected or while it is finishing are
            // dropped.
            if (activity != null && !activity.isFinishing()) {
                activity.handleMessage(msg);
            }
        }
    }
}
