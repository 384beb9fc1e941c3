/*
 * Keeps the device's SD-card file manager syncing for the lifetime of this component, which
 * provides no view or layout params. The constructor fetches the manager and restarts its sync,
 * and onDestroy stops and releases it. Receiver, player and error events are ignored.
 */
package com.melvenex.cameralib.player.component.function;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.media.player.component.CameraViewComponent;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.manager.CameraSdcardFileManager;

public class TimeBackComponent extends CameraViewComponent {

    private CameraSdcardFileManager mSdcardFileManager;


    public TimeBackComponent(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;

        mSdcardFileManager = CameraManagerSDK.getSdcardFileManager(mDeviceInfo);
        setTimeItems();
    }


    @Override
    public String getName() {
        return "time_pick_cover";
    }

    @Override
    public int getCoverType() {
        return 102;
    }

    @Override
    public View getView() {
        return null;
    }
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {

    }

    /**
     * Sync is stopped before release, the reverse of the order used when starting.
     */
    private void destroySdcardFileManager() {
        mSdcardFileManager.stopSync();
        mSdcardFileManager.release();
    }

    private void setTimeItems() {
        CameraSdcardFileManager fileManager = mSdcardFileManager;
        // Releasing before startSync makes a manager that was already in use start over.
        fileManager.release();
        // The value 40000 is passed unchanged to the manager's startSync.
        fileManager.startSync(40000);
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
    }
    @Override
    public void onPlayerEvent(final int eventCode, final Bundle bundle) {
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroySdcardFileManager();
    }
}
