/*
 * Provides the loading cover for the video player: a full-screen layout with a frame animation and
 * a progress or status text. Player events and event codes from other components decide when it
 * shows. Text changes go through a main-looper Handler, and each of its cases ends in
 * loadingViewShow, which posts its own visibility change back to that Handler. loadingViewShow
 * shows the cover only while the player reports it is playing. The properties listener added in
 * the constructor is removed in onDestroy, together with pending handler work.
 */
package com.melvenex.cameralib.alibaba.component;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.common.iot.protocol.properties.PropertiesChangedListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.media.player.component.VideoViewComponent;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.factory.CameraViewFactory;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

/**
 * 视频加载中
 */
public class ALLoadingComponent extends VideoViewComponent {
    private static final String TAG = "ALLoadingComponent";
    private View mView;
    private TextView mLoadProgress;
    private AnimationDrawable animationDrawable;
    public static final int MSG_UPDATE_PLAY_PROGRESS = 101;
    /**
     * Compared with arg1 of an event-2001 bundle to show only the animation, without changing the
     * text.
     */
    public static final int ONLY_SHOW_ANIMA = 2001;
    public static final int MSG_UPDATE_PLAY_TEXT = 103;
    private final PropertiesChangedListener mPropertiesChangedListener = this::onPowerChanged;
    /**
     * Negative what code sent on pause and on finishing player events to hide the cover.
     */
    public static final int MSG_UPDATE_PLAY_FINISH = -102;
    private BaseDeviceProperties<CameraPropertiesMethod> mCameraDeviceProperties;
    private DeviceInfo mDeviceInfo;

    protected void onPowerChanged(String key) {
        // The comparison result is currently not used.
        TextUtils.equals(key, CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getPropertiesHelper().transform(CameraPropertiesMethod.ATTR_KEY_POWER));
    }


    public ALLoadingComponent(DeviceInfo device) {
        mDeviceInfo = device;
        this.mCameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(device);
        if (mCameraDeviceProperties != null) {
            this.mCameraDeviceProperties.addStateChangedListener(mPropertiesChangedListener);
        }
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        mView = LayoutInflater.from(context).inflate(R.layout.camera_progress, null);
        mLoadProgress = mView.findViewById(R.id.loading_progress);
        // Starts the text at progress 0, using the same CameraViewFactory.getProgress formatter
        // that the progress message uses.
        String progress = CameraViewFactory.getProgress(mView.getResources(), 0);
        mLoadProgress.setText(progress);
        ImageView animIv = mView.findViewById(R.id.loading_anim);
        // The loading_anim image's drawable must be an AnimationDrawable or this cast fails. The
        // animation starts as soon as the component is initialised.
        animationDrawable = (AnimationDrawable) animIv.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCameraDeviceProperties != null) {
            mCameraDeviceProperties.removeStateChangedListener(mPropertiesChangedListener);
        }
        // Drops queued messages and posted Runnables so none of them touch the view after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onErrorEvent(int errorCode, Bundle bundle) {
        // Any player error hides this cover, while ALErrorComponent's onErrorEvent shows its error
        // text.
        loadingViewShow(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.obtainMessage(MSG_UPDATE_PLAY_FINISH).sendToTarget();

    }

    private void loadingViewShow(boolean isShow) {
        Log.d(TAG, "loadingViewShow: isShow" + isShow);
        // Posted even when already on the main thread. A call from handleMessage therefore runs
        // one queue turn later, after the text has been set.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    Log.d(TAG, "loadingViewShow: isShow" + isShow + "mPlayer.isPlaying() "+mPlayer.isPlaying()+
                            " mView.getVisibility() != View.VISIBLE"+ (mView.getVisibility() != View.VISIBLE));
                    // Show requests are ignored while the player is not playing. A text update
                    // before playback changes the text but leaves the visibility unchanged.
                    if (!mPlayer.isPlaying()){
                        return;
                    }
                    if (mView.getVisibility() != View.VISIBLE) {
                        mView.setVisibility(View.VISIBLE);
                        animationDrawable.start();
                    }

                } else {
                    if (mView.getVisibility() != View.GONE) {
                        mView.setVisibility(View.GONE);
                        animationDrawable.stop();
                    }
                }
            }
        });
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case 10011:
            case 99005:
            case 99007:
                mHandler.obtainMessage(MSG_UPDATE_PLAY_FINISH).sendToTarget();
                break;
            case 10012:
                showUpdateText(mView.getResources().getString(R.string.camera_loading));
                break;
        }
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        switch (eventCode) {
            // With a bundle, 2001 shows only the animation, and only when arg1 is ONLY_SHOW_ANIMA,
            // keeping the current text. Without a bundle it shows the initial-buffer text.
            case 2001:
                if (bundle != null) {
                    int SetType = bundle.getInt("arg1");
                    if (SetType == ONLY_SHOW_ANIMA) {
                        mView.setVisibility(View.VISIBLE);
                        animationDrawable.start();
                    }
                } else {
                    showUpdateText(mContext.getString(R.string.camera_play_initial_buffer));
                }
                break;
            // 2008 and 2009 toggle the view directly without touching the animation.
            // ALErrorComponent sends 2008 whenever it queues an error text.
            case 2008:
                mView.setVisibility(View.GONE);
                break;
            case 2009:
                mView.setVisibility(View.VISIBLE);
                break;
            // 30002 equals ALErrorComponent.ERROR_RETRY_ON_CLICK, so a retry tap brings this cover
            // back with loading text. Visibility is set directly here, so the cover shows even
            // when the player is not playing, unlike in loadingViewShow.
            case 30002:
                showUpdateText(mContext.getString(R.string.loading));
                mView.setVisibility(View.VISIBLE);
                animationDrawable.start();
                break;
        }
    }

    @Override
    public int getCoverType() {
        return 101;
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String progress;
            switch (msg.what) {
                case MSG_UPDATE_PLAY_FINISH:
                    loadingViewShow(false);
                    break;
                case MSG_UPDATE_PLAY_PROGRESS:
                    loadingViewShow(true);
                    progress = CameraViewFactory.getProgress(mView.getResources(), msg.arg1);
                    mLoadProgress.setText(progress);
                    break;
                case MSG_UPDATE_PLAY_TEXT:
                    loadingViewShow(true);
                    String text = (String) msg.obj;
                    mLoadProgress.setText(text);
                    break;
            }
        }
    };

    private void showUpdateProgress(int progress) {
        Message message = mHandler.obtainMessage();
        message.what = MSG_UPDATE_PLAY_PROGRESS;
        message.arg1 = progress;
        message.sendToTarget();
    }

    private void showUpdateText(String text) {
        // Removes any text message still queued, so only the newest text is applied.
        mHandler.removeMessages(MSG_UPDATE_PLAY_TEXT);
        Message message = mHandler.obtainMessage();
        message.what = MSG_UPDATE_PLAY_TEXT;
        message.obj = text;
        message.sendToTarget();


    }

    @Override
    public String getName() {
        return "loading_cover";
    }
}
