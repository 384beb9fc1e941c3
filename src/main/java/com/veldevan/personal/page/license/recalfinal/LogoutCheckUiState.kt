/*
 * Holds the logout-check UI states: INIT, or a CheckResult wrapping the returned BaseData<String>.
 */
package com.veldevan.personal.page.license.recalfinal

import com.veldevan.common.http.BaseData

sealed class LogoutCheckUiState {

    object INIT : LogoutCheckUiState()

    data class CheckResult(val result: BaseData<String>) : LogoutCheckUiState()

}
