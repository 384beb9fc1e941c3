/*
 * MVI view model with no actions of its own; its state starts at INIT.
 */
package com.veldevan.imifeedbackmodule.viewmodel

import com.veldevan.kt.base.mvi.BaseMviViewModel

class IMICommFaqViewModel : BaseMviViewModel<IMICommFaqState, IMICommFaqSingleUiState>() {
    override fun initUiState() = IMICommFaqState(feedbackListUiState = IMICommFaqUiState.INIT)
}
