/*
 * Reuses the ALIPC016 player and adds a panorama layer. When the video view is created, a panorama
 * component built from the device info is registered with it, and initView adds a toggle button at
 * the top of the bottom bar. mPanoramaShown is the single piece of state, and showPanorama keeps
 * the component's visibility and the button's selected state in line with it. The data source hook
 * does not call the parent's version; it passes this model's audio parameters to the video view.
 */
package com.veldevan.camera.alicip026;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevan.audio.AudioParams;
import com.veldevan.camera.R;
import com.veldevan.camera.alipc016.ALIPC016CameraPlayerActivity;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.melvenex.cameralib.alibaba.component.ALPanoramaComponent;

/**
 * Player for the pan-tilt model: the ALIPC016 player with the panorama picture. A "panorama"
 * button under the player shows or hides the panorama over the live view (where the user can make
 * a new one and turn the camera to a point of it). The audio of this model is 16 kHz mono G.711A.
 */
public class ALIPC026CameraPlayerActivity extends ALIPC016CameraPlayerActivity {
    /**
     * Created in onVideoViewCreated and null before that, which is why showPanorama checks it.
     */
    private ALPanoramaComponent mALPanoramaComponent;
    private ViewGroup mExtBottomRoot;
    private TextView mChangePanoramic;
    private boolean mPanoramaShown;

    public static Intent createIntent(Context context) {
        return new Intent(context, ALIPC026CameraPlayerActivity.class);
    }

    @Override
    protected void onVideoViewCreated(BaseVideoView videoView) {
        super.onVideoViewCreated(videoView);
        mALPanoramaComponent = new ALPanoramaComponent(mDeviceInfo);
        // Registered under the key "al_panorama_cover", which is how the video view names this
        // component.
        videoView.addCameraViewComponent("al_panorama_cover", mALPanoramaComponent);
    }

    @Override
    protected void onVideoDataSourceSet(BaseVideoView videoView) {
        Bundle bundle = BundlePool.obtain();
        // The audio settings go under the key "audio_params" in a bundle taken from BundlePool.
        bundle.putSerializable("audio_params", AudioParams.AUDIO_PARAM_MONO_16K_G711A);
        videoView.option(999, bundle);
    }

    @Override
    public void initView() {
        super.initView();
        mExtBottomRoot = findViewById(R.id.bottom_root_ll);
        // A layout without bottom_root_ll gets no button, and the panorama state stays at its
        // default of false.
        if (mExtBottomRoot == null) {
            return;
        }
        mChangePanoramic = new TextView(this);
        mChangePanoramic.setText(R.string.camera_panorama);
        mChangePanoramic.setGravity(android.view.Gravity.CENTER);
        // Converts 12 dp to pixels. At density 2.0 this gives 24 px on every side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mChangePanoramic.setPadding(padding, padding, padding, padding);
        mChangePanoramic.setOnClickListener(v -> togglePanorama());
        // Index 0 puts the button before the bar's existing children.
        mExtBottomRoot.addView(mChangePanoramic, 0, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Starts hidden. If the component does not exist yet, only the flag and the button change.
        showPanorama(false);
    }

    private void togglePanorama() {
        showPanorama(!mPanoramaShown);
    }

    private void showPanorama(boolean show) {
        mPanoramaShown = show;
        // Visibility is applied only once the component and its view exist. Until then,
        // mPanoramaShown alone records the choice.
        if (mALPanoramaComponent != null && mALPanoramaComponent.getView() != null) {
            mALPanoramaComponent.setComponentVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (mChangePanoramic != null) {
            // The button's selected state mirrors whether the panorama is shown.
            mChangePanoramic.setSelected(show);
        }
    }
}
