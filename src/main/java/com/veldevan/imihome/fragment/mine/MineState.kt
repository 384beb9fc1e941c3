/*
 * Data class UI state holding a single personal-info sub-state value.
 */
package com.veldevan.imihome.fragment.mine

import com.veldevan.kt.base.mvi.IUiState

data class MineState(
    val personalInfoUiState: PersonalInfoUiState
) : IUiState {
}
