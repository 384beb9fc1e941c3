/*
 * Wraps one mutable DeviceInfo as a list item; every instance reports item type 0.
 */
package com.veldevan.imihomemodule.multiscreen.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.veldevan.common.model.DeviceInfo

data class MultiItemDeviceInfo(var deviceInfo: DeviceInfo) : MultiItemEntity {
    override fun getItemType(): Int {
        return 0
    }
}
