/*
 * Ties one React Native bundle to its running process, a lifecycle state and a ReactNativeHost
 * that builds a Hermes-based ReactInstanceManager loading that bundle's JavaScript file. The
 * runtime hands its BundleReactHost to the framework through getReactNativeHost; the host
 * registers a fixed package list. In non-debug builds the host sends JavaScript exceptions to
 * handleException, which reports a crash event built from the bundle's device info and closes the
 * current activity. The runtime and the host each keep their own bundle field, so replacing the
 * bundle needs both setters.
 */
package com.fentaria.rn;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.BV.LinearGradient.LinearGradientPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.ILIotKit;
import com.veldevan.media.player.brentvatne.react.ReactVideoPackageEX;
import com.veldevan.rn.ILRnKit;
import com.veldevan.rn.core.plugin.RunningProcess;
import com.veldevan.rn.core.updatekit.bean.RNBundle;
import com.veldevan.rn.core.updatekit.utils.RNCacheUtils;
import com.veldevan.rn.core.updatekit.utils.RNUpdateHelper;
import com.facebook.hermes.reactexecutor.HermesExecutorFactory;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.JSEngineResolutionAlgorithm;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptExecutorFactory;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMarker;
import com.facebook.react.bridge.ReactMarkerConstants;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.shell.MainReactPackage;
import com.github.yamill.orientation.OrientationPackage;
import com.horcrux.svg.SvgPackage;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.statistics.EventLogHelper;
import com.telvelia.statistics.main.statistics.EventOption;
import com.pusherman.networkinfo.RNNetworkInfoPackage;
import com.reactnativecommunity.art.ARTPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.geolocation.GeolocationPackage;
import com.reactnativecommunity.imageeditor.ImageEditorPackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.rnfs.RNFSPackage;
import com.rnim.rn.audio.ReactNativeAudioPackage;
import com.swmansion.gesturehandler.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.swmansion.rnscreens.RNScreensPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;
import com.zmxv.RNSound.RNSoundPackage;
import com.zoontek.rnlocalize.RNLocalizePackage;

import java.util.Arrays;
import java.util.List;

import me.listenzz.modal.TranslucentModalReactPackage;

/**
 * type: {@link com.veldevan.rn.core.updatekit.bean.RNBundle} +
 * {@link RunningProcess} +
 * {@link BundleReactHost} +
 * {@link RuntimeState}
 */
public class RnRuntime implements ReactApplication {

    /**
     * Shared log tag, also used by the nested host's package and exception logging.
     */
    public static final String TAG = "IMIRnRuntime";

    public final RunningProcess runningProcess;
    /**
     * Created once in the constructor from the first bundle; it is never rebuilt when the
     * runtime's bundle changes.
     */
    public final BundleReactHost reactNativeHost;
    /**
     * Public and mutable; starts at BEFORE_CREATE and is otherwise only changed by direct
     * assignment or setLifecycleState.
     */
    public RuntimeState lifecycleState;

    public RNBundle bundle;


    /**
     * Only application is checked; bundle and runningProcess are stored as given, though
     * setLifecycleState later dereferences the bundle.
     */
    public RnRuntime(Application application, RNBundle bundle, RunningProcess runningProcess) {
        if (application == null) {
            throw new IllegalArgumentException(" application can not be null ");
        }
        this.bundle = bundle;
        this.reactNativeHost = new BundleReactHost(application, bundle);
        this.runningProcess = runningProcess;

        this.lifecycleState = RuntimeState.BEFORE_CREATE;
    }

    public RNBundle getBundle() {
        return bundle;
    }

    public RuntimeState getLifecycleState() {
        return lifecycleState;
    }

    public RunningProcess getRunningProcess() {
        return runningProcess;
    }

    /**
     * Exposes the bundle-specific host so framework code that works from a ReactApplication loads
     * this bundle rather than an app-wide one.
     */
    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public String toString() {
        return "IMIRnRuntime{" +
                "mRunningProcess=" + runningProcess +
                ", mReactNativeHost=" + reactNativeHost +
                ", mRNBundle=" + bundle +
                '}';
    }

    /**
     * Changes only this runtime's reference; the host keeps its old bundle until
     * reactNativeHost.setBundle is also called.
     */
    public void setBundle(RNBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Requires a non-null bundle, because the log line reads its id before the state is stored.
     */
    public void setLifecycleState(RuntimeState lifecycleState) {
        Log.d(TAG, "updateRNLifecycleState: " + lifecycleState
                + " RNBundle-id  " + bundle.getId());
        this.lifecycleState = lifecycleState;
    }

    public static class BundleReactHost extends DefaultReactNativeHost {

        public final Application application;
        public RNBundle bundle;

        /**
         * Null until createReactInstanceManager runs; kept so the Reanimated package can reach the
         * manager after it is built.
         */
        public ReactInstanceManager reactInstanceManager;

        public BundleReactHost(Application application, RNBundle bundle) {
            super(application);
            this.application = application;
            this.bundle = bundle;
        }

        /**
         * Assembles the builder by hand instead of calling the superclass, so the bundle file, the
         * Hermes executor and the release-mode exception handler can be set.
         */
        @Override
        public ReactInstanceManager createReactInstanceManager() {
            ReactMarker.logMarker(ReactMarkerConstants.BUILD_REACT_INSTANCE_MANAGER_START);

            ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                    .setApplication(application)
                    .setJSMainModulePath(getJSMainModuleName())
                    .setUseDeveloperSupport(getUseDeveloperSupport())
                    .setDevSupportManagerFactory(getDevSupportManagerFactory())
                    .setRequireActivity(getShouldRequireActivity())
                    .setSurfaceDelegateFactory(getSurfaceDelegateFactory())
                    .setLazyViewManagersEnabled(getLazyViewManagersEnabled())
                    .setRedBoxHandler(getRedBoxHandler())
                    .setJavaScriptExecutorFactory(getJavaScriptExecutorFactory())
                    .setJSIModulesPackage(getJSIModulePackage())
                    .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                    .setReactPackageTurboModuleManagerDelegateBuilder(
                            getReactPackageTurboModuleManagerDelegateBuilder());

            for (ReactPackage reactPackage : getPackages()) {
                builder.addPackage(reactPackage);
            }


            // A non-null path from getJSBundleFile wins; otherwise the packaged asset name is
            // used, and assertNotNull fails if that is null too.
            String jsBundleFile = getJSBundleFile();
            if (jsBundleFile != null) {
                builder.setJSBundleFile(jsBundleFile);
            } else {
                builder.setBundleAssetName(Assertions.assertNotNull(getBundleAssetName()));
            }
            // Called after the earlier executor factory setter, so this Hermes factory replaces
            // the one from getJavaScriptExecutorFactory.
            builder.setJavaScriptExecutorFactory(new HermesExecutorFactory());
            // With developer support on, no handler is set and the framework's own dev error
            // handling applies; otherwise exceptions go to handleException.
            if (!getUseDeveloperSupport()) {
                builder.setJSExceptionHandler(this::handleException);
            }

            // Stored in the field before returning so getReactInstanceManager, and through it
            // Reanimated, can find the instance.
            reactInstanceManager = builder.build();

            ReactMarker.logMarker(ReactMarkerConstants.BUILD_REACT_INSTANCE_MANAGER_END);
            return reactInstanceManager;
        }

        /**
         * Static accessor used by the anonymous Reanimated package; it returns null if the host
         * has not built its manager yet.
         */
        public static ReactInstanceManager getReactInstanceManager(BundleReactHost bundleHost) {
            return bundleHost.reactInstanceManager;
        }

        @Override
        public String getJSMainModuleName() {
            // Used as the main module path passed to the builder for developer-support loading.
            return "index";
        }

        @Nullable
        @Override
        public String getJSBundleFile() {
            // The update helper resolves the file for the host's current bundle; an empty or null
            // result falls back to the default host behaviour.
            String path = RNUpdateHelper.getJSBundleFile(bundle);
            Log.d("RNUpdateObject", " jsBundleFile path : " + path);
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
            return super.getJSBundleFile();
        }

        /**
         * Override this and return a {@link JSEngineResolutionAlgorithm} to force a specific JS engine
         * resolution method to be used for this app.
         */
        @Nullable
        @Override
        public JSEngineResolutionAlgorithm getJSEngineResolutionAlgorithm() {
            // Forces Hermes resolution, matching isHermesEnabled and the executor factory set in
            // createReactInstanceManager.
            return JSEngineResolutionAlgorithm.HERMES;
        }

        @Nullable
        @Override
        public JavaScriptExecutorFactory getJavaScriptExecutorFactory() {
            return super.getJavaScriptExecutorFactory();
        }

        @Override
        public List<ReactPackage> getPackages() {
            Log.d(TAG, "getPackages: ");
            // Arrays.asList gives a fixed-size list, so callers cannot add or remove packages from
            // it; packages are registered in this order.
            List<ReactPackage> list = Arrays.asList(
                    new MainReactPackage(),
                    new RNLocalizePackage(),
                    new ImiDevicePackage(),
                    new ImiStoragePackage(),
                    new ImiUtilPackage(),
                    new AsyncStoragePackage(),
                    new SafeAreaContextPackage(),
                    new ImiMediaPackage(),
                    new ImiNetworkPackage(),
                    new RNCWebViewPackage(),
                    new RNNetworkInfoPackage(),
                    new RNGestureHandlerPackage(),
                    new GeolocationPackage(),
                    new ARTPackage(),
                    new ReanimatedPackage() {
                        // Reanimated looks the manager up lazily through the host field rather
                        // than a value captured at construction, because the manager exists only
                        // after build.
                        @Override
                        public ReactInstanceManager getReactInstanceManager(ReactApplicationContext reactContext) {
                            // Reanimated需要在ReactHost创建之后，拿到实例
                            return BundleReactHost.getReactInstanceManager(BundleReactHost.this);
                        }

                    },
                    new OrientationPackage(),
                    new RNScreensPackage(),
                    new NetInfoPackage(),
                    new ImageEditorPackage(),
                    new ReactVideoPackageEX(), new ReactVideoPackage(),
                    new TranslucentModalReactPackage(),
                            new RNSoundPackage(),
					new SvgPackage(),
                    new LinearGradientPackage(),
                    new RNFSPackage(),
                    new ImiExtraPackage(),
                    new ReactNativeAudioPackage()
            );

            // The result is discarded; the call has no effect on the returned list.
            getUseDeveloperSupport();

            return list;
        }

        @Override
        public boolean getUseDeveloperSupport() {
            // A single flag from the RNConfig singleton drives both developer support and whether
            // the release exception handler is installed.
            return RNConfig.getInstance().isRNDebug();
        }

        @Override
        public Boolean isHermesEnabled() {
            return Boolean.TRUE;
        }

        public void setBundle(RNBundle bundle) {
            this.bundle = bundle;
        }

        /**
         * Only reached in non-debug mode; the exception message, which may be null, is reported
         * before the current activity is finished.
         */
        private void handleException(Exception e) {
            Ilog.e(TAG, "ReactNative  handleException -> " + e.toString());
            String message = e.getMessage();
            reportCrash(message);
            // 上报崩溃日志 后 关闭当前 Activity
            RnRuntimeManager.getInstance().finishCurrentActivity();
        }

        /**
         * Builds and sends a crash event; nothing is sent when the bundle has no device info.
         */
        public void reportCrash(String stackTrace) {
            DeviceInfo deviceInfo = bundle.getDeviceInfo();
            if (deviceInfo == null) {
                return;
            }

            String uid;
            // A missing signed-in user is reported with the placeholder uid "error_uid" instead of
            // skipping the report.
            if (ILIotKit.getUserManager().getUser() == null) {
                uid = "error_uid";
            } else {
                uid = ILIotKit.getUserManager().getUser().getUserID();
            }

            String sdkLevel = ILRnKit.getSDKLevel();

            // The version code is looked up from the cache by the bundle tag name and the device
            // model, then sent as a string.
            int versionCode = RNCacheUtils.getVersionCode(bundle.getBundleTagName(), deviceInfo.getModel());
            EventOption crashOption = EventOption.getCrashOption(uid,
                    deviceInfo.getDeviceId(),
                    deviceInfo.getModel(),
                    sdkLevel,
                    String.valueOf(versionCode),
                    stackTrace);

            EventLogHelper.crash(crashOption);
        }

    }


    /**
     * Mirrors the React lifecycle for a bundle: BEFORE_CREATE, then BEFORE_RESUME after create,
     * RESUMED, and PAUSE.
     */
    public enum RuntimeState {

        /**
         * 初始状态
         */
        BEFORE_CREATE,


        /**
         * onCreate 和 onResume 之间的状态
         */
        BEFORE_RESUME,


        /**
         * RN 的 onResume 状态
         */
        RESUMED,

        /**
         * RN 的 onPause 状态
         */
        PAUSE
        ;

        /**
         * Returns a new array on each call, in declaration order, so callers may modify it without
         * affecting other callers.
         */
        public static RuntimeState[] allStates() {
            return new RuntimeState[]{
                    BEFORE_CREATE,
                    BEFORE_RESUME,
                    RESUMED,
                    PAUSE
            };
        }
    }

}
