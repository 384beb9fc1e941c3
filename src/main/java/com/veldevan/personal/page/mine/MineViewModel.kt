/*
 * Drives the mine page and starts its state with personal info at INIT, declaring no other
 * behaviour.
 */
package com.veldevan.personal.page.mine

import com.veldevan.imihome.fragment.mine.MineSingleUiState
import com.veldevan.kt.base.mvi.BaseMviViewModel

class MineViewModel : BaseMviViewModel<MineState, MineSingleUiState>() {
    override fun initUiState(): MineState = MineState(PersonalInfoUiState.INIT)
}
