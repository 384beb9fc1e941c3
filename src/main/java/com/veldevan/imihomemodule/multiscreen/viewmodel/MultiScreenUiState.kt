/*
 * Defines the multi-screen states: an initial marker and a result carrying the user's camera
 * device list.
 */
package com.veldevan.imihomemodule.multiscreen.viewmodel

import com.veldevan.common.http.BaseData
import com.veldevan.common.model.DeviceInfo

sealed class MultiScreenUiState() {
    object INIT :MultiScreenUiState()
    data class GetUserDevices(
        val userCameras: BaseData<List<DeviceInfo>>
    ) : MultiScreenUiState()
}
