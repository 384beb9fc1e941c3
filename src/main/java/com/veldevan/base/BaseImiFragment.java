/*
 * Base for fragments: onCreateView records the orientation, inflates the subclass layout, stores
 * the host activity, applies the title bar helper and builds mHandler. It then passes any
 * arguments to handleBundle and calls initView, initData and setListener. The stored host activity
 * backs activity() and runOnUiThread. mHandler carries the posted progress dialog work and
 * forwards messages to handleMessage while the fragment stays added. isPort tracks portrait mode
 * from the configuration at view creation and on each configuration change.
 */
package com.veldevan.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.veldevan.independent.R;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;
import com.xiaomi.smarthome.common.ui.util.TitleBarUtil;

import java.lang.ref.WeakReference;

@Deprecated
public abstract class BaseImiFragment extends Fragment {

    private static class FragmentHandler extends Handler {

        WeakReference<BaseImiFragment> activityRef;

        public FragmentHandler(BaseImiFragment fragment) {
            this.activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            BaseImiFragment fragment = activityRef.get();
            // A fragment that is no longer added, or is detached, ignores the message, so
            // handleMessage only runs while the fragment is attached to its host.
            if (fragment == null || !fragment.isAdded() || fragment.isDetached()) {
                return;
            }
            fragment.handleMessage(msg);
        }

    }

    public void handleMessage(Message msg) {

    }

    /**
     * Set in onCreateView and never cleared here, so activity() returns null until the view is
     * first created.
     */
    protected Activity hostActivity = null;
    protected XQProgressDialog progressDialog;

    public Activity activity() {
        return hostActivity;
    }

    protected abstract int getLayoutId();

    protected abstract void handleBundle(Bundle bundle);

    protected abstract void initFragmentNeed();

    protected abstract void initData();

    protected abstract void initView();

    protected abstract void setListener();


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape and portrait update isPort; any other orientation value leaves it
        // unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE://横屏
                isPort = false;
                break;
            case Configuration.ORIENTATION_PORTRAIT://竖屏
                isPort = true;
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected View rootView;

    private void checkOrientationStatus() {
        if (activity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            isPort = false;
        } else {
            isPort = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initFragmentNeed();
        // Runs before inflation, so isPort is already set when initView and the other hooks read
        // it.
        doOrientationStatus();
        rootView = inflater.inflate(getLayoutId(), container, false);
        hostActivity = getActivity();

        View titleBar = rootView.findViewById(R.id.title_bar);
        TitleBarUtil.setTitleBar(getActivity(), titleBar);
        // mHandler exists only from here on; showXQProgressDialog and showProgressDialog post to
        // it, so calling them before the view is created dereferences null.
        mHandler = new FragmentHandler(this);

        Bundle arguments = getArguments();
        if (arguments != null) {
            handleBundle(arguments);
        }
        initView();
        initData();
        setListener();
        return rootView;
    }

    public Handler mHandler;


    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;

    }

    @Override
    public void onResume() {
        super.onResume();
        mIsPaused = false;

    }


    /**
     * Returns false, meaning the back press is not consumed; nothing in this class calls it.
     */
    public boolean onBackPressed() {
        return false;
    }


    public <V extends View> V findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    public boolean mIsPaused = false;

    /**
     * Drops the action without notice while no host activity has been recorded, that is, before
     * onCreateView.
     */
    public void runOnUiThread(Runnable action) {
        if (activity() == null) {
            return;
        }
        activity().runOnUiThread(action);
    }


    /**
     * 判断当前是否为竖屏
     */
    public boolean isPort;

    /**
     * 改变是否横竖屏状态
     */
    public void doOrientationStatus() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPort = true;
        } else {
            isPort = false;
        }
    }

    public void showXQProgressDialog(final String strText) {

        // Posted, so the dialog is built on the handler's thread. The added check inside runs at
        // execution time, so a fragment removed in between shows nothing. An empty or null strText
        // falls back to the wait_text string.
        mHandler.post(() -> {

            if (unAddedOrDetached()) return;

            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
            progressDialog = new XQProgressDialog(activity());
            progressDialog.setMessage(TextUtils.isEmpty(strText) ?
                    getResources().getString(R.string.wait_text) : strText);
            progressDialog.setCancelable(false);
            progressDialog.show();
        });
    }

    public boolean unAddedOrDetached() {
        if (!isAdded() || isDetached()) return true;
        return false;
    }

    public void showProgressDialog(boolean isShowing) {

        // true replaces any existing dialog with a fresh one and false only cancels it; both run
        // later on the handler and are skipped when the fragment is not added.
        mHandler.post(() -> {
            if (unAddedOrDetached())
                return;
            if (isShowing) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog = null;
                }
                progressDialog = new XQProgressDialog(activity());
                progressDialog.setMessage(getResources().getString(R.string.wait_text));
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else {
                if (progressDialog != null) {
                    progressDialog.cancel();
                    progressDialog = null;
                }
            }
        });
    }

    public void cancelProgressDialog() {
        // Cancels at once on the caller's thread instead of going through mHandler, so a show
        // request still queued on the handler runs afterwards and opens a new dialog.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

}
