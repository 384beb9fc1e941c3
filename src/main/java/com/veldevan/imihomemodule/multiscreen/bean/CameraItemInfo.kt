/*
 * Wraps an Int-keyed map of devices as one list item and finds which key holds a given device.
 */
package com.veldevan.imihomemodule.multiscreen.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.veldevan.common.model.DeviceInfo

data class CameraItemInfo(val map: HashMap<Int, DeviceInfo>) : MultiItemEntity {


    /**
     * Returns the first key whose device has the same deviceId, in HashMap iteration order, or -1
     * if none.
     */
    fun getItemIndex(deviceInfo: DeviceInfo?): Int {
        for (entry in map) {
            if (entry.value.deviceId == deviceInfo?.deviceId) {
                return entry.key
            }
        }
        return -1
    }

    override fun getItemType(): Int {
        return 0
    }
}
