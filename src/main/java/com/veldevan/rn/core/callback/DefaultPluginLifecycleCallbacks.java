/*
 * No-op implementation of IPluginLifecycleCallbacks, so a subclass can override just the hook it
 * needs.
 */
package com.veldevan.rn.core.callback;

import android.os.Bundle;

import com.veldevan.rn.core.updatekit.bean.RNBundle;

/**
 * 插件生命周期默认实现
 * @see IPluginLifecycleCallbacks
 */
public class DefaultPluginLifecycleCallbacks implements IPluginLifecycleCallbacks {

    @Override
    public void onPluginOnCreate(RNBundle extras, Bundle bundle) {

    }

    @Override
    public void onPluginDestroyed(RNBundle extras, Bundle bundle) {

    }
}
