/*
 * Exposes logging and click-event recording to JavaScript as ILLogUtilModule. logD, logI, logE and
 * logW forward the tag and message to Ilog, while logV writes to android.util.Log. Every log call
 * and logClickEvent sits inside a try block that swallows any exception, so a failure there never
 * travels back over the bridge. logClickEvent hands the page and click names to EventLogHelper.
 */
package com.veldevan.rn.core.localkit.module;

import android.util.Log;

import com.veldevan.comm.util.ToastUtil;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.login.LoginPlatform;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fentaria.loglib.Ilog;
import com.telvelia.statistics.main.statistics.EventLogHelper;

import javax.annotation.Nonnull;

/**
 * rn 封装原生Api
 */
public class ILLogUtilModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "ILLogUtilModule";

    public ILLogUtilModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }


    @ReactMethod
    public void logD(String tag, String msg) {
        try {
            // The "" + msg concatenation turns a null message into the text "null" instead of
            // passing null to the logger.
            Ilog.d(tag, "" + msg);
        } catch (Exception e) {
        }
    }


    @ReactMethod
    public void logI(String tag, String msg) {
        try {
            Ilog.i(tag, "" + msg);
        } catch (Exception e) {
        }
    }

    @ReactMethod
    public void logE(String tag, String msg) {
        try {
            Ilog.e( tag,  "" + msg);
        } catch (Exception e) {
        }
    }

    @ReactMethod
    public void logW(String tag, String msg) {
        try {
            Ilog.w( tag,  "" + msg);
        } catch (Exception e) {
        }
    }

    @ReactMethod
    public void logV(String tag, String msg) {
        try {
            // Verbose logging goes to the Android system log, not to Ilog like the other levels.
            Log.v(tag,  "" + msg);
        } catch (Exception e) {
        }
    }

    @ReactMethod
    public void onPageStart(String name) {
    }

    @ReactMethod
    public void onPageEnd(String name) {
    }

    @ReactMethod
    public void logCustomEvent(String eventId, String key, String value) {
    }

    @ReactMethod
    public void logClickEvent(String pageName, String clickName) {
        try {
            // A debug build shows a "log" toast on every click event before it is recorded.
            if (ImiSDKManager.getInstance().isDebug()) {
                // In a debug build a long toast appears on the current activity before each click
                // is recorded.
                ToastUtil.showLongToast(getCurrentActivity(), "log");
            }
            // Recorded after the debug toast. Any exception in either step is swallowed, so the
            // click may go unrecorded with no sign to the caller.
            EventLogHelper.click(pageName, clickName);
        } catch (Exception e) {
        }
    }


    /**
     * Reads the signed-in account's user ID through the login platform singleton, its login
     * component and the account object.
     */
    private String getUserId() {
        return LoginPlatform.getInstance().
                getLoginComponent().getIMIPeople().getImiAccount().getUserID();
    }

    @Nonnull
    @Override
    public String getName() {
        // Must match the name JavaScript uses to find this module.
        return MODULE_NAME;
    }
}
