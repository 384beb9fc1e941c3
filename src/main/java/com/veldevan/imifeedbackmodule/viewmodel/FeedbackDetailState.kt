/*
 * Holds the feedback detail screen's state as one value.
 */
package com.veldevan.imifeedbackmodule.viewmodel

import com.veldevan.kt.base.mvi.IUiState

data class FeedbackDetailState(
    val feedbackDetailUiState: FeedbackDetailUiState,
) : IUiState
