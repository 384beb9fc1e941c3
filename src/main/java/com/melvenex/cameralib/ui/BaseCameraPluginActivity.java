package com.melvenex.cameralib.ui;

import android.content.Intent;

import com.telvelia.statistics.main.statistics.EventOption;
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

    /**
     * Opens another screen of the camera plugin by class name; it gets the same current device
     * through attach() when it is created.
     */
    public void startActivity(Intent intent, String className) {
        Intent target = intent == null ? new Intent() : intent;
        target.setClassName(this, className);
        startActivity(target);
    }

    /** startActivity(Intent, String) for a result. */
    public void startActivityForResult(Intent intent, String className, int requestCode) {
        Intent target = intent == null ? new Intent() : intent;
        target.setClassName(this, className);
        startActivityForResult(target, requestCode);
    }

    /** Statistics option (model and device id) of the current camera for EventLogHelper. */
    public EventOption getDevOption() {
        return mDeviceInfo == null ? null : EventOption.getDevOption(mDeviceInfo.getModel(), mDeviceInfo.getDeviceId());
    }

    protected void openCloudBuyBrowser() {
        startActivity(CloudBuyBrowserActivity.createIntent(activity(), mDeviceInfo));
    }
}
