/*
 * Camera video view that takes its device description from a Bundle. setDataSource stores a
 * DeviceInfo or a LocalDeviceInfo and forwards the bundle to the player only when at least one is
 * present. prepare throws until one of them is set, so setDataSource must run before prepare.
 */
package com.veldevan.media.videoviewImpl;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.media.localcamera.bean.LocalDeviceInfo;
import com.veldevan.media.player.videoview.BaseCameraVideoView;

public class CommCameraVideoView extends BaseCameraVideoView {

    public DeviceInfo deviceInfo;
    public LocalDeviceInfo localDeviceInfo;

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public CommCameraVideoView(@NonNull Context context) {
        super(context);
    }

    public CommCameraVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommCameraVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void prepare(Context context) {
        if (deviceInfo == null && localDeviceInfo == null) {

            throw new IllegalArgumentException(" must be put bundle DeviceInfo ! ");
        }
        super.prepare(context);
    }

    @Override
    public void setDataSource(Bundle bundle) {
        // Both fields are overwritten on every call, so a bundle lacking a key clears any value an
        // earlier call stored.
        deviceInfo = bundle.getParcelable("bundle_key_device_info");
        localDeviceInfo = bundle.getParcelable("bundle_key_local_device_info");
        // A bundle with neither entry leaves mPlayer untouched, and a later prepare then throws.
        if (deviceInfo == null && localDeviceInfo == null){
            return;
        }
        mPlayer.setDataSource(bundle);
    }


}
