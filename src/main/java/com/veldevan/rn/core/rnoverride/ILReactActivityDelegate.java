/*
 * Connects an ILReactActivity to the ReactNativeHost that RnRuntimeManager keeps for the
 * activity's RNBundle, and forwards lifecycle, key, intent and permission events to that host's
 * ReactInstanceManager. Each forwarding method looks the host up again through getReactNativeHost
 * and acts only when a host exists and already has an instance; otherwise it does nothing or
 * returns false, so the caller falls back to default handling. loadApp starts the JS component
 * into a root view, onDestroy unmounts it, and permission results are held until the next
 * onResume.
 */
package com.veldevan.rn.core.rnoverride;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.devsupport.DoubleTapReloadRecognizer;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionListener;
import com.fentaria.loglib.Ilog;
import com.fentaria.rn.RnRuntimeManager;

import javax.annotation.Nullable;

/**
 * Base class for Android Activity classes using React Native. This class maintains an instance to
 * {@link ReactRootView} and is in charge of creating and destroying it. In order to properly keep
 * React on sync with the javascript part make sure to call the proper life cycle methods in your
 * Activity. The Activity must also implement {@link DefaultHardwareBackBtnHandler}.
 * Thus, specifically you should perform the following:
 * <ul>
 *   <li> call {@link ILReactActivityDelegate#onPause()} from your Activity's {@code onPause()} method
 *   <li> call {@link ILReactActivityDelegate#onResume()} from your Activity's {@code onResume()} method
 *   <li> call {@link ILReactActivityDelegate#onDestroy()} from your Activity's {@code onDestroy()} method
 *   <li> call {@link ILReactActivityDelegate#onNewIntent(Intent)} from your Activity's {@code onNewIntent(Intent)} method
 *   <li> call {@link ILReactActivityDelegate#onBackPressed()} from your Activity's {@code onBackPressed()} method
 *   <li> call {@link ILReactActivityDelegate#onActivityResult(int, int, android.content.Intent)} from your Activity's {@code onActivityResult(...)} method
 *   <li> call {@link ILReactActivityDelegate#onKeyUp(int, KeyEvent)} from your Activity's {@code onKeyUp(...)} method
 *   <li> call {@link ILReactActivityDelegate#onKeyDown(int, KeyEvent)} from your Activity's {@code onKeyDown(...)} method
 * </ul>
 */
public class ILReactActivityDelegate {

    /**
     * Component name registered on the JS side. When null, onCreate starts no app.
     */
    private final @Nullable
    String mMainComponentName;
    private final @Nullable
    ILReactActivity mActivity;
    private @Nullable
    DoubleTapReloadRecognizer mDoubleTapReloadRecognizer;
    private @Nullable
    PermissionListener mPermissionListener;
    private @Nullable
    Callback mPermissionsCallback;
    /**
     * Set by loadApp and cleared by onDestroy; a non-null value marks an app as mounted.
     */
    private @Nullable
    ReactRootView mReactRootView;

    public ILReactActivityDelegate(
            @Nullable ILReactActivity activity, @Nullable String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    public ReactRootView createRootView() {
        return new ReactRootView(getContext());
    }

    /**
     * Looked up again on every call, not cached. When no host exists, the activity is finished and
     * null is returned, so the many checks in one callback can each call finish. A null activity
     * or bundle is only logged before the lookup proceeds.
     */
    public ReactNativeHost getReactNativeHost() {
        if (mActivity == null || mActivity.getRNBundle() == null) {
            Ilog.e(getClass().getSimpleName(), "  Activity == null or  getRNBundle()==null ");
        }
        ReactNativeHost reactNativeHost = RnRuntimeManager.getInstance().getHostFor(mActivity, mActivity.getRNBundle());
        if (reactNativeHost == null) {
            Ilog.e(getClass().getSimpleName(), "reactNativeHost == null ");
            mActivity.finish();
        }
        return reactNativeHost;
    }

    public Context getContext() {
        // Fails the assertion if the delegate was built without an activity.
        return Assertions.assertNotNull(mActivity);
    }

    public Activity getPlainActivity() {
        return ((Activity) getContext());
    }

    @Nullable
    public Bundle getLaunchOptions() {
        return null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        ReactNativeHost reactNativeHost = getReactNativeHost();
        return reactNativeHost == null ? null : reactNativeHost.getReactInstanceManager();
    }

    @NonNull
    private Bundle composeLaunchOptions() {
        Bundle composedLaunchOptions = getLaunchOptions();
        if (isConcurrentRootEnabled()) {
            if (composedLaunchOptions == null) {
                composedLaunchOptions = new Bundle();
            }
            composedLaunchOptions.putBoolean("concurrentRoot", true);
        }

        return composedLaunchOptions;
    }

    /**
     * Every call also resolves the host and logs the result under the tag "TAG".
     */
    private boolean isReactNativeHostNull() {
        boolean isNull = getReactNativeHost() == null;
        Log.d("TAG", "isReactNativeHostNull: " + isNull);
        return isNull;
    }

    /**
     * Uses a root view the caller already placed in its layout, so the content view is not
     * touched. The view is stored before the host check so that onDestroy can still unmount it. A
     * missing host makes this return silently, after getReactNativeHost has already finished the
     * activity.
     */
    public void loadApp(String appKey, ReactRootView rootView) {
        if (rootView == null) {
            throw new IllegalStateException("Cannot loadApp while app is already running.");
        }
        mReactRootView = rootView;
        if (isReactNativeHostNull()) return;
        Bundle launchOptions = composeLaunchOptions();
        Log.d("react-native", "loadApp: " + getReactNativeHost().getReactInstanceManager());
        mReactRootView.startReactApplication(
                getReactNativeHost().getReactInstanceManager(), appKey, launchOptions);
    }

    /**
     * Creates its own root view and makes it the whole content view; throws if an app is already
     * mounted. ILReactActivity uses the two-argument path instead.
     */
    public void loadApp(String appKey) {
        if (mReactRootView != null) {
            throw new IllegalStateException("Cannot loadApp while app is already running.");
        }

        if (isReactNativeHostNull()) return;
        Bundle launchOptions = composeLaunchOptions();
        mReactRootView = createRootView();
        mReactRootView.startReactApplication(
                getReactNativeHost().getReactInstanceManager(), appKey, launchOptions);
        getPlainActivity().setContentView(mReactRootView);
    }

    public boolean isConcurrentRootEnabled() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach React only when a running instance exists; otherwise they are dropped
        // here.
        if (!isReactNativeHostNull() && getReactNativeHost().hasInstance()) {
            getReactNativeHost()
                    .getReactInstanceManager()
                    .onActivityResult(getPlainActivity(), requestCode, resultCode, data);
        }
    }

    public boolean onBackPressed() {
        if (!isReactNativeHostNull() && getReactNativeHost().hasInstance()) {
            // Returning true hands the back event to React. If JS does not consume it, React calls
            // back into the activity's invokeDefaultOnBackPressed.
            getReactNativeHost().getReactInstanceManager().onBackPressed();
            return true;
        }
        return false;
    }

    public void onCreate(Bundle savedInstanceState) {
        String mainComponentName = this.mMainComponentName;
        if (mainComponentName != null) {
            loadApp(mainComponentName);
        }

        // Created after loadApp. onKeyUp asserts this recognizer is non-null, so it must not run
        // before one of the onCreate methods.
        mDoubleTapReloadRecognizer = new DoubleTapReloadRecognizer();
    }

    public void onCreate(Bundle savedInstanceState, ReactRootView rootView) {
        String mainComponentName = this.mMainComponentName;
        if (mainComponentName != null) {
            loadApp(mainComponentName, rootView);
        }

        mDoubleTapReloadRecognizer = new DoubleTapReloadRecognizer();
    }

    public void onDestroy() {
        if (mReactRootView != null) {
            // Unmounted before the host is told about destruction, so the JS component is torn
            // down while the instance still exists.
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        if (!isReactNativeHostNull() && getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onHostDestroy(getPlainActivity());
        } else {
            Log.w("ILReactActivityDelegate", "onDestroy  ReactNativeHostNull ");
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isReactNativeHostNull()
                && getReactNativeHost().hasInstance()
                && getReactNativeHost().getUseDeveloperSupport()
                && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            // In developer mode, tracking the fast-forward key lets the system deliver
            // onKeyLongPress for it, which opens the dev menu.
            event.startTracking();
            return true;
        }
        return false;
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (!isReactNativeHostNull()
                && getReactNativeHost().hasInstance()
                && getReactNativeHost().getUseDeveloperSupport()) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                getReactNativeHost().getReactInstanceManager().showDevOptionsDialog();
                return true;
            }
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!isReactNativeHostNull()
                && getReactNativeHost().hasInstance()
                && getReactNativeHost().getUseDeveloperSupport()) {
            // In developer mode, the menu key opens the dev options dialog, and pressing R twice
            // reloads the JS bundle.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                getReactNativeHost().getReactInstanceManager().showDevOptionsDialog();
                return true;
            }
            boolean didDoubleTapR =
                    Assertions.assertNotNull(mDoubleTapReloadRecognizer)
                            .didDoubleTapR(keyCode, getPlainActivity().getCurrentFocus());
            if (didDoubleTapR) {
                getReactNativeHost().getReactInstanceManager().getDevSupportManager().handleReloadJS();
                return true;
            }
        }
        return false;
    }

    public boolean onNewIntent(Intent intent) {
        if (!isReactNativeHostNull() && getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onNewIntent(intent);
            return true;
        }
        return false;
    }

    public void onPause() {
        if (!isReactNativeHostNull() && getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onHostPause(getPlainActivity());
        }
    }

    public void onRequestPermissionsResult(
            final int requestCode, final String[] permissions, final int[] grantResults) {
        // The result is not delivered here. It is wrapped in a callback that onResume runs after
        // resuming the host. The listener is cleared only when it returns true, so a listener
        // returning false stays registered for later results.
        mPermissionsCallback =
                new Callback() {
                    @Override
                    public void invoke(Object... args) {
                        if (mPermissionListener != null
                                && mPermissionListener.onRequestPermissionsResult(
                                requestCode, permissions, grantResults)) {
                            mPermissionListener = null;
                        }
                    }
                };
    }

    public void onResume() {
        if (!isReactNativeHostNull() && getReactNativeHost().hasInstance()) {
            // The activity is passed as the DefaultHardwareBackBtnHandler, which React uses for
            // back presses that JS leaves unhandled.
            getReactNativeHost()
                    .getReactInstanceManager()
                    .onHostResume(
                            getPlainActivity(), (DefaultHardwareBackBtnHandler) getPlainActivity());
        }

        // Runs a permission result saved by onRequestPermissionsResult once, then clears it.
        if (mPermissionsCallback != null) {
            mPermissionsCallback.invoke();
            mPermissionsCallback = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(
            String[] permissions, int requestCode, PermissionListener listener) {
        // Holds only one listener; a new request replaces any listener still waiting. Uses the API
        // 23 Activity.requestPermissions call.
        mPermissionListener = listener;
        getPlainActivity().requestPermissions(permissions, requestCode);
    }
}
