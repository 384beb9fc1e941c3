/*
 * Preview-type component that supplies no view or layout params of its own, since both getters
 * return null. It keeps the device info and shared camera data it is given. On start it takes its
 * camera player from that shared data.
 */
package com.veldevan.media.player.component;

import android.view.View;
import android.view.ViewGroup;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.media.player.ICameraPlayer;
import com.veldevan.media.player.component.handle.IShareCameraData;

public abstract class CameraViewComponent extends BaseComponent {

    public DeviceInfo mDeviceInfo;
    /**
     * Stays null until onStart copies it from mShareData. It is fetched again on every start.
     */
    public ICameraPlayer mICameraPlayer;
    public IShareCameraData mShareData;

    @Override
    public int getCoverType() {
        return PREVIEW_VIEW;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    public View getView() {
        return null;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
    }


    public void setShareData(IShareCameraData shareData) {
        this.mShareData = shareData;
    }

    /**
     * Calls super, so the base state is updated on start; mShareData must be set
     * first or this throws.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.mICameraPlayer = mShareData.getCameraPlayer();
    }
}
