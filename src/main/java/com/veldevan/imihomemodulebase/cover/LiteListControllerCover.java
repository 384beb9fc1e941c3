/*
 * Extends the list controller so that, after setup and after receiver event 2007, the lite bar
 * shows only in portrait and the top bar only in landscape. It applies the parent's orientation
 * rule again at both points.
 */
package com.veldevan.imihomemodulebase.cover;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.veldevan.common.model.DeviceInfo;

/**
 * 播放控制器
 *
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
     * Changes visibility only; unlike the parent's handling of 2007, it leaves the checkboxes and
     * the bottom bar alone.
     */
    private void changeFullScreen() {
        int mWindowOrientation = mContext.getResources().getConfiguration().orientation;
        liteToolbar.setVisibility(mWindowOrientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE);
        topToolbar.setVisibility(mWindowOrientation == Configuration.ORIENTATION_PORTRAIT ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        // Runs after the parent has handled 2007, so these visibility settings are the ones that
        // stay.
        if (eventCode == 2007) {
            changeFullScreen();
        }
    }

}
