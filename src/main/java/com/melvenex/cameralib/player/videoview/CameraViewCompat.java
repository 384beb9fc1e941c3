/*
 * Creates the camera video view for a context after checking the SDK type in the shared SDK
 * manager.
 */
package com.melvenex.cameralib.player.videoview;

import android.content.Context;

import com.veldevan.comm.sdk.ImiSDKManager;
import com.veldevan.common.model.enums.SDKType;
import com.melvenex.cameralib.alibaba.videoviewImpl.CommCameraVideoView;

public class CameraViewCompat {
    public static BaseCameraVideoView create(Context context) {
        // Both branches return a CommCameraVideoView.
        if (ImiSDKManager.getInstance().getImiConfig().getSdkType() == SDKType.TYPE_AL_LIVING) {
            return new CommCameraVideoView(context);
        } else {
            return new CommCameraVideoView(context);
        }
    }
}
