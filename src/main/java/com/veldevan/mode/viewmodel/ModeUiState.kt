/*
 * Each result subclass wraps one server reply in BaseData and reaches the screen inside a
 * ModeState, where it can be branched on by subclass.
 */
package com.veldevan.mode.viewmodel

import com.veldevan.common.http.BaseData
import com.veldevan.common.model.DeviceInfo

/**
 * Results the home / away screen reacts to: the devices with their properties, the account's
 * mode (1 = armed), and the outcome of arming or disarming (data 0 = every device switched,
 * 1 = some failed).
 */
sealed class ModeUiState {
    /**
     * INIT carries no data, unlike the result subclasses.
     */
    object INIT : ModeUiState()
    data class GetDevList(val userCameras: BaseData<List<DeviceInfo>>) : ModeUiState()
    data class GetModelStatus(val modeState: BaseData<Int>) : ModeUiState()
    data class TurnOnMode(val status: BaseData<Int>) : ModeUiState()
    data class TurnOffMode(val status: BaseData<Int>) : ModeUiState()
}
