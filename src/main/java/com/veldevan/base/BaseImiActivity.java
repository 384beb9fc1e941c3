/*
 * Base for presenter-driven activities: onCreate sets the content view on a locale-wrapped
 * context, applies the immersive title bar, builds a handler, reads the intent, attaches the
 * presenter from getPresenter, then calls initView, initData and setListener. The presenter is
 * told about pause and resume and is detached on destroy, and onPause also clears every queued
 * handler message. The portrait flag isPort is refreshed on create, on resume and on configuration
 * changes. A single progress dialog can be shown or cancelled from any thread.
 */
package com.veldevan.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.veldevan.comm.BasePresenter;
import com.veldevan.independent.R;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.util.LocaleUtils;
import com.xiaomi.smarthome.common.ui.util.TitleBarUtil;

import java.lang.ref.WeakReference;

@Deprecated
public abstract class BaseImiActivity<P extends BasePresenter> extends AppCompatActivity
{
    public final String TAG = this.getClass().getSimpleName();

    /**
     * 判断当前是否为竖屏
     */
    public boolean isPort;

    public boolean mIsPaused = false;
    public P mPresenter;
    private XQProgressDialog mXQProgressDialog;

    protected abstract void handleIntent(Intent intent);

    protected abstract void initActivityNeed();

    public abstract void initData();

    public abstract void initView();

    public abstract void setListener();

    public abstract int getLayoutId();

    public abstract P getPresenter();


    @Override
    protected void attachBaseContext(Context newBase) {
        Log.d("Language", TAG + " attachBaseContext: ");
        // Every resource lookup in this activity goes through the context that LocaleUtils returns
        // here.
        super.attachBaseContext(LocaleUtils.attachBaseContext(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged: " + isPort);
        checkOrientationStatus();
    }

    public Handler mHandler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the system recreates the activity from saved state, it is asked to finish instead
        // of being restored; the setup below still runs for that instance.
        if (savedInstanceState != null) {
            finish();
        }
        initActivityNeed();
        setContentView(getLayoutId());

        checkOrientationStatus();

        if (isTitleEnable()) {
            TitleBarUtil.immersive(activity(), findView(R.id.title_bar), isTitleDark());
        }
        // Created on the thread running onCreate, the main thread, so posted work runs there.
        mHandler = new ActivityHandler(this);

        handleIntent(getIntent());

        // getPresenter may return null; every later presenter call is guarded for that.
        mPresenter = getPresenter();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        initView();
        initData();
        setListener();
    }


    public <V extends View> V findView(int id) {
        return findViewById(id);
    }

    private static class ActivityHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep a destroyed activity in memory.
         */
        WeakReference<BaseImiActivity> activityRef;

        private ActivityHandler(BaseImiActivity activity) {
            this.activityRef = new WeakReference<BaseImiActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null)
                return;
            BaseImiActivity activity = activityRef.get();
            // Messages that arrive after the activity is collected, or while it is finishing, are
            // dropped.
            if (activity == null || activity.isFinishing())
                return;
            activity.handleMessage(msg);
        }
    }

    public void handleMessage(Message msg) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mPresenter != null)
            mPresenter.detachView();
    }

    @Override
    public void onPause() {
        super.onPause();

        mIsPaused = true;
        if (mPresenter != null) {
            mPresenter.onPause();
        }
        // A null token removes all pending callbacks and messages, so work posted to mHandler does
        // not survive a pause.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        checkOrientationStatus();
        super.onResume();
        mIsPaused = false;
        if (mPresenter != null)
            mPresenter.onResume();
    }

    /**
     * Reads the requested orientation, not the current one: only SCREEN_ORIENTATION_PORTRAIT gives
     * true, so an unspecified or sensor setting gives false even when the device is held upright.
     * doOrientationStatus uses the actual configuration instead.
     */
    private void checkOrientationStatus() {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            isPort = false;
        } else {
            isPort = true;
        }
    }

    public boolean isTitleDark() {
        return true;
    }

    public boolean isTitleEnable() {
        return true;
    }

    /**
     * 改变是否横竖屏状态
     */
    public void doOrientationStatus() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPort = true;
        } else {
            isPort = false;
        }
        Log.e("", "doOrientationStatus: " + isPort);
    }

    /**
     * 设置状态栏的间距
     */
    public void setTitleBarPadding(View view) {
        TitleBarUtil.setTitleBarPadding(view);
    }

    public Activity activity() {
        return this;
    }

    protected void showComProgressDialog() {
        if (isFinishing()) {
            return;
        }
        // Runs on the UI thread, so callers on any thread can request the dialog; a dialog that is
        // already showing is kept, and a hidden leftover is cancelled and replaced with a new
        // non-cancelable one.
        runOnUiThread(() -> {
            if (mXQProgressDialog != null) {
                if (mXQProgressDialog.isShowing()) {
                    return;
                } else {
                    mXQProgressDialog.cancel();
                    mXQProgressDialog = null;
                }
            }
            mXQProgressDialog = new XQProgressDialog(activity());
            mXQProgressDialog.setMessage(getResources().getString(R.string.wait_text));
            mXQProgressDialog.setCancelable(false);
            mXQProgressDialog.show();
        });
    }

    protected void cancelComProgressDialog() {
        runOnUiThread(() -> {
            if (mXQProgressDialog != null) {
                mXQProgressDialog.cancel();
                mXQProgressDialog = null;
            }
        });
    }

    public boolean isValid() {
        if (isFinishing()) {
            return false;
        }
        if (isDestroyed()) {
            return false;
        }
        return true;
    }

}
