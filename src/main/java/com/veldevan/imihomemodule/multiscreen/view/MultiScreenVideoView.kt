/*
 * Keeps one process-wide set of camera players: a map of grid players keyed by slot index, plus a
 * single full-screen player. A play call creates a player the first time for its slot and hands it
 * the listeners registered earlier. Later calls stop that player if it is playing and reuse it for
 * the new device. Lookups, volume changes and stop calls find grid players by comparing device
 * ids, and release destroys every player and drops the listeners. Listeners must be set before the
 * first play call, because each player receives them only when it is created.
 */
package com.veldevan.imihomemodule.multiscreen.view

import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import com.veldevan.comm.util.BundlePool
import com.veldevan.common.model.DeviceInfo
import com.veldevan.common.utils.ILCheckUtils
import com.veldevan.decoder.videoview.OnScrollListener
import com.veldevan.decoder.videoview.OnZoomScaleListener
import com.melvenex.cameralib.player.component.handle.IReceiverEventListener
import com.veldevan.media.player.listener.OnErrorEventListener
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

class MultiScreenVideoView {

    /**
     * 单个摄像头播放对象
     */
    private val devVideoMap: ConcurrentHashMap<Int, SimpleDevVideoView> = ConcurrentHashMap()

    /**
     * Held weakly and read with get() only when a player is built; if the listener has been
     * collected by then, the new player receives null.
     */
    private var mReceiverEventListener: WeakReference<IReceiverEventListener>? = null

    private var mOnErrorEventListener: WeakReference<OnErrorEventListener>? = null

    private var fullScreenVideoInstance: SimpleDevVideoView? = null

    companion object {
        /**
         * by lazy uses synchronized initialization by default, so get() always returns this single
         * instance, created on the first call.
         */
        private val multiScreenVideoView: MultiScreenVideoView by lazy {
            MultiScreenVideoView()
        }

        @Synchronized
        fun get(): MultiScreenVideoView {
            return multiScreenVideoView
        }
    }

    private fun destroyAllMultiVideo() {
        if (ILCheckUtils.isEmpty(devVideoMap)) {
            return
        }

        for ((_, value) in devVideoMap) {
            value.destroy()
        }
        devVideoMap.clear()
    }

    private fun destroyFullScreenVideo() {
        fullScreenVideoInstance?.destroy()
        fullScreenVideoInstance = null
    }

    /**
     * The grid lookup takes the first player whose device id equals deviceInfo's. A null
     * deviceInfo matches a player whose deviceInfo or deviceId is null. If nothing matches, the
     * event is silently dropped.
     */
    private fun sendEventToComponent(fullScreen: Boolean, deviceInfo: DeviceInfo?, code: Int, data: Bundle) {
        var simpleDevVideoView: SimpleDevVideoView?
        if (!fullScreen) {
            simpleDevVideoView = devVideoMap.values.find {
                it.deviceInfo?.deviceId == deviceInfo?.deviceId
            }
            simpleDevVideoView?.sendEventToComponent(code, data)
        } else {
            simpleDevVideoView = fullScreenVideoInstance
            simpleDevVideoView?.sendEventToComponent(code, data)
        }
    }

    /**
     * 开始播放全屏摄像头
     */
    fun doPlayFullScreenVideo(selectedCamera: DeviceInfo?, onScrollListener: OnScrollListener?,
                              onZoomScaleListener: OnZoomScaleListener?, onlyPrepare: Boolean) {
        if (selectedCamera == null) {
            return
        }

        // Scroll and zoom listeners are applied only in this branch, so a later call with
        // different listeners keeps the ones from the first call.
        if (fullScreenVideoInstance == null) {
            fullScreenVideoInstance = SimpleDevVideoView(false)
            fullScreenVideoInstance?.setOnScrollListener(onScrollListener)
            fullScreenVideoInstance?.setOnZoomScaleListener(onZoomScaleListener)
            fullScreenVideoInstance?.setViewEventHandler(mReceiverEventListener?.get())
            fullScreenVideoInstance?.setOnErrorEventListener(mOnErrorEventListener?.get())
            fullScreenVideoInstance?.doPlayDevVideo(selectedCamera, onlyPrepare)
        } else {
            fullScreenVideoInstance?.apply {
                // The existing player object is reused for the new camera rather than replaced,
                // after being stopped if it was playing.
                if (isPlaying()) {
                    stop()
                }
                doPlayDevVideo(selectedCamera, onlyPrepare)
            }
        }
    }

    /**
     * 开始播放多屏摄像头
     */
    fun doPlayMultiVideo(index: Int, deviceInfo: DeviceInfo?, onlyPrepare: Boolean) {
        if (deviceInfo == null) {
            return
        }

        // Example: doPlayMultiVideo(0, camA) then doPlayMultiVideo(0, camB) creates one player,
        // then stops it if it is playing and plays camB on it; index 1 would create a second
        // player.
        if (devVideoMap.get(index) == null) {
            val videoView = SimpleDevVideoView(true)
            devVideoMap[index] = videoView
            videoView.setViewEventHandler(mReceiverEventListener?.get())
            videoView.setOnErrorEventListener(mOnErrorEventListener?.get())
            devVideoMap[index]?.doPlayDevVideo(deviceInfo, onlyPrepare)
        } else {
            devVideoMap[index]?.apply {
                if (isPlaying()) {
                    stop()
                }
                doPlayDevVideo(deviceInfo, onlyPrepare)
            }
        }
    }

    /**
     * 获取全屏 VideoView
     */
    fun getFullScreenCameraView(): ViewGroup? {
        return fullScreenVideoInstance?.getCameraVideoView()
    }

    /**
     * 获取多屏 VideoView
     */
    fun getMultiCameraView(deviceInfo: DeviceInfo): ViewGroup? {
        return devVideoMap.values.find {
            it.deviceInfo?.deviceId == deviceInfo.deviceId
        }?.getCameraVideoView()
    }

    /**
     * 全屏摄像头视频是否播放中
     */
    fun isFullScreenCameraViewPlaying(): Boolean {
        // Returns false when no full-screen player has been created yet.
        return fullScreenVideoInstance != null && fullScreenVideoInstance?.isPlaying() == true
    }

    /**
     * 多屏摄像头视频是否播放中
     */
    fun isMultiCameraViewPlaying(deviceInfo: DeviceInfo?): Boolean {
        return devVideoMap.values.find {
            it.deviceInfo?.deviceId == deviceInfo?.deviceId
        }?.isPlaying() == true
    }

    fun release() {
        // The singleton itself survives, so the next play call builds fresh players, but they get
        // no listeners until the listeners are set again.
        destroyAllMultiVideo()
        destroyFullScreenVideo()
        mReceiverEventListener = null
        mOnErrorEventListener = null
    }

    /**
     * 设置全屏视频音量
     */
    fun setFullScreenVideoVolume(volume: Int) {
        fullScreenVideoInstance?.setVolume(volume)
    }

    /**
     * 设置多屏摄像头视频音量
     */
    fun setMultiVideoVolume(deviceInfo: DeviceInfo?, volume: Int) {
        // Unlike the find-based lookups, this updates every player with a matching id, so the same
        // device shown in two slots changes in both.
        for (value in devVideoMap.values) {
            if (TextUtils.equals(value.deviceInfo?.deviceId, deviceInfo?.deviceId)) {
                value.setVolume(volume)
            }
        }
    }

    fun setOnErrorEventListener(onErrorEventListener: OnErrorEventListener?) {
        mOnErrorEventListener = WeakReference(onErrorEventListener)
    }

    fun setViewEventHandler(receiverEventListener: IReceiverEventListener?) {
        mReceiverEventListener = WeakReference(receiverEventListener)
    }

    /**
     * 停止播放全部多屏摄像头视频
     */
    fun stopAllMultiVideo() {
        for (value in devVideoMap.values) {
            // Players that are already stopped are skipped. For the rest, stop runs only inside
            // the callback given to getSnap.
            if (value.isStopped()) {
                continue
            }
            value.getSnap {
                value.stop()
            }
        }
    }

    /**
     * 停止播放全屏摄像头视频
     */
    fun stopFullScreenVideo() {
        fullScreenVideoInstance?.let { simpleDevVideoView ->
            simpleDevVideoView.getSnap {
                simpleDevVideoView.stop()
                // 2009: show the play icon
                sendEventToComponent(true, null, 2009, BundlePool.obtain())
            }
        }
    }

    /**
     * 停止播放指定多屏摄像头视频
     */
    fun stopPlayMultiVideo(deviceInfo: DeviceInfo?) {
        for (value in devVideoMap.values) {
            if (TextUtils.equals(value.deviceInfo?.deviceId, deviceInfo?.deviceId)) {
                // The play-icon event goes to the first player with this id, which
                // sendEventToComponent looks up again.
                value.getSnap {
                    value.stop()
                    // 2009: show the play icon
                    sendEventToComponent(false, deviceInfo, 2009, BundlePool.obtain())
                }
            }
        }
    }
}
