/*
 * Hosts one React Native plugin screen: it reads the plugin descriptor from the launching intent,
 * shows a loading mask and title bar, and has RNUpdateObject prepare the bundle while download
 * progress is shown as a percentage in the title. When preparation completes, onCreateDelegate
 * builds a ReactRootView and an ILReactActivityDelegate bound to the plugin's host and starts the
 * JS app. The delegate only exists after that asynchronous step, so every lifecycle, key, intent
 * and permission callback checks mDelegate before forwarding. The mask is hidden when
 * RnRuntimeManager reports onPluginOnCreate through the lifecycle callbacks registered in onCreate
 * and removed in onDestroy.
 */
package com.veldevan.rn.core.rnoverride;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.veldevan.common.utils.ILToastUtil;
import com.veldevan.link.utils.CPResourceUtil;
import com.veldevan.rn.R;
import com.veldevan.rn.core.callback.IPluginLifecycleCallbacks;
import com.veldevan.rn.core.updatekit.RNUpdateObject;
import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.veldevan.rn.core.updatekit.error.RNBundleStartException;
import com.veldevan.rn.core.updatekit.utils.RNUpdateHelper;
import com.veldevan.rn.core.utils.TitleBarUtil;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.soloader.SoLoader;
import com.fentaria.loglib.Ilog;
import com.fentaria.rn.RnDebugHelper;
import com.fentaria.rn.RnLoadingCallback;
import com.fentaria.rn.RNConfig;
import com.fentaria.rn.RnRuntime;
import com.fentaria.rn.RnRuntimeManager;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;

import java.text.MessageFormat;

public class ILReactActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity, IPluginLifecycleCallbacks {

    public final String TAG = ILReactActivity.class.getSimpleName();

    public static final String ACTION_APP_VERSION_NOT_FIT = "action_app_version_not_fit";

    /**
     * The returned intent carries no extras; the caller must add the RNBundle parcelable under
     * "key_rnbundle", or onCreate finishes the activity at once.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ILReactActivity.class);
    }

    public ILReactActivityDelegate createReactActivityDelegate() {
        return new ILReactActivityDelegate(this, getMainComponentName()) {
            @Override
            public Bundle getLaunchOptions() {
                // Passes the launching intent's extras to JS as initial props. The RNBundle
                // parcelable is dropped and the plugin's extraInfo is added in its place. With no
                // extras, null is returned and the app starts without launch options.
                Bundle bundle = ILReactActivity.this.getIntent().getExtras();
                if (bundle != null) {
                    if (bundle.get("key_rnbundle") != null) {
                        bundle.remove("key_rnbundle");
                    }
                    // 插入插件对应的extraInfo
                    bundle.putString("extraInfo", mRNBundle.getExtraInfo());
                    return bundle;
                }
                return bundle;
            }
        };
    }

    /**
     * 获取当前要展示的
     */
    public
    @javax.annotation.Nullable
    String getMainComponentName() {
        // 此处的名字是rn 打包代码里底部名为AppRegistry.registerComponent 对应的表层
        return "imihome_rn";
    }

    public RNBundle mRNBundle;

    public RNBundle getRNBundle() {
        return mRNBundle;
    }

    /**
     * Null until onCreateDelegate has created the delegate, so callers must expect null while the
     * bundle is still being prepared.
     */
    public final ReactInstanceManager getReactInstanceManager() {
        if (mDelegate == null) {
            return null;
        }
        return mDelegate.getReactInstanceManager();
    }

    public final ReactNativeHost getReactNativeHost() {
        if (mDelegate == null) {
            return null;
        }
        return mDelegate.getReactNativeHost();
    }

    private ViewGroup mReactRootViewRoot;
    public ILReactActivityDelegate mDelegate;
    public ReactRootView mReactRootView;
    private final LoadSir mLoadSir = new LoadSir.Builder()
            .addCallback(new RnLoadingCallback())
            .setDefaultCallback(RnLoadingCallback.class)
            .build();

    private LoadService mLoadService;

    private View mLoadingRootV;
    private View mTitleRoot;
    private TextView mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before anything else, because reqRNLayoutInfo and getLaunchOptions depend on it.
        mRNBundle = getIntent().getParcelableExtra("key_rnbundle");
        // Saved state is passed as null, so no saved fragments or views are restored. This matches
        // onRestoreInstanceState, which closes a recreated screen.
        super.onCreate(null);
        setContentView(R.layout.lib_rn_activity_preload);
        SoLoader.init(this, /* native exopackage */ false);
        // 沉浸
        mTitleRoot = findViewById(R.id.title_bar);
        TitleBarUtil.immersive(this, mTitleRoot, true);
        mReactRootViewRoot = findViewById(R.id.fl_root_view);

        // The layout is already set and the status bar is made immersive before this check, so a
        // missing bundle only closes the screen.
        if (null == mRNBundle) {
            Ilog.e(TAG, "IMIReactActivity onCreate: mRNBundle is null");
            finish();
            return;
        }
        Log.d(TAG, "IMIReactActivity onCreate: mRNBundle " + mRNBundle.toString());

        int loadingId = CPResourceUtil.getStringId(this, "loading");
        String loading = "loading..";
        // getStringId returning 0 or less means the resource was not found, so the built-in
        // "loading.." text stays.
        if (loadingId > 0) {
            loading = getResources().getString(loadingId);
        }

        mTitle = findViewById(R.id.title_bar_title);
        mTitle.setVisibility(View.VISIBLE);

        mTitle.setText(loading);

        mLoadingRootV = findViewById(R.id.ll_root_loading_masker);

        // Tapping the reload state of the loading overlay re-runs the whole preparation through
        // reqRNLayoutInfo.
        mLoadService = mLoadSir.register(mLoadingRootV, (Callback.OnReloadListener) v -> reqRNLayoutInfo());

        findViewById(R.id.title_bar_return).setOnClickListener(v -> {
            finish();
        });

        reqRNLayoutInfo();
        // Registered after preparation has started. onPluginOnCreate then hides the loading views
        // when the runtime reports the plugin created.
        RnRuntimeManager.getInstance().addLifecycleCallbacks(this);
    }

    /**
     * Last percentage written to the title. It is reset to 0 whenever a new preparation starts.
     */
    private int mPercent;

    /**
     * Starts or restarts bundle preparation. Any earlier RNUpdateObject is released first so that
     * its listeners can no longer fire. Success leads to onCreateDelegate; failure leads to a
     * toast and/or finish.
     */
    private void reqRNLayoutInfo() {

        mLoadService.showCallback(RnLoadingCallback.class);

        if (null != mRNUpdateObject) {
            mRNUpdateObject.release();
            mRNUpdateObject = null;
            mPercent = 0;
        }
        mRNUpdateObject = new RNUpdateObject();
        Log.d(TAG, "IMIReactActivity reqRNLayoutInfo: mRNBundle " + mRNBundle.toString());
        mRNUpdateObject.startPlugin(mRNBundle);
        mRNUpdateObject.setOnRNDownloadListener(new RNUpdateObject.onRNDownloadListener() {
            @Override
            public void onDownloading(long fileLength, long currentProgress) {
                if (fileLength < 0 || currentProgress < 0) {
                    Ilog.e(TAG, "onDownloading max " + fileLength + " progress " + currentProgress);
                    return;
                }
                // Scaled in float to avoid long overflow. For example, 512 of 2048 bytes gives 25.
                // A zero length passes the guard above; the float division then yields Infinity or
                // NaN, which the cast turns into Integer.MAX_VALUE or 0.
                int percent = (int) (currentProgress * 1f * 100 / fileLength);
                // Redraws only on a jump of more than 2 points. Starting from 0, reports of 1% and
                // 2% are skipped and 3% is shown.
                if (Math.abs(percent - mPercent) <= 2) {
                    return;
                }
                mPercent = percent;
                mTitle.setText(MessageFormat.format("{0}%", percent));
            }

            @Override
            public void onDownloadComplete(String filePath) {
            }

            @Override
            public void onError(String error) {
                Ilog.i(TAG, "IMIReactActivity onError " + error);
            }
        });

        mRNUpdateObject.setOnHandleListener(new RNUpdateObject.BundleHandleListener() {

            @Override
            public void onHandleComplete() {
                Ilog.d(TAG, " RN Bundle load finished. ");
                // Preparation succeeded, so build the root view and delegate and start the JS app.
                onCreateDelegate();
            }

            @Override
            public void onHandleError(RNBundleStartException exception) {
                Ilog.e(TAG, "RN Bundle load error: --> " + exception.toString());
                //补充错误日志表现提升 存在没有权限等情况
                EventLogHelper.monitor("star_Rn_Fail", EventOption.getErrorOption(String.valueOf(exception.errorCode), exception.getMessage()));

                // 30000: 无权限
                if (exception.errorCode == 30000) {
                    errorTips();
                } else {
                    ILReactActivity.this.finish();
                }

                // The delegate is only created by onCreateDelegate, so without it this is null and
                // no message toast is shown. With a delegate, the toast appears only when
                // developer support is off.
                if (getReactInstanceManager() != null && !getReactInstanceManager().getDevSupportManager().getDevSupportEnabled()) {
                    ILToastUtil.showLongToast(ILReactActivity.this, exception.getMessage());
                }

            }
        });
    }

    /**
     * Shows the no-permission message and closes the screen. The message comes from a resource
     * looked up by name, with a built-in text when that resource is absent.
     */
    private void errorTips() {
        int tipsId = CPResourceUtil.getStringId(this, "imi_no_permission_call_admin");
        Ilog.e(TAG, "onHandleError: tipsId " + tipsId);

        String tips = "";
        if (tipsId > 0) {
            tips = this.getResources().getString(tipsId);
        } else {
            tips = "暂时无权限，请联系管理员";
        }

        ILToastUtil.showLongToast(this, tips);
        finish();
    }

    private RNUpdateObject mRNUpdateObject;

    /**
     * Runs once per activity: a second completion finds the root view already present and returns.
     * The host is bound to this plugin's bundle before anything reads the JS bundle file.
     */
    public void onCreateDelegate() {
        if (null != mReactRootView) {
            Log.d(TAG, "onCreateDelegate:  alert init ");
            return;
        }
        // 动态初始化并添加进去
        mReactRootView = new ReactRootView(this);
        // The root view is placed inside the layout's container, not set as the content view, so
        // the loading mask and title bar stay above it until hidden.
        mReactRootViewRoot.addView(mReactRootView);

        mDelegate = createReactActivityDelegate();
        ReactNativeHost reactNativeHost = getReactNativeHost();
        if (reactNativeHost != null) {
            ((RnRuntime.BundleReactHost) reactNativeHost).setBundle(mRNBundle);
        }

        if (TextUtils.isEmpty(RNUpdateHelper.getJSBundleFile(mRNBundle))) {
            // Returns before the delegate's onCreate. mDelegate and the empty root view are left
            // in place, so the forwarded lifecycle calls still run but no JS app is mounted.
            errorTips();
            return;
        }

        // The two-argument onCreate loads the app into the root view created above instead of
        // replacing the content view.
        mDelegate.onCreate(null, mReactRootView);
        // The activity's own onResume ran long before preparation finished, so the delegate is
        // resumed by hand to put the React instance in the resumed state.
        mDelegate.onResume();
        if (RNConfig.getInstance().isRNDebug()) {
            RnDebugHelper.getInstance().attach(this, getReactNativeHost());
        }
    }

    /**
     * ====================================== RNInstance life cycle ======================================
     */


    @Override
    public void onPause() {
        super.onPause();
        if (mDelegate != null) {
            mDelegate.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDelegate != null) {
            mDelegate.onResume();
        }
    }

    @Override
    public void onDestroy() {

        Log.d(TAG, "onDestroy()# callback. start");
        super.onDestroy();
        Log.d(TAG, "onDestroy()# callback. end");
        RnRuntimeManager.getInstance().removeLifecycleCallbacks(this);
        if (mDelegate != null) {
            mDelegate.onDestroy();
        }
        if (null != mRNUpdateObject) {
            mRNUpdateObject.release();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React Native calls this when JS does not handle back. Calling super here avoids
        // onBackPressed below, which would hand the event back to React again.
        super.onBackPressed();
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        if (mDelegate != null) {
            mDelegate.requestPermissions(permissions, requestCode, listener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mDelegate != null) {
            mDelegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mDelegate != null) {
            // False means there is no React instance yet, so the platform's normal back handling
            // applies.
            if (!mDelegate.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mDelegate != null) {
            return mDelegate.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mDelegate != null) {
            return mDelegate.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (mDelegate != null) {
            return mDelegate.onKeyLongPress(keyCode, event) || super.onKeyLongPress(keyCode, event);
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mDelegate != null) {
            // The intent goes to the React instance when one exists; otherwise the activity's
            // default handling applies.
            if (!mDelegate.onNewIntent(intent)) {
                super.onNewIntent(intent);
            }
        } else {
            super.onNewIntent(intent);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mDelegate != null) {
            mDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void stopLoadRotateAnimation(View mLoadingView) {
        // A 1 ms fade to alpha 0 is used only to get an end callback. The view is then set to GONE
        // and the load overlay switches to its success state.
        mLoadingView.animate().alpha(0f).setDuration(1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d(TAG, "loading finished ");
                mLoadingView.setVisibility(View.GONE);
                if (null != mLoadService) {
                    mLoadService.showSuccess();
                }
            }
        });
    }


    /**
     * ====================================== Plugin life cycle ======================================
     */

    public void onShowReactRootView() {
        // Hides both the loading mask and the title bar, so the React content is shown
        // full-screen.
        Log.d(TAG, "loading finished enter ");
        stopLoadRotateAnimation(this.mLoadingRootV);
        stopLoadRotateAnimation(this.mTitleRoot);
    }

    @Override
    public void onPluginOnCreate(RNBundle bundle, Bundle savedInstanceState) {
        Log.d(TAG, "onPluginOnCreate: ");
        onShowReactRootView();
    }

    @Override
    public void onPluginDestroyed(RNBundle bundle, Bundle savedInstanceState) {
        Log.d(TAG, "onPluginOnCreate: ");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Ilog.w(TAG, " onRestoreInstanceState " + savedInstanceState);
        // A recreated instance of this screen is closed right away rather than rebuilt from saved
        // state.
        this.finish();
    }
}
