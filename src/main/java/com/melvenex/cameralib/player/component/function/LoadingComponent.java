/*
 * Shows a full-screen loading overlay with an animated image and a progress or status text while
 * the camera stream starts. Player and receiver events become messages on a main-looper handler.
 * Progress and status messages are posted only while the cached power flag is on and the cached
 * client limit is not 1. Those cached values are refreshed from device properties in initComponent
 * and on each power change. Every visibility change goes through loadingViewShow, which starts or
 * stops the animation together with the view.
 */
package com.melvenex.cameralib.player.component.function;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.common.iot.protocol.properties.PropertiesChangedListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.utils.IotPlatformUtils;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.media.player.component.CameraViewComponent;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.factory.CameraViewFactory;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

public class LoadingComponent extends CameraViewComponent {
    public static final int MSG_UPDATE_PLAY_TEXT = 103;
    public static final int MSG_UPDATE_PLAY_PROGRESS = 101;
    public static final int MSG_UPDATE_PLAY_FINISH = -102;
    /**
     * Decides whether the overlay starts visible and whether power and limit are read in
     * initComponent. When false, powerOn stays false until a power change arrives, so progress and
     * text updates are dropped until then.
     */
    protected boolean mInitiallyVisible = true;
    private boolean powerOn;
    private int mMaxClient;
    protected ImageView mLoadingImage;
    protected TextView mLoadProgressText;
    private AnimationDrawable animationDrawable;
    private View mView;
    private PropertiesChangedListener mPropertiesChangedListener = new PropertiesChangedListener() {
        @Override
        public void onStateChanged(String key) {
            handleStateChanged(key);
        }
    };
    private BaseDeviceProperties<CameraPropertiesMethod> mCameraDeviceProperties;

    public LoadingComponent(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        mCameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
        mCameraDeviceProperties.addStateChangedListener(mPropertiesChangedListener);
    }

    public LoadingComponent(DeviceInfo deviceInfo, boolean initiallyVisible) {
        mDeviceInfo = deviceInfo;
        mInitiallyVisible = initiallyVisible;
        mCameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo);
        mCameraDeviceProperties.addStateChangedListener(mPropertiesChangedListener);
    }

    /**
     * The change is posted to the handler and so runs on the main looper after the current
     * message. Showing is skipped unless the player is playing, and the visibility checks keep the
     * animation from being started or stopped twice.
     */
    private void loadingViewShow(final boolean showLoading) {
        mHandler.post(() -> {
            if (showLoading) {
                if (!mICameraPlayer.isPlaying()) {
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
        });
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_PLAY_TEXT:
                    loadingViewShow(true);
                    String text = (String) msg.obj;
                    mLoadProgressText.setText(text);
                    break;
                case MSG_UPDATE_PLAY_PROGRESS:
                    loadingViewShow(true);
                    int progress = msg.arg1;
                    // For models where isAL is true, the label is shown alone. Otherwise the
                    // number is appended, so progress 40 gives the label followed by "40%".
                    String progressText = CameraViewFactory.getProgress(mView.getResources(), progress);
                    if (IotPlatformUtils.isAL(mDeviceInfo.getModel())) {
                        mLoadProgressText.setText(progressText);
                    } else {
                        mLoadProgressText.setText(progressText + progress + "%");
                    }
                    break;
                case MSG_UPDATE_PLAY_FINISH: {
                    loadingViewShow(false);
                    break;
                }
                default:
                    break;

            }
        }
    };

    private void setMaxClientUI() {
        mMaxClient = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getIntProperty(CameraPropertiesMethod.ATTR_MAX_CLIENT);
        if (mMaxClient == 1) {
            loadingViewShow(false);
        }
    }

    private void setPowerUI() {
        powerOn = isPowerOn();
        if (!powerOn) {
            loadingViewShow(false);
        }
    }

    private void showUpdateProgress(int arg) {
        // Both update helpers test the cached powerOn and mMaxClient, so power-off or a limit of 1
        // suppresses loading updates.
        if (powerOn && mMaxClient != 1) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_UPDATE_PLAY_PROGRESS;
            msg.arg1 = arg;
            msg.sendToTarget();
        }
    }

    private void showUpdateText(String text) {
        if (powerOn && mMaxClient != 1) {
            // Older pending text messages are removed so only the latest status text is applied.
            mHandler.removeMessages(MSG_UPDATE_PLAY_TEXT);
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_UPDATE_PLAY_TEXT;
            msg.obj = text;
            msg.sendToTarget();
        }
    }

    /**
     * Only the power key is handled here, and the client limit is re-read alongside it. A change
     * to the max-client key alone does not refresh mMaxClient.
     */
    protected void handleStateChanged(String key) {
        String attrPower = CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getPropertiesHelper().transform(CameraPropertiesMethod.ATTR_KEY_POWER);
        if (!TextUtils.equals(key, attrPower)) {
            return;
        }
        setPowerUI();
        setMaxClientUI();
    }

    @Override
    public int getCoverType() {
        return 101;
    }

    @Override
    public String getName() {
        return "loading_cover";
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

        mLoadProgressText = mView.findViewById(R.id.loading_progress);
        // The text starts at the label for progress 0.
        String text = CameraViewFactory.getProgress(mView.getResources(), 0);
        mLoadProgressText.setText(text);

        mLoadingImage = mView.findViewById(R.id.loading_anim);
        // The image's drawable must be an AnimationDrawable for this cast to succeed.
        animationDrawable = (AnimationDrawable) mLoadingImage.getDrawable();

        mView.setVisibility(mInitiallyVisible ? View.VISIBLE : View.GONE);
        if (mInitiallyVisible) {
            animationDrawable.start();
            setPowerUI();
            setMaxClientUI();
        }
    }

    public boolean isPowerOn() {
        return CameraManagerSDK.getCameraDeviceProperties(mDeviceInfo).getBooleanProperty(CameraPropertiesMethod.ATTR_KEY_POWER, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCameraDeviceProperties.removeStateChangedListener(mPropertiesChangedListener);
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        // Any error event hides the overlay, whatever its code.
        loadingViewShow(false);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        // Event 10012 forces progress 100, and 99010 reports the bundle's currentTime as progress.
        // Events 10011, 99005 and 99007 post the finish message, which hides the overlay.
        switch (eventCode) {
            case 10012:
                showUpdateProgress(100);
                break;
            case 10011:
            case 99005:
            case 99007:
                mHandler.obtainMessage(MSG_UPDATE_PLAY_FINISH).sendToTarget();
                break;
            case 99010:
                int currentTime = bundle.getInt("currentTime");
                showUpdateProgress(currentTime);
                break;
        }
    }

    @Override
    public void onReceiverData(int code, Bundle extra) {
        super.onReceiverData(code, extra);
        switch (code) {
            case 2001: // 开始缓存
                showUpdateText(mContext.getString(R.string.camera_play_initial_buffer));
                break;
        }
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setLoadProgressTextVisible(int visible) {
        mLoadProgressText.setVisibility(visible);
    }
}
