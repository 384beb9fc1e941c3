/*
 * Camera player screen for another model that keeps all ALIPC016 behaviour except the intercom
 * audio format, which it fixes instead of reading from the device.
 */
package com.veldevan.camera.alicip036;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldevan.audio.AudioParams;
import com.veldevan.camera.alipc016.ALIPC016CameraPlayerActivity;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.melvenex.cameralib.alibaba.component.ALPanoramaComponent;

public class ALIPC036CameraPlayerActivity extends ALIPC016CameraPlayerActivity {
    private ALPanoramaComponent mALPanoramaComponent;
    private ViewGroup mExtBottomRoot;
    private TextView mChangePanoramic;

    //region  辅助方法
    public static Intent createIntent(Context context) {
        return new Intent(context, ALIPC036CameraPlayerActivity.class);
    }
    //endregion


    @Override
    protected void onVideoDataSourceSet(BaseVideoView videoView) {
        Bundle bundle = BundlePool.obtain();
        // Always 8K G711A mono, whatever the IntercomAudioSample property says.
        bundle.putSerializable("audio_params", AudioParams.AUDIO_PARAM_MONO_8K_G711A);
        videoView.option(999, bundle);
    }
}
