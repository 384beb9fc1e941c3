/*
 * Lets callers reach a plug-in host page's bundle, extra data and device without depending on its
 * concrete class.
 */
package com.veldevan.rn.core.protocol;

import android.os.Bundle;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.rn.core.updatekit.bean.RNBundle;

/**
 * A page hosting a device plug-in (one per running plug-in process): the plug-in bundle it runs,
 * the data the plug-in hands back when it closes or moves on (exBundle), and the device it is
 * attached to.
 */
public interface IPluginRNBaseActivity {

    RNBundle getRNBundle();

    Bundle getExBundle();

    /**
     * ReactNativeBaseActivity only stores the reference, which getDeviceInfo then returns.
     */
    void attach(DeviceInfo deviceInfo);
}
