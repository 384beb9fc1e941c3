/*
 * Keeps one shared camera preview player, built on the application context, that a device list
 * moves between containers and switches from device to device. doPlayDevVideo first saves the
 * current frame as the old device's preview image. Only in that save callback does it destroy the
 * player and start the new one, so the saved image belongs to the device that was showing. For
 * non-binocular devices, start builds a single muted view. For binocular devices it builds a main
 * view that hosts a LinearLayout of two sub-views, each with its own player proxy.
 * changePlayerContainer re-parents the main view, changeBinocularMode lays out the two halves
 * again, and destroy tears everything down so the next start builds fresh views.
 */
package com.veldevan.imihomemodulebase.player;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.veldevan.comm.util.BundlePool;
import com.veldevan.comm.util.ScreenUtils;
import com.veldevan.common.application.BaseApp;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.utils.VideoRenderFactory;
import com.veldevan.imihomemodulebase.cover.ListControllerCover;
import com.veldevan.imihomemodulebase.cover.LiteErrorComponent;
import com.veldevan.imihomemodulebase.cover.LiteLoadingComponent;
import com.veldevan.independent.utils.CameraUtils;
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties;
import com.veldevan.media.player.CameraPlayerProxy;
import com.melvenex.cameralib.player.component.handle.IReceiverEventListener;
import com.veldevan.media.player.listener.ISnapCallback;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.videoview.BaseCameraVideoView;
import com.veldevan.media.player.videoview.CameraViewCompat;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.TextureSourceType;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.manager.CameraManagerSDK;
import com.melvenex.cameralib.propreties.CameraPropertiesMethod;
import com.melvenex.cameralib.utils.CameraPlayerUtils;

public class ListDevVideoView {

    public static final String TAG = "ListDevVideoView";

    /**
     * Declared volatile so the double-checked locking in get() never hands out a partly built
     * instance.
     */
    private static volatile ListDevVideoView mListDevVideoView;

    /**
     * The player view handed to containers; for binocular devices it only hosts mCameraParent and
     * the covers, while the two views below are the ones initialised with a render type.
     */
    private BaseCameraVideoView mCameraVideoView;
    /**
     * Halves used only for binocular devices; start creates them when null and destroy nulls them.
     */
    private BaseCameraVideoView mCameraVideoViewLeft;
    private BaseCameraVideoView mCameraVideoViewRight;

    private IReceiverEventListener mReceiverEventListener;
    private OnErrorEventListener mOnErrorEventListener;
    private OnHandleListener onHandleListener;
    private BaseDeviceProperties<CameraPropertiesMethod> mCameraDeviceProperties;

    private boolean isLite;
    /**
     * The last device started; it is kept after destroy, so isBinocularCamera and the preview path
     * in stopPlay still refer to it.
     */
    private DeviceInfo mDeviceInfo;

    /**
     * Created once and reused across starts; destroy empties it and each binocular start fills it
     * again.
     */
    private LinearLayout mCameraParent;

    private ListDevVideoView() {
        mCameraParent = new LinearLayout(BaseApp.getContext());
    }

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from each building one.
     */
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
     * Writes the current frame to the device's preview path and reports through callback; the view
     * and playback are left as they are, and with no view the callback is never called.
     */
    public void stopPlay(ISnapCallback callback) {
        Log.i("ListDevVideoView", "stopPlay enter :");
        if (mCameraVideoView == null) {
            return;
        }
        Log.i("ListDevVideoView", "stopPlay 1:");
        CameraPlayerUtils.savePreviewBitmap(CameraPlayerUtils.getPreviewPath(mDeviceInfo.getModel(), mDeviceInfo.getDeviceId()), mCameraVideoView, callback);
    }

    /**
     * With a view already present, the frame is saved under the previous device's model and id,
     * because mDeviceInfo still holds the old device here; teardown and restart happen in the save
     * callback, so the switch waits for that save.
     */
    public void doPlayDevVideo(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            Ilog.e(TAG, "doPlayDevVideo deviceInfo is null");
            return;
        }
        if (mCameraVideoView == null) {
            start(deviceInfo);
        } else {
            CameraPlayerUtils.savePreviewBitmap(CameraPlayerUtils.getPreviewPath(mDeviceInfo.getModel(), mDeviceInfo.getDeviceId()), mCameraVideoView, bitmap -> {
                destroy();
                start(deviceInfo);
            });
        }
    }

    /**
     * Restarts the last device; does nothing before the first start.
     */
    public void doPlayDevVideo() {
        if (mDeviceInfo != null) {
            doPlayDevVideo(mDeviceInfo);
        }
    }

    private void start(DeviceInfo deviceInfo) {
        // Runs before mDeviceInfo is replaced, so destroy's binocular check still sees the
        // previous device.
        if (mDeviceInfo == null || mDeviceInfo.getIsLocalConnect() != deviceInfo.getIsLocalConnect()) {
            destroy();
        }
        mDeviceInfo = deviceInfo;
        Ilog.i(TAG, "  doPlayDevVideo  isLite " + isLite);
        if (mCameraVideoView == null) {
            mCameraVideoView = CameraViewCompat.create(BaseApp.getContext());
            mCameraVideoView.setCameraPlayProxy(new CameraPlayerProxy(deviceInfo));
        }

        // Clears covers left from the previous device before new ones are added below.
        mCameraVideoView.removeALlComponent();
        // In the binocular branch this same bundle becomes the data source of both halves.
        final Bundle dataSource = BundlePool.obtain();
        dataSource.putParcelable("bundle_key_device_info", deviceInfo);
        // One RenderType object is shared by every view initialised in this call, so settings
        // applied for the left half are still set when the right half is initialised.
        RenderType renderType = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV.createPlane(DisplayMode.Plane);
        mCameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(deviceInfo);
        // Playback starts only on the 300 callback; the field is checked again because destroy may
        // have nulled it before the callback arrives.
        mCameraVideoView.setOnPreparedListener((player, what) -> {
            if (what == 300) {
                if (mCameraVideoView == null) {
                    Ilog.e(TAG, " mCameraVideoView == null ");
                    return;
                }
                mCameraVideoView.start();
            }
        });
        mCameraVideoView.setDataSource(dataSource);
        // Volume 0 keeps list previews silent.
        mCameraVideoView.setVolume(0);
        mCameraVideoView.prepare(BaseApp.getContext());
        if (!isBinocularCamera()) {
            mCameraVideoView.addCameraViewComponent("loading_cover", new LiteLoadingComponent(deviceInfo));
            mCameraVideoView.addCameraViewComponent("error_cover", new LiteErrorComponent(deviceInfo));

            mCameraVideoView.addCameraViewComponent("controller_cover", new ListControllerCover(deviceInfo));
            // Handlers, decoder and render type are applied only the first time a view is used; a
            // reused view just commits the covers added above.
            if (!mCameraVideoView.isIsInitialled()) {
                mCameraVideoView.setViewEventHandler(mReceiverEventListener);
                mCameraVideoView.registerOnErrorEventListener(mOnErrorEventListener);
                // Local connections use the hardware decoder fed through a SurfaceTexture; other
                // connections keep the default decoder and switch the display mode to horizontal
                // split.
                if (mDeviceInfo.getIsLocalConnect()) {
                    DecoderType decoderType = new DecoderType(DecoderType.Type.DECODER_HARD);
                    renderType.setTextureSourceType(TextureSourceType.SurfaceTexture);
                    mCameraVideoView.initial(renderType, decoderType);
                } else {
                    renderType.setDisplayMode(DisplayMode.Plane_HORIZONTAL_SPLIT);
                    mCameraVideoView.initial(renderType);
                }
                setAspectRatio();

                mCameraVideoView.setSplitMode(0);
            } else {
                mCameraVideoView.commitComponent();
            }
        } else { //双目摄像机
            if (mCameraVideoViewLeft == null) {
                mCameraVideoViewLeft = CameraViewCompat.create(BaseApp.getContext());
                mCameraVideoViewLeft.setCameraPlayProxy(new CameraPlayerProxy(deviceInfo));
            }
            if (mCameraVideoViewRight == null) {
                mCameraVideoViewRight = CameraViewCompat.create(BaseApp.getContext());
                mCameraVideoViewRight.setCameraPlayProxy(new CameraPlayerProxy(deviceInfo));
            }
            // Each half has its own prepared listener, so each one starts on its own once it
            // reports 300.
            mCameraVideoViewLeft.setOnPreparedListener((player, what) -> {
                if (what == 300) {
                    if (mCameraVideoViewLeft == null) {
                        Ilog.e(TAG, " mCameraVideoViewLeft == null ");
                        return;
                    }
                    mCameraVideoViewLeft.start();
                }
            });
            mCameraVideoViewRight.setOnPreparedListener((player, what) -> {
                if (what == 300) {
                    if (mCameraVideoViewRight == null) {
                        Ilog.e(TAG, " mCameraVideoViewRight == null ");
                        return;
                    }
                    mCameraVideoViewRight.start();
                }
            });
            mCameraVideoViewLeft.setDataSource(dataSource);
            mCameraVideoViewLeft.setVolume(0);
            mCameraVideoViewLeft.prepare(BaseApp.getContext());

            if (!mCameraVideoViewLeft.isIsInitialled()) {
                if (mDeviceInfo.getIsLocalConnect()) {
                    DecoderType decoderType = new DecoderType(DecoderType.Type.DECODER_HARD);
                    renderType.setTextureSourceType(TextureSourceType.SurfaceTexture);
                    mCameraVideoViewLeft.initial(renderType, decoderType);
                } else {
                    renderType.setDisplayMode(DisplayMode.Plane_HORIZONTAL_SPLIT);
                    mCameraVideoViewLeft.initial(renderType);
                }

                setAspectRatio();
                // The left half uses split mode 2 and the right half 3; setAspectRatio here acts
                // on the main view, not on the halves.
                mCameraVideoViewLeft.setSplitMode(2);
            } else {
                mCameraVideoViewLeft.commitComponent();
            }
            mCameraVideoViewRight.setDataSource(dataSource);
            mCameraVideoViewRight.setVolume(0);
            mCameraVideoViewRight.prepare(BaseApp.getContext());
            if (!mCameraVideoViewRight.isIsInitialled()) {
                if (mDeviceInfo.getIsLocalConnect()) {
                    DecoderType decoderType = new DecoderType(DecoderType.Type.DECODER_HARD);
                    renderType.setTextureSourceType(TextureSourceType.SurfaceTexture);
                    mCameraVideoViewRight.initial(renderType, decoderType);
                } else {
                    renderType.setDisplayMode(DisplayMode.Plane_HORIZONTAL_SPLIT);
                    mCameraVideoViewRight.initial(renderType);
                }
                mCameraVideoViewRight.setSplitMode(3);
            } else {
                mCameraVideoViewRight.commitComponent();
            }

            // In this branch the main view receives the event and error handlers but is never
            // initialised with a render type.
            if (!mCameraVideoView.isIsInitialled()) {
                mCameraVideoView.setViewEventHandler(mReceiverEventListener);
                mCameraVideoView.registerOnErrorEventListener(mOnErrorEventListener);
            }

            // The halves are stacked vertically by default; changeBinocularMode can place them
            // side by side.
            mCameraParent.setOrientation(LinearLayout.VERTICAL);
            mCameraParent.addView(mCameraVideoViewLeft);
            mCameraParent.addView(mCameraVideoViewRight);
            mCameraVideoView.addView(mCameraParent);

            // Covers go on the main view after the halves are attached, then are committed
            // together.
            mCameraVideoView.addCameraViewComponent("loading_cover", new LiteLoadingComponent(deviceInfo));
            mCameraVideoView.addCameraViewComponent("error_cover", new LiteErrorComponent(deviceInfo));

            mCameraVideoView.addCameraViewComponent("controller_cover", new ListControllerCover(deviceInfo));
            mCameraVideoView.commitComponent();
        }
    }

    /**
     * Applies aspect ratio mode 4 to the main view; ignored when there is no view.
     */
    public void setAspectRatio() {
        if (mCameraVideoView != null) {
            mCameraVideoView.setAspectRatio(4);
        }
    }

    /**
     * Posted to the view's queue so the layout change runs on the UI thread; the null check is
     * repeated inside because destroy may run before the posted task does.
     */
    public void changeBinocularMode(boolean isHorizontal) {
        if (mCameraVideoView == null || mCameraVideoViewLeft == null || mCameraVideoViewRight == null) {
            return;
        }
        mCameraVideoView.post(() -> {
            if (mCameraVideoView == null || mCameraVideoViewLeft == null || mCameraVideoViewRight == null) {
                return;
            }
            // The halves are detached first, since addView throws for a child that already has a
            // parent.
            mCameraParent.removeAllViews();
            mCameraVideoView.removeView(mCameraParent);

            int mScreenW;
            int mScreenH;
            FrameLayout.LayoutParams lp;
            // Side by side, each half gets half the screen width at 16:9, e.g. width 1080 gives
            // 540 by 303 after integer division; stacked, each half gets the full width, 1080 by
            // 607.
            if (isHorizontal) {
                mCameraParent.setOrientation(LinearLayout.HORIZONTAL);
                lp = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(BaseApp.getContext()), ScreenUtils.getScreenWidth(BaseApp.getContext()) * 9 / 16);
                mCameraParent.setWeightSum(2);
                mCameraParent.setGravity(Gravity.CENTER_VERTICAL);
                mScreenW = ScreenUtils.getScreenWidth(BaseApp.getContext()) >> 1;
                mScreenH = mScreenW * 9 / 16;
                lp = new FrameLayout.LayoutParams(mScreenW, mScreenH);
            } else {
                mCameraParent.setOrientation(LinearLayout.VERTICAL);
                lp = new FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(BaseApp.getContext()),
                        ScreenUtils.getScreenWidth(BaseApp.getContext()) * 9 / 16);
            }

            mCameraVideoViewLeft.setLayoutParams(lp);
            mCameraVideoViewRight.setLayoutParams(lp);

            mCameraParent.addView(mCameraVideoViewLeft);
            mCameraParent.addView(mCameraVideoViewRight);

            // Index 0 puts the halves first in the main view's drawing order, so any later
            // children draw over them.
            mCameraVideoView.addView(mCameraParent, 0);
        });
    }

    public ViewGroup getCameraVideoView() {
        return mCameraVideoView;
    }

    /**
     * 更改container
     */
    public void changePlayerContainer(ViewGroup container) {
        Log.i("TAG", "changePlayerContainer: mPlayerContainer " + container + " mCameraVideoView " + mCameraVideoView);
        if (mCameraVideoView == null) {
            return;
        }
        // A view can have only one parent, so the old parent is emptied first; this removes every
        // child of that parent, not just the player.
        ViewGroup viewGroup = (ViewGroup) mCameraVideoView.getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        // The target is cleared as well, leaving the player as its only child.
        container.removeAllViews();
        container.addView(mCameraVideoView);
    }

    /**
     * Binocular halves are torn down first, judged by the current mDeviceInfo; the main view is
     * then destroyed and nulled so the next start creates a new one.
     */
    public void destroy() {
        if (mCameraVideoView == null) {
            return;
        }

        if (isBinocularCamera()) {
            mCameraVideoViewLeft.removeALlComponent();
            mCameraVideoViewLeft.destroy();
            mCameraVideoViewLeft = null;
            mCameraVideoViewRight.removeALlComponent();
            mCameraVideoViewRight.destroy();
            mCameraVideoViewRight = null;
            mCameraParent.removeAllViews();
            mCameraVideoView.removeAllViews();
        }

        mCameraVideoView.removeALlComponent();
        mCameraVideoView.destroy();
        mCameraVideoView = null;
    }

    public boolean isPlaying() {
        Log.i("", "isPlaying: mCameraVideoView" + mCameraVideoView);
        // Reports false after destroy or before any start.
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
        this.onHandleListener = onHandleListener;
    }

    /**
     * Based on the last device started; before the first start it passes null.
     */
    public boolean isBinocularCamera() {
        return CameraUtils.isBinocularCamera(mDeviceInfo);
    }

    public void sendEventToComponent(int event, Bundle data) {
        // Events are dropped while there is no view.
        if (mCameraVideoView == null) {
            return;
        }
        mCameraVideoView.sendEventToComponent(event, data);
    }

    public interface OnHandleListener {

        void onToggleScreen();

        void onBack();
    }
}
