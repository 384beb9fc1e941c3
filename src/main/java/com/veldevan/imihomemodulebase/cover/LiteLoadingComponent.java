/*
 * Reuses the library's loading cover and only hides its percentage text, once the parent's own
 * setup has run.
 */
package com.veldevan.imihomemodulebase.cover;

import android.content.Context;
import android.view.View;

import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.player.component.function.LoadingComponent;

/**
 * 隐藏百分比数字
 *
 */
public class LiteLoadingComponent extends LoadingComponent {

    public LiteLoadingComponent(DeviceInfo mDeviceInfo) {
        super(mDeviceInfo);
    }

    public LiteLoadingComponent(DeviceInfo mDeviceInfo, boolean isListPlayer) {
        super(mDeviceInfo, isListPlayer);
    }

    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        // Applied once, after super.initComponent; nothing here hides the text again if it is
        // shown later.
        mLoadProgressText.setVisibility(View.GONE);
    }
}
