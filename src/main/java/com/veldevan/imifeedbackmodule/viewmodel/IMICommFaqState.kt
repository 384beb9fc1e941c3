/*
 * Holds one IMICommFaqUiState value as the state of the MVI view model.
 */
package com.veldevan.imifeedbackmodule.viewmodel

import com.veldevan.kt.base.mvi.IUiState

data class IMICommFaqState(val feedbackListUiState: IMICommFaqUiState) : IUiState
