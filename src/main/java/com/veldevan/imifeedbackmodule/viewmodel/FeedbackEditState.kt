/*
 * Wraps a FeedbackEditUiState so it can be handled as an IUiState.
 */
package com.veldevan.imifeedbackmodule.viewmodel

import com.veldevan.kt.base.mvi.IUiState

data class FeedbackEditState(val feedbackEditUiState: FeedbackEditUiState) : IUiState
