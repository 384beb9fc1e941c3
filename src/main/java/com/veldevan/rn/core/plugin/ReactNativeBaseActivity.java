/*
 * Gives every plug-in host page the state that IPluginRNBaseActivity asks for: one Bundle for
 * extra data and the DeviceInfo the page is attached to. The React screen itself comes from
 * ILReactActivity.
 */
package com.veldevan.rn.core.plugin;

import android.os.Bundle;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.rn.core.protocol.IPluginRNBaseActivity;
import com.veldevan.rn.core.rnoverride.ILReactActivity;

/**
 * Base of the plug-in host pages RnRuntimeManager starts: the React page of ILReactActivity plus
 * what IPluginRNBaseActivity asks for. The INTENT_KEY_* extras say which page of the plug-in to
 * open (start page tag and its extra data), how it was opened (start mode: "standard",
 * "ClickMode", "ClickNotifyMode") and the push message that opened it.
 */
public abstract class ReactNativeBaseActivity extends ILReactActivity implements IPluginRNBaseActivity {

    /**
     * The stored text is "starPageTag", not "startPageTag", so senders and readers should both use
     * this constant rather than retype the string.
     */
    public static final String INTENT_KEY_START_PAGE_TAG = "starPageTag";
    public static final String INTENT_KEY_START_PAGE_EXTRA = "startPageExtra";
    public static final String INTENT_KEY_START_MODE_TAG = "startModeTag";
    public static final String INTENT_KEY_PUSH_CLICK_INFO = "pushClickInfo";

    /**
     * Created once per page and never replaced, so every caller of getExBundle writes into the
     * same Bundle instance.
     */
    private final Bundle mExBundle = new Bundle();
    /**
     * Stays null until attach is called; getDeviceInfo returns null before that.
     */
    private DeviceInfo mDeviceInfo;

    @Override
    public Bundle getExBundle() {
        return mExBundle;
    }

    @Override
    public void attach(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }
}
