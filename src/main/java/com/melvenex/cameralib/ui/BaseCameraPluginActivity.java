package com.melvenex.cameralib.ui;

import com.veldevan.base.BasePluginActivity;
import com.veldevan.base.ImiBaseDevice;
import com.veldevan.common.model.DeviceInfo;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.cloudbuy.CloudBuyBrowserActivity;
import com.melvenex.cameralib.device.CameraDeviceI;

/**
 * T must match the device type returned by CameraDeviceI.getDevice for this DeviceInfo; the cast
 * in attach is unchecked.
 */
public abstract class BaseCameraPluginActivity<T extends CameraDeviceI> extends BasePluginActivity {

    public T mCameraDevice;

    @Override
    public void attach(DeviceInfo deviceInfo) {
        super.attach(deviceInfo);
        mCameraDevice = (T) getDevice();
    }

    @Override
    public ImiBaseDevice getDevice() {
        return CameraDeviceI.getDevice(mDeviceInfo);
    }

    @Override
    public void initView() {
        // Without device info the activity finishes. initView still returns normally, so
        // subclasses that call super must check this again.
        if (mDeviceInfo == null) {
            Ilog.d(TAG, "initView: currentTime" + System.currentTimeMillis());
            finish();
        }
    }

    protected void openCloudBuyBrowser() {
        startActivity(CloudBuyBrowserActivity.createIntent(activity(), mDeviceInfo));
    }
}
