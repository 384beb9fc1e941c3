/*
 * Reports true when the "SceneCount" entry of deviceModel has "value" 2. Without that entry, only
 * one fixed model ID counts, and a null DeviceInfo gives false.
 */
package com.veldevan.independent.utils

import android.text.TextUtils
import com.veldevan.common.model.DeviceInfo

object CameraUtils {

    @JvmStatic
    fun isBinocularCamera(deviceInfo: DeviceInfo?): Boolean {
        deviceInfo?.apply {
            JsonUtils.parseJsonString(this.deviceModel, "SceneCount").let {
                if (it == null || it.isEmpty()) {
                    return TextUtils.equals("a1D9p7E61le", model)
                }
                return JsonUtils.parseJsonInt(it, "value") == 2
            }
        }
        return false;
    }

}
