/*
 * Loading layer for the player that keeps its loading view hidden once the base LoadingComponent
 * has initialised.
 */
package com.veldevan.imihome.player.cover;

import android.content.Context;
import android.view.View;

import com.veldevan.comm.bean.DeviceInfo;
import com.melvenex.cameralib.player.component.function.LoadingComponent;

/**
 * <pre>
 *     desc   : 加载视图隐藏的 LoadingComponent
 * </pre>
 */
public class LiteLoadingComponent extends LoadingComponent {
    public LiteLoadingComponent(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }


    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        // Runs after super.initComponent so GONE is the last visibility set here.
        loadingView.setVisibility(View.GONE);
    }
}
