/*
 * Holds the feedback screen's current FeedbackUiState as an IUiState.
 */
package com.veldevan.imifeedbackmodule.viewmodel

import com.veldevan.kt.base.mvi.IUiState

data class FeedbackState(
    val feedbackUiState: FeedbackUiState,
):IUiState
