/*
 * Hooks run when a React Native plugin bundle is created or destroyed; each receives the RNBundle
 * and an extra Bundle.
 */
package com.veldevan.rn.core.callback;

import android.os.Bundle;

import com.veldevan.rn.core.updatekit.bean.RNBundle;

public interface IPluginLifecycleCallbacks {

    void onPluginOnCreate(RNBundle extras,Bundle bundle);
    void onPluginDestroyed(RNBundle extras,Bundle bundle);
}
