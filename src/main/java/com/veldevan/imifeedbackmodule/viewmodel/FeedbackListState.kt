/*
 * Wraps a FeedbackListUiState so it can be handled as an IUiState.
 */
package com.veldevan.imifeedbackmodule.viewmodel

import com.veldevan.kt.base.mvi.IUiState

data class FeedbackListState(val feedbackListUiState: FeedbackListUiState) : IUiState
