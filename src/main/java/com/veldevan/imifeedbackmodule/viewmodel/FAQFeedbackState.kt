/*
 * Wraps a single FAQFeedbackUiState as the screen's MVI state by implementing IUiState.
 */
package com.veldevan.imifeedbackmodule.viewmodel

import com.veldevan.kt.base.mvi.IUiState

data class FAQFeedbackState(
    val faqFeedbackUiState: FAQFeedbackUiState,
) : IUiState
