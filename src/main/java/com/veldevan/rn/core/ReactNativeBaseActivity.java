/*
 * Base React Native activity that forwards new launch intents to JavaScript as a
 * packageReceivedInformation event, and on destroy schedules the shared ReactNativeHost to be
 * cleared and stops the debug engine.
 */
package com.veldevan.rn.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.StringDef;

import com.veldevan.comm.sdk.ImiSDKManager;
import com.veldevan.rn.core.debug.RNDDebugManager;
import com.veldevan.rn.core.rnoverride.IMIReactActivity;
import com.veldevan.rn.core.updatekit.ImiRNManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class ReactNativeBaseActivity extends IMIReactActivity {
    public static String INTENT_KEY_START_PAGE_TAG = "starPageTag";

    /**
     * Uses the runtime subclass's simple name, so logs show the concrete activity.
     */
    public final String TAG = getClass().getSimpleName();

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reads the extras of getIntent() and removes the key_rnbundle entry, so that key never
        // reaches the JS event payload.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if(bundle.get("key_rnbundle")!=null){
                bundle.remove("key_rnbundle");
            }
        }

        WritableNativeMap writableMap = Arguments.makeNativeMap(bundle);

        Log.i(TAG, "onNewIntent: "+writableMap.toString());
        ReactContext reactContext = ImiRNManager.getSingleton().getReactNativeHost(getApplication()).getReactInstanceManager().getCurrentReactContext();
        // If no React context is live yet, the event is dropped rather than queued.
        if (reactContext == null) {
            return;
        }
        ReactNativeDataUtils.emit(reactContext, APPEvents.packageReceivedInformation, writableMap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //延迟清理ReactNativeHost
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ReactNativeHost reactNativeHost = ImiRNManager.getSingleton().getReactNativeHost(getApplication());
                if (reactNativeHost != null) {
                    reactNativeHost.clear();
                }
            }
        }, 1);

        //销毁调试RN引擎
        if(ImiSDKManager.getInstance().isRNDebug()){
            RNDDebugManager.getInstance().exit();
        }
    }


    /**
     * Source-retention StringDef: lint checks that annotated strings are one of these event names,
     * and nothing is kept at runtime.
     */
    @StringDef({
            APPEvents.packageReceivedInformation
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface APPEvents {
        String packageReceivedInformation = "packageReceivedInformation";
    }


}
