/*
 * Binds devices to full-screen list items, showing an offline marker and moving one shared player
 * view into the item whose device matches the last registered one. changePlayerContainer holds
 * that view weakly and records the device. Items bound after that call place the player.
 */
package com.veldevan.imihomemodule.multiscreen.view

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veldevan.common.model.DeviceInfo
import com.veldevan.imihomemodule.R
import com.veldevan.imihomemodule.multiscreen.bean.MultiItemDeviceInfo
import java.lang.ref.WeakReference

/**
 * 全面屏的adapter
 */
class FullScreenAdapter(cameraList: List<MultiItemDeviceInfo>) :
    BaseQuickAdapter<MultiItemDeviceInfo, BaseViewHolder>(R.layout.view_fullscreen_item, cameraList) {
    private var mDeviceInfo: DeviceInfo? = null
    private var mPlayView: WeakReference<ViewGroup>? = null

    override fun convert(holder: BaseViewHolder, item: MultiItemDeviceInfo?) {
        item?.deviceInfo?.let {
            holder.getView<ViewGroup>(R.id.camera_device_offline_image).visibility =
                if (!it.isOnline) View.VISIBLE else View.GONE
            val playerContainer = holder.getView<ViewGroup>(R.id.player_container)
            // Clearing first keeps a recycled holder from showing another device's player.
            playerContainer.removeAllViews()
            val view = mPlayView?.get()
            if (view != null && mDeviceInfo?.deviceId == it.deviceId) {
                // A view can have only one parent, so it is detached from its previous item before
                // being added here.
                if (view.parent != null) {
                    (view.parent as ViewGroup).removeView(view)
                }
                playerContainer.addView(view)

            }
        }
    }

    fun changePlayerContainer(deviceInfo: DeviceInfo?,cameraVideoView: ViewGroup) {
        mPlayView = WeakReference(cameraVideoView)
        mDeviceInfo = deviceInfo
    }
}
