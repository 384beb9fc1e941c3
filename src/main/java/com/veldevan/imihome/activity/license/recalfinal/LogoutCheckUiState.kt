package com.veldevan.imihome.activity.license.recalfinal

import com.veldevan.common.http.BaseData

/**
 * States for the screen: INIT before any check, then CheckResult wrapping the returned
 * BaseData<String>.
 */
sealed class LogoutCheckUiState {
    object INIT : LogoutCheckUiState()
    data class CheckResult(val result: BaseData<String>) : LogoutCheckUiState()
}
