/*
 * Shows or hides a full-size play button over a camera video view, and restarts playback when the
 * button is tapped. Its visibility follows player events, receiver events and the camera's
 * power-save property. While the frozen flag is set, none of these events changes it. errorCode
 * holds the last reported error, so events 99005 and 99007 show the button only when no error is
 * pending. The constructor registers a property listener, and onDestroy removes it.
 */
package com.melvenex.cameralib.alibaba.component;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.veldevan.common.iot.protocol.properties.PropertiesChangedListener;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.iot.manager.properties.base.BasePropertiesHelper;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.component.VideoViewComponent;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;

/**
 * 阿里云 暂停 播放 组件
 */
public class ALPlayStatusComponent extends VideoViewComponent {
    final String logTag = "ALPlayStatusComponent";
    private View mView;
    private DeviceInfo mDeviceInfo;
    private BaseDeviceProperties<CameraPropertiesMethod> mCameraDeviceProperties;
    /**
     * Set by receiver event 2010 and cleared by 2011; while it is true, showPlayIConViewUI and
     * events 2008 and 2009 leave the view's visibility as it is.
     */
    private boolean mIsFrozen = false;
    private PropertiesChangedListener mStateChangedListener = new PropertiesChangedListener() {
        @Override
        public void onStateChanged(String propertyName) {
            onPowerSaveStateChanged(propertyName);
        }
    };
    /**
     * Main-looper handler; onPowerSaveStateChanged posts through it so the visibility change
     * always runs on the main thread, whatever thread delivers the property callback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    };

    public ALPlayStatusComponent(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        mCameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(deviceInfo);
        mCameraDeviceProperties.addStateChangedListener(mStateChangedListener);
        mIsFrozen = false;
    }

    @Override
    public int getCoverType() {
        return 101;
    }

    @Override
    public String getName() {
        return "play_cover";
    }

    /**
     * Tap handler: states 5 and 0 need a fresh prepare, so start() waits for the prepared
     * callback; any other state resumes only when the player is not already playing, so a tap
     * during playback does nothing.
     */
    private void doCameraPlay() {

        int playerState = mPlayer.getState();
        if (playerState == 5 || playerState == 0) {
            // 重新准备后再开始播放
            mPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
                @Override
                public void onPrepare(IPlayer player, int code) {
                    mPlayer.start();
                }
            });
            mPlayer.prepare(mContext);
        } else {
            if (!mPlayer.isPlaying()) {
                mPlayer.resume();
            }
        }
    }

    /**
     * Property names are compared after the helper's transform, so every property other than
     * power-save returns early. A mode value other than "1" (a missing value reads as "0") shows
     * the button while the player is idle.
     */
    protected void onPowerSaveStateChanged(String propertyName) {
        BasePropertiesHelper<CameraPropertiesMethod> propertiesHelper = mCameraDeviceProperties.getPropertiesHelper();
        if (!TextUtils.equals(propertyName, propertiesHelper.transform(CameraPropertiesMethod.powerSaveMode))) {
            return;
        }
        if (!mCameraDeviceProperties.getStringProperty(CameraPropertiesMethod.powerSaveMode, "0").equals("1")) {
            // 省电模式关闭时才响应设备的状态
            if (!mPlayer.isPlaying()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPlayIConViewUI(true);
                    }
                });
            }
        }
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void initComponent(Context context) {
        super.initComponent(context);
        mView = LayoutInflater.from(context).inflate(R.layout.view_pause_icon, null);
        // Hidden until an event or a power-save change shows it.
        mView.setVisibility(View.GONE);

        mView.findViewById(R.id.camera_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCameraPlay();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCameraDeviceProperties.removeStateChangedListener(mStateChangedListener);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Nonzero while an error is pending; set by onErrorEvent or receiver event -88000, and cleared
     * by player events 99004 and 99006.
     */
    private int errorCode = 0;

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        errorCode = eventCode;
    }


    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        Ilog.d(logTag, "  onPlayerEvent -> eventCode " + eventCode);
        // Example: after -88000 sets errorCode, a 99005 leaves the button unchanged; a later 99004
        // hides it and clears errorCode, so the next 99007 shows it.
        switch (eventCode) {
            case 99004:
            case 99006:
                showPlayIConViewUI(false);
                errorCode = 0;
                break;
            case 99005:
            case 99007:
                if (errorCode != 0) {
                    break;
                }
                showPlayIConViewUI(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiverData(int eventCode, Bundle bundle) {
        super.onReceiverData(eventCode, bundle);
        switch (eventCode) {
            case -88000:
                errorCode = -88000;
                break;
            //隐藏 播放按钮
            case 2008:
                if (!mIsFrozen) {
                    getView().setVisibility(View.GONE);
                }
                break;
            //显示 播放按钮
            case 2009:
                if (!mIsFrozen) {
                    getView().setVisibility(View.VISIBLE);
                }
                break;
            //冻结
            case 2010:
                mIsFrozen = true;
                break;
            //解冻
            case 2011:
                mIsFrozen = false;
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing while frozen, so a show or hide requested during a freeze is dropped, not
     * applied on unfreeze.
     */
    public void showPlayIConViewUI(boolean isShow) {
        if (mIsFrozen) return;
        if (isShow) {
            mView.setVisibility(View.VISIBLE);
        } else {
            mView.setVisibility(View.GONE);
        }
    }

}
