/*
 * Toggles the camera's power property in the cloud and reports the icon state through event 906.
 * Event 20012 carries the current state in arg1; doClickSleep requests the opposite value and then
 * republishes that same arg1 through updateSleepICon. On start and resume, the icon is refreshed
 * from the shared mute flag.
 */
package com.melvenex.cameralib.player.component.function;

import android.os.Bundle;
import android.view.ViewGroup;

import com.veldevan.comm.util.BundlePool;
import com.veldevan.common.iot.protocol.properties.IPropertiesCallback;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.media.player.component.CameraViewComponent;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

public class SleepComponent extends CameraViewComponent {

    /**
     * Set only by the constructor that takes properties; the no-argument constructor leaves it
     * null, and doClickSleep dereferences it.
     */
    protected BaseDeviceProperties deviceProperties;
    public SleepComponent() {
    }
    @Override
    public String getName() {
        return "wakeup_cover";
    }

    @Override
    public int getCoverType() {
        return 102;
    }
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }

    private void doClickSleep(boolean dev) {
        // dev false sends onValue and dev true sends offValue, which makes the request a toggle of
        // the reported state.
        deviceProperties.setPropertyCloud(CameraPropertiesMethod.ATTR_KEY_POWER, !dev ? deviceProperties.onValue() : deviceProperties.offValue(), new IPropertiesCallback<String>() {
            @Override
            public void onSuccess(String propertyName) {
                updateSleepICon(dev);
            }
            // Failure reports the same value as success, so every request ends with an icon
            // update.
            @Override
            public void onFailed(int i, String s) {
                updateSleepICon(dev);
            }
        });

    }

    /**
     * Event 906 carries the flag in arg1 for whichever component draws the icon.
     */
    private void updateSleepICon(boolean isAwake) {
        Bundle bundle = BundlePool.obtain();
        bundle.putBoolean("arg1", isAwake);
        doReceiverEvent(906, bundle);
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        switch (eventCode) {
            case 20012:
                doClickSleep(bundle.getBoolean("arg1"));
                break;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        updateSleepICon(mShareData.getShareData().isMute());
    }

    @Override
    public void onStart() {
        super.onStart();
        updateSleepICon(mShareData.getShareData().isMute());
    }

    public SleepComponent(BaseDeviceProperties deviceProperties) {
        this.deviceProperties = deviceProperties;

    }
}
