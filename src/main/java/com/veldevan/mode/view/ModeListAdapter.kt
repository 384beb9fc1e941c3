/*
 * Binds one DeviceInfo per row of the mode device list. convert shows the nickname, or the device
 * name when the nickname is empty, and then picks one status string. Only online devices that are
 * not shared reach isArmed, which asks ModeRepository and reads any exception as disarmed.
 */
package com.veldevan.mode.view

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.veldevan.common.model.DeviceInfo
import com.veldevan.mode.R
import com.veldevan.mode.repository.ModeRepository

/**
 * The devices the home / away mode switches: name, and for each whether it is armed now (read
 * from its properties), offline or shared to the user (those two are left as they are).
 */
class ModeListAdapter(data: MutableList<DeviceInfo>) :
    BaseQuickAdapter<DeviceInfo, BaseViewHolder>(R.layout.item_mode_device, data) {

    override fun convert(helper: BaseViewHolder, item: DeviceInfo) {
        helper.setText(
            R.id.tv_device_name,
            if (TextUtils.isEmpty(item.nickName)) item.name else item.nickName
        )
        // The order matters: an offline device shows offline even if it is shared, and a shared
        // device never reaches the armed check.
        val state = when {
            !item.isOnline -> R.string.device_offline_tip
            item.isShare -> R.string.imi_app_share_device
            isArmed(item) -> R.string.imi_mode_armed
            else -> R.string.imi_mode_disarmed
        }
        helper.setText(R.id.tv_device_mode, state)
    }

    private fun isArmed(item: DeviceInfo): Boolean {
        return try {
            ModeRepository.isModeOn(item)
        } catch (e: Exception) {
            false
        }
    }
}
