/*
 * A preview-type component that gets its camera player from a shared-data provider when it starts,
 * and provides no view or layout params of its own.
 */
package com.melvenex.cameralib.player.component;

import android.view.View;
import android.view.ViewGroup;

import com.melvenex.cameralib.player.ICameraPlayer;
import com.melvenex.cameralib.player.component.handle.IShareCameraData;

/**
 * 对 播放器进行了封装
 */
public abstract class CameraViewComponent extends BaseComponent {

    protected ICameraPlayer cameraPlayer;
    protected IShareCameraData shareCameraData;


    public void setShareData(IShareCameraData shareCameraData) {
        this.shareCameraData = shareCameraData;
    }

    @Override
    public void onStart() {
        // setShareData must be called before onStart, or this throws NullPointerException;
        // mCurState is not updated here.
        this.cameraPlayer = shareCameraData.getShareData();

    }

    @Override
    public int getCoverType() {
        return CameraViewComponent.PREVIEW_VIEW;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    public View getView() {
        return null;
    }
}
