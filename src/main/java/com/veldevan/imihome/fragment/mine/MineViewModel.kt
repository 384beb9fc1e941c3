/*
 * View model starting from MineState wrapping PersonalInfoUiState.INIT, with MineSingleUiState as
 * its single-event type.
 */
package com.veldevan.imihome.fragment.mine

import com.veldevan.kt.base.mvi.BaseMviViewModel

class MineViewModel : BaseMviViewModel<MineState, MineSingleUiState>() {
    override fun initUiState(): MineState {
        return MineState(PersonalInfoUiState.INIT)
    }
}
