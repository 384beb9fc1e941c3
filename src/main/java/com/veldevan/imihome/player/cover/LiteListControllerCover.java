/*
 * Variant of the list control bar that reapplies the toolbar choice by orientation: lite bar in
 * portrait, top bar in landscape. It does this after the base initComponent and again after the
 * base handles receiver event 2007, so its own setting is the last one applied.
 */
package com.veldevan.imihome.player.cover;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.veldevan.comm.bean.DeviceInfo;

/**
 * <pre>
 *     desc   : 列表页面播放器的控制栏
 * </pre>
 */
public class LiteListControllerCover extends ListControllerCover {

    public LiteListControllerCover(DeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        changeFullScreen();
    }

    /**
     * Unlike the base handling of 2007, this leaves the home toolbar's visibility as it is.
     */
    private void changeFullScreen() {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            toolBarRootLite.setVisibility(View.VISIBLE);
            toolBarRoot.setVisibility(View.GONE);
        } else {
            toolBarRootLite.setVisibility(View.GONE);
            toolBarRoot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        switch (eventCode) {
            case 2007:
                changeFullScreen();
                break;
        }
    }

}
