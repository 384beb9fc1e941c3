/*
 * Camera player screen for one device model that keeps the ALIPC016 player behaviour but changes
 * two things. The intercom audio format is fixed instead of being read from a device property. The
 * time watermark's position depends on whether the device's watermark property is on.
 */
package com.veldevan.camera.alicip021;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldevan.audio.AudioParams;
import com.veldevan.camera.alipc016.ALIPC016CameraPlayerActivity;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.melvenex.cameralib.alibaba.component.ALPanoramaComponent;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

public class ALIPC021CameraPlayerActivity extends ALIPC016CameraPlayerActivity {
    private ALPanoramaComponent mALPanoramaComponent;
    private ViewGroup mExtBottomRoot;
    private TextView mChangePanoramic;

    //region  辅助方法
    public static Intent createIntent(Context context) {
        return new Intent(context, ALIPC021CameraPlayerActivity.class);
    }
    //endregion

    @Override
    protected void onVideoDataSourceSet(BaseVideoView videoView) {
        // The parent picks 8K or 16K from the IntercomAudioSample property; this override always
        // sends 16K G711A mono.
        Bundle bundle = BundlePool.obtain();
        bundle.putSerializable("audio_params", AudioParams.AUDIO_PARAM_MONO_16K_G711A);
        videoView.option(999, bundle);
    }

    @Override
    protected void updateWaterMarkPosition() {
        BaseDeviceProperties<CameraPropertiesMethod> deviceProperties = this.deviceProperties;
        // A device that never reported a watermark setting is treated as having it on, because the
        // lookup defaults to the on value itself.
        boolean waterMarktimeSwitch = TextUtils.equals(deviceProperties.getStringProperty(CameraPropertiesMethod.ATTR_KEY_WATERMARK, deviceProperties.onValue()), this.deviceProperties.onValue());
        float time_box_margin_bottom_percent;
        float time_box_margin_right_percent;
        // With the watermark on, fixed right and bottom fractions are used; with it off, both
        // offsets are zero.
        if (waterMarktimeSwitch) {
            time_box_margin_right_percent = 0.34375F;
            time_box_margin_bottom_percent = 0.0444444444F;
        } else {
            time_box_margin_right_percent = 0;
            time_box_margin_bottom_percent = 0;
        }
        cameraVideoView.updateOSDWaterXY(time_box_margin_right_percent,time_box_margin_bottom_percent);
    }
}
