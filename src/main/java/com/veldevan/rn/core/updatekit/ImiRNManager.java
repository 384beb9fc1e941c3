/*
 * Builds the React Native runtime around one IMIReactNativeHost held by a lazily created
 * singleton. The host lists the native packages and chooses the JS bundle: a file path from
 * RNUpdate when one exists, otherwise the packaged asset. It also sends native module exceptions
 * to IMIRnRuntime.postRNCrash. getReactInstanceManager builds a new instance manager on every call
 * from the host's packages and bundle choice, starting RESUMED. The host's own
 * createReactInstanceManager adds dev support, executor and exception settings and starts in
 * BEFORE_CREATE.
 */
package com.veldevan.rn.core.updatekit;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.brentvatne.react.ReactVideoPackage;
import com.veldevan.comm.sdk.ImiSDKManager;
import com.veldevan.rn.core.IMIRnRuntime;
import com.veldevan.rn.core.blekit.NativeBleKitPackage;
import com.veldevan.rn.core.camerakit.NativeCameraKitPackage;
import com.veldevan.rn.core.iotkit.NativeIotKitPackage;
import com.veldevan.rn.core.localkit.LocalKitManagerPackage;
import com.veldevan.rn.core.uikit.NativeUIKitPackage;
import com.veldevan.rn.core.updatekit.utils.RNUpdate;
import com.veldevan.rn.core.watchkit.NativeWatchKitPackage;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactMarker;
import com.facebook.react.bridge.ReactMarkerConstants;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.RedBoxHandler;
import com.facebook.react.shell.MainReactPackage;
import com.github.yamill.orientation.OrientationPackage;
import com.fentaria.loglib.Ilog;
import com.pusherman.networkinfo.RNNetworkInfoPackage;
import com.zoontek.rnlocalize.RNLocalizePackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.slider.ReactSliderPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.rnim.rn.audio.ReactNativeAudioPackage;
import com.swmansion.gesturehandler.RNGestureHandlerPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;
import com.zmxv.RNSound.RNSoundPackage;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import me.listenzz.modal.TranslucentModalReactPackage;

public class ImiRNManager {

    private static ImiRNManager singleton;
    private static final String TAG = "ImiRNManager";

    /**
     * Created from the first Application passed in; Application arguments on later calls are
     * ignored.
     */
    private IMIReactNativeHost mReactNativeHost;
    /**
     * Replaced on every getReactInstanceManager call, so it holds only the most recently built
     * manager.
     */
    private ReactInstanceManager mReactInstanceManager;

    /**
     * Double-checked locking: the unsynchronized read is the fast path, and the lock is taken only
     * while the instance is null.
     */
    public static ImiRNManager getSingleton() {
        if (singleton == null) {
            synchronized (ImiRNManager.class) {
                if (singleton == null) {
                    singleton = new ImiRNManager();
                }
            }
        }
        return singleton;
    }

    private ImiRNManager() {
    }

    public ReactInstanceManager getReactInstanceManager( Activity act ) {
        // Called first so the host exists before its packages and bundle are read.
        getReactNativeHost(act.getApplication());
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(act.getApplication())
                .addPackages(mReactNativeHost.getPackages())
                .setInitialLifecycleState(LifecycleState.RESUMED);
        mReactNativeHost.setBundle(builder);
        mReactInstanceManager = builder.build();
        return mReactInstanceManager;
    }


    public ReactNativeHost getReactNativeHost(Application app) {
        if (mReactNativeHost == null)
            mReactNativeHost = new IMIReactNativeHost(app);
        return mReactNativeHost;
    }


    public static class IMIReactNativeHost extends ReactNativeHost {
        private final Application mApplication;

        protected IMIReactNativeHost(Application application) {
            super(application);
            this.mApplication = application;
        }

        @Override
        public boolean getUseDeveloperSupport() {
            // Read from ImiSDKManager whenever asked, so dev support follows the SDK's RN debug
            // flag.
            return ImiSDKManager.getInstance().isRNDebug();
        }

        @Override
        protected RedBoxHandler getRedBoxHandler() {
            return super.getRedBoxHandler();
        }

        @Override
        protected ReactInstanceManager createReactInstanceManager() {
            // The start and end markers bracket the build for React Native's performance markers.
            ReactMarker.logMarker(ReactMarkerConstants.BUILD_REACT_INSTANCE_MANAGER_START);
            ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                    .setApplication(this.mApplication)
                    .setJSMainModulePath(this.getJSMainModuleName())
                    .setUseDeveloperSupport(this.getUseDeveloperSupport())
                    .setRedBoxHandler(this.getRedBoxHandler())
                    .setJavaScriptExecutorFactory(this.getJavaScriptExecutorFactory())
                    .setUIImplementationProvider(this.getUIImplementationProvider())
                    .setJSIModulesPackage(this.getJSIModulePackage())
                    .setInitialLifecycleState(LifecycleState.BEFORE_CREATE);
            // Packages are added in list order, so module registration follows the order in
            // getPackages.
            Iterator packageIterator = this.getPackages().iterator();

            while (packageIterator.hasNext()) {
                ReactPackage reactPackage = (ReactPackage) packageIterator.next();
                builder.addPackage(reactPackage);
            }

            setBundle(builder);

            // Native module exceptions are logged and reported by message only, through
            // IMIRnRuntime's crash reporting.
            builder.setNativeModuleCallExceptionHandler(e -> {
                Ilog.e(TAG, "rn  handleException -> " + e.toString());
                IMIRnRuntime.getInstance().postRNCrash(e.getMessage());
            });

            ReactInstanceManager reactInstanceManager = builder.build();
            ReactMarker.logMarker(ReactMarkerConstants.BUILD_REACT_INSTANCE_MANAGER_END);
            return reactInstanceManager;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Builds fresh package objects on each call, so every instance manager gets its own
            // package instances; the fixed-size list from Arrays.asList cannot be added to.
            return Arrays.asList(new RNGestureHandlerPackage(), new MainReactPackage(), new RNLocalizePackage(), new NativeCameraKitPackage(), new NativeIotKitPackage(), new LocalKitManagerPackage(),
                    new AsyncStoragePackage(), new SafeAreaContextPackage(), new RNCWebViewPackage(), new RNNetworkInfoPackage(), new NativeBleKitPackage(), new NativeWatchKitPackage(),
                    new OrientationPackage(), new NetInfoPackage(), new ReactSliderPackage(), new ReactVideoPackage(), new TranslucentModalReactPackage(), new RNSoundPackage(),
                    new NativeUIKitPackage(), new ReactNativeAudioPackage());
        }

        @Nullable
        @Override
        protected String getJSBundleFile() {
            String jsBundleFile = RNUpdate.getSingleton().getJSBundleFile();
            Log.d("RNUpdate" , "getJSBundleFile: jsBundleFile"+jsBundleFile);
            // An empty or null RNUpdate path falls back to ReactNativeHost's default, which leads
            // setBundle to use the asset.
            if(!TextUtils.isEmpty(jsBundleFile))
                return jsBundleFile;
            return super.getJSBundleFile();
        }

        @Override
        protected String getJSMainModuleName() {
            return "index";
        }

        /**
         * A non-null file path takes priority; otherwise the bundle asset name is used, and
         * Assertions.assertNotNull throws if getBundleAssetName returns null.
         */
        private void setBundle(ReactInstanceManagerBuilder builder) {
            String jsBundleFile = this.getJSBundleFile();
            if (jsBundleFile != null) {
                builder.setJSBundleFile(jsBundleFile);
            } else {
                builder.setBundleAssetName(Assertions.assertNotNull(this.getBundleAssetName()));
            }
        }
    }

}
