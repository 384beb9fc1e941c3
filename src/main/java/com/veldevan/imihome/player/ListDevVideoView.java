/*
 * Keeps one shared camera player view for the device list and swaps which device it shows.
 * doPlayDevVideo snapshots the current frame to the preview path, tears the view down and calls
 * start, which builds a fresh view, adds the loading, error and controller layers, feeds it the
 * device bundle and starts playback once the prepared callback reports code 300. The event and
 * error listeners are read only when a view is first initialised, so they must be set before
 * playback. changePlayerContainer moves the view between parents, and destroy releases it and
 * clears the field so most calls return early until the next doPlayDevVideo.
 */
package com.veldevan.imihome.player;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.veldevan.comm.bean.DeviceInfo;
import com.veldevan.comm.iot.properties.BaseDeviceProperties;
import com.veldevan.comm.provider.ContextProvider;
import com.veldevan.comm.util.BundlePool;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.utils.VideoRenderFactory;
import com.veldevan.imihome.player.cover.ListControllerCover;
import com.veldevan.imihome.player.cover.LiteErrorComponent;
import com.veldevan.vrlib.DisplayMode;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.player.CameraPlayerProxy;
import com.melvenex.cameralib.player.IPlayer;
import com.melvenex.cameralib.player.component.function.LoadingComponent;
import com.melvenex.cameralib.player.component.handle.IReceiverEventListener;
import com.melvenex.cameralib.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.melvenex.cameralib.player.videoview.BaseCameraVideoView;
import com.melvenex.cameralib.player.videoview.CameraViewCompat;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.utils.CameraPlayerUtils;

/**
 * <pre>
 *     desc   :列表页 使用播放器的逻辑
 * </pre>
 */
public class ListDevVideoView {
    private static final String TAG = "ListDevVideoView";
    /**
     * Device of the current view; doPlayDevVideo reads it before start overwrites it, so the
     * snapshot is filed under the previous device.
     */
    private DeviceInfo mDeviceInfo;
    /**
     * Null before the first play and after destroy; most methods return early on null, while
     * getCameraVideoView hands the null back.
     */
    private BaseCameraVideoView mCameraVideoView;
    private OnHandleListener onHandleListener;
    private boolean isLite;

    private OnErrorEventListener mOnErrorEventListener;
    private BaseDeviceProperties<CameraPropertiesMethod> mCameraDeviceProperties;
    //播放器View事件监听
    private IReceiverEventListener mReceiverEventListener;

    /**
     * Lazily created shared instance; get() checks again inside the class lock so two threads
     * cannot both create one.
     */
    private static ListDevVideoView mListDevVideoView;

    public static ListDevVideoView get() {
        if (mListDevVideoView == null) {
            synchronized (ListDevVideoView.class) {
                if (mListDevVideoView == null) {
                    mListDevVideoView = new ListDevVideoView();
                }
            }
        }
        return mListDevVideoView;
    }

    /**
     * Only stored here; start passes this and the error listener to a view when it is first
     * initialised, so both must be set before that play.
     */
    public void setViewEventHandler(IReceiverEventListener eventHandler) {
        mReceiverEventListener = eventHandler;
    }

    public void setOnErrorEventListener(OnErrorEventListener onErrorEventListener) {
        mOnErrorEventListener = onErrorEventListener;
    }

    /**
     * 向所有订阅该事件的组件发送事件通知
     *
     * @param eventCode
     * @param bundle
     */
    public void sendEventToComponent(int eventCode, Bundle bundle) {
        // Events are dropped silently when no view exists.
        if (mCameraVideoView == null) {
            return;
        }
        mCameraVideoView.sendEventToComponent(eventCode, bundle);
    }

    public boolean isPlaying() {
        Log.i("", "isPlaying: mCameraVideoView" + mCameraVideoView);
        if (mCameraVideoView == null) {
            return false;
        }
        return mCameraVideoView.isPlaying();
    }

    public void setOnHandleListener(OnHandleListener onHandleListener) {
        this.onHandleListener = onHandleListener;
    }

    public void setLite(boolean lite) {
        isLite = lite;
    }

    /**
     * With no view yet, playback starts at once; otherwise the old device's frame is saved first
     * and destroy and start run only in the save callback.
     */
    public void doPlayDevVideo(DeviceInfo deviceInfo) {
        if (mCameraVideoView == null) {
            start(deviceInfo);
            return;
        }
        CameraPlayerUtils.savePreviewBitmap(CameraPlayerUtils.getPreviewPath(mDeviceInfo.getModel(), mDeviceInfo.getDeviceId()), mCameraVideoView, bitmap -> {
            destroy();
            start(deviceInfo);
        });
    }

    private void start(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        Ilog.i(TAG, "  doPlayDevVideo  this.isLite " + isLite);
        // Both paths into start arrive with the field null (first play or right after destroy), so
        // a new view with a proxy for this device is built here.
        if (mCameraVideoView == null) {
            mCameraVideoView = CameraViewCompat.create(ContextProvider.getContext());
            mCameraVideoView.setCameraPlayProxy(new CameraPlayerProxy(deviceInfo));
        }
        // Clears any layers left on the view before the three named ones are added.
        mCameraVideoView.removeALlComponent();
        //params
        Bundle bundle = BundlePool.obtain();
        bundle.putParcelable("bundle_key_device_info", deviceInfo);
        //默认图层
        mCameraVideoView.addCameraViewComponent("loading_cover", new LoadingComponent(deviceInfo));
        //无法播放
        mCameraVideoView.addCameraViewComponent("error_cover", new LiteErrorComponent(deviceInfo));
        //用户设置播放器
        mCameraVideoView.addCameraViewComponent("controller_cover", new ListControllerCover(deviceInfo));
        // The plane render type is used only by initial below, for a view not yet initialised.
        RenderType type = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV.createPlane(DisplayMode.Plane);
        mCameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(deviceInfo);
        mCameraVideoView.setDataSource(bundle);
        mCameraVideoView.prepare(ContextProvider.getContext());
        // Playback starts muted; the controller's voice toggle raises the volume later.
        mCameraVideoView.setVolume(0);
        mCameraVideoView.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepare(IPlayer player, int code) {
                // Only prepare code 300 starts playback; the null check covers a destroy that
                // lands before this callback.
                if (code == 300) {
                    if (mCameraVideoView == null) {
                        Ilog.e(TAG, " mCameraVideoView == null ");
                        return;
                    }
                    mCameraVideoView.start();
                }
            }
        });

        // An already initialised view only needs its new layers committed; a fresh one gets the
        // listeners and render type, then initial.
        if (mCameraVideoView.isIsInitialled()) {
            mCameraVideoView.commitComponent();
        } else {
            mCameraVideoView.setViewEventHandler(mReceiverEventListener);
            mCameraVideoView.registerOnErrorEventListener(mOnErrorEventListener);
            mCameraVideoView.initial(type);
        }
    }


    /**
     * The body saves the current frame to the preview path for mDeviceInfo's model and id and
     * passes snapCallback along; it does not call destroy.
     */
    public void stopPlay(ISnapCallback snapCallback) {
        Log.i(TAG, "stopPlay enter :");
        if (mCameraVideoView == null) {
            return;
        }
        Log.i(TAG, "stopPlay 1:");
        CameraPlayerUtils.savePreviewBitmap(CameraPlayerUtils.getPreviewPath(mDeviceInfo.getModel(), mDeviceInfo.getDeviceId()), mCameraVideoView, snapCallback);
    }


    /**
     * Layers are removed before the view is destroyed, and the field is nulled so a later
     * doPlayDevVideo builds a new view.
     */
    public void destroy() {
        if (mCameraVideoView == null) {
            return;
        }
        mCameraVideoView.removeALlComponent();
        mCameraVideoView.destroy();
        this.mCameraVideoView = null;
    }

    public void changePlayerContainer(ViewGroup container) {
        Log.i("TAG", "changePlayerContainer: mPlayerContainer " + container + " mCameraVideoView " + mCameraVideoView);
        if (mCameraVideoView == null) {
            return;
        }
        // A view can have only one parent, so it is detached before addView; removeAllViews
        // empties the whole old parent, not just this view.
        ViewGroup parent = (ViewGroup) this.mCameraVideoView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        // The target is cleared too, so the player ends up as its only child.
        container.removeAllViews();
        container.addView(this.mCameraVideoView);
    }

    public ViewGroup getCameraVideoView() {
        return mCameraVideoView;
    }

    /**
     * Back and toggle-screen callbacks; an instance is stored by setOnHandleListener.
     */
    public interface OnHandleListener {

        void onBack();

        void onToggleScreen();

    }
}
