/*
 * A camera video view that needs device info before it can play. setDataSource reads a DeviceInfo
 * parcelable from the bundle and, when one is present, passes the bundle on to the inherited
 * player. prepare throws unless that has already happened, so setDataSource must be called before
 * prepare. Option calls go first to the base view and then to the player, if one is set.
 */
package com.melvenex.cameralib.alibaba.videoviewImpl;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veldevan.comm.bean.DeviceInfo;
import com.melvenex.cameralib.player.ICameraPlayer;
import com.melvenex.cameralib.player.videoview.BaseCameraVideoView;

public class CommCameraVideoView extends BaseCameraVideoView implements ICameraPlayer {

    public static final String BUNDLE_KEY_DEVICE_INFO = "bundle_key_device_info";

    public CommCameraVideoView(@NonNull Context context) {
        super(context);
    }

    public CommCameraVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommCameraVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }




    /**
     * 准备播放器
     */
    @Override
    public void prepare(Context context) {
        // Fails fast when setDataSource has not stored a DeviceInfo, for example when its bundle
        // had no entry under BUNDLE_KEY_DEVICE_INFO.
        if (mDeviceInfo == null) {
            throw new IllegalArgumentException(" must be put bundle DeviceInfo ! ");
        }
        super.prepare(context);
    }

    @Override
    public void setDataSource(Bundle bundle) {
        mDeviceInfo = bundle.getParcelable(BUNDLE_KEY_DEVICE_INFO);
        // With no device info the player gets no data source, and mDeviceInfo is left null, so a
        // later prepare call throws.
        if (mDeviceInfo == null) {
            return;
        }
        player.setDataSource(bundle);
    }


    @Override
    public void option(int code, Bundle bundle) {
        super.option(code, bundle);
        // The player is checked here after the base view has handled the option, so a view without
        // a player still lets the base class see the code.
        if (player != null) {
            player.option(code, bundle);
        }
    }

    private DeviceInfo mDeviceInfo;

    @Override
    public void setVoiceChangeType(int type) {
        player.setVoiceChangeType(type);
    }
}
