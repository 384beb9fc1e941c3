/*
 * Holds the mine page's screen state, which is only its personal-info UI state.
 */
package com.veldevan.personal.page.mine

import com.veldevan.kt.base.mvi.IUiState

data class MineState(
    val personalInfoUiState: PersonalInfoUiState
):IUiState
