/*
 * Holds the logout-check state as the screen's single UI state.
 */
package com.veldevan.personal.page.license.recalfinal

import com.veldevan.kt.base.mvi.IUiState

data class RecallFinalState(val logoutCheckUiState: LogoutCheckUiState) : IUiState
