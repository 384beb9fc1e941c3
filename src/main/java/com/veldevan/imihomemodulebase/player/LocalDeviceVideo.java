/*
 * Keeps one shared player view for a local camera described by a LocalDeviceInfo. doPlayDevVideo
 * always tears down any existing view before starting, so each device gets a fresh
 * LocalCameraPlayerImpl proxy. start configures that view with sound on, a hardware decoder and a
 * SurfaceTexture source, and begins playback when preparation reports 300. Callers move the view
 * between containers with changePlayerContainer and release it with destroy.
 */
package com.veldevan.imihomemodulebase.player;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.veldevan.common.application.BaseApp;
import com.veldevan.common.utils.ILBundlePool;
import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.utils.VideoRenderFactory;
import com.veldevan.media.localcamera.LocalCameraPlayerImpl;
import com.veldevan.media.localcamera.bean.LocalDeviceInfo;
import com.melvenex.cameralib.player.component.handle.IReceiverEventListener;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.videoview.BaseCameraVideoView;
import com.veldevan.media.player.videoview.CameraViewCompat;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.TextureSourceType;
import com.fentaria.loglib.Ilog;

public class LocalDeviceVideo {

    private static final String TAG = "LocalDeviceVideo";
    private BaseCameraVideoView mCameraVideoView;
    private OnErrorEventListener mOnErrorEventListener;
    private IReceiverEventListener mReceiverEventListener;
    private LocalDeviceInfo mDeviceInfo;
    private boolean isLite;
    private OnHandleListener mHandleListener;

    private LocalDeviceVideo() {
    }

    /**
     * Initialising the holder class gives a lazily created single instance without explicit
     * locking.
     */
    public static LocalDeviceVideo getInstance() {
        return LocalDevVideoViewHolder.instance;
    }

    /**
     * Destroys the view but, unlike destroy, keeps the field set and the components attached, so
     * getCameraVideoView and isPlaying still reach that view and the next doPlayDevVideo goes
     * through destroy before start.
     */
    public void stopPlay() {
        Log.i(TAG, "stopPlay start .");
        if (mCameraVideoView == null) {
            return;
        }
        mCameraVideoView.destroy();
        Log.i(TAG, "stopPlay end .");
    }

    /**
     * An existing view is always destroyed first, so a new device never reuses the old proxy.
     */
    public void doPlayDevVideo(final LocalDeviceInfo deviceInfo) {
        if (mCameraVideoView == null) {
            start(deviceInfo);
        } else {
            destroy();
            start(deviceInfo);
        }
    }

    private void start(LocalDeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        Ilog.i(TAG, "  doPlayDevVideo isLite " + isLite);

        if (mCameraVideoView == null) {
            mCameraVideoView = CameraViewCompat.create(BaseApp.getContext());
            mCameraVideoView.setCameraPlayProxy(new LocalCameraPlayerImpl(deviceInfo));
        }

        mCameraVideoView.removeALlComponent();
        final Bundle dataSource = ILBundlePool.obtain();
        // The device travels as a Serializable under bundle_key_local_device_info.
        dataSource.putSerializable("bundle_key_local_device_info", deviceInfo);
        RenderType renderType = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV.createPlane(DisplayMode.Plane);
        renderType.setTextureSourceType(TextureSourceType.SurfaceTexture);

        mCameraVideoView.setDataSource(dataSource);
        // Volume 1 keeps sound on for local playback.
        mCameraVideoView.setVolume(1);
        // Registered before prepare() is called; the field is checked again because destroy may
        // have nulled it before the 300 callback arrives.
        mCameraVideoView.setOnPreparedListener((player, what) -> {
            if (what == 300) {
                if (mCameraVideoView == null) {
                    Ilog.e(TAG, " mCameraVideoView == null ");
                    return;
                }
                mCameraVideoView.start();
            }
        });
        mCameraVideoView.prepare(BaseApp.getContext());

        // Handlers and the hardware decoder are applied only the first time a view is used;
        // otherwise the components are just committed.
        if (!mCameraVideoView.isIsInitialled()) {
            mCameraVideoView.setViewEventHandler(mReceiverEventListener);
            mCameraVideoView.registerOnErrorEventListener(mOnErrorEventListener);
            DecoderType decoderType = new DecoderType(DecoderType.Type.DECODER_HARD);
            mCameraVideoView.initial(renderType, decoderType);
        } else {
            mCameraVideoView.commitComponent();
        }
    }

    public BaseCameraVideoView getCameraVideoView() {
        return mCameraVideoView;
    }

    /**
     * 更改container
     */
    public void changePlayerContainer(ViewGroup container) {
        Log.i(TAG, "changePlayerContainer: mPlayerContainer " + container + " mCameraVideoView " + mCameraVideoView);
        if (mCameraVideoView == null) {
            return;
        }
        // A view can have only one parent, so the old parent is emptied first, which removes all
        // of its children, and the target is cleared before the player is added.
        ViewGroup viewGroup = (ViewGroup) mCameraVideoView.getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        container.removeAllViews();
        container.addView(mCameraVideoView);
    }

    /**
     * Nulling the field makes every null check in this class, and doPlayDevVideo, treat the player
     * as absent.
     */
    public void destroy() {
        if (mCameraVideoView == null) {
            return;
        }
        mCameraVideoView.removeALlComponent();
        mCameraVideoView.destroy();
        mCameraVideoView = null;
    }

    public boolean isPlaying() {
        Log.i(TAG, "isPlaying: mCameraVideoView" + mCameraVideoView);
        if (mCameraVideoView == null) {
            return false;
        }
        return mCameraVideoView.isPlaying();
    }

    public void setLite(boolean lite) {
        isLite = lite;
    }

    public void setViewEventHandler(IReceiverEventListener receiverEventListener) {
        mReceiverEventListener = receiverEventListener;
    }

    public void setOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        mOnErrorEventListener = onErrorEventListener;
    }

    public void setOnHandleListener(OnHandleListener onHandleListener) {
        this.mHandleListener = onHandleListener;
    }

    public void sendEventToComponent(int event, Bundle data) {
        if (mCameraVideoView == null) {
            return;
        }
        mCameraVideoView.sendEventToComponent(event, data);
    }

    private static final class LocalDevVideoViewHolder {
        static final LocalDeviceVideo instance = new LocalDeviceVideo();
    }

    public interface OnHandleListener {

        void onToggleScreen();

        void onBack();
    }
}
