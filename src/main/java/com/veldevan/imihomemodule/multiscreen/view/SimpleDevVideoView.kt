/*
 * Wraps one camera preview view for a multi-screen layout, with doPlayDevVideo as the entry point.
 * The first call, or a change in the device's local-connect flag, runs the full prepare path:
 * create the view, attach four cover components, bind the data source and initialise rendering.
 * Later calls only push the new DeviceInfo into the existing CameraViewComponent covers and rebind
 * the data source. Listeners are captured only while a view is being built, so their setters must
 * run before the first doPlayDevVideo; the remaining methods forward to the view and do nothing
 * when none exists.
 */
package com.veldevan.imihomemodule.multiscreen.view

import android.os.Bundle
import android.view.ViewGroup

import com.veldevan.comm.util.BundlePool
import com.veldevan.common.application.BaseApp
import com.veldevan.common.model.DeviceInfo
import com.veldevan.decoder.bean.DecoderType
import com.veldevan.decoder.utils.VideoRenderFactory
import com.veldevan.decoder.videoview.OnScrollListener
import com.veldevan.decoder.videoview.OnZoomScaleListener
import com.veldevan.imihomemodulebase.cover.CenterPlayComponent
import com.veldevan.imihomemodulebase.cover.LiteErrorComponent
import com.veldevan.imihomemodulebase.cover.LiteLoadingComponent
import com.veldevan.imihomemodulebase.cover.PreviewComponent
import com.veldevan.iot.manager.properties.base.BaseDeviceProperties
import com.veldevan.media.player.CameraPlayerProxy
import com.veldevan.media.player.IPlayer
import com.veldevan.media.player.component.BaseComponent
import com.veldevan.media.player.component.CameraViewComponent
import com.melvenex.cameralib.player.component.handle.IReceiverEventListener
import com.veldevan.media.player.listener.ISnapCallback
import com.veldevan.media.player.listener.OnErrorEventListener
import com.veldevan.media.player.videoview.BaseCameraVideoView
import com.veldevan.media.player.videoview.CameraViewCompat
import com.veldevan.vrlib.DisplayMode
import com.veldevan.vrlib.TextureSourceType
import com.fentaria.loglib.Ilog
import com.melvenex.cameralib.manager.CameraManagerSDK
import com.melvenex.cameralib.propreties.CameraPropertiesMethod
import com.melvenex.cameralib.utils.CameraPlayerUtils

import java.lang.ref.WeakReference

/**
 * The constructor flag is stored and reapplied to the view on every prepare through
 * setInterceptGestureDetector.
 */
class SimpleDevVideoView(interceptGestureDetector: Boolean) {
    companion object {
        const val TAG = "SimpleDevVideoView"
    }

    private var mCameraVideoView: BaseCameraVideoView? = null
    private var mCameraDeviceProperties: BaseDeviceProperties<CameraPropertiesMethod>? = null
    private var mDeviceInfo: DeviceInfo? = null
    /**
     * Held weakly; if the listener has been collected by the time initialisation reads it, null is
     * passed to the view.
     */
    private var mOnErrorEventListener: WeakReference<OnErrorEventListener>? = null
    private var mReceiverEventListener: WeakReference<IReceiverEventListener>? = null
    private var mInterceptGestureDetector: Boolean = interceptGestureDetector
    /**
     * Passed to the view only when a new view is created in prepare, so setting it later does not
     * reach an existing view.
     */
    private var mOnZoomScaleListener: OnZoomScaleListener? = null
    private var mOnScrollListener: OnScrollListener? = null

    /**
     * Runs on the first call or on a local-connect change, with steps in order: reset, create,
     * attach covers, bind data, then initialise or commit.
     */
    private fun prepare(deviceInfo: DeviceInfo, onlyPrepare: Boolean) {
        //1、切换设备，有必要进行reset
        if (mDeviceInfo!=null) {
            // For example, switching from a local (true) to a remote (false) device rebuilds the
            // view, while a second device in the same mode keeps it.
            if (mDeviceInfo!!.isLocalConnect != deviceInfo.isLocalConnect) {
                // Destroys the old view and drops the reference, so a new instance is created
                // below.
                destroy()
                mCameraVideoView = null
            }
        } else {
            // mDeviceInfo is never set back to null, so this branch runs only before the first
            // device, when no view exists and destroy releases nothing.
            destroy()
        }
        mDeviceInfo = deviceInfo
        //2、初始化播放器
        if (mCameraVideoView == null) {
            mCameraVideoView = CameraViewCompat.create(
                BaseApp.getContext()
            )
            mCameraVideoView!!.setCameraPlayProxy(
                CameraPlayerProxy(deviceInfo)
            )
            mCameraVideoView!!.setOnScrollListener(mOnScrollListener)
            mCameraVideoView!!.setZoomScaleListener(mOnZoomScaleListener)
        }
        //3、添加 Component
        mCameraVideoView?.apply {
            // Clearing first keeps repeated prepares from stacking covers under the same keys.
            removeALlComponent()
            //组合覆盖层
            this.addCameraViewComponent(
                "preview_cover",
                PreviewComponent(deviceInfo, onlyPrepare)
            )
            this.addCameraViewComponent(
                "loading_cover",
                LiteLoadingComponent(deviceInfo, onlyPrepare.not())
            )
            this.addCameraViewComponent("play_cover", CenterPlayComponent(deviceInfo, onlyPrepare))
            this.addCameraViewComponent("error_cover", LiteErrorComponent(deviceInfo))
            mCameraDeviceProperties = CameraManagerSDK.getCameraDeviceProperties(deviceInfo)
            setOnPreparedListener { player: IPlayer, state: Int ->
                this@SimpleDevVideoView.onPrepared(player, state)
            }
            setInterceptGestureDetector(mInterceptGestureDetector)
        }
        // The !! holds because mDeviceInfo was assigned above.
        setDataSource(mDeviceInfo!!)
        mCameraVideoView!!.prepare(BaseApp.getContext())
        // Only a fresh view gets a renderer and decoder; an already initialised view just commits
        // the covers added above.
        if (!mCameraVideoView!!.isIsInitialled) {
            val renderType = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV
                .createPlane(DisplayMode.Plane)
            //4、事件监听回调
            mCameraVideoView!!.setViewEventHandler(mReceiverEventListener?.get())
            mCameraVideoView!!.registerOnErrorEventListener(mOnErrorEventListener?.get())
            // Local connections use a hard decoder fed through a SurfaceTexture; other connections
            // pass only the render type.
            if (mDeviceInfo!!.isLocalConnect) {
                val decoderType =
                    DecoderType(DecoderType.Type.DECODER_HARD)
                renderType.setTextureSourceType(TextureSourceType.SurfaceTexture)
                mCameraVideoView!!.initial(renderType, decoderType)
            } else {
                mCameraVideoView!!.initial(renderType)
            }
            mCameraVideoView!!.setAspectRatio(5)
        } else {
            mCameraVideoView!!.commitComponent()
        }
    }

    private fun onPrepared(player: IPlayer, state: Int) {

    }

    /**
     * With no view this returns early and leaves mDeviceInfo unchanged.
     */
    private fun setDataSource(deviceInfo: DeviceInfo) {
        if (mCameraVideoView == null) {
            return
        }
        mDeviceInfo = deviceInfo
        val bundle = BundlePool.obtain()
        bundle.putParcelable("bundle_key_device_info", deviceInfo)
        mCameraVideoView!!.setDataSource(bundle)
        // Each bind resets the volume to 0f, overriding any earlier setVolume.
        mCameraVideoView!!.setVolume(0f)
    }

    /**
     * Does nothing until a device is set and the view reports itself initialised.
     */
    private fun start() {
        if (mDeviceInfo == null) {
            return
        }
        if (mCameraVideoView != null) {
            if (mCameraVideoView!!.isIsInitialled) {
                mCameraVideoView!!.start()
            }
        }
    }

    /**
     * Keeps the view reference; prepare drops it separately when the connection mode changes.
     */
    fun destroy() {
        if (mCameraVideoView != null) {
            mCameraVideoView!!.removeALlComponent()
            mCameraVideoView!!.apply {
                destroy()
            }
        }
    }

    /**
     * First call builds the view, and so does a change of local-connect mode; other later calls
     * only rebind components and the data source, skipping the reset logic in prepare.
     */
    fun doPlayDevVideo(deviceInfo: DeviceInfo?, onlyPrepare: Boolean) {
        if (deviceInfo == null) {
            Ilog.e(TAG, "doPlayDevVideo deviceInfo is null")
            return
        }
        // A null mDeviceInfo yields null in the comparison, which differs from either Boolean and
        // so also forces prepare.
        if (mCameraVideoView == null || mDeviceInfo?.isLocalConnect != deviceInfo.isLocalConnect) {
            prepare(deviceInfo, onlyPrepare)
            // With onlyPrepare true the view is built and bound but playback is not started.
            if (!onlyPrepare) {
                start()
            }
        } else {
            mCameraVideoView?.apply {
                //刷新设备信息
                val values: MutableCollection<BaseComponent> =
                    this.getCameraViewComponent().values
                // Only CameraViewComponent covers receive the new device; other components keep
                // their old info.
                for (component in values) {
                    if (component is CameraViewComponent) {
                        component.setDeviceInfo(deviceInfo)
                    }
                }
            }
            setDataSource(deviceInfo)
            if (!onlyPrepare) {
                // Unlike start(), this path calls start without checking isIsInitialled.
                mCameraVideoView!!.start()
            }
        }
    }

    fun getCameraVideoView(): ViewGroup? = mCameraVideoView

    val deviceInfo: DeviceInfo?
        get() = mDeviceInfo

    fun getSnap(iSnapCallback: ISnapCallback?) {
        // Without a view this returns and the callback is never invoked.
        mCameraVideoView?:run {
            return
        }
        // The preview path is built from the device model and id; mDeviceInfo is always set
        // whenever a view exists.
        CameraPlayerUtils.savePreviewBitmap(
            CameraPlayerUtils.getPreviewPath(
                mDeviceInfo!!.model,
                mDeviceInfo!!.deviceId
            ),
            mCameraVideoView!!,
            iSnapCallback
        )
    }

    /**
     * Reports false when no view exists.
     */
    fun isPlaying(): Boolean = mCameraVideoView?.isPlaying ?: false

    /**
     * Also false when no view exists, so isPlaying and isStopped can both be false.
     */
    fun isStopped(): Boolean = mCameraVideoView?.isStopped ?: false

    fun sendEventToComponent(event: Int, bundle: Bundle?) {
      mCameraVideoView?: return
        mCameraVideoView?.sendEventToComponent(event, bundle)
    }

    fun setOnErrorEventListener(onErrorEventListener: OnErrorEventListener?) {
        // Wraps even a null argument, so the field is never reset to null.
        mOnErrorEventListener = WeakReference(onErrorEventListener)
    }

    /**
     * Stored for the next view creation only.
     */
    fun setOnZoomScaleListener(onZoomScaleListener: OnZoomScaleListener?) {
        mOnZoomScaleListener = onZoomScaleListener
    }

    fun setOnScrollListener(onScrollListener: OnScrollListener?) {
        mOnScrollListener = onScrollListener
    }
    fun setViewEventHandler(receiverListener: IReceiverEventListener?) {
        mReceiverEventListener = WeakReference(receiverListener)
    }

    /**
     * The Int is passed straight through as a float, for example 1 becomes 1f.
     */
    fun setVolume(isMute: Int) {
        mCameraVideoView?.setVolume(isMute.toFloat())
    }

    /**
     * Stops playback but keeps the view for a later doPlayDevVideo.
     */
    fun stop() {
        if (mCameraVideoView != null) {
            mCameraVideoView!!.stop()
        }
    }
}
