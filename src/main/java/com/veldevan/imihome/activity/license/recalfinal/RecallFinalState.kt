/*
 * Holds the logout-check state that RecallFinalActivity collects and renders.
 */
package com.veldevan.imihome.activity.license.recalfinal

import com.veldevan.kt.base.mvi.IUiState

data class RecallFinalState(
    val logoutCheckUiState: LogoutCheckUiState
) : IUiState
